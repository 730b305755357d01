/*
 * Keeps a map from numeric ids to JSON config objects loaded through the RemoteDataLoader base,
 * and hands callers the subset they ask for. Construction runs the configure step, the loader then
 * passes raw text to onDataReady, which parses it into dataById and stamps lastLoadTime. deliverTo
 * reads that map for the ids held in a RequestBuilder and reports through DataCallback, using
 * ErrorCode2 when nothing has loaded yet. The map and the timestamp are the only state shared
 * between loading and delivery.
 */
package unnamed

import android.app.AlarmManager
import android.text.TextUtils
import android.util.SparseArray
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.EnvironmentPolicy
import org.json.JSONException
import org.json.JSONObject

class RemoteConfigCache(sceneId: Int, sceneKey:String?) : RemoteDataLoader(),
    Expirable {
    
    interface DataCallback {
        fun onSuccess(data:JSONObject?, time:Long)
        fun onError(error: ErrorCode2)
    }
    
    /**
     * Keys are the payload's top-level numeric keys; each value is the nested object stored as a
     * string and parsed again on every delivery.
     */
    private var dataById:SparseArray<String> = SparseArray()
    private var lastLoadTime:Long = 0
    private val sceneId:Int
    private val sceneKey:String?
    
    init {
        this.sceneId = sceneId
        this.sceneKey = sceneKey
        ensureLocalFileName()
    }
    
    private fun ensureLocalFileName() {
        // On a rooted device, configure runs only if the environment policy allows it.
        if(DeviceUtils.isRooted() && !EnvironmentPolicy.isAllowed()) {
            return
        }
        
        // Either identifier is enough: a positive sceneId or a non-empty sceneKey lets configure
        // run.
        if(sceneId <=0 && TextUtils.isEmpty(sceneKey)) {
            return
        }
    
        // The refresh interval is four hours in milliseconds.
        configure("adsy", sceneId, sceneKey, 4 * AlarmManager.INTERVAL_HOUR, sourceTag)
    }
    
    companion object {
        private val keyPrefix = ""
        private val sourceTag = "scsy"
    }
    
    /**
     * Builds a fresh map and returns it, but if parsing throws while an earlier map is non-empty,
     * that earlier map is returned instead; with an empty earlier map, whatever entries were added
     * before the throw come back.
     */
    private fun parseDataMap(data:String):SparseArray<String> {
        val array:SparseArray<String> = SparseArray()
        
        var json:JSONObject? = null
        var keys:Iterator<String>?
        var key:String
        var value:JSONObject?
        
        try {
            var str = data
            // Text not starting with "{" is treated as encoded; a string shorter than four
            // characters makes substring throw, and the catch below keeps the current map.
            if(!str.trim().startsWith("{")) {
                // encoded payload: strip the two-character wrapper on each side before decoding
                str = str.substring(2, str.length - 2)
                str = Base64Util.decodeBase64(str)
                json = JSONObject(str)
            }
            else {
                json = JSONObject(str)
            }
    
            keys = json.keys()
            while(keys.hasNext()) {
                // Keys are trimmed, so " 12 " becomes id 12; two keys that trim to the same id
                // leave the later value in the map.
                key = keys.next().trim()
                
                var keyId:Int = -1
                try {
                    keyId = key.toInt()
                }
                // non-numeric keys are skipped
                catch(ex:Exception){}
                // The -1 sentinel also drops a key that is literally "-1".
                if(keyId == -1) {
                    continue
                }
    
                // optJSONObject gives null for values that are not objects, so arrays, strings and
                // numbers are left out.
                value = json.optJSONObject(key)
                value?.let {
                    array.put(keyId, it.toString())
                }
            }
        }
        catch(e: JSONException) {
            e.printStackTrace()
            if(dataById.size() > 0) return dataById
        }
        catch(ex:Exception) {
            ex.printStackTrace()
            if(dataById.size() > 0) return dataById
        }
        return array
    }
    
    fun refresh(urlAddr:String? = null) {
        // A null or empty address falls back to getUrl().
        requestLoad(if(urlAddr.isNullOrEmpty()) getUrl() else urlAddr, 3, true)
    }
    
    override fun deliverTo(cfg: RequestBuilder) {
        // scheduleInit runs before any check, even for requests that are then dropped.
        scheduleInit()
        
        val funIds:IntArray? = cfg.funIds
        val listener:DataCallback = cfg.listener
        
        if(listener == null || funIds == null) {
            return
        }
        // Before the first successful load the map is empty, so the caller gets the no-data error
        // instead of an empty result.
        if(dataById.size() == 0) {
            listener.onError(ErrorCode2.noData())
            return
        }
        val json = JSONObject()
        var dataStr:String?
        for(id in funIds) {
            dataStr = dataById.get(id)
            if(!dataStr.isNullOrEmpty()) {
                try {
                    // Output keys join keyPrefix with the id in decimal.
                    json.put(keyPrefix + id,  JSONObject(dataStr))
                }
                catch(ex: JSONException) {
                    ex.printStackTrace()
                }
            }
        }
        // The time passed back is when the data was parsed, not when it was fetched.
        listener.onSuccess(json, lastLoadTime)
    }
    
    override fun onDataReady(data:String, isLocal:Boolean) {
        // The whole map is replaced, unless the data fails to parse, and the load time moves
        // forward either way.
        dataById = parseDataMap(data)
        lastLoadTime = System.currentTimeMillis()
    }
    
    override fun loadDefaults(): Boolean {
        ensureLocalFileName()
        return false
    }
    
    override fun prefetch(vararg funIds:Int) {
    
    }
    
    /**
     * True when the cache loaded after the given time; with lastLoadTime 5000 and time 4000 the
     * result is true.
     */
    override fun isStale(time: Long): Boolean {
        return lastLoadTime > time
    }
    
    class RequestBuilder(val listener:DataCallback) {
        private var forceRefresh:Boolean = false
        private var funIdArray:IntArray? = null
        
        val isForceRefresh:Boolean
            get() = forceRefresh
        
        val funIds:IntArray?
            get() = funIdArray
        
        fun setForceRefresh(forceRefresh:Boolean):RequestBuilder {
            this.forceRefresh = forceRefresh
            return this
        }
        
        /**
         * The vararg array is stored as passed and is read later by deliverTo.
         */
        fun setFunIds(vararg funIds:Int):RequestBuilder {
            this.funIdArray = funIds
            return this
        }
    }
    
    class ErrorCode2(code:Int, errorMsg:String) {
        private val code:Int
        val errorMessage:String
        
        init {
            this.code = code
            var msg:String = errorMsg
            // A null or empty message becomes "unknown error", so errorMessage is never empty.
            if(TextUtils.isEmpty(msg))
            {
                msg = "unknown error"
            }
            this.errorMessage = msg
        }
        
        /**
         * Each factory returns the same shared instance on every call.
         */
        companion object {
            private val CODE_NO_INIT = -1
            private val CODE_NETWORK_ERROR = 1000
            private val CODE_INTERNAL_ERROR = 1001
            private val CODE_TOO_OFTEN = 1002
            private val CODE_NO_DATA = 1003
            private val CODE_INVALID_PARAMS = 1004
            private val NO_INIT = ErrorCode2(CODE_NO_INIT, "No init")
            private val NETWORK_ERROR = ErrorCode2(CODE_NETWORK_ERROR, "Network error")
            private val INTERNAL_ERROR = ErrorCode2(CODE_INTERNAL_ERROR, "Internal error")
            private val TOO_OFTEN = ErrorCode2(CODE_TOO_OFTEN, "Request too often")
            private val NO_DATA = ErrorCode2(CODE_NO_DATA, "No data, Try again later")
            private val INVALID_PARAMS = ErrorCode2(CODE_INVALID_PARAMS, "Invalid parameters")
            
            fun noInit() : ErrorCode2 {
                return NO_INIT
            }
            
            fun noData() : ErrorCode2 {
                return NO_DATA
            }
            
            fun invalidParams() : ErrorCode2 {
                return INVALID_PARAMS
            }
        }
    }
}
