/*
 * Holds one drawn stroke: its Path, stroke width, edit and brush mode strings, a bounding box that
 * defaults to zeros, and an edge flag.
 */
package com.syneno.function.cutout

import android.graphics.Path

data class PathBean(
        val path: Path,
        val paintWidth: Float,
        val editMode: String,
        var brushMode: String,
        var left: Float = 0f,
        var top: Float = 0f,
        var right: Float = 0f,
        var bottom: Float = 0f,
        var needEdge: Boolean = false
) {
    /** A brush stroke (as against an eraser stroke). */
    fun isBrush(): Boolean = editMode == "edit_mode_brush"
}
