package com.android.remoteconfig.thirdpart.firebase


/**
 * Converts on every call; unlike asString, conversion errors are not caught here.
 */
internal class BaseRemoteConfigValueAsLong(private var value: FirebaseRemoteConfigImpl.FirebaseConfigValue) : () -> Long {
    override operator fun invoke(): Long = value.unwrap().asLong()
}
