package com.syneno.function.effect

/**
 * The effect a sticker tap hands over: any sticker, emoji or accessory item.
 */
typealias EffectBean = BaseEffect
