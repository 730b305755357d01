package com.syneno.ui.view.camera

import android.graphics.Matrix
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.alexvasilkov.gestures.GestureController
import kotlin.math.cos
import kotlin.math.sin

/**
 * GestureViews' controller for a container of effect views (stickers and masks on the camera
 * preview). At each down it finds the child under the finger that the listener accepts (the
 * touched view), and a drag moves that view. [transform] scales and rotates a view around a pivot
 * given in the container's coordinates, and syncs the controller's state to a view's matrix.
 */
open class EffectGestureController(private val container: View) : GestureController(container) {
    var touchedView: View? = null
        private set
    private var effectListener: EffectGestureListener? = null
    val transform = Transform()

    override fun setOnGesturesListener(listener: OnGestureListener?) {
        super.setOnGesturesListener(listener)
        effectListener = listener as? EffectGestureListener
    }

    override fun onDown(event: MotionEvent): Boolean {
        touchedView = findTouchedView(event.x, event.y)
        return super.onDown(event)
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, dx: Float, dy: Float): Boolean {
        effectListener?.onScroll(e1, e2, dx, dy)
        val view = touchedView ?: return super.onScroll(e1, e2, dx, dy)
        view.translationX -= dx
        view.translationY -= dy
        notifyStateUpdated()
        return true
    }

    /** The topmost visible child whose transformed bounds hold the point. */
    private fun findTouchedView(x: Float, y: Float): View? {
        val group = container as? ViewGroup ?: return null
        val inverse = Matrix()
        for (i in group.childCount - 1 downTo 0) {
            val child = group.getChildAt(i)
            if (child.visibility != View.VISIBLE || effectListener?.isTouchable(child) == false) continue
            val point = floatArrayOf(x - child.left, y - child.top)
            if (child.matrix.invert(inverse)) inverse.mapPoints(point)
            if (point[0] >= 0 && point[0] < child.width && point[1] >= 0 && point[1] < child.height) return child
        }
        return null
    }

    inner class Transform {
        fun syncState(matrix: Matrix) {
            state.set(matrix)
        }

        /** Scales the view by factor; its pivot moves away from (px, py) by the same factor. */
        fun scale(view: View, factor: Float, px: Float, py: Float) {
            val cx = view.left + view.pivotX + view.translationX
            val cy = view.top + view.pivotY + view.translationY
            view.scaleX *= factor
            view.scaleY *= factor
            view.translationX += (cx - px) * (factor - 1)
            view.translationY += (cy - py) * (factor - 1)
        }

        /** Rotates the view by degrees; its pivot turns around (px, py). */
        fun rotate(view: View, degrees: Float, px: Float, py: Float) {
            val cx = view.left + view.pivotX + view.translationX
            val cy = view.top + view.pivotY + view.translationY
            val rad = Math.toRadians(degrees.toDouble())
            val nx = px + (cx - px) * cos(rad) - (cy - py) * sin(rad)
            val ny = py + (cx - px) * sin(rad) + (cy - py) * cos(rad)
            view.rotation += degrees
            view.translationX += (nx - cx).toFloat()
            view.translationY += (ny - cy).toFloat()
        }
    }
}

/** Gesture callbacks that also say which views may be touched and hear drags. */
open class EffectGestureListener : GestureController.SimpleOnGestureListener() {
    open fun isTouchable(view: View?): Boolean = view != null

    open fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean = false
}
