package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import unnamed.AttributionTracker

/**
 * Hands each purchase state change (see PurchaseBroadcaster.sendPurchaseState) on to the
 * attribution network as a "purchase" event.
 */
class KOBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        AttributionTracker.sendEvent("purchase", mapOf(
            "state" to intent.getIntExtra("state", -1).toString(),
            "price" to intent.getFloatExtra("price", 0f).toDouble(),
            "currency" to intent.getStringExtra("currency"),
            "productId" to intent.getStringExtra("subscriptionId"),
            "orderId" to intent.getStringExtra("orderId")))
    }
}
