/*
 * Configures a hidden emoji panel entry backed by a ColorItemGroup that is served one page at a
 * time. Construction fills fixed layout values through setupDefaults. parseConfig parses JSON into
 * data and applyPageSettings copies flags from its config; createEffectList then slices
 * data.children using the page index and size from an EmojiCategory.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import com.kooky.R
import com.syneno.bean.EmojiCategory
import com.syneno.function.effect.BaseEffect
import com.syneno.function.effect.ColorItemGroup
import com.syneno.function.effect.FlaggedItem
import kotlin.math.max
import kotlin.math.min
import unnamed.EffectConfig

class PagedEmojiPanel(context: Context, pkgName: String) : EffectConfig(pkgName, context.resources) {

    var data: ColorItemGroup = ColorItemGroup()
        private set

    init {
        isHidden = true
        isAutoLoad = true
        setupDefaults(context, pkgName, title)
    }

    fun setupDefaults(context: Context, pkgName: String, name: String?) {
        isDownloaded = true
        isReady = true
        title = name
        isLocked = false
        isPremium = false
        selectedIndex = resources.getColor(R.color.emoji_pannel_default_background_color)
        height = 4
        total = 8
        maxCount = resources.getDimensionPixelSize(R.dimen.sticker_anim_item_margin)
        frameCount = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        sortOrder = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        pageIndex = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        lineCount = resources.getDimensionPixelSize(R.dimen.sticker_anim_default_size)
        pageLimit = resources.getDimensionPixelSize(R.dimen.sticker_ar_grid_height)
        pageSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size)
        itemCount = resources.getDimensionPixelSize(R.dimen.sticker_ar_edit_default_size)
    }

    override fun parseConfig(json: String) {
        data.parseJson(json)
        applyPageSettings()
    }

    protected fun applyPageSettings() {
        // When the config is not a FlaggedItem, the selected, enabled and visible flags keep their
        // earlier values.
        val flagged = data.config
        if (flagged is FlaggedItem) {
            isSelected = flagged.colorItem
            // A colour item is selected and disabled; otherwise enabled follows needDownload.
            // Visibility follows needAlbum in both cases.
            if (flagged.colorItem) {
                isEnabled = false
            }
            isVisible = flagged.needAlbum
            if (!flagged.colorItem) isEnabled = flagged.needDownload
        }
    }

    // Returns the children shown on the requested page, or null when the page starts past the end
    override fun createEffectList(pageBean: EmojiCategory): ArrayList<BaseEffect>? {
        val list = data.children
        // padding acts as the page size. Index 2 with padding 8 over 20 children gives start 16
        // and end 24, clamped to 20, so 4 items. Index 3 starts at 24 and returns null.
        val startPosition = max(0, pageBean.index * pageBean.padding)
        val count = startPosition + pageBean.padding
        if (startPosition >= list.size) return null
        val sub = list.subList(startPosition, min(count, list.size))
        // Copies the elements into a new ArrayList, so changes to the returned list do not alter
        // data.children.
        return sub.toCollection(ArrayList())
    }
}
