/*
 * Converts between epoch milliseconds and date text for a caller-given SimpleDateFormat pattern,
 * using Locale.US and catching every exception.
 */
package com.syneno.function.location

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 根据输入时间戳格式化时间
 */
internal object DateFormatter {
    /**
     * 根据输入时间戳格式化时间
     *
     * @param mills 需要输入毫秒值
     * @param type  格式化类型
     * @return 格式化后的结果
     */
    fun formatTime(mills: Long, type: String): String {
        // Stays empty if the pattern is invalid or formatting throws, so callers get "" instead of
        // an exception.
        var timeResult = ""
        try {
            // A new formatter is built on each call, so no instance is shared between threads.
            val simpleDateFormat = SimpleDateFormat(type,
                Locale.US)
            timeResult = simpleDateFormat.format(Date(mills))
        } catch (ignore: Exception) {
        }
        return timeResult
    }

    /**
     * 获取时间转成long
     *
     * @param time 时间格式
     * @param type 格式化类型
     * @return 时间换算得到的long类型时间
     */
    fun parseTime(time: String, type: String): Long {
        // Remains 0 when parsing fails, which is the same value as the epoch instant.
        var timeResult: Long = 0
        try {
            val simpleDateFormat = SimpleDateFormat(type,
                Locale.US)
            timeResult = simpleDateFormat.parse(time).time
        } catch (ignore: Exception) {
        }
        return timeResult
    }
}
