package com.syneno.function

/**
 * What the collage screen edits: one photo, a grid collage, a free layout, a stitched strip or a
 * canvas of a chosen ratio.
 */
enum class PicEditType {
    EDIT, COLLAGE, FREESTYLE, STITCH, FORMAT
}
