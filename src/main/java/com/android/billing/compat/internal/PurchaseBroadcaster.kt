/*
 * Sends and registers in-process broadcasts through LocalBroadcastManager, so purchase state
 * changes reach only receivers inside this app. sendPurchaseState packs a purchase into an Intent
 * with the action purchaseStateChange. A receiver gets it only after registerReceiver with that
 * same action.
 */
package com.android.billing.compat.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal object PurchaseBroadcaster {
  fun sendLocalBroadcast(context: Context, intent: Intent) {
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
  }
  
  fun registerReceiver(context: Context, action: String, receiver: BroadcastReceiver) {
    val localBroadcastManager = LocalBroadcastManager.getInstance(context)
    val filter = IntentFilter()
    filter.addAction(action)
    localBroadcastManager.registerReceiver(receiver, filter)
  }

  fun sendPurchaseState(context: Context, state: Int, price: Float, currency: String, subscriptionId: String, orderId: String, originalJson: String, signature: String, userId: String?) {
    @Suppress("SpellCheckingInspection")
    val intent = Intent("purchaseStateChange")
    // PurchaseTracker sends state 0 when it tracks a trial start and state 1 when a paid report is
    // due.
    intent.putExtra("state", state)
    intent.putExtra("price", price)
    intent.putExtra("currency", currency)  // e.g.  "USD"
    intent.putExtra("subscriptionId", subscriptionId)  //  productId
    intent.putExtra("orderId", orderId)
    // Without a userId the extra is left out rather than stored as null.
    if (userId != null) {
      intent.putExtra("userId", userId)
    }
    intent.putExtra("originalJson", originalJson)
    intent.putExtra("signature", signature)
    PurchaseBroadcaster.sendLocalBroadcast(context, intent)
  }
}
