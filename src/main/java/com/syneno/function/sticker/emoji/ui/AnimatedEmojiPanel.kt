/*
 * Configures an emoji panel entry whose items come from AnimationItem JSON. The constructor fills
 * fixed layout values and dimension resources through setupDefaults. Later, parseConfig loads the
 * JSON into the private data node, and applyItems copies its name, small image, child count and
 * per-child download URLs onto the inherited fields. The panel reports itself downloaded and ready
 * from construction on.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import com.kooky.R
import com.syneno.function.effect.AnimationItem
import unnamed.EffectConfig

class AnimatedEmojiPanel(context: Context, pkgName: String) : EffectConfig(pkgName, context.resources) {

    private var data: AnimationItem = AnimationItem()
    var childCount: Int = 0
        private set

    /**
     * Passes the current title in, so setupDefaults writes it back unchanged.
     */
    init {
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
        // The result of parseJson2 is not used. applyItems reads the data field afterwards.
        data.parseJson2(json)
        applyItems()
    }

    /**
     * Rebuilds names from scratch in child order. With three children, childCount becomes 3 and
     * names holds their three download URLs; with no children it gives 0 and an empty array.
     */
    protected fun applyItems() {
        childCount = data.children.size
        subtitle = data.smallImage
        isDownloaded = true
        title = data.name
        names = data.children.map { it.downloadUrl }.toTypedArray()
    }
}
