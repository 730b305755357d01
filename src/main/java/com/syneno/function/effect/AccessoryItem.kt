/*
 * Adds an accessory type number to the shared base settings; it stays -1 until JSON or another
 * AccessoryItem supplies one.
 */
package com.syneno.function.effect

import org.json.JSONObject

class AccessoryItem : EffectBase() {

    var accessoryType = -1
        private set

    override fun parseJson(jsonObject: JSONObject) {
        super.parseJson(jsonObject)
        accessoryType = jsonObject.optInt("accessoryType", accessoryType)
    }

    override fun copyFrom(other: EffectBase?) {
        super.copyFrom(other)
        if (other !is AccessoryItem) return
        accessoryType = other.accessoryType
    }
}
