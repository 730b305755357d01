/*
 * Parses a tree of effect nodes. Each node reads its position fields and image paths, then builds
 * child nodes that take its purchase flag, name, package and config before parsing their own JSON
 * under this node's host and url.
 */
package com.syneno.function.effect

import org.json.JSONObject

class EffectNode : BaseEffect() {
    var distance: Int = 0
    var x: Int = 0
    var y: Int = 0

    /**
     * 贴图地址
     */
    val imageUrls = ArrayList<String>()

    /**
     * 子节点的特效
     */
    val children = ArrayList<EffectNode>()

    init {
        // Every node, children included, gets level 6.
        level = 6
    }

    override fun parse(jsonObject: JSONObject, parentHost: String, parentPath: String): EffectNode {

        // Must run first, because the host and url it sets are used to resolve the image paths and
        // as the parent values for children.
        super.parse(jsonObject, parentHost, parentPath)
        distance = jsonObject.optInt("distance", distance)
        x = jsonObject.optInt("x", x)
        y = jsonObject.optInt("y", y)
        jsonObject.optJSONArray("imgs")?.let { array ->
            for (i in 0 until array.length()) {
                // Entries that come back null are skipped; each path is resolved against this
                // node's host and url.
                val img: String? = array.optString(i, null)
                if (img != null) {
                    imageUrls.add(joinUrl(host, url, img))
                }
            }
        }

        jsonObject.optJSONArray("child")?.let { array ->
            for (i in 0 until array.length()) {
                array.optJSONObject(i)?.let {
                    val chidEffectNode = EffectNode()
                    // These parent values serve as defaults, because parse keeps a field when its
                    // key is absent.
                    chidEffectNode.needBuy = needBuy
                    chidEffectNode.name = name
                    chidEffectNode.packageName = packageName
                    // The child shares the parent's config object unless its own JSON has a
                    // config, in which case parseConfig builds a new one.
                    chidEffectNode.config = config
                    chidEffectNode.parse(it, host, url)
                    children.add(chidEffectNode)
                }
            }
        }

        return this
    }

    /**
     * Layers the JSON over a copy of the current config, which for a child is the parent's, so the
     * shared parent object is not mutated.
     */
    override fun parseConfig(json: JSONObject?) {
        json ?: return
        val config = AccessoryItem()
        config.copyFrom(this.config)
        config.parseJson(json)
        this.config = config
    }
}
