package com.syneno.ui.activity

import unnamed.RemoteJsonConfig
import unnamed.BaseRemoteConfig
import kotlin.random.Random

class RolloutConfig : RemoteJsonConfig() {
    private var enabled = true
    private var threshold = 100

    /**
     * A missing "switch" means enabled, and a missing "ab" keeps the previous threshold. Example:
     * an "ab" of 30 makes about 30% of isSampled calls true, with a fresh draw on every call.
     */
    override fun parseResponse(value: BaseRemoteConfig.RemoteConfigValue) {
        super.parseResponse(value)
        getJson()?.let { obj ->
            enabled = obj.optInt("switch", 1) == 1
            threshold = obj.optInt("ab", threshold)
        }
    }

    // Enabled and, unless the "ab" value exceeds 100, picked with that percentage.
    fun isSampled(): Boolean = enabled && (threshold > 100 || Random.nextInt(100) < threshold)

    fun isEnabled(): Boolean = enabled

    /**
     * The sampling percentage ("ab"), logged with the splash choice.
     */
    val variant: Int
        get() = threshold
}
