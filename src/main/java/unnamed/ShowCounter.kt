/*
 * Counts how often each type, app, activity and unit combination was shown today, and when it was
 * last shown. Both values are stored in shared preferences under a key built from
 * AdRequestCache.buildKey plus a suffix, with an in-memory cache in front. recordShow reads the
 * count, which restarts at 0 on a new day, adds one and writes both values.
 */
package unnamed

import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.SharedPrefs

/**
 * ShowCounter is used for local storage Counting
 */
class ShowCounter private constructor() {

    companion object {
        private const val PREF_NAME = "SP_fnAR"
        private const val KEY_TIME = "showtime"
        private const val KEY_COUNT = "count"

        private val INSTANCE = ShowCounter()

        fun getInstance(): ShowCounter {
            return INSTANCE
        }

        private fun buildKey(type: Int?, app: String?, activity: String?, unitKey: String?, suffix: String): String {
            return "${AdRequestCache.buildKey(type, app, activity, unitKey)}_$suffix"
        }
    }

    /**
     * Holds Int counts and Long times, kept apart by key suffix. Once a key is loaded, its value
     * is read from here rather than from preferences.
     */
    private val cache = HashMap<String, Any>()

    /**
    * Get the local storage of the daily displayed data
    */
    fun getShowCount(type: Int?, app: String?, activity: String?, unitKey: String?): Int {
        val key = buildKey(type, app, activity, unitKey, KEY_COUNT)
        val cached = cache[key]
        var count = if (cached == null) {
            SharedPrefs.FACTORY.create(PREF_NAME).readInt(key, 0).also { cache[key] = it }
        } else {
            cached as Int
        }
        val now = System.currentTimeMillis()
        // A never-shown combination has time 0, which is not today, so its count is written back
        // as 0.
        val showTime = getLastShowTime(type, app, activity, unitKey)
        // reset the counter when the last show was not on the same day
        if(!DateUtils.isSameDay(now, showTime)){
            count = 0
            SharedPrefs.FACTORY.create(PREF_NAME).putInt2(key, count)
            cache[key] = count
        }
        return count
    }

    fun getLastShowTime(type: Int?, app: String?, activity: String?, unitKey: String?): Long {
        val key = buildKey(type, app, activity, unitKey, KEY_TIME)
        val cached = cache[key]
        return if (cached == null) {
            SharedPrefs.FACTORY.create(PREF_NAME).getLong(key, 0).also { cache[key] = it }
        } else {
            cached as Long
        }
    }

    fun recordShow(type: Int?, app: String?, activity: String?, unitKey: String?) {
        // Example: a count of 2 from yesterday is reset to 0 here, so nextCount is 1 and the time
        // becomes now.
        val nextCount = getShowCount(type, app, activity, unitKey) + 1
        val now = System.currentTimeMillis()
        val timeKey = buildKey(type, app, activity, unitKey, KEY_TIME)
        SharedPrefs.FACTORY.create(PREF_NAME).putLong2(timeKey, now)
        cache[timeKey] = now

        val countKey = buildKey(type, app, activity, unitKey, KEY_COUNT)
        SharedPrefs.FACTORY.create(PREF_NAME).putInt2(countKey, nextCount)
        cache[countKey] = nextCount
    }

}
