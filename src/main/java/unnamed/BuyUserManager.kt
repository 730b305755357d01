/*
 * Tracks where the user came from as a source string plus an integer type, where 0 means organic
 * or unknown, and reports it. init restores the last saved pair from SharedPrefs and hooks an
 * AdTracker whose onEvent callback may run the tracker, persist its result and pass it to
 * setSource. updateSource merges per-provider results, notifies the SourceListener, saves buy-user
 * sources to RemoteConfigManager and logs analytics events. Whenever the FeatureGate is on,
 * refreshSource lets its value override both source and type.
 */
package unnamed

import android.app.Application
import android.text.TextUtils
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.SharedPrefs

class BuyUserManager private constructor() : AdTracker.TrackerCallback {

    companion object {

        private const val KEY_BUM_SOURCE = "key_bumIUS"
        private const val KEY_BUM_TYPE = "key_bumIBT"
        private const val KEY_BUM_RESULT = "key_bumIR"

        private val TAG: String = BuyUserManager::class.java.name
        private var debugEnabled: Boolean = DebugUtils.isDebug()

        /**
         * Eager singleton; the private constructor leaves getInstance as the only access.
         */
        private val instance = BuyUserManager()

        fun getInstance(): BuyUserManager = instance

        fun setDebug(debug: Boolean) {
            applyDebug(debug)
        }

        fun applyDebug(debug: Boolean) {
            this.debugEnabled = debug
        }
    }

    private var referrerProvider: AdTracker? = null

    private var sourceListener: SourceListener? = null
    /**
     * Holds the last result from the "af" and "ko" providers as (type, source), with a null source
     * stored as "unknown".
     */
    private var afSource: Pair<Int, String?>? = null
    private var koSource: Pair<Int, String?>? = null

    /**
     * 用户来源
     */
    var source: String? = null
        private set

    var sourceType = 0
        private set


    fun init(
            context: Application, sourceListener: SourceListener,
            trackerFactory: AdTracker.TrackerFactory<*>?
    ) {
        // Uses the factory's tracker when it yields one, otherwise InstallReferrerTracker. This
        // object is passed as the tracker's callback.
        referrerProvider = trackerFactory?.create(context) ?: InstallReferrerTracker()
        referrerProvider?.initialize(context, this)
        this.sourceListener = sourceListener
        // read from local storage
        val prefs = SharedPrefs.getInstance()
        val tempSource = prefs.readString(KEY_BUM_SOURCE, "")
        // Replays the persisted pair as an init update, so the buyuser2 event is skipped. A
        // missing saved source becomes the empty string.
        updateSource(tempSource ?: "", prefs.getInt(KEY_BUM_TYPE, 0),
            null,
            true)
    }

    /**
     * @return true: 来源类型不为 0，false: 自然来源或未知
     */
    fun isBuyUser(): Boolean {
        // A gate-provided source can overwrite sourceType before the check.
        refreshSource()
        return isValidType(sourceType)
    }

    /**
     * Any non-zero type, e.g. 99 from refreshSource, counts as a buy user.
     */
    private fun isValidType(sourceType: Int): Boolean = sourceType != 0

    @Synchronized
    fun setSource(newSource: String?, newType: Int, sourceProvider: String? = null) {
        updateSource(newSource, newType, sourceProvider, false)
    }

    @Synchronized
    private fun updateSource(newSource: String?, newType: Int,
            sourceProvider: String?, isInit: Boolean) {
        // refreshes the remote source; the result does not block the update
        isBuyUser()
        val oldType = sourceType
        val oldSource = source
        // With a provider, its result is always recorded, but only a non-zero type replaces and
        // persists source and type. An unlisted provider name skips the recording and still goes
        // through this adoption.
        if (sourceProvider != null) {
            when (sourceProvider) {
                "af" -> afSource = Pair(newType, newSource ?: "unknown")
                "ko" -> koSource = Pair(newType, newSource ?: "unknown")
            }
            if (isValidType(newType)) {
                source = newSource
                sourceType = newType
                SharedPrefs.getInstance().putString(KEY_BUM_SOURCE, newSource ?: "unknown")
                SharedPrefs.getInstance().putInt(KEY_BUM_TYPE, newType)
            }
        } else {
            // Without a provider, a stored af result with a non-zero type takes precedence over
            // ko, and it fills in only while the current type is 0. E.g. afSource (2,"x") with
            // current type 0 yields "x"/2, while current type 5 is kept. If neither provider has a
            // non-zero type, the new values are taken as given, even type 0.
            if (afSource != null && isValidType(afSource!!.first)) {
                if (!isValidType(sourceType)) {
                    source = afSource!!.second
                    sourceType = afSource!!.first
                }
            } else if (koSource != null && isValidType(koSource!!.first)) {
                if (!isValidType(sourceType)) {
                    source = koSource!!.second
                    sourceType = koSource!!.first
                }
            } else {
                source = newSource
                sourceType = newType
            }
        }
        // The listener receives "unknown" in place of a null source.
        sourceListener?.onSourceUpdated(source ?: "unknown", sourceType)

        val version: Int = AppHelper.getVersionCode()
        // isBuyUser refreshes again here, so the gate can override what was just merged. An empty
        // source is rewritten to "unknown" before it is saved.
        if (isBuyUser()) {
            if (TextUtils.isEmpty(source)) {
                source = "unknown"
            }
            RemoteConfigManager.getInstance().saveUtmSource(source!!)
            Analytics.logEvent("fun",
                "buyuser1",
                "info",
                "$version:${sourceType}:${source}:${isInit}",
                "versionsource",
                "$version:${source}",
                "source",
                source.toString(),
                "version",
                version.toString(),
                "type",
                "${sourceType}_${source}")
        } else if (!isInit) {
            // Results that are not a buy user are logged only outside init.
            Analytics.logEvent("fun",
                "buyuser2",
                "version",
                version.toString(),
                "type",
                "${sourceType}_${source}")
        }
        // Only provider updates log the comparison of af, ko and the previous source, and
        // buyuseraf is logged only for "af".
        if (sourceProvider != null) {
            when (sourceProvider) {
                "af" -> {
                    Analytics.logEvent("fun",
                        "buyuseraf",
                        "source",
                        source ?: "empty",
                        "version",
                        "$version",
                        "diff",
                        "${oldSource.orEmpty()}=${source}",
                        "difftype",
                        "$oldType=${sourceType}",
                        "type",
                        "${sourceType}_$source")
                }
            }
            Analytics.logEvent("fun",
                "buyuserdiff",
                "diff",
                "${afSource?.second}(af)==${koSource?.second}(ko)===$oldSource",
                "source",
                source ?: "empty",
                "type",
                "${sourceType}_$source")
        }
        // Records the path taken: "init", "gp" for calls without a provider, otherwise the
        // provider name, together with the raw incoming type and source.
        Analytics.logEvent("fun",
            "buyuser_tp",
            when {
                isInit -> "init"
                sourceProvider == null -> "gp"
                else -> sourceProvider
            },
            "$version:${newType}:${newSource}")
        Analytics.logEvent("fun",
            "buyuser",
            "info",
            "$version:${sourceType}:${source}:${isInit}",
            "source",
            source ?: "empty",
            "version",
            version.toString(),
            "versionsource",
            "$version:${source}",
            "type",
            "${sourceType}_$source")
    }

    fun refreshSource() {
        // Nothing changes when the gate is off or when it lacks a String buyuserSource value.
        // Otherwise "Organic" maps to type 0 and any other value to 99.
        if (!FeatureGate.isEnabled()) return

        val newSource = FeatureGate.getValue("buyuserSource") as? String ?: return
        sourceType = when (newSource) {
            "Organic" -> 0
            else -> 99
        }
        source = newSource
    }

    /**
     * The source as the config servers key it: the normalized source.
     */
    val sourceKey: String
        get() = getNormalizedSource() ?: "Organic"

    /**
     * Refreshes first and then maps special values. Null, empty or "google-play" become "Organic",
     * "adwords_cid" becomes "googleadwords_int", "olduser" becomes "unknown", and a trailing "_h"
     * is cut, e.g. "abc_h" becomes "abc".
     */
    fun getNormalizedSource(): String? {
        refreshSource()
        var normalizedSource = source?.trim()
        if (normalizedSource.isNullOrEmpty() || normalizedSource == "google-play") {
            normalizedSource = "Organic"
        } else if (normalizedSource == "adwords_cid") {
            normalizedSource = "googleadwords_int"
        } else if (normalizedSource == "olduser") {
            normalizedSource = "unknown"
        } else if (normalizedSource.endsWith("_h")) {
            normalizedSource = normalizedSource.substring(0, normalizedSource.length - 2)
        }
        return normalizedSource
    }

    /**
     * 三方渠道
     *
     */
    @Synchronized
    fun addThirdParty(thirdparty: String, info: CampaignInfo?) {
        // The first info for each third party is kept; a null info or an already present key is
        // ignored.
        if (info == null || thirdPartyMap.containsKey(thirdparty)) return
        thirdPartyMap[thirdparty] = info
    }

    /**
     * Gives the tracker the current (type, source) pair.
     */
    override fun getResult(): Pair<Int, String?> = Pair(sourceType, source)

    @get:Synchronized
    val thirdPartyMap = HashMap<String, CampaignInfo>()

    override fun onEvent(referrer: String, result: Map<String, String>,
            isDuplicate: Boolean) {
        val prefs = SharedPrefs.getInstance()
        // Starts from the persisted type and source.
        var defaultResult: Pair<Int, String?> = Pair(Integer.valueOf(
            prefs.getInt(KEY_BUM_TYPE, 0)),
            prefs.readString(KEY_BUM_SOURCE, ""))
        // The tracker runs only when no source is saved yet or the event is a duplicate; otherwise
        // the saved pair is passed on unchanged. The raw referrer is written under KEY_BUM_RESULT
        // in the same editor. A non-null tracker result replaces the pair, and only a non-empty
        // source is persisted; all edits are applied together.
        if (defaultResult.second.isNullOrEmpty() || isDuplicate) {
            val editor = prefs.edit()
            prefs.putString(editor, KEY_BUM_RESULT, referrer)
            defaultResult = Pair(defaultResult.first, defaultResult.second ?: "")
            referrerProvider?.let {
                val trackerResult = it.track(referrer, result, defaultResult)
                if (trackerResult != null) defaultResult = trackerResult
            }
            if (!defaultResult.second.isNullOrEmpty()) {
                prefs.putString(editor, KEY_BUM_SOURCE, defaultResult.second!!)
                prefs.putInt(editor, KEY_BUM_TYPE, defaultResult.first)
            }
            prefs.applyEditor(editor)
        }
        // Goes through setSource without a provider, so stored af or ko results can take
        // precedence.
        setSource(defaultResult.second, defaultResult.first)
    }

}
