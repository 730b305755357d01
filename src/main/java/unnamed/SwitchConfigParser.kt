/*
 * Turns each rule's JSON array into a SwitchConfig that holds an on/off flag and every merged
 * field as a string in a push message.
 */
package unnamed

import org.json.JSONArray
import org.json.JSONObject

class SwitchConfigParser : StrategyRules<SwitchConfigParser.SwitchConfig>() {

    class SwitchConfig : StrategyRules.RuleItem() {
        private var enabled: Boolean = false
        private var config: PushMessageHelper.PushMessage? = null

        companion object {
            fun fromJson(jsonObject: JSONArray): SwitchConfig {
                val item = SwitchConfig()
                item.mergeJson(jsonObject)
                return item
            }
        }

        override fun mergeJson(jsonArray: JSONArray): JSONObject {
            val json = super.mergeJson(jsonArray)
            // A missing "switch" counts as 1, meaning enabled; any other number, for example 0 or
            // 2, disables.
            this.enabled = json.optInt("switch", 1) == 1

            val message = PushMessageHelper.PushMessage.PARSER.create()
            // Every key is copied, "switch" included. For example, {"switch":0,"title":"x"} gives
            // switch="0" and title="x".
            for (key in json.keys()) {
                val value = json.optString(key, "")
                message.putString(key,value)
            }
            this.config = message

            return json

        }

        fun isEnabled(): Boolean = enabled

        fun getConfigMap() = config
    }


    override fun parseRule(jsonArray: JSONArray): SwitchConfig =
            SwitchConfig.fromJson(jsonArray)

}
