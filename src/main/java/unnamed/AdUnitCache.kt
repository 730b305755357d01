/*
 * Holds ad unit lists per unit id, loaded through RemoteDataLoader and rebuilt whenever data
 * arrives. fetchUnit stores the source id and key and configures the loader. onDataReady parses
 * the payload into a map of sorted AdPriorityItem lists, then posts to a LiveData that observers
 * registered through observe follow. getUnits calls scheduleInit before reading, and lookups
 * return null until a payload has been parsed.
 */
package unnamed

import android.text.format.DateUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.MiscUtils
import com.android.absbase.utils.RootPolicy
import org.json.JSONException
import org.json.JSONObject

internal class AdUnitCache : RemoteDataLoader(), AdUnitSource {

    private val updateLiveData = MutableLiveData<Unit>()
    /**
     * Replaced whole on each onDataReady and null until the first parse, so earlier lookups give
     * null or false.
     */
    private var unitMap: Map<String, ArrayList<AdPriorityItem>>? = null
    private var sourceId: Int = -1
    private var key: String? = null

    private fun ensureLocalFileName() {
        fetchUnit(sourceId, key)
    }

    override fun onDataReady(data: String, isFromCache: Boolean) {
        unitMap = parseUnits(data)
        updateLiveData.postValue(Unit)
    }

    override fun loadDefaults(): Boolean {
        // Re-runs fetchUnit with the stored source id and key. Before any fetchUnit these are -1
        // and null, so the guard below returns without configuring.
        ensureLocalFileName()
        return false
    }

    fun fetchUnit(sourceId: Int, key: String?) {
        // On a rooted device without RootPolicy permission nothing is stored or configured, so
        // sourceId and key keep their previous values.
        if (DeviceUtils.isRooted() && !RootPolicy.isAllowed()) {
            return
        }

        this.sourceId = sourceId
        this.key = key

        // Stops only when both are missing. A positive sourceId with no key, or a key with
        // sourceId 0, still configures.
        if (sourceId <= 0 && key.isNullOrEmpty()) return

        // DAY_IN_MILLIS / 6 is four hours.
        configure("adpy", sourceId, key, DateUtils.DAY_IN_MILLIS / 6, cacheKey)
    }

    override fun observe(observer: Observer<Unit>, owner: LifecycleOwner?) {
        MiscUtils.observe(updateLiveData, observer, owner)
    }

    override fun getUnitIterator(unitId: String): Iterator<AdPriorityItem>? {
        return getUnits(unitId)?.iterator()
    }

    fun loadUnit(urlStr: String? = null) {
        // A null or empty argument falls back to getUrl().
        val fileName = if (urlStr.isNullOrEmpty()) getUrl() else urlStr
        requestLoad(fileName, 3, true)
    }

    fun getUnits(unitId: String): ArrayList<AdPriorityItem>? {
        scheduleInit()
        return unitMap?.get(unitId)
    }

    protected fun parseUnits(data: String): Map<String, ArrayList<AdPriorityItem>> {
        var source: String = data
        val ret = HashMap<String, ArrayList<AdPriorityItem>>()
        // On any error, the current map is returned if there is one; otherwise the keys parsed so
        // far are returned, so the map may be partial or empty.
        try {
            // content that is not plain JSON is wrapped and Base64 encoded
            if (source.trim().startsWith("{").not()) {
                // Drops two characters from each end before decoding, so a 10-character payload
                // keeps characters 2 to 7. Input shorter than 4 characters throws, which the catch
                // below handles.
                val encoded = source.substring(2, source.length - 2)
                source = Base64Util.decodeBase64(encoded)
            }

            val jo = JSONObject(source)

            val thirdpartyFlag = jo.has("tci")
            if (thirdpartyFlag) {
                // When this key is present, the whole object goes to ThirdpartyNameResolver, and
                // the loop skips the key so it never becomes a unit entry.
                ThirdpartyNameResolver.applyConfig(jo)
            }

            val keys = jo.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                if (thirdpartyFlag && key == "tci") continue

                // Non-array values are skipped, and each entry that AdPriorityItem.parse rejects
                // is dropped on its own.
                val item = jo.optJSONArray(key) ?: continue
                val list = arrayListOf<AdPriorityItem>()
                for (i in 0 until item.length()) {
                    val unit = AdPriorityItem.parse(item.optJSONObject(i)) ?: continue
                    list.add(unit)
                }
                // Keys are trimmed, so " a " and "a" share one slot, and whichever comes later in
                // iteration wins.
                list.sort()
                ret[key.trim()] = list
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return unitMap ?: ret
        } catch (e: Exception) {
            e.printStackTrace()
            return unitMap ?: ret
        }
        return ret
    }

    override fun hasUnitWithType(unitId: String, type: Int): Boolean {
        // Gives false before any data is loaded. Unlike getUnits, this does not call scheduleInit.
        return unitMap?.get(unitId)?.find { it.type == type } != null
    }

    companion object {
        private val cacheKey = "scpy"
    }
}
