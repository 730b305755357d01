/*
 * Defines the contract for ad event trackers, which a factory builds from a Context and which
 * report events through track with string parameters and an optional code-and-text pair. The
 * companion holds shared helpers: a process-wide cache of the advertising id and a parser that
 * turns a query-style string into a map.
 */
package unnamed

import android.content.Context
import com.android.absbase.utils.DebugUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

interface AdTracker {

    fun track(trackerEvent: String, paramData: Map<String, String>, adRequest: Pair<Int, String>?): Pair<Int, String>

    fun initialize(applicationContext: Context, callback: TrackerCallback?)

    interface TrackerCallback {

        fun onEvent(name: String, params: Map<String, String>, showNotification: Boolean)

        fun getResult(): Pair<Int, String?>
    }

    companion object AdTrackingHelper {

        private var advertisingId: String? = null

        /**
         * Returns the advertising id (cached after the first successful lookup)
         * together with the error message of a failed lookup.
         */
        fun fetchAdvertisingId(application: Context): Pair<String?, String?> {
            var id: String? = null
            var errorMessage: String? = null
            // An empty cached id counts as missing and triggers a new lookup; only a non-null id
            // is stored, so a failed lookup leaves the cache unset.
            if (advertisingId == null || advertisingId?.isEmpty() == true) {
                // The Play services lookup blocks and is not allowed on the main thread; any
                // throwable becomes the returned error message with a null id.
                try {
                    // google ads
                    id = AdvertisingIdClient.getAdvertisingIdInfo(application)?.id
                    if (id != null) {
                        advertisingId = id
                    }
                } catch (e: Throwable) {
                    if (DebugUtils.isDebug()) {
                        e.printStackTrace()
                    }
                    errorMessage = e.message
                }
            } else {
                id = advertisingId
            }
            return Pair(id, errorMessage)
        }

        fun parseParams(params: String?): Map<String, String> {
            val result = HashMap<String, String>()
            if (params != null) {
                var encodedParams: String = params
                var left = "%3D"
                var right = "%26"
                try {
                    // Decoding first lets the split use plain = and &; if decoding throws, the raw
                    // string is split on the encoded forms %3D and %26 instead.
                    val decodedParams: String? = URLDecoder.decode(params, "UTF-8")
                    encodedParams = decodedParams ?: params
                    left = "="
                    right = "&"
                } catch (e: Exception) {
                }

                // A bare key maps to an empty string and a later duplicate overwrites an earlier
                // one, so a=1&b&a=2 yields a to 2 and b to empty.
                encodedParams.split(right.toRegex())
                        .dropLastWhile { it.isEmpty() }
                        .forEach {
                            val p = it.split(left.toRegex())
                                    .dropLastWhile { it.isEmpty() }
                            if (p.isNotEmpty()) {
                                result[p[0]] = if (p.size > 1) p[1] else ""
                            }
                        }
            }
            return result
        }
    }

    interface TrackerFactory<out T : AdTracker> {

        fun create(context: Context): T
    }

    /**
     * Locale.US keeps the digits ASCII; the day comes from the device's default time zone, so 0
     * gives 1969-12-31 in zones behind UTC.
     */
    fun formatDate(dateInMillis: Long): String {
        val date = Date(dateInMillis)
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        return format.format(date)
    }
}
