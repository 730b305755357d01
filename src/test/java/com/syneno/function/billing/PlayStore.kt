package com.syneno.function.billing

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Looper
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.internal.PurchaseCache
import com.android.billingclient.api.BillingClient
import java.io.File
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.PlayStoreBilling

/**
 * The device side of the billing job tests: a Play Store (the billing stand-in) on the device, and
 * waiting for the billing client's threads.
 */
internal object PlayStore {

    /** Installs the stand-in the way a device has its store: resolvable and bindable for billing. */
    fun install() {
        val app = RuntimeEnvironment.getApplication()
        val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
        val service = ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService")
        shadowOf(app.packageManager).addResolveInfoForIntent(bind, ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply {
                packageName = service.packageName
                name = service.className
            }
        })
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(bind).setComponent(service), service, PlayStoreBilling(File("stubs/stubserver/playstore.json")))
    }

    /**
     * Lets the billing client's threads and the main looper run until the condition holds; the
     * looper's clock moves 20 ms a turn, so animations and delayed posts go on too.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 120_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    /** Test-only: an owned, unexpired yearly subscription where the store keeps its purchases (paid features open). */
    fun setPaid() {
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, listOf(PurchaseItem().apply {
            productId = Billing.yearSku
            purchaseState = 1
            purchaseTime = System.currentTimeMillis()
            expiryTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L
        }))
    }
}
