/*
 * Immutable encoding settings for one output: frame size, CRF, preset, profile and an output
 * format code.
 */
package com.syneno.bean

data class VideoQuality(
    val width: Int,
    val height: Int,
    val crf: Int,
    val preset: String,
    val profile: String,
    val outFormat: Int,
) {
    /**
     * An empty companion lets extension members be called on the class name.
     */
    companion object {}

    override fun toString(): String {
        return "Quality(width=$width, height=$height, crf=$crf, preset=$preset, profile=$profile, outFormat=$outFormat)"
    }
}
