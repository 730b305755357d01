package com.android.storage.config

import org.json.JSONObject

/**
 * One entry of the synced config: written to JSON and copied for the remote baseline.
 */
interface ConfigItem<T : ConfigItem<T>> {

    fun toJson(): JSONObject

    fun copy(): T

    /**
     * Builds an item from the JSON object that holds it under its key.
     */
    interface Creator<out T : ConfigItem<*>> {
        fun create(jsonObject: JSONObject): T
    }

    interface Loader<T : ConfigItem<*>> : Creator<T> {
        fun load(jsonObject: JSONObject): T

        override fun create(jsonObject: JSONObject): T = load(jsonObject)
    }
}
