/*
 * Mutable holder for label and size arrays, a listener, resources and a text. It also keeps three
 * position indices, each starting at -1.
 */
package com.syneno.bean

import android.content.res.Resources
import unnamed.EffectConfig

class ResourceConfig {

    var labels: Array<String>? = null

    var sizes: Array<Int>? = null

    var size = 0

    var listener: EffectConfig? = null

    var resources: Resources? = null

    var text: String = ""

    var current = -1
    var previous = -1
    var last = -1

    /**
     * These are plain vals, not const, so Kotlin reaches them through getters on the companion
     * object.
     */
    companion object {
        val modeSingle = 1
        val modeDouble = 2
        val modeTriple = 3
        val modeQuad = 4
    }

}
