package unnamed

import org.json.JSONObject

/**
 * One entry of a unit's priority list: which ad network type loads which unit id. Lists are sorted
 * so the highest priority comes first.
 */
class AdPriorityItem(val type: Int, val unitId: String?, val priority: Int) :
    Comparable<AdPriorityItem> {

    override fun compareTo(other: AdPriorityItem): Int = other.priority.compareTo(priority)

    companion object {
        /**
         * Null for a missing object or one without a type.
         */
        fun parse(json: JSONObject?): AdPriorityItem? {
            if (json == null || !json.has("type")) return null
            return AdPriorityItem(
                json.optInt("type"), json.optString("unitId").trim(), json.optInt("priority")
            )
        }
    }
}
