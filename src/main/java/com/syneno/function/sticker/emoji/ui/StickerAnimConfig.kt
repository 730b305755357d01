/*
 * Describes an animated sticker package as an EffectConfig. Construction fills fixed defaults from
 * dimension and color resources, and parseConfig later replaces them with values read from the
 * package JSON. Both paths mark the package as downloaded. The JSON path also sets the title, the
 * preview image and the download URLs of the children.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import com.kooky.R
import com.syneno.function.effect.EmojiConfig
import com.syneno.function.effect.ImageEffectBean
import org.json.JSONException
import unnamed.EffectConfig

class StickerAnimConfig(context: Context, pkgName: String) : EffectConfig(pkgName, context.resources) {

    private var stickerEffect = ImageEffectBean()

    init {
        autoLoad = true
        // Passes the inherited title back in, so this call leaves the page title unchanged; the
        // other fields get resource defaults.
        initConfig(context, pkgName, title)
    }

    open fun initConfig(context: Context, pkgName: String, pageTitle: String?) {
        downloaded = true
        setReady(true)
        title = pageTitle
        locked = false
        premium = false
        setBackgroundColor(resources.getColor(R.color.emoji_pannel_default_background_color))
        pageLimit = 4
        itemCount = 8
        sortOrder = resources.getDimensionPixelSize(R.dimen.sticker_anim_item_margin)
        frameCount = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        itemHeight = frameCount
        pageSize = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        pageIndex = pageSize
        lineCount = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height)
        height = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size)
        editHeight = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size)
    }

    @Throws(JSONException::class)
    override fun parseConfig(json: String) {
        // The parsed bean replaces the stored one before loadEffectFields reads it, so the fields
        // reflect only the latest JSON.
        stickerEffect = stickerEffect.fromJsonString(json) as ImageEffectBean
        loadEffectFields()
    }

    protected open fun loadEffectFields() {
        val cfg = stickerEffect.config
        // Layout fields are overwritten only for an EmojiConfig; any other config keeps the
        // defaults set in initConfig.
        if (cfg is EmojiConfig) {
            setBackgroundColor(cfg.bgColor)
            pageLimit = cfg.emojiColNum
            itemCount = cfg.emojiRowNum
            sortOrder = cfg.emojiMargin
            frameCount = cfg.emojiWidth
            itemHeight = cfg.emojiHeight
            pageSize = cfg.pageWidth
            pageIndex = cfg.pageHeight
            lineCount = cfg.emojiHeight
            height = cfg.editEmojiWidth
            editHeight = cfg.editEmojiHeight
        }
        smallImage = stickerEffect.smallImage
        downloaded = true
        title = stickerEffect.name
        // The URLs keep the order of the children list, and an empty list sets an empty array.
        val childUrls = stickerEffect.children.map { it.downloadUrl }.toTypedArray()
        setDownloadUrls(childUrls)
    }
}
