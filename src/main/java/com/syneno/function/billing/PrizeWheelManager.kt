package com.syneno.function.billing

/**
 * Whether the home screen shows the prize wheel: once PrizeWheel finds the user eligible, until
 * the home screen clears the flag when it adds the wheel.
 */
object PrizeWheelManager {

    private var shouldShowFlag: Boolean? = null

    @JvmStatic
    fun getNotificationAction(): String = PrizeWheel.action

    @JvmStatic
    fun isEnabled(): Boolean = Billing.isSplashEnabled

    @JvmStatic
    fun shouldShow(): Boolean {
        return shouldShowFlag ?: (isEnabled() && !PrizeWheel.isWheelShown && PrizeWheel.isEligible)
    }

    @JvmStatic
    fun setShouldShow(show: Boolean) {
        shouldShowFlag = show
    }

    @JvmStatic
    fun track(event: String, vararg attrs: String) {
        PrizeWheel.trackEvent(event, *attrs)
    }
}
