package com.syneno.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syneno.function.billing.PrizeWheel

class GeneralBroadcastReceiver: BroadcastReceiver() {

    companion object {
        /**
         * Intents with any other action are ignored, so senders should build them with
         * actionName.
         */
        private val ACTION_NAME = "GBR_APWA_DFJD"

        val actionName: String
            get() = ACTION_NAME
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_NAME) {
            PrizeWheel.checkAndNotify(context)
        }
    }
}
