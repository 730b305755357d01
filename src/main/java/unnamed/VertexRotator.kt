package unnamed

/**
 * Rotates one vertex of a GL vertex array about the origin.
 */
object VertexRotator {

    /**
     * Rotates the point (cube[offset], cube[offset + 1]) by angle degrees, counter-clockwise.
     */
    fun rotate(cube: FloatArray, offset: Int, angle: Float) {
        val radians = Math.toRadians(angle.toDouble())
        val cos = Math.cos(radians).toFloat()
        val sin = Math.sin(radians).toFloat()
        val x = cube[offset]
        val y = cube[offset + 1]
        cube[offset] = x * cos - y * sin
        cube[offset + 1] = x * sin + y * cos
    }
}
