/*
 * Face makeup effect at level 5 that parses four optional JSON sections into grouped lists: part1
 * accessories and part4 patches and beards become AccessoryPoint objects, while part2 eye makeup
 * and part3 logos become resolved path strings. The config becomes a MakeupColorItem holding
 * makeup colours. AccessoryPoint is an inner class whose values are exported by reusing
 * StickerPack sticker and category fields.
 */
package com.syneno.function.effect

import com.syneno.bean.StickerPack
import org.json.JSONObject

class FaceEffect : BaseEffect() {

    val eyeMakeup = EyeMakeupGroup()    // 眼妆
    val patchBeard = PatchBeardGroup()  // 贴片和胡须
    val accessories = AccessoryGroup()  // 眼镜，耳环，项链，头饰，帽子，口罩等
    val logo = LogoGroup()

    init {
        level = 5
    }

    /**
     * Reads the array under pair.first and appends one AccessoryPoint per element to pair.second,
     * resolving image ids against this effect's host and url; a missing or empty array adds
     * nothing, and a non-object element makes getJSONObject throw.
     */
    private fun parseItemList(obj: JSONObject, pair: Pair<String, ArrayList<AccessoryPoint>>) {
        var arr = obj.optJSONArray(pair.first)
        if(arr != null && arr.length() > 0) {
            for(i in 0 until arr.length()) {
                val json = arr.getJSONObject(i)
                val feature = AccessoryPoint()
                feature.parseAccessoryPoint(json, host, url)
                pair.second.add(feature)
            }
        }
    }

    /**
     * Appends each array element, passed through joinUrl with this effect's host and url, to
     * pair.second; the lists only grow, so a second parse appends after the first.
     */
    private fun parseStringList(obj: JSONObject, pair: Pair<String, ArrayList<String>>) {
        var arr = obj.optJSONArray(pair.first)
        if(arr != null && arr.length() > 0) {
            for(i in 0 until arr.length()) {
                val str = arr.optString(i)?.let { joinUrl(host, url, it) } ?: ""
                pair.second.add(str)
            }
        }
    }

    override fun parseConfig(obj: JSONObject?) {
        if(obj == null) return

        val config = MakeupColorItem()
        // Seeded from the current config so keys absent from this object keep earlier colours and
        // base sizes.
        config.copyFrom(this.config)
        config.parseJson(obj)
        this.config = config
    }

    override fun parse(jsonObject: JSONObject, parentHost: String, parentPath: String): FaceEffect {
        super.parse(jsonObject, parentHost, parentPath)
        // Sections are independent and an absent part adds nothing; keys map to lists through the
        // pairs, for example part1.hat fills accessories.hats.
        jsonObject.optJSONObject("part1")?.let { part1 ->
            for(pair in listOf(
                    Pair("eyeglass", accessories.eyeglasses),
                    Pair("earring", accessories.earrings),
                    Pair("necklace", accessories.necklaces),
                    Pair("headwear", accessories.headwears),
                    Pair("hat", accessories.hats),
                    Pair("masks", accessories.masks),
            )) {
                parseItemList(part1, pair)
            }
        }
        jsonObject.optJSONObject("part2")?.let { part2 ->
            for(pair in listOf(
                Pair("eyebrow", eyeMakeup.eyebrows),
                Pair("eyelash", eyeMakeup.eyelashes),
                Pair("eyelid", eyeMakeup.eyelids),
                Pair("eyeshadow", eyeMakeup.eyeshadows)
            )) {
                parseStringList(part2, pair)
            }
        }
        jsonObject.optJSONObject("part3")?.let { part3 ->
            parseStringList(part3, Pair("logo", logo.logos))
        }
        jsonObject.optJSONObject("part4")?.let { part4 ->
            for(pair in listOf(
                Pair("patch", patchBeard.patches),
                Pair("beard", patchBeard.beards)
            )) {
                parseItemList(part4, pair)
            }
        }
        return this
    }

    inner class LogoGroup {
        val logos = ArrayList<String>()
    }

    inner class EyeMakeupGroup {
        val eyebrows = ArrayList<String>()      // 眉毛
        val eyelashes = ArrayList<String>()     // 睫毛
        val eyeshadows = ArrayList<String>()    // 眼影
        val eyelids = ArrayList<String>()       // 眼线
    }

    inner class PatchBeardGroup {
        val patches = ArrayList<AccessoryPoint>()
        val beards = ArrayList<AccessoryPoint>()
    }

    inner class AccessoryGroup {
        val eyeglasses = ArrayList<AccessoryPoint>()    // 眼镜
        val earrings = ArrayList<AccessoryPoint>()      // 耳环
        val necklaces = ArrayList<AccessoryPoint>()     // 项链
        val headwears = ArrayList<AccessoryPoint>()     // 头饰
        val hats = ArrayList<AccessoryPoint>()          // 帽子
        val masks = ArrayList<AccessoryPoint>()         // 口罩
    }

    /**
     * One anchored image: a resolved image path, a distance, a colour string, an x/y point and key
     * point indices.
     */
    inner class AccessoryPoint {

        private var imageId = ""
        private var distance = 0
        private var color = ""
        private var pointX = 0
        private var pointY = 0

        private val keyPoints = ArrayList<Int>()

        /**
         * Sticker fields are reused by position: order carries x, height carries y, and text
         * carries the colour.
         */
        fun toPointBean(): StickerPack.Sticker {
            val p = StickerPack.Sticker()
            p.imagePath = imageId
            p.width = distance
            p.order = pointX
            p.height = pointY
            p.text = color
            return p
        }

        /**
         * Same reuse for a category: name carries the image path, id the distance, count x,
         * rowCount y and sizes the key points.
         */
        fun toPointArrayBean(): StickerPack.Category {
            val p = StickerPack.Category()
            p.name = imageId
            p.id = distance
            p.count = pointX
            p.rowCount = pointY
            p.sizes = keyPoints.toTypedArray()
            return p
        }

        fun parseAccessoryPoint(jsonObject: JSONObject, parentHost: String, parentPath: String) {
            // A missing imgId keeps the previous path, whereas the other keys use opt calls
            // without a fallback and so reset to those calls' defaults when missing.
            imageId = jsonObject.optString("imgId", null)?.let { joinUrl(parentHost, parentPath, it) } ?: imageId
            distance = jsonObject.optInt("distance")
            color = jsonObject.optString("color")
            pointX = jsonObject.optInt("x")
            pointY = jsonObject.optInt("y")
            jsonObject.optJSONArray("keyPoints")?.let { array ->
                if(array.length() > 0) {
                    for (i in 0 until array.length()) {
                        // Key points are appended; a non-numeric entry is stored as 0 by optInt.
                        keyPoints.add(array.optInt(i))
                    }
                }
            }
        }
    }
}
