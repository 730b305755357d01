/*
 * Scanner overlay that clips its drawing to a scan window and draws a sweeping laser inside it.
 * The window's size and top offset come from dimension resources and are fixed at construction.
 * The clip shape follows clipType and is built into a Path on the first draw, then reused. The
 * laser is created in onFinishInflate, so any draw before then only clips.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.ui.view.camera.SweepHighlighter

class ScanLaserView : FrameLayout, View.OnTouchListener {
  companion object {
    /** Camera scan clip modes: oval clip, rect clip and round rect clip. */
    const val OVAL: Int = 2
    const val RECT: Int = 1
    const val ROUND_RECT: Int = 0
  }

  private var scanWidth = ResourceUtils.getDimension(R.dimen.age_camera_scan_width).toFloat()
  private var scanHeight = ResourceUtils.getDimension(R.dimen.age_camera_scan_height).toFloat()
  private var scanTop = ResourceUtils.getDimension(R.dimen.age_camera_scan_top).toFloat()
  private var scanRect: RectF
  private var clipPath: Path? = null

  private var clipType = ROUND_RECT

  /** Scan border laser. */
  private var laser: SweepHighlighter? = null

  init {
    // A layout group skips its own draw by default; the laser and clip are drawn in onDraw.
    setWillNotDraw(false)
  }

  constructor(
      context: Context,
      attrs: AttributeSet?,
  ) : super(context, attrs) {
    // Centred on the screen width, not this view's width: with a 1080 px screen and a 600 px scan
    // width, left is 240 and the window spans 240 to 840.
    val left = (DeviceUtils.getScreenWidth(context) - scanWidth) / 2.0f
    scanRect = RectF(left, scanTop, scanWidth + left, scanHeight + scanTop)
  }

  constructor(
      context: Context,
      attrs: AttributeSet?,
      defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr) {
    val left = (DeviceUtils.getScreenWidth(context) - scanWidth) / 2.0f
    scanRect = RectF(left, scanTop, scanWidth + left, scanHeight + scanTop)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    if (canvas != null) {
      // cache path when can not find
      val radius = scanWidth / 2.0f
      val path =
          clipPath
              ?: Path().also {
                when (clipType) {
                  OVAL -> it.addOval(scanRect, Path.Direction.CW)
                  RECT -> it.addRoundRect(scanRect, 0.0f, 0.0f, Path.Direction.CW)
                  ROUND_RECT ->
                      it.addRoundRect(scanRect, radius, radius, Path.Direction.CW)
                }
              }

      // Once cached, the path is never rebuilt, so setClipType takes effect only if it is called
      // before the first draw.
      clipPath = path
      canvas.clipPath(path)

      // draw scan laser
      laser?.setBounds(scanRect.left, scanRect.top, scanRect.right, scanRect.bottom)

      laser?.draw(canvas)
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    setOnTouchListener(this)

    laser =
        SweepHighlighter(this, false).apply {
          setColors(
              ResourceUtils.getColor(R.color.main_scan_laser_color),
              ResourceUtils.getColor(R.color.main_scan_laser_tail_color),
          )
        }
  }

  /**
   * Returns false, so touches are not consumed here.
   */
  override fun onTouch(v: View, event: MotionEvent): Boolean = false

  /**
   * Takes OVAL, RECT or ROUND_RECT; any other value leaves the clip path empty.
   */
  fun setClipType(type: Int) {
    clipType = type
  }
}
