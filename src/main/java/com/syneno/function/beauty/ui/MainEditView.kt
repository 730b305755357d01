/*
 * Hosts one BaseView child and passes editing calls to it. Calls for beauty run only when that
 * child is a BeautyView, calls for makeup only when it is a MakeupView, and in any other case they
 * do nothing. setContentView must run first, because every forwarder reads contentView with a null
 * check and does nothing without it. setBitmap posts the new image to the child and resets it.
 * getResultBitmap and bitmapRect turn the child's current state into an output bitmap and an
 * on-screen rectangle.
 */
package com.syneno.function.beauty.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.syneno.bean.StickerPack
import com.syneno.function.beauty.FaceReshaper
import com.syneno.utils.ViewUtils

class MainEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {
    private var bitmap: Bitmap? = null

    private var contentRect: RectF? = null
    private var contentView: BaseView? = null
    var barHeight = 0f
        private set

    init {
        initView()
    }

    private fun initView() {
        // A ViewGroup skips its own draw pass by default; clearing this flag lets it run.
        setWillNotDraw(false)
        contentRect = RectF()
        // The software layer is set only if the view reports hardware acceleration at construction
        // time.
        if (isHardwareAccelerated) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
    }

    fun addPoints(points: ArrayList<Point>) {
        contentView?.setPointList(points)
    }

    fun resetMakeup() {
        if (contentView is MakeupView) (contentView as MakeupView).clearTheme()
    }

    fun applyEffect(drawing: Boolean=false, path: Array<String>?=null, adjust: Float=1f) {
        contentView?.onStateChanged(drawing, path, adjust)
    }

    //重新绘制
    fun refreshView(isShowCircle: Boolean, width: Int,no_drawing:Boolean=false) {
        contentView?.setDrawState(isShowCircle, width,no_drawing)
    }

    fun applyTheme(themeBean: StickerPack) {
        if (contentView is MakeupView) (contentView as MakeupView).captureThemeBitmap(themeBean)
    }

    fun applyMakeup(
        themeBean: StickerPack?,
        paths: ArrayList<PathBean>?,
        cutPaths: ArrayList<PathBean>?,
        res: Resources?
    ) {
        if (contentView is MakeupView) (contentView as MakeupView).applyTheme(
            themeBean,
            paths,
            cutPaths,
            res
        )

    }

    fun getPaths(): ArrayList<PathBean>? {
        return contentView?.copyPathList()
    }

    fun clearEffect() {
        contentView?.restoreOriginal(false)
    }

    fun setPaths(paths: ArrayList<PathBean>) {
        contentView?.setPathList(paths)
    }

    /**
     * Bitmap.createBitmap throws if this layout's width or height is still zero, so call this only
     * after layout.
     */
    fun getResultBitmap(isreset: Boolean): Bitmap {
        val cache = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(cache)
        // The child is drawn at the cache origin. Any content other than BeautyView or MakeupView
        // leaves the result fully transparent.
        contentView.let {
            if (contentView is BeautyView) {
                (contentView as BeautyView).setGetResult(isreset)
                (contentView as BeautyView).draw(canvas)
                (contentView as BeautyView).setGetResult(false)
            }else if (contentView is MakeupView) {
                (contentView as MakeupView).draw(canvas)
            }

        }
        return cache
    }

    fun resetBeauty() {
        if (contentView is BeautyView) (contentView as BeautyView).resetEffect()

    }

    fun setMakeupType(index: Int) {
        if (contentView is MakeupView) (contentView as MakeupView).restoreColor(index)
    }

    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)
    }

    fun refresh() {
        contentView?.invalidate()
    }

    /**
     * Centres the scaled bitmap in the view rectangle. For example, a 1080 by 1920 rect with top
     * 100, a 1000 by 500 bitmap and scale 1.08 give a 1080 by 540 box at top 100 + (1920 - 540) /
     * 2 = 790. With no bitmap, the result is a zero-size rect at the centre.
     */
    val bitmapRect: RectF
        get() {
            val rect = ViewUtils.getViewRect(this)
            // Reading this property has the side effect of updating barHeight to the rect's top.
            barHeight = rect.top
            val bitmapWidth = bitmap?.width ?: 0
            val bitmapHeight = bitmap?.height ?: 0
            val scale = bitmapScaleFactory
            val newWidth = bitmapWidth * scale
            val newHeight = bitmapHeight * scale
            val left = rect.left + (rect.width() - newWidth) / 2f
            val top = rect.top + (rect.height() - newHeight) / 2f
            return RectF(left, top, left + newWidth, top + newHeight)
        }

    val bitmapScaleFactory: Float
        get() = contentView?.getBitmapScaleFactor() ?: 1f

    val brushMode: String?
        get() = contentView?.getBrushMode()

    /**
     * Without a child, this returns a fresh default BitmapMatrix, not a shared one.
     */
    val currentBitmapMatrix: BaseView.BitmapMatrix
        get() = contentView?.currentBitmapMatrix ?: BaseView.BitmapMatrix()

    fun setBeautyLevel(amount: Float, beautyType: Int,nodrawing:Boolean) {
        if (contentView is BeautyView) {
            (contentView as BeautyView).setBeautyParams(amount, beautyType,nodrawing)
        }
    }

    fun applyMakeupPaths(
        path: Array<String>?,
        imgAlpha: Float?,
        paths: ArrayList<PathBean>?,
        cutPaths: ArrayList<PathBean>?
    ) {
        if (contentView is MakeupView)
            (contentView as MakeupView).reapplyAll(path, imgAlpha, paths, cutPaths)
    }

    fun setPathVisible(show: Boolean) {
        contentView?.setPathVisible(show)
    }

    fun getPoints(): ArrayList<Point>? {
      return  contentView?.copyPoints()
    }

    /**
     * The bitmap field is stored at once, but the child work is posted, so it runs later on the UI
     * thread and uses whatever contentView is set then. The order matters: the origin is set
     * before restoreOriginal(true), and onReset comes last so BeautyView builds its grid from the
     * restored bitmap.
     */
    fun setBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        post {
            contentView?.let {
                it.setOriginBitmap(bitmap)
                it.restoreOriginal(true)
                it.invalidate()
                it.onReset()
            }
        }

    }

    fun setBrushMode(mode: String) {
        contentView?.setBrushMode(mode)
    }

    fun setBrushWidthProgress(brushWidthProgress: Int) {
        contentView?.setBrushWidthProgress(brushWidthProgress)

    }

    fun setCompare(isCompare: Boolean) {
        contentView?.setIsCompare(isCompare)
    }

    fun setContentView(contentView: BaseView) {
        this.contentView = contentView
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // -1 is RelativeLayout.TRUE, so the rule centres the child.
            addRule(CENTER_IN_PARENT, -1)
        }
        this.contentView?.setLayoutParams(params)
        // Each call adds another child, while the forwarders use only the most recent one.
        addView(this.contentView)
    }

    fun setCurrentId(id: Int) {
        contentView?.setCurrentId(id)

    }

    fun setIsShowCircle(isShowCircle: Boolean) {
        contentView?.setIsShowCircle(isShowCircle)

    }

    fun setOnBeautyListener(beautyActionListener: FaceReshaper.BeautyActionListener) {
        contentView?.setOnBeautyListener(beautyActionListener)
    }

    fun setPoints(points: IntArray) {
        if (contentView is BeautyView) {
            (contentView as BeautyView).setPoints(points)
        }
    }

    fun setMakeupIndex(removeIndex: Int) {
        if (contentView is MakeupView) (contentView as MakeupView).removeColor(removeIndex)
    }

    /** Turns the brush for tool id on or off; off also hides the stroke being drawn. */
    fun setBrushEnabled(enabled: Boolean, id: Int) {
        setCurrentId(id)
        contentView?.setDrawState(enabled, id, !enabled)
    }

    /**
     * clearEffect restores the original for any content type; the beauty and makeup resets after
     * it act only on their own view type.
     */
    fun resetAll() {
        clearEffect()
        resetBeauty()
        resetMakeup()
    }

    /** Done (false) keeps the picture as it stands for the next tool; cancel (true) puts the kept one back. */
    fun markChanged(changed: Boolean) {
        contentView?.resetPaths(changed)
    }
}
