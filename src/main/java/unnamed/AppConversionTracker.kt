/*
 * Reports an app's first-open conversion to a remote endpoint and reads back whether the install
 * is attributed to a campaign. submitTrack queues track on one background thread that every
 * instance shares. track gathers the app version, OS version and advertising id, then calls
 * sendRequest in a loop. Each call builds a query URL, posts it through Volley and blocks until
 * the result arrives. handleResponse and the error handlers write lastError and the retryable
 * flag, and the loop reads these to decide whether to send again. Listener callbacks run on that
 * background thread: onSuccess from handleResponse, and onError when track stops early or ends
 * with an error recorded.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.android.absbase.utils.DebugUtils
import com.android.volley.AuthFailureError
import com.android.volley.ClientError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.nio.charset.Charset
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import org.json.JSONArray
import org.json.JSONObject

class AppConversionTracker(
    context: Context,
    private val devToken: String,
    private val linkId: String,
    private val timeoutMillis: Int,
    private val listener: Listener?
) {
    companion object {
        val TAG = AppConversionTracker::class.java.name
        private const val devTokenKey = "dev_token"
        private const val linkIdKey = "link_id"
        /** The request key the link id goes under. */
        const val LINK_KEY = linkIdKey
        private const val eventTypeKey = "app_event_type"
        private const val rdidKey = "rdid"
        private const val idTypeKey = "id_type"
        private const val latKey = "lat"
        private const val appVersionKey = "app_version"
        private const val osVersionKey = "os_version"
        private const val sdkVersionKey = "sdk_version"
        private const val eventNameKey = "app_event_name"
        private const val eventDataKey = "app_event_data"
        private const val valueKey = "value"
        private const val currencyCodeKey = "currency_code"
        private const val timestampKey = "timestamp"
        private const val gclidKey = "gclid"
        private const val userAgentKey = "User-Agent"
        private const val forwardedForKey = "X-Forwarded-For"

        /**
         * The companion holds a single-thread executor, so tracks from all instances run one at a
         * time in submission order, and the blocking wait in sendRequest never runs on the
         * caller's thread.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }

    /**
     * The application context is kept instead of the passed one, so a passed Activity is not
     * retained.
     */
    private val appContext = context.applicationContext

    private val eventType: String = "first_open"
    private val idType: String = "advertisingid"
    /**
     * Entries are seconds subtracted from the request timestamp, not waits, since the loop in
     * track sends retries at once. Each timestamp_invalid reply takes the next entry, so the
     * offsets go 1, 3, 10 and on up to 300.
     */
    private val retryDelays: IntArray = intArrayOf(1, 3, 10, 20, 60, 120, 300)

    var packageVersion: String? = null
        private set
    var appVersion: String? = null
        private set
    var osVersion: String? = null
        private set
    var advertisingId: String? = null
        private set
    var limitAdTracking: String? = null
        private set
    var isAttributed: Boolean = false
        private set
    var campaignId: String? = null
        private set
    var campaignName: String? = null
        private set
    var lastRequest: String? = null
        private set
    var lastResponse: String? = null
        private set

    /**
     * Set by the first formatTimestamp call after track clears it, so every attempt in one track
     * run shares the same base time and differs only by timestampOffset.
     */
    private var cachedTimestamp: Double? = null
    private var timestampOffset: Int = 0
    /**
     * Not reset by track, so a later submitTrack on the same instance continues from the offset
     * and index left by the previous run.
     */
    private var retryIndex: Int = 0
    /**
     * Set true only by transient network failures, timeouts, or a timestamp_invalid reply while an
     * offset is still left; sendRequest and handleResponse clear it first, so each attempt decides
     * afresh.
     */
    private var retryable: Boolean = false
    private var stopRetry: Boolean = false
    private var lastError: Throwable? = null
    private var pendingFuture: Future<*>? = null

    private fun readVersionName(): String? {
        val packageManager = appContext.packageManager
        return packageManager.getPackageInfo(
            appContext.packageName,
            PackageManager.GET_META_DATA
        ).versionName
    }

    /**
     * Renders seconds since the epoch with six decimals in the US locale, so the separator is
     * always a dot; e.g. a cached 1000.25 with offset 3 yields "997.250000".
     */
    private fun formatTimestamp(): String {
        val now: Double = if (cachedTimestamp != null)
            cachedTimestamp!!
        else {
            val cal = Calendar.getInstance()
            val tsValue = cal.timeInMillis / 1000.0
            cachedTimestamp = tsValue
            tsValue
        }
        return String.format(Locale.US, "%.6f", now - timestampOffset)
    }

    private var latestCampaignTime: Double = 0.0
    /**
     * When attributed is true, it scans ad_events and keeps the id and name of the UAC event with
     * the largest timestamp. latestCampaignTime persists on the instance, so an event no newer
     * than one already seen is ignored. It then clears lastError and calls onSuccess. Otherwise
     * the errors array becomes the recorded error, and any exception while parsing is recorded the
     * same way.
     */
    private fun handleResponse(jsonObject: JSONObject) {
        try {
            isAttributed = jsonObject.optBoolean("attributed")
            // Cleared before parseErrors runs, so only a timestamp_invalid entry in this reply can
            // mark the attempt retryable.
            retryable = false
            val adEvents = jsonObject.optJSONArray("ad_events")
            if (isAttributed) {
                for (j in 0 until adEvents.length()) {
                    val adEvent: JSONObject? = adEvents.get(j) as? JSONObject
                    val timeStamp: Double =
                        if (adEvent != null) adEvent.optDouble("timestamp", 0.0) else 0.0
                    val campaignType: String? = adEvent?.optString("campaign_type")

                    if (campaignType == "UAC" && timeStamp > latestCampaignTime) {
                        latestCampaignTime = timeStamp
                        campaignId = adEvent?.optString("campaign_id")
                        campaignName = adEvent?.optString("campaign_name")
                    }
                }
                lastError = null
                listener?.onSuccess(this)
            } else {
                val errors = jsonObject.optJSONArray("errors")
                val errorInfo = if (errors != null) parseErrors(errors) else "error is null"
                setError(Exception("errorInfo:$errorInfo"))
            }
        } catch (t: Exception) {
            setError(t)
        }
    }

    /**
     * The advertising id client call blocks; track only reaches it on the executor thread.
     */
    private fun getAdvertisingInfo(context: Context): AdvertisingIdClient.Info? {
        return AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
    }

    /**
     * For an HTTP 400, the body is decoded with the charset from its headers and its errors array
     * is parsed, which can make the attempt retryable on timestamp_invalid. Any other status, or a
     * body that fails to parse, records only the message and status code and leaves retryable
     * false.
     */
    private fun handleClientError(error: Throwable?) {
        val volleyError = error as? VolleyError
        val networkResponse = volleyError?.networkResponse
        val statusCode = networkResponse?.statusCode
        when {
            statusCode == 400 -> {
                try {
                    val bytes = networkResponse?.data
                    val charset =
                        Charset.forName(HttpHeaderParser.parseCharset(networkResponse?.headers))
                    val jsonObject = JSONObject(String(bytes!!, charset))
                    val errors = jsonObject.optJSONArray("errors")
                    val errorInfo = if (errors != null) parseErrors(errors) else "error is null"
                    val msg = (error as? Exception)?.message.toString()
                    setError(Exception("$msg...statusCode:$statusCode errorInfo:$errorInfo"))
                } catch (t: Exception) {
                    val msg = (error as? Exception)?.message.toString()
                    setError(Exception("$msg...statusCode:$statusCode error: ${t.message}"))
                }
            }
            else -> {
                val msg = (error as? Exception)?.message.toString()
                setError(Exception("$msg...statusCode:$statusCode"))
            }
        }
    }

    /**
     * Unlike setError, this also calls onError straight away; track uses it for early exits and
     * once after the retry loop.
     */
    private fun notifyError(t: Throwable) {
        lastError = t
        listener?.onError(this, t)
    }

    /**
     * Joins every error entry with commas, e.g. ["a","b"] gives "a,b"; an empty array gives "error
     * is null".
     */
    private fun parseErrors(jsonArray: JSONArray): String {
        val errors = ArrayList<String>()
        if (jsonArray.length() > 0) {
            for (k in 0 until jsonArray.length()) {
                errors.add(jsonArray.get(k).toString())
            }
            // A rejected timestamp is retried, shifted back by the next entry of retryDelays.
            if (errors.contains("timestamp_invalid")) {
                // Once the offset table is used up, nextRetryDelay returns null, and the errors
                // are returned as a plain list with retryable left false.
                val backOff: Int? = nextRetryDelay()
                if (backOff != null) {
                    timestampOffset = backOff
                    retryable = true
                    return "timestamp_invalid and retry"
                }
            }
        }
        return if (errors.isEmpty()) "error is null" else errors.joinToString(",")
    }

    /**
     * Returns the entry at retryIndex and advances the index even past the end, so after seven
     * calls it returns null every time.
     */
    private fun nextRetryDelay(): Int? {
        val requestInterval: Int? = retryDelays.getOrNull(retryIndex)
        retryIndex++
        return requestInterval
    }

    /**
     * Each attempt builds a fresh URL with the current offset timestamp, posts it on a new request
     * queue and waits up to timeoutMillis for the string reply.
     */
    private fun sendRequest() {
        val timestamp = formatTimestamp()
        retryable = false
        val requestUrl = ConversionUrlBuilder().apply {
            addParam(devTokenKey, devToken)
            addParam(linkIdKey, linkId)
            addParam(eventTypeKey, eventType)
            // toString on a null field sends the literal text null.
            addParam(rdidKey, advertisingId.toString())
            addParam(idTypeKey, idType)
            addParam(latKey, limitAdTracking.toString())
            addParam(appVersionKey, appVersion.toString())
            addParam(osVersionKey, osVersion.toString())
            addParam(sdkVersionKey, packageVersion.toString())
            addParam(timestampKey, timestamp)
        }.build()

        if (DebugUtils.isDebug()) {
            val message = "request: $requestUrl"
        }

        val future = RequestFuture.newFuture<String>()
        lastRequest = requestUrl
        val request = ConversionRequest(
            requestUrl,
            future,
            Request.Method.POST,
            requestUrl,
            future,
            future
        )
        // A new queue is made for each attempt and is stopped in the finally block once the wait
        // ends, whatever the outcome.
        val queue = Volley.newRequestQueue(appContext)
        queue.add(request)
        try {
            lastResponse = future.get(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            handleResponse(JSONObject(lastResponse!!))
        } catch (e: Exception) {
            // RequestFuture wraps Volley failures in ExecutionException, so the cause picks the
            // case: timeouts and network failures are retryable, client errors go to
            // handleClientError, and anything else is a final error.
            if (e is ExecutionException || e is VolleyError) {
                val cause = e.cause ?: e
                when (cause) {
                    is TimeoutError, is NetworkError, is NoConnectionError -> {
                        retryable = true
                        setError(e)
                    }
                    is ClientError -> handleClientError(cause)
                    else -> setError(e)
                }
            } else if (e is TimeoutException) {
                retryable = true
                setError(e)
            } else {
                setError(e)
            }
        } finally {
            queue.stop()
        }
    }

    private fun track(retryCount: Int, overrides: ConversionOverrides?) {
        // A retryCount of -1 means one more than the number of retryDelays entries, which is 8, so
        // the loop allows up to 9 sends; a retryCount of 2 allows 3 sends.
        val maxRetries = if (retryCount == -1) retryDelays.size + 1 else retryCount
        // Override values come first; without one, the package's version name is read, and a
        // failure there reports onError and ends the run without sending.
        val version = overrides?.getAppVersion() ?: try {
            readVersionName()
        } catch (e: Exception) {
            notifyError(e)
            return
        }
        appVersion = version
        packageVersion = version
        osVersion = overrides?.getOsVersion() ?: android.os.Build.VERSION.RELEASE

        advertisingId = overrides?.getAdvertisingId()
        limitAdTracking = overrides?.getLimitAdTracking()

        // The device advertising id is looked up only when the override gave none. Its
        // limit-ad-tracking flag becomes "1" or "0" unless the override set one.
        if (advertisingId.isNullOrEmpty()) {
            try {
                val adInfo = getAdvertisingInfo(appContext)
                if (adInfo != null) {
                    advertisingId = adInfo.id
                    limitAdTracking =
                        overrides?.getLimitAdTracking() ?: if (adInfo.isLimitAdTrackingEnabled) "1" else "0"
                }
            } catch (e: Exception) {
                notifyError(e)
                return
            }
        }
        // Without an advertising id, no request is sent.
        if (advertisingId.isNullOrEmpty()) {
            notifyError(Exception("rdid is null"))
            return
        }
        // Clearing the cache gives this run one fresh base time for all its attempts.
        cachedTimestamp = null
        for (attempt in 0..maxRetries) {
            if (attempt > 0) {
                val message = "start retry: $attempt"
            }
            sendRequest()
            // Stops after an attempt that is not retryable, when stopRetry is set, or at
            // maxRetries.
            if (!retryable || stopRetry || attempt == maxRetries) {
                break
            }
        }
        if (DebugUtils.isDebug()) {
            val message = "raw data: " + lastResponse
        }
        // Only the error from the last attempt is reported; a success has already called onSuccess
        // and cleared lastError.
        lastError?.let { notifyError(it) }
    }

    /**
     * Only records the error; the listener hears of it when track calls notifyError after the
     * loop.
     */
    private fun setError(t: Exception, retryFlag: Boolean = false) {
        lastError = t
    }

    /**
     * Returns the executor's future so a caller can wait on or cancel the run; the outcome still
     * reaches the listener.
     */
    fun submitTrack(retryCount: Int, overrides: ConversionOverrides? = null): Future<*> {
        val future = executor.submit(Runnable { track(retryCount, overrides) })
        pendingFuture = future
        return future
    }

    interface Listener {
        fun onSuccess(tracker: AppConversionTracker)
        fun onError(tracker: AppConversionTracker, t: Throwable)
    }

    class ConversionUrlBuilder {
        private val params: HashMap<String, String> = HashMap()

        fun addParam(key: String, value: String) {
            params[key] = value
        }

        /**
         * Joins the parameters as key=value pairs with ampersands in HashMap order, so their order
         * is not fixed; a repeated key keeps its last value.
         */
        fun build(): String {
            val joinedParams = params.map { (k, v) ->
                "${k}=${v}"
            }.joinToString("&")
            return "https://www.googleadservices.com/pagead/conversion/app/1.0?$joinedParams"
        }
    }

    /**
     * Sends a POST with no body; the headers declare a JSON content type with zero length, and the
     * parameters travel only in the URL.
     */
    class ConversionRequest(
        private val url: String,
        private val future: RequestFuture<String>,
        method: Int,
        url2: String,
        responseListener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) :
        StringRequest(method, url2, responseListener, errorListener) {

        @Throws(AuthFailureError::class)
        override fun getHeaders(): Map<String, String> {
            val map: HashMap<String, String> = HashMap()
            map["Content-Type"] = "application/json; charset=utf-8"
            map["Content-Length"] = "0"
            return map
        }
    }

    class ConversionOverrides {
        fun getOsVersion(): String? {
            throw NullPointerException()
        }

        fun getLimitAdTracking(): String? {
            throw NullPointerException()
        }

        fun getAdvertisingId(): String? {
            throw NullPointerException()
        }

        fun getAppVersion(): String? {
            throw NullPointerException()
        }
    }
}
