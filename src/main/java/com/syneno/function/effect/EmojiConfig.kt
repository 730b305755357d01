/*
 * Configuration for an emoji grid: spacing, item sizes, page dimensions and row, column and page
 * counts. parseJson reads sizes in dp and stores them as whole pixels. copyFrom copies every field
 * from another EmojiConfig, so calling copyFrom and then parseJson merges the JSON over existing
 * values.
 */
package com.syneno.function.effect

import org.json.JSONObject

class EmojiConfig : EffectBase() {
    var verticalSpacing: Int = 0
    var horizontalSpacing: Int = 0
    var emojiWidth: Int = 0
    var emojiHeight: Int = 0
    var pageHeight: Int = 0
    var editEmojiWidth: Int = 0
    var editEmojiHeight: Int = 0
    var emojiColNum: Int = 0
    var emojiPageNum: Int = 0
    var emojiRowNum: Int = 0
    var emojiMargin: Int = 0
    var pageWidth: Int = 0
    override fun parseJson(jsonObject: JSONObject) {
        super.parseJson(jsonObject)
        // Each size goes through optDp. A present value is converted from dp to px and truncated
        // by toInt. A missing key returns the current pixel value unchanged, so a field at 12
        // stays 12.
        verticalSpacing = BaseEffect.optDp(jsonObject, "verticalSpacing", verticalSpacing.toFloat()).toInt()
        horizontalSpacing = BaseEffect.optDp(jsonObject, "horizontalSpacing", horizontalSpacing.toFloat()).toInt()
        emojiWidth = BaseEffect.optDp(jsonObject, "emojiWidth", emojiWidth.toFloat()).toInt()
        emojiHeight = BaseEffect.optDp(jsonObject, "emojiHeight", emojiHeight.toFloat()).toInt()
        pageHeight = BaseEffect.optDp(jsonObject, "pageHeight", pageHeight.toFloat()).toInt()

        editEmojiWidth = BaseEffect.optDp(jsonObject, "editEmojiWidth", editEmojiWidth.toFloat()).toInt()
        editEmojiHeight = BaseEffect.optDp(jsonObject, "editEmojiHeight", editEmojiHeight.toFloat()).toInt()

        // Counts are plain integers with no unit conversion.
        emojiColNum = jsonObject.optInt("emojiColNum", emojiColNum)
        emojiPageNum = jsonObject.optInt("emojiPageNum", emojiPageNum)
        emojiRowNum = jsonObject.optInt("emojiRowNum", emojiRowNum)
        emojiMargin = BaseEffect.optDp(jsonObject, "emojiMargin", emojiMargin.toFloat()).toInt()
        pageWidth = BaseEffect.optDp(jsonObject, "pageWidth", pageWidth.toFloat()).toInt()

    }

    /**
     * Base fields are copied first; if other is null or not an EmojiConfig, only those base fields
     * change.
     */
    override fun copyFrom(other: EffectBase?) {
        super.copyFrom(other)
        if (other !is EmojiConfig) return

        verticalSpacing = other.verticalSpacing
        horizontalSpacing = other.horizontalSpacing
        emojiWidth = other.emojiWidth
        emojiHeight = other.emojiHeight
        pageHeight = other.pageHeight

        editEmojiWidth = other.editEmojiWidth
        editEmojiHeight = other.editEmojiHeight

        emojiColNum = other.emojiColNum
        emojiPageNum = other.emojiPageNum
        emojiRowNum = other.emojiRowNum
        emojiMargin = other.emojiMargin
        pageWidth = other.pageWidth
    }

}
