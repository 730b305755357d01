package unnamed

import android.view.View

/**
 * An ad that is shown as a ready-made view (a banner): the renderer places getView() in its
 * layout at the given size (null keeps the renderer's default).
 */
interface BannerViewAd {
    fun getView(): View?

    fun getWidth(): Int? = null

    fun getHeight(): Int? = null

    val fallbackId: Int? get() = null

    val priorityLevel: Int? get() = null
}
