/*
 * Config that adds three flags to the base settings, whether the entry is a colour item, needs
 * downloading or needs a local album picture; each keeps its current value when its JSON key is
 * absent.
 */
package com.syneno.function.effect

import org.json.JSONObject

class FlaggedItem : EffectBase() {

    var colorItem = false
    var needDownload = false
        private set
    var needAlbum = false       // 是否需要添加本地图
        private set

    override fun parseJson(jsonObject: JSONObject) {
        super.parseJson(jsonObject)
        colorItem = jsonObject.optBoolean("isColorItem", colorItem)
        needDownload = jsonObject.optBoolean("needDownload", needDownload)
        needAlbum = jsonObject.optBoolean("needAlbum", needAlbum)
    }

    override fun copyFrom(other: EffectBase?) {
        super.copyFrom(other)
        if (other !is FlaggedItem) return
        this.colorItem = other.colorItem
        this.needDownload = other.needDownload
        this.needAlbum = other.needAlbum
    }
}
