/*
 * Runs RemoteConfig.syncConfig for each sync message; syncConfig re-posts that message, which
 * keeps the cycle going.
 */
package com.android.storage.config

import android.os.Handler
import android.os.Message

object RemoteConfigHandler : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == RemoteConfig.syncMessageWhat) {
            RemoteConfig.syncConfig()
        }
        return true
    }
}
