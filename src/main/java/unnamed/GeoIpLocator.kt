/*
 * Looks up the device's public country, city and IP address from two JSON web endpoints, trying
 * the primary first and then the fallback. start registers a network listener once, samples the
 * connection state and launches a RefreshTask. Under a shared lock, the task skips work while the
 * last success is recent. Otherwise it fetches, stores the fields, stamps the time in shared
 * preferences, logs an analytics event and releases waiting listeners. Failures are rescheduled
 * with a five-minute argument up to three times, and then listeners are released anyway.
 */
package unnamed

import android.text.TextUtils
import com.android.absbase.receiver.NetworkStateReceiver
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.SharedPrefs
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

object GeoIpLocator {

    private val TAG = GeoIpLocator::class.java.simpleName

    /**
     * Both endpoint URLs are kept Base64-encoded and decoded at initialization. Their responses
     * use different field names, handled by the two fetch methods.
     */
    private var primaryUrl = Base64Util.decodeBase64("aHR0cDovL2lwLWFwaS5jb20vanNvbg==")
    private var fallbackUrl = Base64Util.decodeBase64("aHR0cHM6Ly9pcGluZm8uaW8vanNvbg==")

    private var connected = false
    /**
     * True until the first success, so the first task ignores the time throttle.
     */
    private var forceRefresh = true
    /**
     * Counts consecutive failed refreshes; reset only on success.
     */
    private var retryCount = 0

    private val lock = Object()
    private val listeners = ArrayList<ReadyListener>()

    private var networkReceiver: NetworkStateReceiver? = null

    var country = ""
        private set

    var city = ""
        private set

    var ip = ""
        private set

    val isConnected: Boolean
        get() = connected

    /**
     * True only when the shared receiver reports STATE_CONNECTED.
     */
    @Synchronized
    private fun updateNetworkState() {
        val receiver = NetworkStateReceiver.getInstance()
        connected = receiver.getNetworkState() == NetworkStateReceiver.NetworkState.STATE_CONNECTED
    }

    fun interface ReadyListener {
        fun onReady()
    }

    class NetworkCallback : NetworkStateReceiver.NetworkListener {
        override fun onNetworkConnected() {
            start()
        }

        override fun onNetworkStateChanged(
            networkType: NetworkStateReceiver.NetworkType,
            networkState: NetworkStateReceiver.NetworkState
        ) {
            // Overwrites connected on every change: it is true only for a connected VPN type, so
            // any other transition sets it false until updateNetworkState runs again.
            connected =
                networkType == NetworkStateReceiver.NetworkType.TYPE_VPN &&
                        networkState == NetworkStateReceiver.NetworkState.STATE_CONNECTED
        }

        override fun onNetworkChanging() {}
    }

    private class RefreshTask(mode: Int) : AdaptiveRunnable(mode) {
        override fun run() {
            synchronized(lock) {
                val current = System.currentTimeMillis()
                val sp = SharedPrefs.FACTORY
                val last = sp.createDefault().getLong("CU_L_R_IP", 0L)

                // The minimum gap is 1 hour when InstallTracker reports use within 14400000 ms,
                // and 1 minute otherwise. For example, a success 30 minutes ago skips the run in
                // the first case but not in the second.
                if (!forceRefresh && (
                        if (InstallTracker.INSTANCE.hasUsedSince(14400000L)) current - last < 3600000L
                        else current - last < 60000L
                    )) return

                // Holds the primary attempt's message so the error event reports both attempts
                // joined by "&&".
                var err: String? = ""
                var result = fetchPrimaryInfo()
                if (!result.first) {
                    val errObj = result.second
                    err = errObj as? String ?: ""
                    result = fetchFallbackInfo()
                }

                if (result.first) {
                    // The timestamp is written only on success, so failures never delay the next
                    // throttle window.
                    sp.createDefault().putLong2("CU_L_R_IP", current)
                    retryCount = 0
                    forceRefresh = false
                    Analytics.logEvent(
                        "test_uuii",
                        "info",
                        "${isConnected}:${country}:${city}:${ip}",
                        "nct", country, "nci", city, "ni", ip
                    )
                    notifyListeners()
                } else {
                    // Failures one to three each reschedule the task. The fourth consecutive
                    // failure notifies listeners instead, even though country may still be empty.
                    if (retryCount < 3) {
                        retryCount++
                        runSelfAdaptation((5 * 60 * 1000).toLong())
                    } else {
                        notifyListeners()
                    }
                    val msg = err + "&&" + result.second
                    Analytics.logEvent("test_uuii", "error", msg)
                }
            }
        }
    }

    /**
     * Uses 5 s connect and read timeouts, and exceptions propagate to the fetch methods. A 200
     * response returns the body lines, each followed by "\n". Any other code returns
     * {"responseCode":n}, which the fetch methods then report as "responseCode:n" because it lacks
     * the required fields.
     */
    private fun httpGet(urlStr: String): String {
        val url = URL(urlStr)
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 5000
        connection.readTimeout = 5000
        val responseCode = connection.responseCode

        if (responseCode == 200) {
            val inputStream = connection.inputStream
            val reader = BufferedReader(InputStreamReader(inputStream, "utf-8"))
            val sb = StringBuilder()
            var line: String? = null
            try {
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line)
                    sb.append("\n")
                }
            } finally {
                reader.close()
                connection.disconnect()
            }
            inputStream.close()
            val s = sb.toString()
            connection.disconnect()
            return s
        } else {
            val json = JSONObject()
            json.put("responseCode", responseCode)
            val s = json.toString()
            connection.disconnect()
            return s
        }
    }

    /**
     * Reads "country", "ip" and "city", and succeeds only when country and ip are both non-empty;
     * city may be empty. Every exception becomes (false, message).
     */
    private fun fetchFallbackInfo(): Pair<Boolean, Any> {
        var msg = ""
        return try {
            val json = httpGet(fallbackUrl)
            if (!TextUtils.isEmpty(json)) {
                val data = JSONObject(json)
                val cc = data.optString("country", "").trim { it <= ' ' }
                val ip = data.optString("ip", "").trim { it <= ' ' }
                val c = data.optString("city", "").trim { it <= ' ' }
                if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(ip)) {
                    this.country = cc
                    this.ip = ip
                    this.city = c
                    Pair(true, msg)
                } else {
                    Pair(false, "responseCode:${data.optInt("responseCode", -1)}")
                }
            } else {
                Pair(false, "null")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            msg = e.message ?: msg
            Pair(false, msg)
        } catch (e: IOException) {
            e.printStackTrace()
            msg = e.message ?: msg
            Pair(false, msg)
        } catch (e: Exception) {
            e.printStackTrace()
            msg = e.message ?: msg
            Pair(false, msg)
        }
    }

    /**
     * Same flow as fetchFallbackInfo, but the country comes from "countryCode" and the IP from
     * "query".
     */
    private fun fetchPrimaryInfo(): Pair<Boolean, Any> {
        var msg = ""
        return try {
            val json = httpGet(primaryUrl)
            if (!TextUtils.isEmpty(json)) {
                val data = JSONObject(json)
                val cc = data.optString("countryCode", "").trim { it <= ' ' }
                val ip = data.optString("query", "").trim { it <= ' ' }
                val c = data.optString("city", "").trim { it <= ' ' }
                if (!TextUtils.isEmpty(cc) && !TextUtils.isEmpty(ip)) {
                    this.country = cc
                    this.ip = ip
                    this.city = c
                    Pair(true, msg)
                } else {
                    Pair(false, "responseCode:${data.optInt("responseCode", -1)}")
                }
            } else {
                Pair(false, "null")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            msg = e.message ?: msg
            Pair(false, msg)
        } catch (e: IOException) {
            e.printStackTrace()
            msg = e.message ?: msg
            Pair(false, msg)
        } catch (e: Exception) {
            e.printStackTrace()
            msg = e.message ?: msg
            Pair(false, msg)
        }
    }

    private fun notifyListeners() {
        // Listeners are one-shot: each is called once and then dropped. Callbacks run on the
        // notifying thread while it holds the listeners lock.
        synchronized(listeners) {
            for (it in listeners) it.onReady()
            listeners.clear()
        }
    }

    /* ------------------------------- Public API ------------------------------- */

    fun addOnReadyListener(listener: ReadyListener) {
        // When country is already set, the listener runs at once on the caller's thread; otherwise
        // it waits for the next notifyListeners.
        synchronized(listeners) {
            if (TextUtils.isEmpty(country)) {
                listeners.add(listener)
            } else {
                listener.onReady()
            }
        }
    }

    fun start() {
        // The listener is registered only once. Every call, including those from NetworkCallback
        // on each reconnect, still starts a new RefreshTask, which the throttle may skip.
        if (networkReceiver == null) {
            networkReceiver = NetworkStateReceiver.getInstance()
            networkReceiver?.addListener(NetworkCallback())
        }
        updateNetworkState()
        RefreshTask(3).start()
    }
}
