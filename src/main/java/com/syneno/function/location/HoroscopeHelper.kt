/*
 * Groups stateless horoscope helpers: a connectivity check, a label lookup for a bean's scope
 * code, two builders that turn a rating into a list of star drawable ids, and a birthday-to-sign
 * lookup. The lookup runs over a fixed table of twelve date ranges. The table starts with the
 * range that crosses the new year, which findConstellation handles specially and also returns as
 * its fallback. The two star builders share the same counting steps and differ in the half and
 * empty drawables used when style is not 1.
 */
package com.syneno.function.location

import android.content.Context
import android.net.ConnectivityManager
import com.android.absbase.utils.text
import com.kooky.R
import com.syneno.function.http.bean.ConstellationBean
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.floor

/**
 * 星座功能辅助工具类
 */
object HoroscopeHelper {

    /**
     * 设备网络连接状态
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context yields false before any system service is queried.
        if (context == null) return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A missing active network also yields false.
        return manager.activeNetworkInfo?.isAvailable ?: false
    }

    fun scopeName(bean: ConstellationBean): String {
        // Codes 1 to 5 map to today, week, month, year and tomorrow. Any other code falls back to
        // the today label.
        return when (bean.scope) {
            1 -> text(R.string.horoscope_today)
            2 -> text(R.string.horoscope_week)
            3 -> text(R.string.horoscope_month)
            4 -> text(R.string.horoscope_year)
            5 -> text(R.string.horoscope_tomorrow)
            else -> text(R.string.horoscope_today)
        }
    }

    fun getStarIcons(style: Int, rating: Float): MutableList<Int> {
        val list = ArrayList<Int>()
        // mod is the fractional part: for rating 3.5 it is 0.5, and for 4.0 it is 0.
        val mod = rating % 1
        val splitPiece = if (mod != 0f) floor(rating).toInt() else floor(rating).toInt()
        // Empty stars fill the rest of five, one fewer when a half star is shown. Rating 3.5 gives
        // 3 full, 1 half and 5 - 3 - 1 = 1 empty; rating 4.0 gives 4 full and 1 empty. Above 5,
        // splitLeft is negative and the empty loop runs zero times.
        val splitLeft = if (mod != 0f) 5 - floor(rating) - 1 else 5 - floor(rating)
        for (i in 0 until splitPiece) {
            list.add(if (style == 1) R.drawable.icon_horoscope_star_01_full else R.drawable.icon_horoscope_star_02_select)
        }
        if (mod != 0f) {
            list.add(if (style == 1) R.drawable.icon_horoscope_star_01_half else R.drawable.icon_horoscope_star_02_half)
        }
        for (i in 0 until splitLeft.toInt()) {
            list.add(if (style == 1) R.drawable.icon_horoscope_star_01_normal else R.drawable.icon_horoscope_star_02_normal)
        }
        return list
    }

    /**
     * Same counts as getStarIcons. For style 1 the output matches getStarIcons; for other styles
     * the half and empty stars use the white drawables.
     */
    fun getWhiteStarIcons(style: Int, rating: Float): MutableList<Int> {
        val list = ArrayList<Int>()
        val mod = rating % 1
        val splitPiece = if (mod != 0f) floor(rating).toInt() else floor(rating).toInt()
        val splitLeft = if (mod != 0f) 5 - floor(rating) - 1 else 5 - floor(rating)
        for (i in 0 until splitPiece) {
            list.add(if (style == 1) R.drawable.icon_horoscope_star_01_full else R.drawable.icon_horoscope_star_02_select)
        }
        if (mod != 0f) {
            list.add(if (style == 1) R.drawable.icon_horoscope_star_01_half else R.drawable.icon_horoscope_star_02_half_white)
        }
        for (i in 0 until splitLeft.toInt()) {
            list.add(if (style == 1) R.drawable.icon_horoscope_star_01_normal else R.drawable.icon_horoscope_star_02_normal_white)
        }
        return list
    }

    // 星座数据
    private val constellations = arrayOf(
        Horoscope(R.drawable.icon_horoscope_capricorn, text(R.string.horoscope_constellation_1), "12/22", "01/19", 10),
        Horoscope(R.drawable.icon_horoscope_aquarius, text(R.string.horoscope_constellation_2), "01/20", "02/18", 11),
        Horoscope(R.drawable.icon_horoscope_pisces, text(R.string.horoscope_constellation_3), "02/19", "03/20", 12),
        Horoscope(R.drawable.icon_horoscope_aries, text(R.string.horoscope_constellation_4), "03/21", "04/20", 1),
        Horoscope(R.drawable.icon_horoscope_taurus, text(R.string.horoscope_constellation_5), "04/21", "05/20", 2),
        Horoscope(R.drawable.icon_horoscope_gemini, text(R.string.horoscope_constellation_6), "05/21", "06/21", 3),
        Horoscope(R.drawable.icon_horoscope_cancer, text(R.string.horoscope_constellation_7), "06/22", "07/22", 4),
        Horoscope(R.drawable.icon_horoscope_leo, text(R.string.horoscope_constellation_8), "07/23", "08/22", 5),
        Horoscope(R.drawable.icon_horoscope_virgo, text(R.string.horoscope_constellation_9), "08/23", "09/22", 6),
        Horoscope(R.drawable.icon_horoscope_libra, text(R.string.horoscope_constellation_10), "09/23", "10/23", 7),
        Horoscope(R.drawable.icon_horoscope_scorpio, text(R.string.horoscope_constellation_11), "10/24", "11/22", 8),
        Horoscope(R.drawable.icon_horoscope_sagittarius, text(R.string.horoscope_constellation_12), "11/23", "12/21", 9)
    )

    // 星座数据类
    data class Horoscope(
        val resId: Int,
        val name: String,
        val dayStart: String,
        val dayEnd: String,
        val type: Int
    ) {
        override fun toString(): String =
            "Horoscope(resId=$resId, name=$name, dayStart=$dayStart, dayEnd=$dayEnd, type=$type)"
    }

    /**
     * 根据生日匹配星座, 解析失败或未匹配时返回第一个星座
     */
    fun findConstellation(birthday: String): Horoscope {
        try {
            // The birthday must be in yyyy/MM/dd form. A parse failure is caught below and yields
            // the first table entry.
            val sdf = SimpleDateFormat("yyyy/MM/dd", Locale.US)
            val birthDay = sdf.parse(birthday)
            val calendar = Calendar.getInstance()
            calendar.time = birthDay
            // 生日 毫秒值
            val birthdaySecond = birthDay.time
            // 生日年份
            val yearStr = calendar.get(Calendar.YEAR)
            // Each sign's month/day bounds get the birthday's year as a prefix, so they can be
            // compared with birthdaySecond.
            for (i in constellations.indices) {
                val con = constellations[i]
                var dayStart = "$yearStr/${con.dayStart}"
                var dayEnd = "$yearStr/${con.dayEnd}"
                // 第一个星座跨年，需按生日调整起始日或结束日的年份
                var leap = i == 0
                var validate = true
                // Index 0 spans 12/22 to 01/19. For 2000/12/25 the end moves to 2001/01/19. For
                // 2000/01/05 the start moves to 1999/12/22. For 2000/05/10, which is past
                // 2000/01/19, validate turns false and the entry is skipped.
                if (leap) {
                    when {
                        birthdaySecond >= DateFormatter.parseTime(dayStart, "yyyy/MM/dd") -> {
                            dayEnd = "${(yearStr + 1)}/${con.dayEnd}"
                            leap = false
                        }
                        birthdaySecond > DateFormatter.parseTime(dayEnd, "yyyy/MM/dd") -> {
                            leap = false
                            validate = false
                        }
                        else -> {
                            leap = false
                            dayStart = "${(yearStr - 1)}/${con.dayStart}"
                        }
                    }
                }
                val startSecond = DateFormatter.parseTime(dayStart, "yyyy/MM/dd")
                val endSecond = DateFormatter.parseTime(dayEnd, "yyyy/MM/dd")
                // Ordering the two parsed bounds keeps the check valid even if the start parses
                // later than the end.
                val rangeStart = minOf(startSecond, endSecond)
                val rangeEnd = maxOf(startSecond, endSecond)
                // Both bounds are inclusive.
                if (!leap && rangeStart <= birthdaySecond && rangeEnd >= birthdaySecond && validate) {
                    return con
                }
            }
        } catch (e: Exception) {
        }
        // Reached on any exception or when no range matched.
        return constellations[0]
    }
}
