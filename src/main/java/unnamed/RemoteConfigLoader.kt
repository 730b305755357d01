/*
 * Loads a remote configuration string, caches it in a file under the app's files directory, and
 * hands it to a subclass through parseData. All work runs through messages on a private
 * HandlerThread. Message 2 reads the local cache once and then calls checkUpdate, which posts
 * message 1. Message 1 runs fetchRemote, which posts the request, and each successful response
 * rewrites the cache and schedules the next message 1 after interval. Subclasses supply the
 * request parameters, the default data and the parsing. Construction starts the thread and posts a
 * non-forced update straight away.
 */
package unnamed

import android.app.AlarmManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.android.absbase.utils.MiscUtils
import com.android.absbase.utils.NetworkUtils
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.ByteArrayInputStream

abstract class RemoteConfigLoader(
    private val dataDescription: String,
    private val remoteUrl: String,
    cacheFileName: String? = null,
    protected val interval: Long = REMOTE_REQUEST_INTERVAL,
    private val cacheable: Boolean = true
) : Handler.Callback {

    private var cacheFileName: String? = null
    private var handler: Handler? = null
    private var listener: RemoteListener? = null
    /**
     * Values assigned here: 0 before any request, 1 while a request is in flight, 2 when a retry
     * is scheduled, 3 after a final failure, 4 after a success.
     */
    protected var state: Int = 0
    protected var loading: Boolean = false
    /**
     * Zero means local data has not been read yet, so the next message 2 reads it.
     */
    private var lastLoadTime: Long = 0
    /**
     * Time of the last request sent, used for the ten-minute throttle in fetchRemote.
     */
    private var lastRequestTime: Long = 0
    private var thread: HandlerThread? = null
    protected var updateTime: Long = 0

    init {
        if (remoteUrl.isEmpty()) {
            throw IllegalStateException("url is null or empty")
        }
        // Without a given name, the cache file is named by the Base64 form of the URL bytes, or by
        // the URL's hash code if encoding throws.
        this.cacheFileName = if (cacheFileName.isNullOrEmpty()) {
            try {
                MiscUtils.toBase64(remoteUrl.toByteArray())
            } catch (e: Exception) {
                remoteUrl.hashCode().toString()
            }
        } else cacheFileName
        initialize()
    }

    companion object {
        private val tag = if (FeatureGate.isEnabled()) FeatureGate.getTAG() else RemoteConfigLoader::class.java.name
        private val REMOTE_REQUEST_INTERVAL = if (FeatureGate.isEnabled()) FeatureGate.getLong("remoteRequestInterval", AlarmManager.INTERVAL_HOUR * 8) else AlarmManager.INTERVAL_HOUR * 8
    }

    open fun setRemoteListener(remoteListener: RemoteListener) {
        this.listener = remoteListener
    }

    protected abstract fun parseData(data: String, fromServer: Boolean): String?

    fun requestUpdate(force: Boolean) {
        val what = 2
        var arg1 = 0
        val arg2 = 0
        if (force) {
            arg1 = 1
        }
        scheduleMessage(what, arg1, arg2, 0, true)
    }

    fun isUpdatedAfter(time: Long): Boolean = updateTime > time

    protected abstract fun buildParams(): Map<String, Any?>

    protected abstract fun getDefaultData(): String?

    protected fun scheduleMessage(what: Int, arg1: Int, arg2: Int, delay: Long, clearNormal: Boolean) {
        ensureHandler()
        handler?.let {
            if (clearNormal || delay == 0L) {
                it.removeMessages(what)
            }
            it.sendMessageDelayed(it.obtainMessage(what, arg1, arg2), delay)
        }
    }

    @Synchronized
    protected fun checkUpdate(reason: Int, force: Boolean) {
        ensureHandler()
        if (FeatureGate.isEnabled()) {
            val value = FeatureGate.getValue("closeOnlineStrategy")
            if ((value as? Boolean) == true) return
        }
        if (this.loading || this.state == 1) return
        if (!force && System.currentTimeMillis() - this.updateTime <= this.interval) return
        scheduleMessage(1, reason, if (force) 1 else 0, 0, true)
    }

    /**
     * Resetting lastLoadTime to 0 makes the message 2 that initialize posts read local data again;
     * with the file gone, that is the default data.
     */
    protected fun clearLocalCache() {
        try {
            val file = File(AppHelper.getContext().filesDir, cacheFileName)
            if (file.exists()) file.delete()
            lastLoadTime = 0
            initialize()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initialize() {
        ensureHandler()
        requestUpdate(false)
    }

    /**
     * Starts a new thread if none exists or the old one has died, then rebinds the handler
     * whenever its looper differs from the current thread's looper.
     */
    private fun ensureHandler() {
        val t = thread
        if (t == null || !t.isAlive) {
            HandlerThread("${dataDescription}onlineConfigThread").also { thread = it }.start()
        }
        if (thread?.looper != handler?.looper) {
            handler = Handler(thread?.looper, this)
        }
    }

    /**
     * Message 2 drops other pending 2s, reads local data only on the first pass, and checks for an
     * update with reason 3. Message 1 fetches with the reason and force flag it carries. Any other
     * what is ignored. Returning false is the same in every case.
     */
    override fun handleMessage(msg: Message): Boolean {
        val what = msg.what
        if (what != 1) {
            if (what == 2) {
                handler?.removeMessages(2)
                if (lastLoadTime == 0L) {
                    this.readLocalData()
                }
                this.checkUpdate(3, msg.arg1 == 1)
            }
            return false
        }
        handler?.removeMessages(1)
        val reason = msg.arg1
        val force = msg.arg2 == 1
        this.fetchRemote(remoteUrl, reason, force)
        return false
    }

    /**
     * Without a network, onError runs at once on the calling thread, so fetchRemote's error path
     * handles it like a failed request. The parameters are built again for each request.
     */
    private fun sendRequest(url: String, callback: ServerRequest.ResponseCallback) {
        if (!NetworkUtils.isNetworkAvailable()) {
            callback.onError(Exception("Network error"))
            return
        }
        val params = buildParams()
        ServerRequest(url)
                .setEncryption(true, cacheable)
                .addParams(params)
                .setCallback(callback)
                .post()
    }

    @Synchronized
    private fun fetchRemote(url: String, reason: Int, force: Boolean) {
        if (this.loading) return
        val elapsed = System.currentTimeMillis()
        if (!force && elapsed - this.lastRequestTime < 600000) return
        this.loading = true
        if (this.state != 2) this.state = 1
        this.lastRequestTime = System.currentTimeMillis()
        this@RemoteConfigLoader.sendRequest(url, object : ServerRequest.ResponseCallback {
            override fun onResponse(data: String?) {
                updateTime = System.currentTimeMillis()
                writeLocal(data ?: "", updateTime)
                // The next periodic fetch is posted directly as message 1 with reason 3, so it
                // skips checkUpdate's freshness test but still goes through fetchRemote's
                // throttle.
                scheduleMessage(1, 3, 0, interval, true)
                loading = false
                state = 4
                listener?.onSuccess(updateTime)
            }

            override fun onError(exception: Exception?) {
                loading = false
                // A reason of 2 or more, such as 3 from message 2, schedules an unforced retry
                // after 10 minutes. The delay is at least the throttle window, so that retry
                // passes it. A reason of 1 or less ends with state 3 and reports failure to the
                // listener.
                if (reason - 1 > 0) {
                    scheduleMessage(1, reason, 0, 600000, true)
                    state = 2
                } else {
                    state = 3
                    listener?.onFailure(RequestError(RequestError.defaultCode, exception.toString()))
                }
            }

            override fun onSuccess(data: String?): Boolean {
                return true
            }
        })
    }

    /**
     * Replaces a null or empty message with "unknown error". Only defaultCode (1000) is used by
     * the loader.
     */
    class RequestError(private val code: Int, msg: String?) {
        private val message: String = if (msg.isNullOrEmpty()) "unknown error" else msg

        companion object {
            private const val CODE_NETWORK = 1001
            private const val CODE_INTERNAL = 1002
            private const val CODE_TOO_FREQUENT = 1003
            private const val CODE_NO_DATA = 1004
            private const val CODE_INVALID_PARAMS = 1004

            var defaultCode: Int = 1000
                private set
            private val NETWORK_ERROR = RequestError(CODE_NETWORK, "Network error")
            private val INTERNAL_ERROR = RequestError(CODE_INTERNAL, "Internal error")

            private val TOO_FREQUENT = RequestError(CODE_TOO_FREQUENT, "Request too often")
            private val NO_DATA = RequestError(CODE_NO_DATA, "No data, Try again later")

            private val INVALID_PARAMS = RequestError(CODE_INVALID_PARAMS, "Invalid parameters")
        }

        override fun toString(): String {
            return "code: $code msg: $message"
        }
    }

    interface RemoteListener {
        fun onSuccess(timestamp: Long)
        fun onFailure(error: RequestError)
    }

    /**
     * The cache file holds an 8-byte timestamp written by writeLong, followed by the parsed data
     * bytes. Reading a cached file restores updateTime, so a fresh cache stops checkUpdate from
     * fetching. Default data has no timestamp and leaves updateTime unchanged. lastLoadTime is set
     * before reading, so later message 2s skip this method. The bytes are turned into a string
     * with the platform default charset.
     */
    private fun readLocalData() {
        val context = AppHelper.getContext()
        var inputStream: InputStream? = null
        var dataInputStream: DataInputStream? = null
        var data: String? = null
        var useDefault = false
        try {
            val file = if (cacheFileName.isNullOrEmpty()) null else File(context.filesDir, cacheFileName)
            if (file != null && file.exists()) {
                useDefault = false
                inputStream = FileInputStream(file)
                Analytics.logEvent("fun", "remoteData", "readfile", "local")
            } else {
                inputStream = ByteArrayInputStream((getDefaultData() ?: "").toByteArray())
                useDefault = true
                Analytics.logEvent("fun", "remoteData", "readfile", "default")
            }
            dataInputStream = DataInputStream(inputStream)
            lastLoadTime = System.currentTimeMillis()
            if (!useDefault) {
                updateTime = dataInputStream.readLong()
            }
            val buffer = ByteArrayOutputStream()
            val bytes = ByteArray(1024)
            while (true) {
                val read = dataInputStream.read(bytes)
                if (read <= 0) break
                buffer.write(bytes, 0, read)
            }
            data = buffer.toString()
            buffer.close()
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logEvent("fun", "remoteData", "error_$dataDescription", "locall_read:${e.message}")
            // If reading the default data fails, data is still null, so nothing gets parsed.
            if (!useDefault) {
                // a broken cache file is dropped and a fresh load is scheduled
                clearLocalCache()
                return
            }
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                dataInputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // fromServer is false for cached or default data and true for freshly fetched data.
        if (!data.isNullOrEmpty()) {
            this.parseData(data, false)
        }
    }

    @Synchronized
    private fun writeLocal(data: String, timestamp: Long) {
        val parsed = this.parseData(data, true)
        val context = AppHelper.getContext()
        val file = File(context.filesDir, cacheFileName)
        var dataOutputStream: DataOutputStream? = null
        try {
            val bytes = parsed!!.toByteArray()
            dataOutputStream = DataOutputStream(FileOutputStream(file))
            // The timestamp goes first so that readLocalData can read it back with readLong before
            // the data.
            dataOutputStream.writeLong(timestamp)
            dataOutputStream.write(bytes, 0, bytes.size)
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logEvent("fun", "remoteData", "error_$dataDescription", "save_local:${e.message}")
        } finally {
            try {
                dataOutputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
