/*
 * Provides a single emoji cell. setupView inflates the item layout into this view and keeps its
 * sized ImageView, onBitmapSet draws a bitmap into it, and onItemDataChanged hands level-0 items
 * to the StickerManager singleton together with this view.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.kooky.R
import com.syneno.function.effect.BaseEffect
import com.syneno.function.sticker.emoji.impl.BaseEmoji
import unnamed.StickerManager

class EmojiItem(context: Context, w: Int, h: Int, alignBottom: Boolean) : BaseEmoji(context, w, h, alignBottom) {

    /**
     * Stays null until setupView runs, so a bitmap set before then is dropped.
     */
    var mIcon: ImageView? = null

    override fun onBitmapSet(bitmap: Bitmap?) {
        // Falls back to the bound item's bitmap; recycled bitmaps are never shown
        val image = bitmap ?: this.itemData?.bitmap
        if (image != null && !image.isRecycled) {
            mIcon?.setImageBitmap(image)
        }
    }

    override fun setupView(width: Int, height: Int, alignBottom: Boolean) {
        LayoutInflater.from(this.context).inflate(R.layout.emoji_item, this, true)
        this.setBackgroundResource(R.drawable.emoji_item_selector)

        val emoji = findViewById<ImageView>(R.id.emoji)
        // Only RelativeLayout parameters are resized to the requested width and height.
        val params = emoji.layoutParams as? RelativeLayout.LayoutParams
        params?.let {
            it.width = width
            it.height = height
        }
        emoji.layoutParams = params
        this.mIcon = emoji
    }

    override fun onItemDataChanged(data: BaseEffect?) {
        if (data == null) return
        // Items at any other level are not passed to StickerManager from here.
        if (data.level == 0) {
            StickerManager.getInstance().cacheEmojiEffect(this, data)
        }
    }
}
