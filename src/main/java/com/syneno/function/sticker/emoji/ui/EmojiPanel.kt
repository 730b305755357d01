/*
 * Sets up an emoji panel as downloaded, ready and free, and turns a JSON config into pages.
 * parseConfig fills an EmojiEffectItem tree. updatePageTitles takes the subtitle and page names
 * from that tree's children. createEffectList slices those children into fixed-size pages.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import com.kooky.R
import com.syneno.bean.EmojiCategory
import com.syneno.function.effect.BaseEffect
import com.syneno.function.effect.EmojiEffectItem
import org.json.JSONException
import unnamed.EffectConfig

open class EmojiPanel(context: Context, pkgName: String) : EffectConfig(pkgName, context.resources) {

    private val effectList = EmojiEffectItem()

    init {
        autoLoad = true
        // At this point title is still the inherited value, so configure writes it back unchanged.
        configure(context, pkgName, title)
    }

    fun configure(context: Context, packageName: String, title: String?) {
        this.downloaded = true
        this.ready = true
        this.title = title
        this.locked = false
        this.premium = false
        selectedIndex = resources.getColor(R.color.emoji_pannel_default_background_color)
        height = 4
        total = 8
        maxCount = resources.getDimensionPixelSize(R.dimen.sticker_anim_item_margin)
        sortOrder = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        frameCount = sortOrder
        pageIndex = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        lineCount = pageIndex
        pageLimit = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height)
        pageSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size)
        itemCount = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size)
    }

    @Throws(JSONException::class)
    override fun parseConfig(json: String) {
        // If parseJson throws JSONException, the exception propagates before updatePageTitles
        // runs, so the old names stay.
        effectList.parseJson(json)
        updatePageTitles()
    }

    protected fun updatePageTitles() {
        subtitle = effectList.smallImage
        setNames(effectList.children.map { it.folderName }.toTypedArray())
    }

    override fun createEffectList(pageBean: EmojiCategory): ArrayList<BaseEffect>? {
        val elements: ArrayList<EmojiEffectItem> = effectList.children
        // The start is the page index times padding. For example, with 20 children and padding 8,
        // index 2 returns items 16 to 19, and index 3 starts at 24 and returns null. A negative
        // start is clamped to 0.
        val begin = Math.max(0, pageBean.index * pageBean.padding)
        val end = begin + pageBean.padding
        if (begin < elements.size) {
            return ArrayList<BaseEffect>(elements.subList(begin, Math.min(end, elements.size)))
        }
        return null
    }
}
