package com.android.remoteconfig.thirdpart.firebase


/**
 * Converts on every call; unlike asString, conversion errors are not caught here.
 */
internal class BaseRemoteConfigValueAsBoolean(private var value: FirebaseRemoteConfigImpl.FirebaseConfigValue) : () -> Boolean {
    override operator fun invoke(): Boolean = value.unwrap().asBoolean()
}
