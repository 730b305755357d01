/*
 * Shows a bitmap warped through a FaceReshaper mesh and applies face-point effects to it for tool
 * ids 8 to 13. onReset lays an evenly spaced vertex grid over mBitmap into the engine's points and
 * savedPoints. setBeautyParams, setPoints and setCurrentId then move or select those vertices, and
 * onDraw renders mBitmap through them with drawBitmapMesh. onStateChanged is a separate path: it
 * turns a source bitmap and the path mask into Mats, runs the native calls and passes the produced
 * bitmap to applyBitmap. Every Mat it creates is released on each exit after srcMat exists.
 */
package com.syneno.function.beauty.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import com.syneno.function.beauty.FaceReshaper
import com.syneno.function.cutout.CutoutEditView
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc
import unnamed.FaceLandmarkDetector

class BeautyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseView(context, attrs, defStyleAttr) {
    val paint: Paint = Paint().apply {
        this.style = Paint.Style.FILL
        strokeWidth = 10f
        color = Color.parseColor("#bc2a35")
    }
    var tPoints: IntArray? = null
    var recognition: FaceLandmarkDetector? = null
    /**
     * When true, onDraw draws mBitmap unwarped, ignoring the mesh and compare mode;
     * getResultBitmap in MainEditView sets it around one draw and then clears it.
     */
    private var getResult = false
    private val beautyEngine = FaceReshaper()
   /**
    * Because both ranges below are inclusive, the grid has (gridWidth + 1) * (gridHeight + 1)
    * vertices, which is the count drawBitmapMesh reads. For example, gridWidth 2 on a 100 px wide
    * bitmap gives x values 0, 50 and 100.
    */
   override fun onReset() {
        mBitmap?.let {
            val width = it.width
            val height = it.height

            var nowIndex = 0
            for (j in 0..beautyEngine.gridHeight) {
                val currentY = j * height.toFloat() / beautyEngine.gridHeight
                for (i in 0..beautyEngine.gridWidth) {
                    val currentX = i * width.toFloat() / beautyEngine.gridWidth
                    beautyEngine.points[nowIndex * 2] = currentX
                    // savedPoints gets the same undistorted grid, so restorePoints can return to
                    // it later.
                    beautyEngine.savedPoints[nowIndex * 2] = beautyEngine.points[nowIndex * 2]
                    beautyEngine.points[nowIndex * 2 + 1] = currentY
                    beautyEngine.savedPoints[nowIndex * 2 + 1] = beautyEngine.points[nowIndex * 2 + 1]
                    nowIndex += 1
                }
            }

        }
    // This runs even when mBitmap is null, so the engine is classified over whatever points it
    // already holds.
    beautyEngine.classifyPoints()
    }

    fun setBeautyParams(amount: Float, beautyState: Int, nodrawing: Boolean) {
        beautyEngine.applyAdjustment(amount, beautyState)
        // The view is redrawn only when nodrawing is true; otherwise the engine changes stay
        // unseen until something else invalidates.
        if(nodrawing)invalidate()
    }
    override fun setCurrentId(state: Int) {
        super.setCurrentId(state)

        beautyEngine.setSelectedPoint(state)
    }

    fun setGetResult(getResult: Boolean) {
        this.getResult = getResult
    }

    override fun onStateChanged(drawing: Boolean, path: Array<String>?, adjust: Float) {
        // Tool 8 while drawing reads the base mBitmap; every other case reads mCurrentBitmap. A
        // missing bitmap ends the call before any Mat is made.
        val src = if (mCurrentId == 8&&drawing) {
           mBitmap ?: return
        } else {
           mCurrentBitmap ?: return
        }

       var mat = Mat()
        var srcMat=bitmapToMat(src)
        // The gray copy is used only for the l call and is released straight after, while srcMat
        // stays in colour for the effect calls.
        Imgproc.cvtColor(srcMat, mat, Imgproc.COLOR_RGB2GRAY)
        val landmarks = mStasmDetector.l(mat.nativeObjAddr, cascadeDir.absolutePath)
        mat.release()
        val facePoints = FloatArray(landmarks.size)
        var shouldDo = false
        for (i in landmarks.indices) {
            facePoints[i] = landmarks[i].toFloat()
            if (facePoints[i] > 0) shouldDo = true
        }
       // If landmarks is empty or every value in it is zero or negative, nothing is applied.
       if (!shouldDo){srcMat.release(); return}

        // The path bitmap becomes a gray single-channel mask. If getPathBitmap gives null, no
        // effect runs, but srcMat is still released below.
        getPathBitmap()?.let {
            var col= bitmapToMat(it)
            Imgproc.cvtColor(col, col, Imgproc.COLOR_RGB2GRAY)
            var dst = Mat()
            when (mCurrentId) {
                8 -> {
                    mMakeupDetector.l(srcMat.nativeObjAddr, facePoints, col.nativeObjAddr, dst.nativeObjAddr, drawing)
                }
                9 -> {
                    mMakeupDetector.l(srcMat.nativeObjAddr, facePoints, col.nativeObjAddr, dst.nativeObjAddr, drawing)
                }
                // Tool 10 works on the Bitmap src and facePoints rather than on Mats, so dst stays
                // empty for it.
                10 -> {
                    mMakeupDetector.g( src, facePoints)
                    mMakeupDetector.S(
                        0x4FFFFFFF,
                        0f

                    )
                }
                11 -> {
                    mMakeupDetector.C(srcMat.nativeObjAddr, facePoints, col.nativeObjAddr, dst.nativeObjAddr, drawing)
                }
                12 -> {
                    mMakeupDetector.D(srcMat.nativeObjAddr, facePoints, col.nativeObjAddr, dst.nativeObjAddr, drawing)
                }
                13 -> {
                    mMakeupDetector.H( srcMat.nativeObjAddr, dst.nativeObjAddr,col.nativeObjAddr, 3,drawing)
                }
                else -> {
                    // Any other tool id releases all three Mats and leaves the picture unchanged.
                    srcMat.release()
                    col.release()
                    dst.release()
                    return
                }
            }
            // Tool 10 takes its result from Z and applies nothing when that is null; the other
            // tools convert dst using the source bitmap's config.
            if (mCurrentId == 10) {
                mMakeupDetector.Z()?.let {
                    super.applyBitmap( it, false)
                }

            }else{
                super.applyBitmap( matToBitmap(dst,src.config), false)
            }
            col.release()
            dst.release()

        }
        srcMat.release()
    }

    fun setPoints(points: IntArray) {
        val offsetPoints = beautyEngine.applyInitialOffsets(points)
        beautyEngine.setFacePoints(offsetPoints)
    }

    /**
     * Order of choice: result mode draws plain mBitmap, compare mode draws mOriginBitmap, and
     * otherwise mBitmap is drawn through the mesh. The brush overlay and circle are then drawn on
     * top in all three cases.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return
        if (getResult) {
           mBitmap?.let {
               canvas.drawBitmap(it, 0f, 0f, null)
           }
        } else {
         if (isCompare) {
             mOriginBitmap?.let {
                 canvas.drawBitmap(it, 0f, 0f, null)
             }
         }else{
           mBitmap?.let {
               canvas.drawBitmapMesh(
                   it,
                   beautyEngine.gridWidth,
                   beautyEngine.gridHeight,
                   beautyEngine.points,
                   0,
                   null,
                   0,
                   null
               )

           }
         }
        }
    if (drawPath){
        mBrushBitmap?.let {
            canvas.drawBitmap(it,0f,0f,null)
        }
    }
        if (showCircle) {
            mMatrix.getValues(values)
            // Undoing the matrix's x and y translate and scale maps a view
            // position back into canvas space. While moving, the circle follows the touch;
            // otherwise it sits at the view centre.
            canvas.drawCircle(
                if (isMoving) (mNowX - values[Matrix.MTRANS_X]) * scaleX / values[Matrix.MSCALE_X] else ((width / 2f) - values[Matrix.MTRANS_X]) * scaleX / values[Matrix.MSCALE_X],
                if (isMoving) (mNowY - values[Matrix.MTRANS_Y]) * scaleY / values[Matrix.MSCALE_Y] else ((height / 2f) - values[Matrix.MTRANS_Y]) * scaleY / values[Matrix.MSCALE_Y],
                mPaintWidthProgress * CutoutEditView.getBrushWidthUnit() / 2/ mCurrentCanvasTotalScale,
                mMovePaint
            )
        }
    }
    /**
     * Only the engine's points are restored; nothing here invalidates, so a caller must trigger a
     * redraw.
     */
    fun resetEffect() {
       beautyEngine.restorePoints()
    }


}
