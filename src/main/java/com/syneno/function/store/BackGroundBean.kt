/*
 * Holds one background image's settings as an image effect: its path, name, a second type code,
 * and enabled and selected flags. Each is written only through its setter.
 */
package com.syneno.function.store

import com.syneno.function.effect.ImageEffectBean

class BackGroundBean : ImageEffectBean() {

    private var imagePath: String = ""
    private var type2: Int = 0

    private var enabled = false
    private var selected = false
    private var imageName = ""

    init {
        // The inherited effect level is fixed at 4 when the object is created, before any setter
        // runs.
        this.level = 4
    }

    fun setType2(type: Int) {
        this.type2 = type
    }

    fun setImagePath(imagePath: String) {
        this.imagePath = imagePath

    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setImageName(imageName: String) {
        this.imageName = imageName
    }

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
