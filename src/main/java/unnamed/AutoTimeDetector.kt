/*
 * Decides whether the device clock can be trusted and keeps the verdict in autoTimeEnabled. start
 * resets the baseline and calls syncIfNeeded. That method reads the system auto_time setting and,
 * only when it is off, checks the clock against a stored pair of wall-clock and elapsed-realtime
 * readings. Without that pair, it posts a NetworkTimeTask to read a server's Date header.
 * syncState is 1 while that fetch is pending, 2 after it fails and 3 once a baseline exists, and
 * each verdict is reported to AnalyticsSingleton.
 */
package unnamed

import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.android.absbase.receiver.TimeChangedReceiver
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.NetworkUtils
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

object AutoTimeDetector {
    private val TAG = AutoTimeDetector::class.java.simpleName
    /**
     * The addresses are stored Base64-encoded and decoded once at initialization, and
     * NetworkTimeTask tries them in this order.
     */
    private val serverUrls = arrayOf(
        "aHR0cHM6Ly93d3cuZ29vZ2xlLmNvbQ==",
        "aHR0cHM6Ly93d3cuZmFjZWJvb2suY29t",
        "aHR0cHM6Ly93d3cud2lraXBlZGlhLm9yZw=="
    ).map { Base64Util.decodeBase64(it) }.toTypedArray()
    private var autoTimeEnabled = true
    private var systemTimeAtSync: Long = 0
    private var elapsedAtSync: Long = 0
    private var syncState = 0
    private var receiver: TimeChangedReceiver? = null
    private val timeChangeListener = object : TimeChangedReceiver.TimeChangeListener {
        override fun onTimeChanged() {
            syncIfNeeded()
        }
    }

    /**
     * Starts optimistic, so the clock stays trusted while a fetch runs; a syncState of 1 means a
     * fetch is already pending, so nothing more is done.
     */
    private fun verifyElapsedTime() {
        autoTimeEnabled = true
        if (syncState != 1) {
            if ((systemTimeAtSync != 0L) && (elapsedAtSync != 0L)) {
                // Example: the baseline has wall 1,000,000 and elapsed 10,000. Sixty seconds later
                // elapsed is 70,000, so an untouched clock reads 1,060,000 and the difference is
                // 0. A clock set 2 hours ahead gives 7,200,000, which is above the 1,800,000 ms
                // limit.
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val currentTimeMillis = System.currentTimeMillis()
                // Drift between wall clock and elapsed time since the last sync
                if (abs(systemTimeAtSync - elapsedAtSync - currentTimeMillis + elapsedRealtime) < 30 * 60 * 1000) {
                    logSyncResult(true, "save")
                    autoTimeEnabled = true
                    return
                }
                logSyncResult(false, "save")
                autoTimeEnabled = false
                return
            }
            syncState = 1
            AdaptiveRunnable.post(NetworkTimeTask(2), 0)
        }
    }

    private fun refreshAutoTime(): Boolean {
        var autoTime =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.Global.getInt(
                    AppHelper.getContext().contentResolver,
                    "auto_time",
                    0
                )
            } else {
                Settings.System.getInt(
                    AppHelper.getContext().contentResolver,
                    "auto_time",
                    0
                )
            }
        // With automatic time on, the clock is trusted. The current readings become the baseline
        // only if none is stored, so an earlier baseline is kept.
        if (autoTime == 1) {
            logAutoTimeSetting(true)
            autoTimeEnabled = true
            syncState = 3
            if (systemTimeAtSync == 0L || elapsedAtSync == 0L) {
                systemTimeAtSync = System.currentTimeMillis()
                elapsedAtSync = SystemClock.elapsedRealtime()
            }
        } else {
            logAutoTimeSetting(false)
            autoTimeEnabled = false
        }
        return autoTimeEnabled
    }

    private fun logSyncResult(z: Boolean, str: String) {
        AnalyticsSingleton.sendObtainedEvent(
            "as",
            "time_auto_2",
            "auto",
            z.toString() + "_" + str,
            "country",
            z.toString() + "_" + DeviceUtils.getSimOrLocaleCountry(AppHelper.getContext())
        )
    }

    private fun logAutoTimeSetting(z: Boolean) {
        AnalyticsSingleton.sendObtainedEvent(
            "as",
            "time_auto_1",
            "auto",
            z.toString(),
            "country",
            z.toString() + "_" + DeviceUtils.getSimOrLocaleCountry(AppHelper.getContext())
        )
    }

    private fun syncIfNeeded() {
        refreshAutoTime()
        if (!autoTimeEnabled) {
            verifyElapsedTime()
        }
    }

    /**
     * Zeroing both timestamps discards any old baseline so the next check rebuilds it; the
     * receiver and its listener are created on the first call only.
     */
    fun start() {
        syncState = 0
        elapsedAtSync = 0
        systemTimeAtSync = elapsedAtSync
        if (receiver == null) {
            val timeChangedReceiver = TimeChangedReceiver()
            timeChangedReceiver.setListener(timeChangeListener)
            receiver = timeChangedReceiver
        }
        syncIfNeeded()
    }

    private class NetworkTimeTask(behaviour: Int) : AdaptiveRunnable(behaviour) {
        private val errorCode: Long = -10000

        override fun run() {
            // errorCode means no server answered. The first URL that connects supplies the Date
            // value, and elapsedAtSync is taken at that moment to pair with it. Any exception
            // moves on to the next URL.
            var date = errorCode
            if (NetworkUtils.isConnected()) {
                for (url in serverUrls) {
                    try {
                        val openConnection = URL(url).openConnection()
                        try {
                            openConnection.connectTimeout = 30 * 1000
                            openConnection.connect()
                            date = openConnection.date
                            elapsedAtSync = SystemClock.elapsedRealtime()
                            break
                        } finally {
                            (openConnection as? HttpURLConnection)?.disconnect()
                        }
                    } catch (e: Exception) {
                        continue
                    }
                }
            }
            // With elapsedAtSync zeroed there is no baseline, so the next verifyElapsedTime posts
            // a new fetch; until then the clock is treated as trusted.
            if (date == errorCode) {
                syncState = 2
                elapsedAtSync = 0
                logSyncResult(false, "netfail")
                autoTimeEnabled = true
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            systemTimeAtSync = date
            // The server time becomes the baseline, and a local clock within 30 minutes of it is
            // trusted.
            if (abs(date - currentTimeMillis) < 30 * 60 * 1000) {
                logSyncResult(true, "net")
                autoTimeEnabled = true
            } else {
                logSyncResult(false, "net")
                autoTimeEnabled = false
            }
            syncState = 3
        }
    }
}
