package com.syneno.function.sticker.emoji.ui

import com.syneno.function.effect.BaseEffect

/**
 * Told when a sticker of the panel is tapped and when the panel closes or opens.
 */
interface StickerViewListener {
    fun onStickerClick(bean: BaseEffect)

    fun onCollapse()

    fun onExpand()
}
