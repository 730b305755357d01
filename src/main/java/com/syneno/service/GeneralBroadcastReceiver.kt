package com.syneno.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.syneno.function.billing.PrizeWheel

class GeneralBroadcastReceiver: BroadcastReceiver() {

    companion object {
        /**
         * Intents with any other action are ignored, so senders should build them with
         * getActionName().
         */
        private val ACTION_NAME = "GBR_APWA_DFJD"

        fun getActionName(): String = ACTION_NAME
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_NAME) {
            PrizeWheel.checkAndNotify(context)
        }
    }
}
