/*
 * Base settings for effect configs, a background colour and a reference item size, read from JSON
 * or copied from another config, with subclasses extending both steps.
 */
package com.syneno.function.effect

import android.graphics.Color
import com.syneno.function.effect.BaseEffect.Companion.optColor
import org.json.JSONObject

open class EffectBase {

    var bgColor = Color.TRANSPARENT     // 背景颜色，#AARRGGBB
        private set

    var itemWidth = 0       // 基准宽度
        private set
    var itemHeight = 0      // 基准高度
        private set

    open fun parseJson(jsonObject: JSONObject) {
        // Each key falls back to the current value, so missing keys keep what copyFrom or an
        // earlier parse set.
        bgColor = jsonObject.optColor("bgColor", bgColor)
        itemWidth = jsonObject.optInt("itemWidth", itemWidth)
        itemHeight = jsonObject.optInt("itemHeight", itemHeight)
    }

    open fun copyFrom(other: EffectBase?) {
        if(other != null) {
            this.bgColor = other.bgColor
            this.itemWidth = other.itemWidth
            this.itemHeight = other.itemHeight
        }
    }
}
