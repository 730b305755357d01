/*
 * Reports the device's total RAM in gigabytes.
 */
package com.syneno.function.gallery.utils

import android.app.ActivityManager
import android.content.Context

object MemoryUtil {

    fun getTotalMemoryGb(context: Context): Double {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val info = ActivityManager.MemoryInfo()
        manager?.getMemoryInfo(info)
        val total = info.totalMem
        val totalMem = if (total <= 0) 0.0 else total.toDouble()
        // totalMem is in bytes, so dividing by 1024 three times gives gigabytes; for example
        // 4294967296 bytes gives 4.0. A missing ActivityManager or a non-positive value gives 0.0.
        return totalMem / 1024 / 1024 / 1024
    }
}
