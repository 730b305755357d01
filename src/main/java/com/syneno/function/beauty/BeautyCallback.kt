package com.syneno.function.beauty

import android.graphics.Point
import com.syneno.function.beauty.ui.PathBean

/** Callbacks of the makeup screen's drawing view. */
interface BeautyCallback {

    /** The makeup screen's brush: a stroke starts, moves and ends. */
    interface OnBeautyListener : FaceReshaper.BeautyActionListener {
        fun onDrawStart()
        fun onDrawMove(x: Float, y: Float)
        fun onDrawEnd(path: PathBean?, point: Point?)

        override fun onPathSelected(pathBean: PathBean?, point: Point?) = onDrawEnd(pathBean, point)

        override fun onMove(x: Float, y: Float) = onDrawMove(x, y)

        override fun onRelease() = onDrawStart()
    }
}
