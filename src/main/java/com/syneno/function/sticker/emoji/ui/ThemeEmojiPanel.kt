/*
 * Turns FaceEffect JSON into a StickerPack for an emoji panel entry. Construction sets fixed
 * layout values and dimension resources through configure. parseConfig replaces the theme, and
 * applyTheme maps its accessories, eye makeup, logos, patches, beards and makeup colours onto a
 * new pack. It then stores the pack in photoInfo and sets the title, subtitle and names from the
 * theme.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import com.kooky.R
import com.syneno.bean.StickerPack
import com.syneno.function.effect.MakeupColorItem
import com.syneno.function.effect.FaceEffect
import unnamed.EffectConfig

/**
 * Panel settings filled from FaceEffect JSON. It always reports downloaded, ready, unlocked and
 * not premium.
 */
open class ThemeEmojiPanel(context: Context, pkgName: String) : EffectConfig(pkgName, context.resources) {

    private var theme: FaceEffect = FaceEffect()

    init {
        isAutoLoad = true
        configure(context, pkgName, title)
    }

    /**
     * Called from the base init block, so an override runs before the subclass's own property
     * initializers.
     */
    open fun configure(context: Context, pkgName: String, name: String?) {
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
        // The parsed result replaces the theme and is cast to FaceEffect, which throws if another
        // type comes back. The pack is then rebuilt from scratch.
        theme = theme.parseJson(json) as FaceEffect
        applyTheme()
    }

    protected fun applyTheme() {
        val pack = StickerPack()
        pack.emojiPanel = this

        val acc = theme.accessories
        val categories = ArrayList<StickerPack.Category>()
        // Categories are flattened in this group order. Two eyeglasses and one hat give three
        // entries, with both eyeglasses first.
        for (group in arrayOf(acc.eyeglasses, acc.earrings, acc.necklaces, acc.headwears, acc.hats, acc.masks)) {
            for (item in group) {
                categories.add(item.toPointArrayBean())
            }
        }
        pack.categories = categories

        val makeup = theme.eyeMakeup
        // getOrNull leaves these fields null when the list is empty, and only the first entry of
        // each list is kept.
        pack.coverPath = makeup.eyebrows.getOrNull(0)
        pack.name = makeup.eyelashes.getOrNull(0)
        // Null entries are dropped, so three eyelids with one null give two keywords.
        pack.keywords = makeup.eyelids.filterNotNull().toTypedArray()
        pack.tags = makeup.eyeshadows.filterNotNull().toTypedArray()

        pack.previewPath = theme.logo.logos.getOrNull(0)

        val patchBeard = theme.patchBeard
        // Patches fill recentStickers and beards fill stickers, each converted in its original
        // order.
        pack.recentStickers = ArrayList(patchBeard.patches.map { it.toPointBean() })
        pack.stickers = ArrayList(patchBeard.beards.map { it.toPointBean() })

        val config = theme.config
        // For any other config type, the colour fields keep whatever a new StickerPack holds.
        if (config is MakeupColorItem) {
            pack.names = arrayOf(config.eyeshadowColor1, config.eyeshadowColor2, config.eyeshadowColor3)
            pack.title = config.skinColor
            pack.description = config.lipColor
            pack.hint = config.hairColor
            pack.source = config.blushColor
            pack.label = config.eyebrowColor
            pack.code = config.eyelashColor
            pack.url = config.noseColor
        }

        photoInfo = pack
        isDownloaded = true
        subtitle = theme.smallImage
        title = theme.name
        // names holds exactly one entry, the theme's small image, the same value given to
        // subtitle.
        names = arrayOf(theme.smallImage)
    }
}
