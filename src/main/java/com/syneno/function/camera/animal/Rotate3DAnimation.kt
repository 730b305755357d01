/*
 * Turns each animation frame into a matrix that rotates the view about the Y axis and shifts it
 * along Z, centred on centerX, centerY. initialize creates the Camera that applyTransformation
 * needs; before that, frames apply no transform.
 */
package com.syneno.function.camera.animal

import android.graphics.Camera
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * A animation that rotates the view on the Y axis between two specified angles.
 * This animation also adds a translation on the Z axis (depth) to improve the effect.
 */
class Rotate3DAnimation(
    private val fromDegrees: Float,
    private val toDegrees: Float,
    private val centerX: Float,
    private val centerY: Float,
    private val depth: Float,
    private val reverse: Boolean
) : Animation() {

    private var camera: Camera? = null

    override fun initialize(width: Int, height: Int,
                            parentWidth: Int, parentHeight: Int) {
        super.initialize(width, height, parentWidth, parentHeight)
        this.camera = Camera()
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val fromDegrees = this.fromDegrees
        // The angle is interpolated linearly, so from 360 to 270 at time 0.5 it is 315°.
        val degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime
        val centerX = this.centerX
        val centerY = this.centerY
        val camera = this.camera

        if (camera != null) {
            val matrix = t.matrix

            camera.save()
            // With reverse, the Z offset grows from 0 to depth over the run; without it, the
            // offset shrinks from depth to 0.
            if (reverse) {
                camera.translate(0.0f, 0.0f, depth * interpolatedTime)
            } else {
                camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime))
            }
            camera.rotateY(degrees)
            camera.getMatrix(matrix)
            camera.restore()

            // Moving the centre to the origin first and back afterwards makes the rotation pivot
            // on centerX, centerY instead of the top-left corner.
            matrix.preTranslate(-centerX, -centerY)
            matrix.postTranslate(centerX, centerY)
        }
    }
}
