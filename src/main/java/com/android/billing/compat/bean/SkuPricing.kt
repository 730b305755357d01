/*
 * Wraps a SkuDetailsItem with price and period arithmetic for display. The constructor parses the
 * subscription, free trial and introductory period strings into SubscriptionPeriod objects and
 * precomputes a per-day price in micros. getFormattedPrice scales that price, or the full price,
 * to a day, week, month or year. formatPrice writes the number back into the store's own price
 * string, so the currency symbol and layout stay. addPeriod adds a period to a timestamp for the
 * subscription and trial end times, and isValid looks for a purchase of this product in
 * BillingManager. getPeriodLabel and formatPeriod turn period strings into text from string
 * resources.
 */
package com.android.billing.compat.bean

import com.android.absbase.utils.ResUtils
import com.android.billing.compat.R
import com.android.billing.compat.BillingManager
import com.android.billingclient.api.Purchase
import java.util.Calendar

class SkuPricing (skuDetailsItem: SkuDetailsItem) {
    val skuDetailsItem: SkuDetailsItem
    val freeTrialPeriod: SubscriptionPeriod
    val subscriptionPeriod: SubscriptionPeriod
    private val introductoryPeriod: SubscriptionPeriod
    val productId: String?
    private val type: String?
    val price: String?
    private val title: String?
    private val description: String?
    private val iconUrl: String?
    private val numberPattern: Regex = "[\\d.,]+".toRegex()
    private var priceAmountMicros: Long
    /**
     * Integer division truncates: 9,990,000 over a 30-day P1M gives 333,000, that is 0.33 a day.
     */
    val dailyPriceMicros: Long
    private var dailyPriceFormatted: String
    private var pricePerCountMicros: Long
    private var pricePerCountFormatted: String?

    init {
        this.skuDetailsItem = skuDetailsItem
        // A missing period becomes an empty string, which SubscriptionPeriod parses as unit 0,
        // count 0 and 0 days.
        freeTrialPeriod = SubscriptionPeriod(skuDetailsItem.freeTrialPeriod ?: "")
        subscriptionPeriod = SubscriptionPeriod(skuDetailsItem.subscriptionPeriod ?: "")
        introductoryPeriod = SubscriptionPeriod(skuDetailsItem.introductoryPricePeriod ?: "")
        productId = skuDetailsItem.productId
        type = skuDetailsItem.type
        price = skuDetailsItem.price
        title = skuDetailsItem.title
        description = skuDetailsItem.description
        iconUrl = skuDetailsItem.iconUrl
        priceAmountMicros = skuDetailsItem.priceAmountMicros
        val totalDays = subscriptionPeriod.totalDays
        // In-app products and unparseable periods have 0 days, so the guard yields 0 instead of
        // dividing by zero.
        dailyPriceMicros = if (totalDays > 0) skuDetailsItem.priceAmountMicros / totalDays else 0
        // Dividing micros by a Float gives currency units, e.g. 333,000 becomes 0.333.
        dailyPriceFormatted = formatPrice(dailyPriceMicros.div(1e6f))
        val count = subscriptionPeriod.count
        pricePerCountMicros = if (count > 0) skuDetailsItem.priceAmountMicros / count else 0
        pricePerCountFormatted = formatPrice(pricePerCountMicros.div(1e6f))
    }

    /**
     * Days and weeks add exact days. Months and years use Calendar field arithmetic, which clamps
     * the day, so P1M from 31 January lands on the last day of February. An unknown unit returns
     * startMillis unchanged, and the default time zone applies.
     */
    private fun addPeriod(startMillis: Long, period: SubscriptionPeriod): Long {
        return Calendar.getInstance().apply {
            timeInMillis = startMillis
            val count = period.count
            when {
                period.unitCode == 1 -> {
                    add(Calendar.DATE, count)
                }
                period.unitCode == 2 -> {
                    add(Calendar.DATE, count * 7)
                }
                period.unitCode == 3 -> {
                    add(Calendar.MONTH, count)
                }
                period.unitCode == 4 -> {
                    add(Calendar.YEAR, count)
                }
                else -> {
                }
            }
        }.timeInMillis
    }

    /**
     * Swaps every run of digits, dots and commas in the store price string for amount at two decimals,
     * keeping the currency symbol and layout. Example: "$9.99" with 0.333 gives "$0.33".
     * String.format uses the default locale, so the separator may be a comma. Returns empty when
     * price is null.
     */
    fun formatPrice(amount: Float): String {
        return price?.replace(numberPattern, String.format("%.2f", amount))
            ?: ""
    }

    // priceType: 1 = per day, 2 = per week, 3 = per month, 4 = per year
    fun getFormattedPrice(priceType: Int): String {
        // For week and year, a period already in the requested unit returns the store's string as
        // is; otherwise the amount comes from micros, with months taken as 30 days and years as
        // 365. Any other priceType gives an empty string.
        return when (priceType) {
            1 -> {
                dailyPriceFormatted
            }
            2 -> {
                if (subscriptionPeriod.unitCode == 2) {
                    price ?: ""
                } else {
                    // P1M at 9.99: 333,000 × 7 = 2,331,000 micros, shown as 2.33.
                    formatPrice(dailyPriceMicros * 7 / 1e6f)
                }
            }
            3 -> {
                if (subscriptionPeriod.unitCode == 4) {
                    // P1Y at 59.99: 59,990,000 / 12 = 4,999,166 micros, which %.2f rounds to 5.00.
                    formatPrice(skuDetailsItem.priceAmountMicros / 12 / 1000000f)
                } else if (subscriptionPeriod.unitCode == 3) {
                    // Spreads a multi-month price over its months: P3M at 29.99 gives 9,996,666
                    // micros, shown as 10.00.
                    formatPrice(skuDetailsItem.priceAmountMicros / subscriptionPeriod.count / 1000000f)
                } else {
                    // Day and week periods go through the daily price: P1W at 2.99 gives 427,142 a
                    // day, × 30 = 12,814,260, shown as 12.81.
                    formatPrice(dailyPriceMicros * 30 / 1e6f)
                }
            }
            4 -> {
                if (subscriptionPeriod.unitCode == 4) {
                    price ?: ""
                } else if (subscriptionPeriod.unitCode == 3) {
                    formatPrice(skuDetailsItem.priceAmountMicros * 12 / 1e6f)
                } else {
                    // P1W at 2.99: 427,142 × 365 = 155,906,830 micros, shown as 155.91.
                    formatPrice(dailyPriceMicros * 365 / 1e6f)
                }
            }
            else -> {
                ""
            }
        }
    }

    // The forms the paywall and the purchase tracker read.
    val isValid: Boolean
        /**
         * Without the rename this getter would compile to the same JVM name as the isValid()
         * function below; isSupported does the same for its pair.
         */
        @JvmName("isValidValue") get() = isValid()

    val isSupported: Boolean
        @JvmName("isSupportedValue") get() = isSupported()

    /**
     * The free trial's period, as the paywall's trial label reads it.
     */
    val period: SubscriptionPeriod
        get() = freeTrialPeriod

    val skuDetails: SkuDetailsItem
        get() = skuDetailsItem

    /**
     * When the free trial of a subscription bought at start ends.
     */
    fun getTrialEndTime(start: Long): Long = calculateFreeTrialEnd(start)

    /**
     * Whether this product is owned: a purchased, unexpired subscription of its SKU.
     */
    fun isValid(): Boolean {
        // Only productId and the PURCHASED state are compared, so a pending purchase of this
        // product returns false.
        return BillingManager.getPurchases().any { it.productId == productId && it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }

    fun isSupported(): Boolean {
        return true
    }

    /**
     * P1M from 10 March gives 10 April at the same time of day.
     */
    fun calculateSubscriptionEnd(start: Long): Long {
        return addPeriod(start, subscriptionPeriod)
    }

    fun calculateFreeTrialEnd(start: Long): Long {
        return addPeriod(start, freeTrialPeriod)
    }

    /**
     * Removes the leading P and the trailing unit letter and parses what is left: P3M gives 3 with
     * the plural months string, P1W the singular week string. Null input, or input not starting
     * with P, returns null. An unknown unit letter uses the literal days. A count that is not a
     * number is printed as null and treated as singular.
     */
    fun getPeriodLabel(period: String?): String? {
        return period?.trim()?.takeIf { it.startsWith("P") }?.let {
            val c = it.substring(1, it.length - 1)
            val count: Int? = c.toIntOrNull()
            val plural: Boolean = (count ?: 1) > 1

            val resId: String = when (it.last().toString()) {
                "D" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_days else R.string.iabilling_subscript_day)
                }
                "M" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_months else R.string.iabilling_subscript_month)
                }
                "W" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_weeks else R.string.iabilling_subscript_week)
                }
                "Y" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_years else R.string.iabilling_subscript_year)
                }
                else -> "days"
            }
            "$count $resId"
        }
    }

    /**
     * Three shapes: with a count of 1 and singular false, the result is the bare ..._daily,
     * ..._weekly, ..._monthly or ..._yearly resource without a number. With singular true, the
     * number is kept with the singular noun. A count above 1 uses the plural noun. useDash joins
     * the number and noun with a hyphen instead of a space. An unknown unit letter uses the
     * literal Days.
     */
    fun formatPeriod(
        period: String?,
        useDash: Boolean,
        singular: Boolean = false
    ): String? {
        return period?.trim()?.takeIf { it.startsWith("P") }?.let {
            val c = it.substring(1, it.length - 1)
            val count: Int? = c.toIntOrNull()
            val plural: Boolean = (count ?: 1) > 1

            val resId: String = when (it.last().toString()) {
                "D" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_days
                    else if (singular) R.string.iabilling_subscript_day
                    else R.string.iabilling_subscript_daily)
                }
                "M" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_months
                    else if (singular) R.string.iabilling_subscript_month
                    else R.string.iabilling_subscript_monthly)
                }
                "W" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_weeks
                    else if (singular) R.string.iabilling_subscript_week
                    else R.string.iabilling_subscript_weekly)
                }
                "Y" -> {
                    ResUtils.getString(if (plural) R.string.iabilling_subscript_years
                    else if (singular) R.string.iabilling_subscript_year
                    else R.string.iabilling_subscript_yearly)
                }
                else -> "Days"
            }

            if (!plural && !singular) {
                resId
            } else {
                if (useDash) {
                    "$count-$resId"
                } else {
                    "$count $resId"
                }
            }
        }
    }

    var purchaseItem: PurchaseItem? = null

}
