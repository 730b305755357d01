/*
 * Collects EffectItem suits and writes them as a JSON object string, as
 * AvatarConfigStore.saveSuits uses.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

public class SuitPayload {
    public val suits: ArrayList<EffectItem> = ArrayList()

    @Throws(JSONException::class)
    public fun toJson(): String {
        val obj: JSONObject = JSONObject()
        // An empty list gives "{}" with no "sadw" key.
        if (this.suits.size > 0) {
            val arr = this.suits.map { suit -> suit.toJson() }

            obj.put("sadw", arr)
        }

        val s = obj.toString()
        return s
    }


    public companion object
}
