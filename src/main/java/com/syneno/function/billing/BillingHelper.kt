package com.syneno.function.billing

/**
 * The home screen's handle on the subscription state.
 */
class BillingHelper private constructor() {

    companion object {
        private val instance = BillingHelper()

        @JvmStatic
        fun getInstance(): BillingHelper = instance
    }
}
