/*
 * Colour or background entry at level 4 whose config, when present, is a FlaggedItem that decides
 * whether it needs downloading and counts as a colour item; parsing also reads a colour value and
 * a tree of child groups.
 */
package com.syneno.function.effect

import org.json.JSONObject

class ColorItemGroup : BaseEffect() {

    init {
        level = 4
    }

    /**
     * False whenever config is not a FlaggedItem, such as when parseConfig never received an
     * object.
     */
    val needsDownload: Boolean
        get() = config.let { if(it is FlaggedItem) it.needDownload else false }

    val isColorItem: Boolean
        get() = config.let { if(it is FlaggedItem) it.colorItem else false }


    /** The picture a downloaded background shows, by the url it is stored under. */
    val fileName: String
        get() = bigImage

    var selected = false    // 是否选中
    var colorIndex = -1     // 颜色值

    val children = ArrayList<ColorItemGroup>()

    override fun parseConfig(obj: JSONObject?) {
        if(obj == null) return

        // A fresh FlaggedItem seeded from the current config, so fields the JSON omits keep their
        // old values and a config shared with a parent is not mutated.
        val config = FlaggedItem()
        config.copyFrom(this.config)
        config.parseJson(obj)
        this.config = config
    }

    override fun parse(jsonObject: JSONObject, parentHost: String, parentPath: String): ColorItemGroup {
        super.parse(jsonObject, parentHost, parentPath)

        colorIndex = jsonObject.optColor("color", colorIndex)

        jsonObject.optJSONArray("child")?.let { arr ->
            if(arr.length() > 0) {
                for(i in 0 until arr.length()) {
                    val json = arr.getJSONObject(i)
                    val child = ColorItemGroup()
                    child.name = name
                    child.packageName = packageName
                    child.needBuy = needBuy
                    child.config = config
                    child.parse(json, host, url)
                    children.add(child)
                }
            }
        }
        return this
    }
}
