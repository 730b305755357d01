/*
 * Decides when subscription purchases are reported as trial starts or as paid, and schedules the
 * background check that does the paid reporting. Screen events enqueue a one-time
 * BillingReportWorker run, which then sets up the hourly periodic run, and both runs need a
 * network connection. trackPurchase saves one key holding the paid time, product, price and
 * currency, and fires the trial event once per key. reportPaidIfDue later compares the current
 * time with that paid time, taken from fresh pricing or from the saved key.
 */
package com.android.billing.compat.internal

import android.content.Context
import android.content.Intent

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Operation
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.android.absbase.utils.SharedPrefs
import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuPricing

import unnamed.AppHelper

import java.util.concurrent.TimeUnit

object PurchaseTracker {
  val className = PurchaseTracker::class.java.name

  private const val startTrialEvent = "billing_start_trial"
  private const val paidEvent = "billing_paid"

  private val screenReceiver = object : ScreenStatusBroadcastReceiver.ScreenStateListenerDefaults {
    override fun onScreenOff(context: Context, intent: Intent) {
      // A screen turned off while the keyguard is locked schedules nothing here; onUserPresent
      // schedules after unlock instead.
      if (!ScreenStatusBroadcastReceiver.isKeyguardLocked(context)) {
        scheduleReport()
      }
    }

    override fun onUserPresent(context: Context, intent: Intent) {
      scheduleReport()
    }
  }

  init {
    ScreenStatusBroadcastReceiver.register(screenReceiver)
    ScreenStatusBroadcastReceiver.addListener(screenReceiver)
  }

  private fun buildNetworkConstraints(): Constraints {
    return Constraints.Builder()
      .setRequiredNetworkType(NetworkType.CONNECTED)
      .build()
  }

  fun scheduleReport(delayed: Long = 30 * 1000, oneTime: Boolean = false, repeatPeriod: Long = 60 * 60 * 1000) {
    val networkConstraints = buildNetworkConstraints()
    // True enqueues the repeating request, which the worker asks for after its one-time run; false
    // enqueues that one-time run.
    if (oneTime) {
      val billingInputData: Data = Data.Builder().putInt("work_type", 2).build()
      val periodicWorkRequest: PeriodicWorkRequest = PeriodicWorkRequest.Builder(BillingReportWorker::class.java, repeatPeriod, TimeUnit.MILLISECONDS)
        .setInputData(billingInputData)
        .setInitialDelay(delayed, TimeUnit.MILLISECONDS)
        // Set network constraints
        .setConstraints(networkConstraints)
        .setBackoffCriteria(BackoffPolicy.LINEAR, 5L * 60 * 1000, TimeUnit.MILLISECONDS)
        .build()
      // REPLACE cancels any existing billing_report schedule, so the period restarts from this
      // request's initial delay.
      WorkManager.getInstance(AppHelper.getContext()).enqueueUniquePeriodicWork(
        "billing_report", ExistingPeriodicWorkPolicy.REPLACE, periodicWorkRequest
      )
    } else {
      // The delay and period travel in the input data so the worker can pass them back; with the
      // defaults these are 30000 ms and 3600000 ms.
      val billingInputData: Data = Data.Builder()
        .putInt("work_type", 1)
        .putLong("periodic_delay", delayed)
        .putLong("periodic_interval", repeatPeriod)
        .build()
      val oneTimeWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(BillingReportWorker::class.java)
        .setInputData(billingInputData)
        .setInitialDelay(delayed, TimeUnit.MILLISECONDS)
        // Set network constraints
        .setConstraints(networkConstraints)
        .setBackoffCriteria(BackoffPolicy.LINEAR, 5 * 60 * 1000, TimeUnit.MILLISECONDS)
        .build()
      // REPLACE drops a pending one-time request, so a burst of screen events leads to a single
      // run 30 seconds after the last event.
      val operation: Operation = WorkManager.getInstance(AppHelper.getContext()).enqueueUniqueWork(
        "billing_report_one_time", ExistingWorkPolicy.REPLACE, oneTimeWorkRequest
      )
      operation.result
    }
  }

  /**
   * Starts the purchase reporting: touching this object registers the screen receiver, and the
   * first report run is scheduled.
   */
  fun initialize() {
    scheduleDefaultReport()
  }

  fun scheduleDefaultReport() {
    scheduleReport()
  }

  private fun loadLastKey(): String {
    return SharedPrefs.createDefault().readString("cm_lbpsi_kdkefk", "") ?: ""
  }

  private fun saveLastKey(key: String) {
    SharedPrefs.createDefault().putString2("cm_lbpsi_kdkefk", key)
  }

  @JvmStatic
  fun trackPurchase(purchaseItem: PurchaseItem, skuPricing: SkuPricing?) {
    // Without pricing or its details there is nothing to build the key from, so nothing is
    // tracked.
    if (skuPricing == null) {
      return
    }
    val skuDetail = skuPricing.skuDetails ?: return
    val orderId = purchaseItem.orderId
    @Suppress("UNUSED_VARIABLE")
    val purchaseToken = purchaseItem.purchaseToken
    val price = skuDetail.priceAmountMicros / 1000_000f
    val currency = skuDetail.priceCurrencyCode
    val productId = skuDetail.productId
    // Key format: paidBaseTimeStamp_productId_price_currency
    val key = (skuPricing.getTrialEndTime(purchaseItem.purchaseTime) + 24 * 60 * 60 * 1000).toString() + "_" + productId + "_" + price + "_" + currency
    // The key adds one day, 86400000 ms, to getTrialEndTime's result. For example, a trial end of
    // 1000000, product pro, priceAmountMicros 4990000 and USD give 87400000_pro_4.99_USD. A key
    // equal to the saved one means this purchase was already tracked.
    if (loadLastKey() == key) return  // To prevent repeated tracking
    // Saving before the event and broadcast lets reportPaidIfDue read the key later when pricing
    // is unavailable.
    saveLastKey(key)

    BillingManager.trackEvent(startTrialEvent, "orderId", orderId ?: "unknown", "sku", productId.toString(), "skus", 
      productId.toString() + ":" + currency, "button_number", (BillingManager.getButtonNumber()).toString())

    PurchaseBroadcaster.sendPurchaseState(AppHelper.getContext(), 0, price, currency ?: "", productId ?: "", orderId ?: "", purchaseItem.originalJson ?: "", purchaseItem.signature ?: "", null)
  }

  fun reportPaidIfDue(purchaseItem: PurchaseItem, skuPricing: SkuPricing?) {
    val purchaseTime = purchaseItem.purchaseTime
    val productId: String
    val currency: String
    val price: Float
    val paidBaseTimeStamp: Long
    // With no fresh pricing, all four values come from the key trackPurchase saved, and a missing
    // key or one with fewer than four parts ends the report.
    if (skuPricing == null) {
      val str = loadLastKey().split("_")
      if (str.size < 4) return
      paidBaseTimeStamp = str.getOrNull(0)?.toLongOrNull() ?: return
      productId = str.getOrNull(1) ?: return
      price = str.getOrNull(2)?.toFloatOrNull() ?: return
      currency = str.getOrNull(3) ?: return
    } else {
      val skuDetail = skuPricing.skuDetails
      productId = skuDetail.productId ?: return
      currency = skuDetail.priceCurrencyCode ?: return
      @Suppress("UNUSED_VARIABLE")
      val purchaseToken = purchaseItem.purchaseToken
      price = skuDetail.priceAmountMicros / 1000_000f
      // This uses the same derivation as trackPurchase's key, so both branches agree on when a
      // purchase counts as paid.
      paidBaseTimeStamp = skuPricing.getTrialEndTime(purchaseTime) + 24 * 60 * 60 * 1000
    }
    val now = System.currentTimeMillis()
    if (now < paidBaseTimeStamp) {
      return
    }
    // The saved key may belong to another product, so only a purchase with a matching productId is
    // reported.
    if (purchaseItem.productId != productId) return
    val orderId = purchaseItem.orderId
    // This counts whole days since purchase, rounded down, so 8.5 days gives 8.
    val intervalDays = TimeUnit.MILLISECONDS.toDays(now - purchaseTime)
    PurchaseBroadcaster.sendPurchaseState(AppHelper.getContext(), 1, price, currency, productId, orderId ?: "", purchaseItem.originalJson ?: "", purchaseItem.signature ?: "", null)
    BillingManager.trackEvent(PurchaseTracker.paidEvent, "orderId", orderId ?: "unknown", "sku", productId.toString(), "skus", 
      productId.toString() + ":" + currency, "button_number", (BillingManager.getButtonNumber()).toString(), "days", intervalDays.toString())
  }
}
