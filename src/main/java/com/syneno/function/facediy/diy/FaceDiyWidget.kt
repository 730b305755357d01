/*
 * Creates and drives the image views of a face editor. createWidgets turns each child of an
 * ElementConfig into a square, absolutely placed widget that carries the config, its ids and its
 * download URL. Each widget keeps an unadjusted source bitmap in live data next to the image it
 * shows. The bitmap, drawable, resource and path setters update both, while
 * setWidgetAdjustedBitmap changes only what is shown.
 */
package com.syneno.function.facediy.diy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.AbsoluteLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.syneno.glide.GlideImageLoader
import unnamed.DiyLayerFinder
import unnamed.ElementConfig
import java.util.Locale

@SuppressLint("ViewConstructor")
class FaceDiyWidget constructor(context: Context, set: AttributeSet? = null, defStyle: Int = 0,
    override val size: Int = 0, override val x: Int = 0, override val y: Int = 0,
    override val layer: Layer = Layer.HAT_02, override val group: Group = Group.HAT)
  : AppCompatImageView(context, set, defStyle), DiyItem {
  companion object {
    /**
     * A null childs list gives an empty result. A missing width becomes 0 and a missing anchor
     * becomes (0, 0). Anchors are truncated, so (12.7, 5.2) places a widget at 12, 5.
     */
    fun createWidgets(context: Context, component: ElementConfig): List<DiyItem> {
      val wcs = mutableListOf<DiyItem>()
      component.childs?.forEach {
        val width = it.width ?: 0
        val anchor = it.anchor ?: PointF()
        val x = anchor.x.toInt()
        val y = anchor.y.toInt()
        val g = DiyLayerFinder.parseGroup(it.group)
        val l = DiyLayerFinder.getLayer(it)
        val wc = FaceDiyWidget(context, size = width, x = x, y = y, layer = l, group = g)
        wc.layoutParams = AbsoluteLayout.LayoutParams(width, width, x, y)
        wc.style = component
        wc.downloadUrl = it.downloadUrl
        wc.typeId = component.type?.lowercase(Locale.ROOT)
        wc.styleId = component.elementId
        wcs += wc
      }
      return wcs
    }
  }

  override var style: ElementConfig? = null
  override var styleId: String? = null
  override var typeId: String? = null
  override var downloadUrl: String? = ""
  private var sourceBitmap: Bitmap? = null
  private val sourceBitmapLiveData = MutableLiveData<Bitmap>()

  /**
   * The context must be a LifecycleOwner, or the cast fails. sourceBitmap follows the live data
   * only while that lifecycle is active.
   */
  init {
    // the owner handed to the live data delegates to the host's lifecycle
    sourceBitmapLiveData.observe((context as LifecycleOwner)::getLifecycle) {
      sourceBitmap = it
    }
  }

  /**
   * Reads the live data directly, so it returns the last source even before the observer has run.
   */
  override fun getWidgetBitmap() = sourceBitmapLiveData.getValue()
  /**
   * Leaves the source untouched, so later adjustments start from the original.
   */
  override fun setWidgetAdjustedBitmap(bitmap: Bitmap?) {
    setImageBitmap(bitmap)
  }

  override fun setWidgetBitmap(bitmap: Bitmap?) {
    setImageBitmap(bitmap)
    sourceBitmapLiveData.setValue(bitmap)
  }

  fun setWidgetDrawable(drawable: Drawable?) {
    setImageDrawable(drawable)
    // Drawables that are not BitmapDrawable leave the source null.
    sourceBitmapLiveData.setValue((drawable as? BitmapDrawable)?.bitmap)
  }

  fun setWidgetPath(path: String?) {
    // Only a finishing or destroyed Activity stops the load; other contexts always go ahead.
    if ((context as? Activity)?.let { it.isFinishing || it.isDestroyed } == true) return
    downloadUrl = path
    GlideImageLoader.loadBitmap(context, path, this, style?.lastUpdateTime ?: 0L,
        callback = object : GlideImageLoader.LoadCallback<Bitmap> {
          override fun onResourceReady(resource: Bitmap?): Boolean {
            sourceBitmapLiveData.setValue(resource)
            return false
          }

          override fun onLoadFailed(e: Throwable?): Boolean {
            return false
          }
        })
  }

  fun setWidgetResource(res: Int) {
    setImageResource(res)
    sourceBitmapLiveData.setValue((resources.getDrawable(res) as? BitmapDrawable)?.bitmap)
  }
}
