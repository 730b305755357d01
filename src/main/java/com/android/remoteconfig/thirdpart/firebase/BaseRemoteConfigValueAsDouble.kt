package com.android.remoteconfig.thirdpart.firebase


/**
 * Converts on every call; unlike asString, conversion errors are not caught here.
 */
internal class BaseRemoteConfigValueAsDouble(private var value: FirebaseRemoteConfigImpl.FirebaseConfigValue) : () -> Double {
    override operator fun invoke(): Double = value.unwrap().asDouble()
}
