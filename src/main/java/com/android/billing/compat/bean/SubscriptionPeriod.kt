/*
 * Parses a single-unit ISO 8601 period, such as P1M or P3D, into a unit code, a count and an
 * approximate length in days, once in init. Input it cannot read leaves unitCode, count and
 * totalDays at 0, which SkuPricing treats as no period.
 */
package com.android.billing.compat.bean

class SubscriptionPeriod(_periodStr: String) {
    val periodString: String = _periodStr.trim()
    private var unitName: String = ""
    // 1 = day, 2 = week, 3 = month, 4 = year, 0 = unknown
    var unitCode: Int = 0
        private set
    var count: Int = 0
        private set
    var totalDays: Int = 0
        private set

    /**
     * The unit (1 day, 2 week, 3 month, 4 year), as the paywall picks the yearly product by it.
     */
    val periodType: Int
        get() = unitCode

    /**
     * Longer periods rank higher: the period's length in days.
     */
    val rank: Int
        get() = totalDays

    fun length(): Int = totalDays

    init {
        val len = periodString.length
        // Needs at least P, one digit and a unit letter; both letters are matched regardless of
        // case.
        if (len >= 3 &&
            periodString[0].uppercaseChar() == 'P'
        ) {
            val daysPerUnit: Int
            when (periodString[len - 1].uppercaseChar()) {
                'D'  -> {
                    daysPerUnit = 1
                    unitCode = 1
                    unitName = "day"
                }
                'W'  -> {
                    daysPerUnit = 7
                    unitCode = 2
                    unitName = "week"
                }
                'M'  -> {
                    // Months count as 30 days and years as 365, so totalDays is approximate: P1Y
                    // gives 365 and P2W gives 14.
                    daysPerUnit = 30
                    unitCode = 3
                    unitName = "month"
                }
                'Y'  -> {
                    daysPerUnit = 365
                    unitCode = 4
                    unitName = "year"
                }
                else -> {
                    daysPerUnit = 0
                }
            }
            val cs = periodString.substring(1, len - 1)
            // Compound periods such as P1Y2M fail here and keep count and totalDays at 0, although
            // unitCode was already set from the last letter.
            cs.toIntOrNull()?.let {
                count = it
                totalDays = daysPerUnit * it
            }
        }
    }
}
