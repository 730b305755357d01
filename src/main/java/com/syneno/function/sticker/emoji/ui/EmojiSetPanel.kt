/*
 * Configures an emoji panel entry from EffectNode JSON. Construction fills fixed layout values and
 * dimension resources through configure. parseConfig parses into the private node, and buildItems
 * turns each child into a ResourceConfig that carries the accessory type, image URLs, distance, x,
 * y and this panel as listener. The config list goes to tagList and the first image of each child
 * goes to names.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import com.kooky.R
import com.syneno.bean.ResourceConfig
import com.syneno.function.effect.AccessoryItem
import com.syneno.function.effect.EffectNode
import unnamed.EffectConfig

class EmojiSetPanel(context: Context, pkgName: String) : EffectConfig(pkgName, context.resources) {

    private var data: EffectNode = EffectNode()

    /**
     * Passes the current title in, so configure writes it back unchanged.
     */
    init {
        isAutoLoad = true
        configure(context, pkgName, title)
    }

    fun configure(context: Context, pkgName: String, name: String?) {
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
        buildItems()
    }

    protected fun buildItems() {
        subtitle = data.smallImage
        isDownloaded = true
        title = data.name
        // Children without image URLs are skipped here, as in the loop below.
        names = data.children.mapNotNull { it.imageUrls.firstOrNull() }.toTypedArray()

        // list collects only first images, while configs gets one entry per child, so the two can
        // differ in length. With three children where the second has no images, tagList has 3
        // entries and names has 2.
        val list = ArrayList<String>()
        val configs = ArrayList<ResourceConfig>()
        for (node in data.children) {
            val config = ResourceConfig()
            // The cast throws if the config is not an AccessoryItem. It is only evaluated when
            // there is at least one child.
            config.current = (data.config as AccessoryItem).accessoryType
            val imgs = node.imageUrls
            if (imgs.size > 0) {
                list.add(imgs[0])
                // Children without images keep the labels that a new ResourceConfig starts with.
                config.labels = imgs.toTypedArray()
            }
            config.listener = this
            config.size = node.distance
            config.previous = node.x
            config.last = node.y
            config.text = this.packageName
            configs.add(config)
        }
        tagList = configs
        names = list.toTypedArray()
    }
}
