/*
 * Shows a popup with two rows, ll_album and ll_secret, whose clicks both go to one shared listener
 * through ViewClickThrottle. Its width fits the longer of the two translated labels. A fixed left
 * part covers the margin, the image and the text offset. The text area to its right is widened
 * only when a label needs more than the default space.
 */
package com.syneno.function.ar.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.ui.view.camera.ViewClickThrottle

class AlbumSelectPopupWindow(context: Context,
                             layoutId: Int,
                             clickListener: View.OnClickListener,
                             dismiss: LayoutPopupWindow.DismissListener)
    : LayoutPopupWindow(context, layoutId, dismiss) {

    init {
        findView(R.id.ll_album)?.let {
            // Both rows share the same listener, so it must tell them apart by the clicked view's
            // id.
            ViewClickThrottle.setThrottledClickListener(it, clickListener, true, 1000)
        }
        findView(R.id.ll_secret)?.let {
            ViewClickThrottle.setThrottledClickListener(it, clickListener, true, 1000)
        }

        val margin = DeviceUtils.dpToPxInt(20f)
        val textAlbum = ResourceUtils.getString(R.string.album_select_album)
        val textSecretVault = ResourceUtils.getString(R.string.album_select_secret_vault)
        val leftMargin = ResourceUtils.getDimension(R.dimen.album_pop_margin_left) + ResourceUtils.getDimension(R.dimen.album_pop_image_width) +
                ResourceUtils.getDimension(R.dimen.album_pop_text_left) + margin

        // Each label is measured at the title text size, so the width follows the localized
        // strings.
        val needWidth = Math.max(measureTextWidth(textAlbum), measureTextWidth(textSecretVault))

        val rightTextWidth = ResourceUtils.getDimension(R.dimen.album_pop_width) - leftMargin
        // For example, with a default width of 200 px and a left part of 100 px, the text area is
        // 100. An 80 px label keeps the width at 200. A 120 px label gives 100 + 120 + 30 dp.
        withWidth((leftMargin + if (needWidth <= rightTextWidth) rightTextWidth.toInt() else (needWidth + DeviceUtils.dpToPxInt(30f))).toInt())

        withHeight(ResourceUtils.getDimension(R.dimen.album_pop_height).toInt())
        // PopupWindow treats -1 as the default window animation.
        animationStyle = -1
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    private fun measureTextWidth(text: String): Int {
        Paint().apply {
            val rect = Rect()
            textSize = ResourceUtils.getDimension(R.dimen.album_pop_title_size)
            getTextBounds(text, 0, text.length, rect)
            return rect.width()
        }
    }

    /**
     * Does nothing if the id is missing or its view is not a TextView.
     */
    fun setItemText(id: Int, textRes: Int) {
        (findView(id) as? TextView)?.setText(textRes)
    }

    fun setItemText(id: Int, text: String) {
        (findView(id) as? TextView)?.text = text
    }
}
