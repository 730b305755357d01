/*
 * Keeps one string of data current for a subclass. It reads a cached copy or a bundled default,
 * then fetches a URL in the background and hands each result to onDataReady. All loading runs on a
 * private HandlerThread, driven by two messages: INIT reads local data and asks for a load, and
 * LOAD fetches with retries, then reschedules itself. configure sets the sources and posts the
 * first INIT. The cache file holds an 8-byte fetch time followed by the raw body, and that time
 * decides whether a fetch is due.
 */
package unnamed

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Base64
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.NetworkUtils
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 远程数据加载器
 */
abstract class RemoteDataLoader : Handler.Callback {
    companion object {
        private val TAG = RemoteDataLoader::class.java.name
        private const val HANDLER_MSG_LOAD = 1
        private const val HANDLER_MSG_INIT = 2
    }

    /**
     * lastLoadTime is set when a local read starts, and local data is read only while it is zero.
     * lastFetchTime, taken from the cache header or a save, gates network fetches.
     */
    private var lastLoadTime: Long = 0
    private var lastFetchTime: Long = 0
    /**
     * Two hours (2*60*60*1000 = 7,200,000 ms) until configure replaces it.
     */
    private var refreshIntervalMs: Long = 2 * 60 * 60 * 1000

    private val handlerThread: HandlerThread = HandlerThread("datareqThread" + hashCode()).apply { start() }
    private val handler: Handler = Handler(handlerThread.looper, this)
    private var enabled = true

    private var rawResId = 0
    private var dataDescription: String = "data"
    private var localFileName: String = ""
    private var url: String? = ""
    private var assetPath: String = ""
    private var filePath: String = ""

    /**
     * When a URL is set but no file name is given, the name becomes the URL-safe, unwrapped Base64
     * of the URL bytes, so each URL has its own cache file. An INIT is posted in every case.
     */
    private fun ensureLocalFileName() {
        val currentUrl = url
        if (!currentUrl.isNullOrEmpty() && TextUtils.isEmpty(localFileName)) {
            try {
                localFileName = Base64.encodeToString(currentUrl.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
            } catch (e: Exception) {
            }
        }
        scheduleInit()
    }

    /**
     * Reads from the first source present, in this order: the cache file, filePath, assetPath,
     * then rawResId. If none is present, it logs and returns without calling onDataReady.
     */
    private fun loadLocalData()  {
        var dataOut: DataInputStream? = null
        var ins: InputStream? = null
        val ctx = AppHelper.getContext()
        var isDefaultData = false
        var dest: String? = null
        try {
            val file = if (!TextUtils.isEmpty(localFileName))
                File(ctx.filesDir, localFileName) else null

            if (file != null && file.exists()) {
                ins = FileInputStream(file)
                Analytics.logEvent("fun", "reqdata", "readfile", "local")
            } else if (!TextUtils.isEmpty(filePath)) {
                ins = FileInputStream(File(filePath))
                isDefaultData = true
                Analytics.logEvent("fun", "reqdata", "readfile", "default")
            } else if (!TextUtils.isEmpty(assetPath)) {
                ins = ctx.assets.open(assetPath)
                isDefaultData = true
                Analytics.logEvent("fun", "reqdata", "readfile", "default")
            } else if (rawResId != 0) {
                ins = ctx.resources.openRawResource(rawResId)
                isDefaultData = true
                Analytics.logEvent("fun", "reqdata", "readfile", "default")
            } else {
                Analytics.logEvent("fun", "reqdata", "error_" + dataDescription, "locall_null:" + javaClass.name)
                return
            }
            if (ins != null) {
                dataOut = DataInputStream(ins)
                lastLoadTime = System.currentTimeMillis()
                // Only the cache file starts with the fetch time that saveLocal writes; default
                // sources are read whole.
                if (!isDefaultData) {
                    lastFetchTime = dataOut.readLong()
                }
                val outSteam = ByteArrayOutputStream()
                var len: Int
                val buf = ByteArray(1024)
                while (ins.read(buf).also { len = it } > 0) {
                    outSteam.write(buf, 0, len)
                }
                dest = outSteam.toString()
                outSteam.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logEvent("fun", "reqdata", "error_" + dataDescription, "locall_read:" + e.message)
            // A broken cache file is deleted and the read is retried, which then falls through to
            // the defaults. A failing default source is only logged.
            if (!isDefaultData)
                reloadAfterDelete()
            return
        } finally {
            try {
                ins?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                dataOut?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // Empty content is ignored, so onDataReady never receives an empty string.
        if (!dest.isNullOrEmpty())
            onDataReady(dest, isDefaultData)
    }

    /**
     * Overwrites the cache file with the current time and then the data bytes. Null or empty data,
     * or a missing file name, writes and delivers nothing. With canReload set, the data is
     * delivered as fresh even if the write failed.
     */
    @Synchronized
    private fun saveLocal(data: String?, canReload: Boolean) {
        if (data.isNullOrEmpty() || TextUtils.isEmpty(localFileName)) {
            return
        }
        var dataOut: DataOutputStream? = null
        val file = File(AppHelper.getContext().filesDir, localFileName)
        try {
            dataOut = DataOutputStream(FileOutputStream(file))
            lastFetchTime = System.currentTimeMillis()
            dataOut.writeLong(lastFetchTime)
            dataOut.write(data.toByteArray())
        } catch (e: Exception) {
            e.printStackTrace()
            Analytics.logEvent("fun", "reqdata", "error_" + dataDescription, "save_local:" + e.message)
        } finally {
            try {
                dataOut?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (canReload && !data.isNullOrEmpty())
            onDataReady(data, false)
    }

    //获取更新数据
    protected abstract fun onDataReady(data: String, isDefaultData: Boolean)

    /**
     * At most one INIT waits in the queue; further calls made before it runs are dropped.
     */
    protected fun scheduleInit() {
        if (handler.hasMessages(HANDLER_MSG_INIT)) {
            return
        }
        handler.sendEmptyMessage(HANDLER_MSG_INIT)
    }

    protected abstract fun loadDefaults(): Boolean

    /**
     * The retry count travels in arg1 and the URL in obj, which is what handleMessage reads.
     */
    private fun scheduleLoad(url: String, retryTimes: Int, delayMs: Long) {
        handler.sendMessageDelayed(handler.obtainMessage(HANDLER_MSG_LOAD,
                retryTimes, 0, url), delayMs)
    }

    //网络请求数据
    private fun fetchFromNetwork(url: String): String? {
        // Returns null with no network, on any exception or on a non-200 response, and
        // loadWithRetry treats each of these as a failure.
        if (!NetworkUtils.isNetworkAvailable()) {
            return null
        }
        var con: HttpURLConnection? = null
        var result: String? = null
        try {
            if (DebugUtils.isDebug()) {
                val message = "request: $url (${javaClass.name})"
            }
            val u = URL(url)
            val conn = u.openConnection()
            con = conn as HttpURLConnection

            con.connectTimeout = 30 * 1000
            con.readTimeout = 30 * 1000
            con.requestMethod = "GET"
            val ins = con.inputStream
            if (con.responseCode == HttpURLConnection.HTTP_OK) {
                val outSteam = ByteArrayOutputStream()
                var len: Int
                val buf = ByteArray(1024)
                while (true) {
                    len = ins.read(buf)
                    if (len == -1) {
                        break
                    }
                    outSteam.write(buf, 0, len)
                }
                result = outSteam.toString()
                outSteam.close()
            }
            ins.close()
            Analytics.logEvent("fun", "reqdata", "state_" + dataDescription, "true")
        } catch (throwable: Throwable) {
            result = null
            throwable.printStackTrace()
            Analytics.logEvent("fun", "reqdata", "state_" + dataDescription, "false", "error_" + dataDescription, throwable.toString())

        } finally {
            con?.disconnect()
        }
        return result
    }

    /**
     * Example with retryTimes 3: a failure schedules 2 after 10 minutes, then 1 after another 10.
     * A failure at 1 falls through, saveLocal ignores the null, and a new cycle of 3 starts one
     * refresh interval later.
     */
    @Synchronized
    private fun loadWithRetry(urlStr: String, retryTimes: Int) {
        val rs: String? = fetchFromNetwork(urlStr)
        if (rs == null && retryTimes - 1 > 0) {
            scheduleLoad(urlStr, retryTimes - 1, 10 * 60 * 1000)
            return
        }

        saveLocal(rs, true)
        // While disabled, no further periodic fetch is scheduled.
        if (enabled)
            scheduleLoad(urlStr, 3, refreshIntervalMs)
    }

    /**
     * 判断是否有数据源
     */
    private fun ensureDataSource() {
        if (rawResId <= 0 && TextUtils.isEmpty(assetPath)
                && TextUtils.isEmpty(filePath)
                && TextUtils.isEmpty(url)
                && (TextUtils.isEmpty(url) || TextUtils.isEmpty(localFileName))) {

            loadDefaults()
        }
    }

    /**
     * Local data is read only the first time; later INITs only ask for a load.
     */
    private fun initialLoad() {
        ensureDataSource()
        if (lastLoadTime == 0L) {
            loadLocalData()
        }
        requestLoad(url, 3, false)
    }

    /**
     * A forced load drops the pending LOAD messages for this url and fetches at once. Otherwise it
     * does nothing while the last fetch is within the interval or a LOAD is queued. For example, a
     * cache saved 30 minutes ago under the two-hour default skips the fetch.
     */
    @Synchronized
    fun requestLoad(url: String?, retryCount: Int, forceLoad: Boolean) {
        if (url.isNullOrEmpty()) {
            return
        }
        if (forceLoad) {
            if (handler.hasMessages(HANDLER_MSG_LOAD)) {
                handler.removeMessages(HANDLER_MSG_LOAD, url)
            }
            scheduleLoad(url, retryCount, 0)
        } else {
            if (System.currentTimeMillis() - lastFetchTime <= refreshIntervalMs) {
                return
            }
            if (handler.hasMessages(HANDLER_MSG_LOAD)) {
                return
            }
            if (forceLoad || System.currentTimeMillis() - lastFetchTime > refreshIntervalMs) {
                scheduleLoad(url, retryCount, 0)
            }
        }
    }

    /**
     * Turning it on posts an INIT; turning it off only stops the reschedule after the next load.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        if (enabled) {
            scheduleInit()
        }
    }

    /**
     * Deleting the cache file makes the following read fall through to filePath, assetPath or
     * rawResId.
     */
    fun reloadAfterDelete() {
        try {
            val ctx =  AppHelper.getContext()
            val file = File(ctx.filesDir, localFileName)
            if (file.exists()) {
                file.delete()
            }
            loadLocalData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs on the loader's thread, and a LOAD without a string URL is dropped. Returning false
     * lets the Handler also run its own handleMessage.
     */
    override fun handleMessage(msg: Message): Boolean {
        if (msg.what == HANDLER_MSG_LOAD) {
            val urlStr = if (msg.obj is String) msg.obj as String else ""

            val retryTimes = msg.arg1
            if (!TextUtils.isEmpty(urlStr)) {
                loadWithRetry(urlStr, retryTimes)
            }
        }else if (msg.what == HANDLER_MSG_INIT){
            initialLoad()
        }
        return false
    }


    /**
     * Replaces every source setting, then derives the cache file name when none is given and posts
     * INIT.
     */
    fun configure(dataDescription: String, rawResIdIn: Int, urlIn: String?, refreshIntervalMsIn: Long, localSaveFileName: String) {
        this.dataDescription = dataDescription
        rawResId = rawResIdIn
        url = urlIn
        refreshIntervalMs = refreshIntervalMsIn
        localFileName = localSaveFileName
        ensureLocalFileName()
    }

    protected fun  getUrl() = url
}
