/*
 * Loads help-center entries for a language, preferring a remote-config value and falling back to a
 * bundled asset file. fetchHelpCenter installs the asset text as the remote default, starts a
 * fetch, and the first task listener to fire hands a JSON string to deliver. deliver parses it
 * through parseLangItems and parseItems into per-language groups, picks the requested language or
 * English, and reports groupId and items through ResultCallback. A local flag shared by the
 * listeners blocks any second delivery.
 */
package unnamed

import android.text.TextUtils
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.syneno.app.AppApplication
import com.syneno.bean.HelpCenterGroup
import com.syneno.bean.HelpCenterItem
import java.io.BufferedReader
import java.io.InputStreamReader
import org.json.JSONObject

object HelpCenterLoader {

    private const val helpCenterKey = "help_center"

    private const val numKey = "num"
    private const val itemsKey = "items"
    private const val defaultLang = "en"

    private const val idKey = "id"
    private const val titleKey = "tl"
    private const val descKey = "desc"
    private const val showSolveKey = "iss"

    /**
     * Asset read by readConfigFile; its text becomes the remote-config default for helpCenterKey.
     */
    private const val configFileName = "helpCenter.json"

    interface ResultCallback {
        fun onResult(groupId: Int?, items: List<HelpCenterItem>?)
    }

    /**
     * A parse failure yields an empty map, so both lookups miss and the callback gets null, null.
     * Example: lang "fr" with no entry or with empty items falls back to the "en" group.
     */
    private fun deliver(lang: String, content: String, listener: ResultCallback) {
        val langItems = try {
            parseLangItems(content)
        } catch (e: Exception) {
            e.printStackTrace()
            HashMap<String, HelpCenterGroup>()
        }
        var helpItems = langItems[lang]
        if (helpItems == null || helpItems.items == null || helpItems.items!!.isEmpty()) {
            helpItems = langItems[defaultLang]
        }
        listener.onResult(helpItems?.groupId, helpItems?.items)
    }

    @Throws(Exception::class)
    private fun parseLangItems(content: String): HashMap<String, HelpCenterGroup> {
        val langItemsMap: HashMap<String, HelpCenterGroup> = HashMap()
        val rootObj = JSONObject(content)
        // num is required; getInt throws if it is absent, and deliver catches that.
        val num = rootObj.getInt(numKey)
        // getString returns the raw JSON text of items, so its first character tells an object of
        // languages ("{") from a plain array ("[").
        val first = rootObj.getString(itemsKey)
        if (TextUtils.isEmpty(first)) {
            return langItemsMap
        }
        // For an array, rootObj itself is passed on, since parseItems reads its items key.
        val langObj = if (first.startsWith("{")) rootObj.getJSONObject(itemsKey) else rootObj
        if (first.startsWith("{")) {
            for (key in langObj.keys()) {
                val valueObj = langObj.getJSONObject(key)
                var groupNum = valueObj.getInt(numKey)
                // Zero falls back to the root num, e.g. root num 3 and fr num 0 gives groupId 3.
                if (groupNum == 0) {
                    groupNum = num
                }
                var group = HelpCenterGroup()
                group.groupId = groupNum
                group.items = parseItems(valueObj)
                langItemsMap[key] = group
            }
        } else {
            var group = HelpCenterGroup()
            group.groupId = num
            group.items = parseItems(langObj)
            langItemsMap[defaultLang] = group
        }
        return langItemsMap
    }

    @Throws(Exception::class)
    private fun parseItems(langObj: JSONObject): List<HelpCenterItem> {
        val items = langObj.getJSONArray(itemsKey)
        val result = arrayListOf<HelpCenterItem>()
        val count = items.length()
        var item = HelpCenterItem()
        for (i in 0 until count) {
            val valueObj = items.getJSONObject(i)
            try {
                item = HelpCenterItem()
                // Set before parsing so an entry lacking iss keeps true; a missing id, tl or desc
                // leaves the later fields unset, but the item is still added.
                item.isShowSolve = true
                item.id = valueObj.getString(idKey)
                item.title = valueObj.getString(titleKey)
                item.details = valueObj.getString(descKey)
                item.isShowSolve = valueObj.getBoolean(showSolveKey)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            result.add(item)
        }
        return result
    }

    private fun readConfigFile(): String {
        val sb = StringBuilder()
        try {
            val assetManager = AppApplication.getInstance()?.assets
            // Lines are joined without separators, which JSON parsing tolerates; on any error the
            // partial or empty text read so far is returned.
            BufferedReader(InputStreamReader(assetManager?.open(configFileName))).use { br ->
                var str: String? = br.readLine()
                while (str != null) {
                    sb.append(str)
                    str = br.readLine()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return sb.toString()
    }

    fun fetchHelpCenter(lang: String, listener: ResultCallback) {
        // Only the first listener that fires delivers a result
        var hasGetData = false
        val defContent = readConfigFile()
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // With this default, getString returns the asset text when no remote value is active.
        firebaseRemoteConfig.setDefaults(hashMapOf(helpCenterKey to defContent))
        // The argument is the cache expiration in seconds, so a fetch within 500 seconds of the
        // last one may be served from cache.
        val fetch = firebaseRemoteConfig.fetch(500L)
        fetch.addOnCompleteListener {
            // The complete listener runs on every outcome, and on success the success listener
            // runs as well. The flag lets only the first of them attach delivery, which waits for
            // activation so that getString sees the fetched value.
            val activation = firebaseRemoteConfig.activate()
            if (!hasGetData) {
                hasGetData = true
                activation.addOnCompleteListener {
                    val remoteContent = firebaseRemoteConfig.getString(helpCenterKey)
                    deliver(lang, remoteContent, listener)
                }
            }
            StatsLogger.logEvent("help_center", "firebase", "complete")
        }.addOnSuccessListener {
            val activation = firebaseRemoteConfig.activate()
            if (!hasGetData) {
                hasGetData = true
                activation.addOnCompleteListener {
                    val remoteContent = firebaseRemoteConfig.getString(helpCenterKey)
                    deliver(lang, remoteContent, listener)
                }
            }
            StatsLogger.logEvent("help_center", "firebase", "success")
        }.addOnCanceledListener {
            // The cancel and failure listeners deliver the asset text directly, but only if no
            // earlier listener has set the flag.
            firebaseRemoteConfig.activate()
            if (!hasGetData) {
                hasGetData = true
                deliver(lang, defContent, listener)
            }
            StatsLogger.logEvent("help_center", "firebase", "cancel")
        }.addOnFailureListener {
            firebaseRemoteConfig.activate()
            if (!hasGetData) {
                hasGetData = true
                deliver(lang, defContent, listener)
            }
            StatsLogger.logEvent("help_center", "firebase", "failure")
        }
    }

    /**
     * Exposes the remote-config key so callers can read the same value.
     */
    fun getHelpCenterKey():String{
        return helpCenterKey
    }
}
