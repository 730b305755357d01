/*
 * Base RelativeLayout for emoji items; subclasses override the empty hooks, with setupView run at
 * construction and onItemDataChanged run on each itemData assignment.
 */
package com.syneno.function.sticker.emoji.impl

import android.content.Context
import android.graphics.Bitmap
import android.widget.RelativeLayout
import com.syneno.function.effect.BaseEffect

open class BaseEmoji(context: Context?, width: Int, height: Int, autoSize: Boolean = false)
    : RelativeLayout(context) {

    var itemData: BaseEffect? = null
        set(value) {
            field = value
            onItemDataChanged(value)
        }

    init {
        // Subclass overrides run here, before the subclass's own property initializers.
        setupView(width, height, autoSize)
    }

    open fun onBitmapSet(bitmap: Bitmap?) {}

    open fun onItemDataChanged(data: BaseEffect?) {}

    open fun setupView(width: Int, height: Int, autoSize: Boolean) {
    }
}
