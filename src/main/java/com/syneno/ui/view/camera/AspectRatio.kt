/*
 * Defines four camera aspect-ratio presets, each with an id, an icon, a width-to-height ratio and
 * a label; ORIGINAL uses -1 as its ratio. copyOriginal returns a new ORIGINAL instance whose ratio
 * can be changed without touching the shared constant.
 */
package com.syneno.ui.view.camera

import com.kooky.R

class AspectRatio private constructor(val id: Int, val iconRes: Int, var ratio: Float, val label: String) {
    companion object {
        val ORIGINAL = AspectRatio(1, R.drawable.icon_camera_full, -1f, "Original")
        val SQUARE = AspectRatio(11, R.drawable.icon_camera_size1, 1f, "1:1")
        val NINE_SIXTEEN = AspectRatio(916, R.drawable.icon_camera_size9, 9f / 16f, "9:16")
        val THREE_FOUR = AspectRatio(34, R.drawable.icon_camera_size3, 3f / 4f, "3:4")
        private val VALUES = arrayOf(ORIGINAL, SQUARE, NINE_SIXTEEN, THREE_FOUR)

        fun copyOriginal(): AspectRatio {
            return AspectRatio(ORIGINAL.id, ORIGINAL.iconRes, ORIGINAL.ratio, ORIGINAL.label)
        }
    }

    /**
     * Equality uses only id and ratio and ignores the label, so a copy of ORIGINAL equals ORIGINAL
     * only while its ratio is still -1.
     */
    override fun equals(other: Any?) = when {
        this === other -> true
        other is AspectRatio && id == other.id && ratio == other.ratio -> true
        else -> false
    }

    override fun hashCode() = 31 * id + ratio.hashCode()
}
