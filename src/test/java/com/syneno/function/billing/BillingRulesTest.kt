package com.syneno.function.billing

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.bean.SkuPricing
import com.android.billing.compat.internal.PurchaseCache
import com.android.billing.compat.internal.PurchaseTracker
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AppHelper
import unnamed.SharedPrefsManager

/**
 * The rules the store, the wheel and the purchase report rest on: prize weights, SKU prices and
 * trial texts, and the report that waits for the trial's end.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingRulesTest {
    private val day = 24 * 60 * 60 * 1000L

    @Before
    fun setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        SharedPrefsManager.initialize(RuntimeEnvironment.getApplication(), null)
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, emptyList())
    }

    private fun pricing(sku: String, price: String, micros: Long, period: String, trial: String) = SkuPricing(
        SkuDetailsItem.fromSkuDetails(SkuDetails("""{"productId":"$sku","type":"subs","price":"$price",
            "price_amount_micros":$micros,"price_currency_code":"USD","subscriptionPeriod":"$period","freeTrialPeriod":"$trial"}""")))

    @Test
    fun wheelPicksPrizesByWeightAndNeverTheZeroWeightOne() {
        val counts = IntArray(PrizeWheel.skus.size)
        repeat(300) {
            counts[PrizeWheel.pickPrizeIndex()]++
            Thread.sleep(1)
        }
        // "Free forever" weighs 0; the three discounts weigh 8400 of 10000, the free-days prizes 1600.
        assertEquals(0, counts[PrizeWheel.skus.indexOf("")])
        val discounts = PrizeWheel.skus.indices.filter { PrizeWheel.getPrizeItem(it)!!.type == PrizeWheel.discountType }
        assertTrue(counts.contentToString(), discounts.sumOf { counts[it] } > 300 - discounts.sumOf { counts[it] })
    }

    @Test
    fun pricesPerPeriodAndTrialTextsComeFromTheSku() {
        val year = pricing("com.billing.year", "$29.99", 29_990_000, "P1Y", "P3D")
        val month = pricing("com.billing.month", "$4.99", 4_990_000, "P1M", "P1W")
        assertEquals("$2.50", year.getFormattedPrice(3))
        assertEquals("$29.99", year.getFormattedPrice(4))
        assertEquals("$59.88", month.getFormattedPrice(4))
        assertEquals("$0.17", month.getFormattedPrice(1))
        assertEquals("3 days", year.getPeriodLabel(year.period.periodString))
        assertEquals("1 week", month.getPeriodLabel(month.period.periodString))
        assertEquals("yearly", year.formatPeriod("P1Y", false))
        assertEquals("3-days", year.formatPeriod("P3D", true))
        assertEquals(null, year.getPeriodLabel("3D"))
        assertEquals(3 * day, year.getTrialEndTime(1_000_000L) - 1_000_000L)
        // A product is valid only while its subscription is owned.
        assertFalse(year.isValid)
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, listOf(PurchaseItem().apply {
            productId = "com.billing.year"
            purchaseState = 1
            purchaseTime = System.currentTimeMillis()
            expiryTime = System.currentTimeMillis() + day
        }))
        assertTrue(year.isValid)
        assertFalse(month.isValid)
    }

    @Test
    fun paidIsReportedOnlyADayAfterTheTrialAndForTheTrackedProduct() {
        val reported = ArrayList<Intent>()
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reported.add(intent)
            }
        }, IntentFilter("purchaseStateChange"))
        val year = pricing("com.billing.year", "$29.99", 29_990_000, "P1Y", "P3D")
        fun bought(daysAgo: Int, sku: String = "com.billing.year") = PurchaseItem().apply {
            productId = sku
            orderId = "order-$daysAgo"
            purchaseState = 1
            purchaseTime = System.currentTimeMillis() - daysAgo * day
        }
        fun deliver(): List<Int> {
            shadowOf(Looper.getMainLooper()).idle()
            return reported.map { it.getIntExtra("state", -1) }.also { reported.clear() }
        }

        PurchaseTracker.reportPaidIfDue(bought(3), year)
        assertEquals(emptyList<Int>(), deliver())
        PurchaseTracker.reportPaidIfDue(bought(5), year)
        assertEquals(listOf(1), deliver())

        // Without prices, the key saved when the trial started decides, for its product only.
        PurchaseTracker.trackPurchase(bought(5), year)
        assertEquals(listOf(0), deliver())
        PurchaseTracker.reportPaidIfDue(bought(5, "com.billing.month"), null)
        assertEquals(emptyList<Int>(), deliver())
        PurchaseTracker.reportPaidIfDue(bought(5), null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(29.99f, reported.single().getFloatExtra("price", 0f))
        assertEquals(1, reported.single().getIntExtra("state", -1))
    }
}
