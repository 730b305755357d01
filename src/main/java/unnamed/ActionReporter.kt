/*
 * Collects statistics entries from a local database and uploads them on its own handler thread.
 * triggerFlush starts a flush that reschedules itself. Each flush either waits out the rest of the
 * report interval, or merges the stored entries by key, enables them, queues each one for upload
 * and deletes the loaded rows. An upload whose entry is not enabled, or whose request fails, goes
 * back into the database for a later flush. The last flush time is kept in shared preferences, so
 * the interval holds across restarts.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.android.absbase.utils.SharedPrefs

class ActionReporter(private var reportInterval: Long? = null) : Handler.Callback {

    private val thread: HandlerThread = HandlerThread(ActionReporter::class.java.name).apply { start() }
    private val handler: Handler

    init {
        handler = Handler(thread.looper, this)
    }

    private fun flushActions() {
        // The interval is clamped to between 5 minutes and 3 days; with no interval set, the
        // default is 3 days / 18 = 4 hours.
        val reportInterval = Math.min(Math.max(reportInterval ?: DEFAULT_REPORT_INTERVAL, MIN_REPORT_INTERVAL), MAX_REPORT_INTERVAL)
        val pref: SharedPrefs = SharedPrefs.FACTORY.create(StatisticsReporter.tag)
        val lastCalledTime = pref.readLong(STAT_LAST_TIME_PREF_NAME, 0)
        val now = System.currentTimeMillis()
        // Example with the 4-hour default: a last flush 1 hour ago gives remain = 3 hours, so this
        // call only reschedules itself 3 hours out. Once remain reaches 0 or below, the flush runs
        // now and schedules the next one a full interval later.
        var remain = reportInterval - (now - lastCalledTime)
        val allowToRun = remain <= 0
        val nextExecutionDelay = if (allowToRun) reportInterval else remain
        if (nextExecutionDelay >= 0) {
            handler.sendMessageDelayed(Message.obtain(handler, MSG_FLUSH), nextExecutionDelay)
        }
        if (!allowToRun) return
        val list = StatisticsDatabase.loadAllEntries()
        if (list != null && !list.isEmpty()) {
            val idList = ArrayList<Int>()
            for (item in list) {
                // Entries without a sequence are still merged and uploaded below, but they are not
                // among the ids deleted.
                if (item.sequence == null) continue
                idList.add(item.sequence!!)
            }
            // entries with the same key are merged until their data count exceeds the limit
            val seqMap = HashMap<String, Int>()
            val valueMap = HashMap<String, AppVersionInfo>()
            for (item in list) {
                val keyWithoutSeq = item.toKey()
                val seq = seqMap.getOrPut(keyWithoutSeq) { 0 }
                val actualKey = "$keyWithoutSeq$SEPARATOR$seq"
                val storedItem = valueMap[actualKey]
                if (storedItem != null) {
                    // Trace for one key with counts 60, 30 and 20: 60 opens key_0, and 30 merges
                    // into it to make 90. Adding 20 would make 110 > 100, so 20 opens key_1
                    // instead.
                    if (storedItem.dataCount + item.dataCount > MAX_ERROR_COUNT) {
                        seqMap[keyWithoutSeq] = seq + 1
                        val newKey = "$keyWithoutSeq$SEPARATOR${seq + 1}"
                        if (valueMap[newKey] == null) {
                            valueMap[newKey] = item.clone()
                        }
                    } else {
                        storedItem.merge(item)
                    }
                } else {
                    valueMap["$keyWithoutSeq$SEPARATOR$seq"] = item.clone()
                }
            }
            for (item in valueMap.values) {
                // This makes uploadEntry send the entry instead of writing it back to the
                // database.
                item.enabled = true
                postAction(item)
            }
            StatisticsDatabase.deleteByIds(idList)
        }
        // Written only after a flush that was allowed to run, even when nothing was loaded.
        pref.putLong2(STAT_LAST_TIME_PREF_NAME, now)
    }

    /**
     * Runs on the handler thread through MSG_UPLOAD.
     */
    private fun uploadEntry(entry: AppVersionInfo) {
        if (!entry.enabled) {
            StatisticsDatabase.insertEntry(entry)
            return
        }
        val params = entry.toMap()
        ServerRequest(STAT_REPORT_URL).addParams(params).setCallback(ActionReportCallback(entry, "ftstatistics")).post()
    }

    fun postAction(entry: AppVersionInfo) {
        Message.obtain(handler, MSG_UPLOAD, entry).sendToTarget()
    }

    class ActionReportCallback(private val entry: AppVersionInfo, private val tag: String) : ServerRequest.ResponseCallback {
        override fun onResponse(data: String?) {
            Logger.logDebug("decode: ${data ?: "unknown"}")
            StatisticsReporter.trackEvent(tag, "result", "ok")
        }

        override fun onError(e: Exception?) {
            Logger.logError("error: ${e?.message}", e)
            // Puts the entry back so a later flush retries it.
            StatisticsDatabase.insertEntry(entry)
            StatisticsReporter.trackEvent(tag, "result", "error", "error", e?.message ?: "unknown")
        }

        override fun onSuccess(data: String?): Boolean {
            Logger.logDebug(data ?: "unknown")
            return true
        }
    }

    /**
     * @return whether handled
     */
    override fun handleMessage(msg: Message?): Boolean {
        if (msg == null) return false
        when (msg.what) {
            MSG_FLUSH -> flushActions()
            // A non-AppVersionInfo payload is ignored, but the message still counts as handled.
            MSG_UPLOAD -> (msg.obj as? AppVersionInfo)?.let { uploadEntry(it) }
        }
        return true
    }

    /**
     * Each call runs a flush that schedules its own next run.
     */
    fun triggerFlush() {
        Message.obtain(handler, MSG_FLUSH).sendToTarget()
    }

    /**
     * Read at the next flush; a message that is already scheduled keeps its delay.
     */
    fun setReportInterval(reportInterval: Long?) {
        this.reportInterval = reportInterval
    }

    companion object {
        private const val STAT_REPORT_URL = "https://stats.example:12345/api/userInfo/data/save"
        private const val STAT_LAST_TIME_PREF_NAME = "lastCRT_sdfsf"
        private const val MSG_FLUSH = 1
        private const val MSG_UPLOAD = 2
        private const val MIN_REPORT_INTERVAL = 5 * 60000L
        private const val MAX_REPORT_INTERVAL = 3 * 24 * 60 * 60000L
        private const val DEFAULT_REPORT_INTERVAL = MAX_REPORT_INTERVAL / 18
        private const val MAX_ERROR_COUNT = 100
        private const val SEPARATOR = "_"
    }
}
