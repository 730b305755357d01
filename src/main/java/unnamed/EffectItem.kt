/*
 * Holds one effect's ids with optional style and extra config; toJson writes just the three ids,
 * and copy builds a new item from the ids plus the results of copy() on extra and style.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class EffectItem {
    @JsonKey(node = "id")
    var itemId: String? = null

    @JsonKey(node = "typeId")
    var typeId: String? = null

    @JsonKey(node = "colorId")
    var colorId: String? = null

    var style: ColorAdjustment? = null
    var extra: ElementConfig? = null
    var sortIndex: Int? = -1
    var rank: Int? = -1

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val jo = JSONObject()
        // A null id drops its key, since JSONObject.put removes a key when given null.
        jo.put("typeId", typeId)
        jo.put("id", itemId)
        jo.put("colorId", colorId)
        return jo
    }

    fun copy(): EffectItem {
        val er = EffectItem()
        er.typeId = this.typeId
        er.itemId = this.itemId
        er.colorId = this.colorId
        er.extra = this.extra?.copy()
        er.style = this.style?.copy()
        return er
    }

    companion object {
    }
}
