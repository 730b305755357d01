/*
 * Generates a random prediction (marriage ages, child count, two jobs, and wealth and happiness
 * percentages with level labels) and supplies month tables for date pickers. getPredictResult
 * hashes path, day and month into a key and returns the object ObjectPrefs holds under it. If
 * there is none, it builds one through PredictResultData.create, which calls each random helper
 * and level label, and stores it, so repeat calls with the same inputs get the same result. All
 * tables are object-level and are filled once, when PredictManager is first used.
 */
package com.syneno.function.location

import com.android.absbase.utils.ResUtils
import com.kooky.R
import com.syneno.function.gallery.utils.ObjectPrefs
import com.syneno.utils.CacheKeys
import java.io.Serializable
import kotlin.random.Random
import unnamed.AppHelper

object PredictManager {

    /**
     * Weight table read at a uniform index: of its 20 entries, 2 pick level 1, 10 level 2, 5 level
     * 3 and 3 level 4, so the levels come up 10%, 50%, 25% and 15% of the time.
     */
    private val richWeights = arrayOf(
        1,1, // level 1: 81-95
        2,2,2,2,2,2,2,2,2,2, // level 2: 71-80
        3,3,3,3,3, // level 3: 61-70
        4,4,4 // level 4: 40-60
    )
    /**
     * Same scheme as richWeights: 5, 6, 5 and 4 of 20 entries, so levels 1 to 4 come up 25%, 30%,
     * 25% and 20% of the time.
     */
    private val happinessWeights = arrayOf(
        1,1,1,1,1, // level 1: 91-100
        2,2,2,2,2,2, // level 2: 71-90
        3,3,3,3,3, // level 3: 61-70
        4,4,4,4 // level 4: 40-60
    )

    /**
     * Each entry is equally likely; the last entry's prefix, like every monthNames entry, is
     * looked up once when the object initializes, so it keeps the language active at that moment.
     */
    private val childNumbers = arrayOf(
        "1",
        "1-2",
        "2",
        "2-3",
        "2-4",
        "3",
        "3-4",
        "3-5",
        "4",
        "4-5",
        "5",
        ResUtils.getString(R.string.predict_future_level_4) + " 5"
    )

    /**
     * Holds resource ids rather than text, so job names are resolved each time randomJob builds
     * its string.
     */
    private val jobIds: ArrayList<Int> =
        arrayOf(
            R.string.predict_future_job_1,
            R.string.predict_future_job_2,
            R.string.predict_future_job_3,
            R.string.predict_future_job_4,
            R.string.predict_future_job_5,
            R.string.predict_future_job_6,
            R.string.predict_future_job_7,
            R.string.predict_future_job_8,
            R.string.predict_future_job_9,
            R.string.predict_future_job_10,
            R.string.predict_future_job_11,
            R.string.predict_future_job_12,
            R.string.predict_future_job_13,
            R.string.predict_future_job_14,
            R.string.predict_future_job_15,
            R.string.predict_future_job_16,
            R.string.predict_future_job_17,
            R.string.predict_future_job_18,
            R.string.predict_future_job_19,
            R.string.predict_future_job_20,
            R.string.predict_future_job_21,
            R.string.predict_future_job_22,
            R.string.predict_future_job_23,
            R.string.predict_future_job_24,
            R.string.predict_future_job_25,
            R.string.predict_future_job_26,
            R.string.predict_future_job_27,
            R.string.predict_future_job_28,
            R.string.predict_future_job_29,
            R.string.predict_future_job_30,
            R.string.predict_future_job_31,
            R.string.predict_future_job_32,
            R.string.predict_future_job_33,
            R.string.predict_future_job_34,
            R.string.predict_future_job_35,
            R.string.predict_future_job_36,
            R.string.predict_future_job_37,
            R.string.predict_future_job_38,
            R.string.predict_future_job_39,
            R.string.predict_future_job_40,
        )
            .toCollection(ArrayList())

    private val marryAges = arrayListOf<String>()

    /**
     * Runs after the declarations above it, so marryAges already exists; i from 22 to 27 adds 12
     * three-number strings, e.g. i = 22 adds "22 24 28" and "22 25 28".
     */
    init {
        for (i in 22..27) {
            marryAges.add("$i ${i + 2} ${i + 6}")
            marryAges.add("$i ${i + 3} ${i + 6}")
        }
    }

    private val monthDays = arrayListOf(31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)

    private val monthNumbers = arrayListOf(
        "01",
        "02",
        "03",
        "04",
        "05",
        "06",
        "07",
        "08",
        "09",
        "10",
        "11",
        "12")

    private val monthNames = arrayListOf(
        ResUtils.getString(R.string.birthday_choose_january),
        ResUtils.getString(R.string.birthday_choose_february),
        ResUtils.getString(R.string.birthday_choose_march),
        ResUtils.getString(R.string.birthday_choose_april),
        ResUtils.getString(R.string.birthday_choose_may),
        ResUtils.getString(R.string.birthday_choose_june),
        ResUtils.getString(R.string.birthday_choose_july),
        ResUtils.getString(R.string.birthday_choose_august),
        ResUtils.getString(R.string.birthday_choose_september),
        ResUtils.getString(R.string.birthday_choose_october),
        ResUtils.getString(R.string.birthday_choose_november),
        ResUtils.getString(R.string.birthday_choose_december))

    /**
     * Maps a percentage to a label: 71 to 100 gives level 1, 61 to 70 gives level 2, and anything
     * else gives level 3, including the 40 to 60 band from randomHappiness and out-of-range
     * values.
     */
    fun happinessLevel(level: Int): String {
        val resId = when {
            level in 71..100 -> R.string.predict_future_level_1
            level in 61..70 -> R.string.predict_future_level_2
            else -> R.string.predict_future_level_3
        }
        return ResUtils.getString(resId)
    }

    /**
     * Same bands as happinessLevel except that the top band stops at 95; randomRich's 71 to 80 and
     * 81 to 95 draws both map to level 1.
     */
    fun richLevel(level: Int): String {
        val resId = when {
            level in 71..95 -> R.string.predict_future_level_1
            level in 61..70 -> R.string.predict_future_level_2
            else -> R.string.predict_future_level_3
        }
        return ResUtils.getString(resId)
    }

    fun randomChildNumber(): String = childNumbers[Random.nextInt(childNumbers.size)]

    /**
     * Two-step draw: a weighted level from richWeights, then a uniform value inside that level's
     * inclusive range, e.g. a weight of 3 yields 61 to 70.
     */
    fun randomRich(): Int {
        return when (richWeights[Random.nextInt(richWeights.size)]) {
            1 -> IntRange(81, 95).random(Random)
            2 -> IntRange(71, 80).random(Random)
            3 -> IntRange(61, 70).random(Random)
            else -> IntRange(40, 60).random(Random)
        }
    }

    fun randomJob(): String {
        val start = Random.nextInt(jobIds.size)
        var end = Random.nextInt(jobIds.size)
        // pick two different jobs
        while (start == end) {
            // Redraws until the indices differ, so the two jobs are never the same; with 40 ids,
            // each draw matches start with a chance of 1 in 40.
            end = Random.nextInt(jobIds.size)
        }

        return "${ResUtils.getString(jobIds[start])} ${ResUtils.getString(R.string.predict_future_job_or)} ${ResUtils.getString(jobIds[end])}"
    }

    /**
     * Picks one of the 12 strings added in the init block, each equally likely.
     */
    fun randomMarryAge(): String = marryAges[Random.nextInt(marryAges.size)]

    fun getMonthNumbers() = monthNumbers

    /**
     * When CacheKeys.md5 gives no key, the fallback at the end is used instead of the cache.
     */
    fun getPredictResult(path: String, day: String, month: String): PredictResultData {
        CacheKeys.md5(path + day + month)?.let { cacheKey ->
            var data = ObjectPrefs.getObject(AppHelper.getContext(), cacheKey) as? PredictResultData
            // A missing entry and one that is not a PredictResultData both lead to a new result
            // being created and put under this key.
            if (data == null) {
                data = PredictResultData.create(cacheKey, day, month)
                ObjectPrefs.putObject(AppHelper.getContext(), cacheKey, data)
            }
            return data
        }

        // Not cached, so each call here draws fresh values; the md5 field gets the current time in
        // milliseconds.
        return PredictResultData.create("${System.currentTimeMillis()}", day, month)
    }

    fun randomHappiness(): Int {
        // Picks a random index into happinessWeights, then a value in that level's inclusive
        // range, e.g. weight 1 gives 91 to 100.
        return when (happinessWeights[happinessWeights.indices.random(Random)]) {
            1 -> IntRange(91, 100).random(Random)
            2 -> IntRange(71, 90).random(Random)
            3 -> IntRange(61, 70).random(Random)
            else -> IntRange(40, 60).random(Random)
        }
    }

    fun getMonthDays() = monthDays

    /**
     * month is a zero-based index, and anything outside 0 to 11 falls back to January; e.g. 1
     * gives 1 to 29, while 12 or -1 give 1 to 31.
     */
    fun getDaysInMonth(month: Int): ArrayList<Int> {
        val currentMonth = if (month > -1 && month < monthDays.size) month else 0

        val days = arrayListOf<Int>()

        for (number in 0 until monthDays[currentMonth]) {
            days.add(number + 1)
        }

        return days
    }

    fun getMonthNames() = monthNames

    /** Days per month, January first (February 29). */
    val monthData: List<Int>
        get() = monthDays

    /**
     * getLunarMonthNames, getMonths and getDefaultMonths all return the same monthNames list.
     */
    fun getLunarMonthNames(): List<String> = monthNames

    fun getMonths(): List<String> = monthNames

    fun getDefaultMonths(): List<String> = monthNames

    /** The names of the first `month` months, e.g. January to March for 3. */
    fun getMonthNamesUntil(month: Int): List<String> = monthNames.subList(0, month.coerceIn(0, monthNames.size))

    /**
     * Same as getMonthNamesUntil: month is clamped to 0..12, so 15 gives all twelve names and -1
     * gives none, and the result is a subList view backed by monthNames.
     */
    fun getMonthsUpTo(month: Int): List<String> = getMonthNamesUntil(month)

    /**
     * Builds two-digit labels from 1 to maxNumber, e.g. 3 gives "01", "02", "03"; zero or a
     * negative value gives an empty list.
     */
    fun zeroPadRange(maxNumber: Int = 12): ArrayList<String> {
        val days = arrayListOf<String>()

        for (number in 1..maxNumber) {
            days.add(String.format("%02d", number))
        }

        return days
    }

    /**
     * Wealth and happiness are kept as formatted text, not numbers; md5 holds the cache key, or a
     * millisecond timestamp when no key was made.
     */
    data class PredictResultData(
        val md5: String,
        val day: String,
        val month: String,
        val marryAge: String,
        val childNumber: String,
        val job: String,
        val rich: String,
        val happiness: String
    ) : Serializable {
        companion object {

            /**
             * Each call draws new values from the PredictManager helpers; caching happens in
             * getPredictResult, not here.
             */
            fun create(md5: String, day: String, month: String): PredictResultData {
                val marryAge = randomMarryAge()
                val childNumber = randomChildNumber()
                val job = randomJob()
                val richNum = randomRich()
                // Joins the number, a percent sign and the level label in full-width parentheses,
                // e.g. "85% （" followed by richLevel(85)'s text and "）".
                val rich = "$richNum% （${richLevel(richNum)}）"
                val happinessNum = randomHappiness()
                val happiness = "$happinessNum% （${happinessLevel(happinessNum)}）"

                return PredictResultData(md5,
                    day,
                    month,
                    marryAge,
                    childNumber,
                    job,
                    rich,
                    happiness)
            }
        }
    }
}
