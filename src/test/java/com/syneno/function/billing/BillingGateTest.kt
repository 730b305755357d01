package com.syneno.function.billing

import com.syneno.function.billing.PlayStore.setPaid
import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.android.billing.compat.internal.PurchaseCache
import com.android.billingclient.api.BillingClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.AppHelper
import unnamed.SharedPrefsManager

/**
 * The purchase gates: with no purchase every gate stays locked and the splash offers the paywall;
 * a purchase set up here, in test code only, unlocks them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BillingGateTest {

    @Before
    fun setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        SharedPrefsManager.initialize(RuntimeEnvironment.getApplication(), null)
        // The preferences manager outlives a test: no purchase is left over from another one.
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, emptyList())
    }

    @Test
    fun unpaidKeepsGatesLockedAndSplashOffersThePaywallAfterTheFirstOpen() {
        assertFalse(Billing.isPremium())
        assertFalse(Billing.shouldShowBilling())
        assertFalse(Billing.isVaultEnabled())
        assertEquals(0, Billing.getSubscribeType())
        assertEquals(Pair(false, "first_open"), Billing.shouldShowSplash(true))
        assertEquals(Pair(true, "show"), Billing.shouldShowSplash(false))
    }

    @Test
    fun paidFromTestCodeUnlocksTheGates() {
        setPaid()
        assertTrue(Billing.isPremium())
        assertTrue(Billing.shouldShowBilling())
        assertFalse(Billing.isVaultEnabled())
        assertEquals(2, Billing.getSubscribeType())
        assertEquals(Pair(false, "subscribed"), Billing.shouldShowSplash(false))
    }
}
