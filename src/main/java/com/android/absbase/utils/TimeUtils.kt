package com.android.absbase.utils

import java.util.Calendar

object TimeUtils {
    /** Whether two times fall on the same calendar day in the local time zone. */
    @JvmStatic
    fun isSameDay(time1: Long, time2: Long): Boolean {
        val c1 = Calendar.getInstance().apply { timeInMillis = time1 }
        val c2 = Calendar.getInstance().apply { timeInMillis = time2 }
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    /** The reporting period is one day. */
    @JvmStatic
    fun isSamePeriod(time1: Long, time2: Long): Boolean = isSameDay(time1, time2)
}

typealias DateUtils = TimeUtils
