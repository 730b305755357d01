package com.syneno.function.facediy.diy

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.AbsoluteLayout
import android.widget.ImageView
import unnamed.ColorAdjustment
import unnamed.EffectItem

/**
 * The avatar canvas: stacks the pieces (FaceDiyWidget) by layer in a design space anchorSize
 * wide, scaled to the view's width, colours and fades groups, and draws the result as a bitmap.
 */
@Suppress("DEPRECATION")
class FaceDiyLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AbsoluteLayout(context, attrs, defStyle), FaceDiyApi {

    private val items = mutableListOf<DiyItem>()
    private val groupColors = HashMap<Group, ColorAdjustment?>()
    private val highlighted = mutableListOf<Group>()
    private var anchorSize = 768
    private var allowTranslate = false
    private var allowScale = false
    private var allowRotate = false
    private var lastX = 0f
    private var lastY = 0f

    override var isTouchable: Boolean = true
    override var onLoadCompleteListener: (() -> Unit)? = null

    override val activeGroups: List<Group>
        get() = items.map { it.group }.distinct()

    override val currentSuits: List<EffectItem>
        get() = items.filter { it.styleId != null }.distinctBy { it.styleId }.map { item ->
            EffectItem().apply {
                itemId = item.styleId
                typeId = item.typeId
                colorId = groupColors[item.group]?.identifier
            }
        }

    override val drawnBitmap: Bitmap?
        get() {
            val w = if (width > 0) width else anchorSize
            val h = if (height > 0) height else anchorSize
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
            return bitmap
        }

    private val scale: Float
        get() = if (width > 0) width.toFloat() / anchorSize else 1f

    override fun setOnLoadCompleteListener(listener: FaceDiyApi.LoadCompleteListener) {
        onLoadCompleteListener = { listener.onLoadComplete() }
    }

    override fun refresh() {
        items.clear()
        removeAllViews()
    }

    /** Replaces the pieces of every group the new items belong to, then restacks by layer. */
    override fun setItems(items: List<DiyItem>) {
        val groups = items.map { it.group }.toSet()
        groups.forEach { removeGroup(it) }
        this.items.addAll(items)
        this.items.sortBy { it.layer.ordinal }
        removeAllViews()
        for (item in this.items) {
            val view = item as? View ?: continue
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            addView(view)
            if (item is FaceDiyWidget && item.getWidgetBitmap() == null && !item.downloadUrl.isNullOrEmpty()) {
                item.setWidgetPath(item.downloadUrl)
            }
            applyColor(item)
        }
        post { onLoadCompleteListener?.invoke() }
    }

    override fun removeGroup(group: Group) {
        val removed = items.filter { it.group == group }
        items.removeAll(removed)
        removed.forEach { (it as? View)?.let { v -> removeView(v) } }
    }

    override fun setGroupColor(color: ColorAdjustment?, groups: List<Group>) {
        for (group in groups) {
            groupColors[group] = color
        }
        items.filter { groups.contains(it.group) }.forEach { applyColor(it) }
        invalidate()
    }

    private fun applyColor(item: DiyItem) {
        val view = item as? ImageView ?: return
        val color = groupColors[item.group]
        val hex = color?.color
        view.colorFilter = when {
            color == null -> null
            !hex.isNullOrEmpty() -> PorterDuffColorFilter(Color.parseColor(hex), PorterDuff.Mode.MULTIPLY)
            else -> ColorMatrixColorFilter(color.colorMatrix)
        }
    }

    /** Fades the highlighted groups (all groups when none is highlighted); value is 0..1. */
    override fun setIntensity(value: Float) {
        items.filter { highlighted.isEmpty() || highlighted.contains(it.group) }
                .forEach { (it as? View)?.alpha = value.coerceIn(0f, 1f) }
    }

    override fun setAnchor(size: Int, width: Int, x: Int) {
        if (size > 0) anchorSize = size
        invalidate()
    }

    override fun clearSelection() {
        highlighted.clear()
    }

    override fun highlightGroup(group: Group) {
        if (!highlighted.contains(group)) highlighted.add(group)
    }

    override fun setAllowTranslate(allow: Boolean) {
        allowTranslate = allow
    }

    override fun setAllowScale(allow: Boolean) {
        allowScale = allow
    }

    override fun setAllowRotate(allow: Boolean) {
        allowRotate = allow
    }

    override fun dispatchDraw(canvas: Canvas) {
        val s = scale
        canvas.save()
        canvas.scale(s, s)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    /** Drags the highlighted groups when moving is allowed. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isTouchable || !allowTranslate || highlighted.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = (event.x - lastX) / scale
                val dy = (event.y - lastY) / scale
                lastX = event.x
                lastY = event.y
                items.filter { highlighted.contains(it.group) }.forEach {
                    (it as? View)?.let { v ->
                        v.translationX += dx
                        v.translationY += dy
                    }
                }
                invalidate()
            }
        }
        return true
    }
}
