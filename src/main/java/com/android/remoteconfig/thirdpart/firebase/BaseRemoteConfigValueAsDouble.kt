package com.android.remoteconfig.thirdpart.firebase

import unnamed.ZeroArgFunction

/**
 * Converts on every call; unlike asString, conversion errors are not caught here.
 */
internal class BaseRemoteConfigValueAsDouble(private var value: FirebaseRemoteConfigImpl.FirebaseConfigValue) : ZeroArgFunction {
    override operator fun invoke(): Double = value.unwrap().asDouble()
}
