package com.syneno.function

/**
 * What the collage screen is making: one edited photo, a stitch, a grid collage, a format canvas
 * or a freestyle collage.
 */
enum class PicEditType {
    EDIT,
    STITCH,
    COLLAGE,
    FORMAT,
    FREESTYLE
}
