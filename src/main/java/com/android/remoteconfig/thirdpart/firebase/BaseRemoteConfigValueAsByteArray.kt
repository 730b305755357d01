package com.android.remoteconfig.thirdpart.firebase


/**
 * Converts on every call; unlike asString, conversion errors are not caught here.
 */
internal class BaseRemoteConfigValueAsByteArray(private var value: FirebaseRemoteConfigImpl.FirebaseConfigValue) : () -> ByteArray {
    override operator fun invoke(): ByteArray = value.unwrap().asByteArray()
}
