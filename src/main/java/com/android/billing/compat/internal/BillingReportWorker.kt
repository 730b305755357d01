/*
 * Runs the background billing check: it queries subscription purchases and passes each one to
 * PurchaseTracker.reportPaidIfDue, with its product details when those can be fetched. A run with
 * work_type 1 comes from the one-time request, and it first enqueues the periodic request. That
 * request carries work_type 2, so periodic runs do not reschedule themselves. A failed purchase
 * query returns retry, so WorkManager reruns the work with the linear backoff set in
 * PurchaseTracker.
 */
package com.android.billing.compat.internal

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.android.billing.compat.BillingManager
import com.android.billing.compat.bean.PurchaseItem
import com.android.billingclient.api.BillingClient

internal class BillingReportWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
  override fun doWork(): Result {
    val inputData = inputData
    val workType = inputData.getInt("work_type", 2)
  
    if (workType == 1) {
      PurchaseTracker.scheduleReport(delayed = inputData.getLong("periodic_delay", 30 * 1000), oneTime = true,
        repeatPeriod = inputData.getLong("periodic_interval", 60 * 60 * 1000)
      )
    }
    val purchasesResult = BillingManager.querySubsPurchases()
    val response = purchasesResult.resultItem
    return if (response.responseCode == BillingClient.BillingResponseCode.OK) {
      val purchasesList: List<PurchaseItem>? = purchasesResult.list
      handlePurchases(purchasesList)
      Result.success()
    } else {
      Result.retry()
    }
    
  }

  private fun handlePurchases(result: List<PurchaseItem>?) {
    // A null list ends the run quietly, and associateBy keeps the last purchase when a productId
    // appears twice.
    val purchases: List<PurchaseItem> = result ?: return
    val purchaseMap = purchases.associateBy { it.productId }
    if (purchaseMap.isNotEmpty()) {
      val querySkuMapResult = BillingManager.queryDetailsSync(BillingClient.SkuType.SUBS, purchaseMap.keys.mapNotNull { it }, 10000)
      val querySkuDetailsResult = querySkuMapResult?.resultItem
      // When the details query fails or returns nothing, every purchase below gets null pricing,
      // and reportPaidIfDue then falls back to its stored key.
      val skuDetailsList = if (querySkuMapResult != null && querySkuDetailsResult != null && querySkuDetailsResult.responseCode == BillingClient.BillingResponseCode.OK) {
        querySkuMapResult.skuDetailsList
      } else {
        null
      }
      val map = skuDetailsList?.associateBy { it.productId }
  
      purchaseMap.forEach { (sku, purchase) ->
        val skuPricing = map?.get(sku)
        PurchaseTracker.reportPaidIfDue(purchase, skuPricing)
      }
    }
  }
  
}
