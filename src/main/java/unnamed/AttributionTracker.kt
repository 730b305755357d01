/*
 * Connects the Tracker attribution SDK to the app's analytics. initialize configures Tracker with
 * the app GUID, registers this object as its attribution listener, and then replays any stored
 * attribution. Each attribution string, whether replayed or received live, goes through the
 * private onAttributionUpdated. That method parses the string, classifies the install source,
 * records it in BuyUserManager and SharedPrefs, and reports it both to Tracker via trackEvent and
 * to Analytics. It then schedules a one-time save. The object's fields hold shared state:
 * initTimeMillis anchors the reported time offset, and siteInfo carries over from one update to
 * the next.
 */
package unnamed

import android.app.Application
import android.content.Context
import com.android.absbase.receiver.KOBroadcastReceiver
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.SharedPrefs
import com.android.billing.compat.internal.PurchaseBroadcaster
import com.kochava.base.AttributionUpdateListener
import com.kochava.base.Tracker
import org.json.JSONObject
import java.util.Date

object AttributionTracker : AttributionUpdateListener, AttributionNetwork {

    private val TAG = AttributionTracker::class.java.name

    /**
     * Set just before Tracker.configure and never reset. If initialize returned early, it stays 0,
     * so the reported offset equals the raw current time.
     */
    private var initTimeMillis: Long = 0
    private var appGuid: String? = null
    private var appToken: String? = null
    private var subscriberId: String? = null
    /**
     * Overwritten only when an update carries a site value. A later update without one keeps
     * reporting the earlier campaign.
     */
    private var siteInfo: CampaignInfo? = null

    private fun onAttributionUpdated(attribution: String, fromHistory: Boolean) {
        var attributionInfo: JSONObject? = null
        var errorMessage: String? = null
        // A malformed string leaves attributionInfo null. The update is still reported, as
        // unattributed Organic, with the parse message attached as an "error" pair.
        try {
            attributionInfo = JSONObject(attribution)
        } catch (e: Exception) {
            errorMessage = e.message
        }
        var isAttributed = false
        var networkId: String? = null
        var networkName: String? = null
        var campaignName: String? = null
        var campaignId: String? = null
        var country: String? = null
        if (attributionInfo != null) {
            // NOTE: attribution:{"attribution":"false"} means the install is not attributed.
            isAttributed = if ("false" == attributionInfo.optString("attribution", "")) {
                false
            } else {
                // optString without a fallback returns an empty string for a missing key. An
                // attributed payload that lacks network_id therefore still falls through to
                // Organic below.
                networkId = attributionInfo.optString("network_id")
                networkName = attributionInfo.optString("network")
                campaignName = attributionInfo.optString("campaign")
                campaignId = attributionInfo.optString("campaignid")
                country = attributionInfo.optString("country")
                true
            }
            // Tries site, then install_site, then site_id, and the first present key wins.
            val campaign = attributionInfo.optString("site", null)
                ?: attributionInfo.optString("install_site", null)
                ?: attributionInfo.optString("site_id", null)
            if (campaign != null) {
                siteInfo = CampaignInfo(campaign)
            }
        }
        val source: String
        val groupCode: Int
        if (isAttributed && !networkId.isNullOrEmpty()) {
            // Google is tested before Facebook, so a name containing both maps to Google. For
            // example, network "Foo" with id "77" gives source "Foo(77)" and group 99, while
            // "Google Ads" gives googleadwords_int and group 2.
            when {
                networkName != null && networkName.contains("Google", true) -> {
                    source = "googleadwords_int"
                    groupCode = 2
                }
                networkName != null && networkName.contains("Facebook", true) -> {
                    source = "Facebook Ads"
                    groupCode = 1
                }
                else -> {
                    source = "$networkName($networkId)"
                    groupCode = 99
                }
            }
        } else {
            // Covers unattributed, unparsable and empty-network_id payloads alike.
            source = "Organic"
            groupCode = 0
        }

        BuyUserManager.getInstance().setSource(source, groupCode, "ko")
        BuyUserManager.getInstance().addThirdParty("ko", siteInfo)
        val referrer = fetchReferrer()
        // Milliseconds elapsed since initTimeMillis was set.
        val updatedTimeOffset = System.currentTimeMillis() - initTimeMillis
        SharedPrefs.FACTORY.createDefault().putString2(
            "ko_attribution", attribution
        )
        SharedPrefs.FACTORY.createDefault().putString2("ko_referrer", referrer)
        // Arguments alternate key and value. When the install is not attributed, the "info" value
        // reads "null:null". The optional error pair is spread in so the list stays even.
        trackEvent(
            "fun_attribution",
            "attribution",
            isAttributed.toString(),
            if (fromHistory) "info_history" else "info",
            "$networkName:$networkId",
            "campaignid",
            campaignId ?: "no campaignid",
            "country",
            country ?: "no country",
            "campaign",
            campaignName ?: "no campaign",
            "time",
            updatedTimeOffset.toString(),
            "networkId",
            networkId ?: "not attributed",
            *(if (errorMessage != null) arrayOf<String>("error", errorMessage) else emptyArray()),
            "utmSource",
            "$groupCode:$source",
        )
        // Sends the same argument list to Analytics under the name ko_attribution.
        Analytics.logEvent(
            "ko_attribution",
            "attribution",
            isAttributed.toString(),
            if (fromHistory) "info_history" else "info",
            "$networkName:$networkId",
            "campaignid",
            campaignId ?: "no campaignid",
            "country",
            country ?: "no country",
            "campaign",
            campaignName ?: "no campaign",
            "time",
            updatedTimeOffset.toString(),
            "networkId",
            networkId ?: "not attributed",
            *(if (errorMessage != null) arrayOf<String>("error", errorMessage) else emptyArray()),
            "utmSource",
            "$groupCode:$source",
        )
        trackEvent(
            "fun_referrer",
            "referrer",
            referrer
        )
        Analytics.logEvent(
            "ko_referrer",
            "referrer",
            referrer
        )
        // Runs on every update, but saveAttribution logs only while its stored flag is unset.
        scheduleSave(attributionInfo, attribution, updatedTimeOffset, fromHistory)
    }

    private fun fetchReferrer(): String {
        return Tracker.getInstallReferrer().referrer
    }

    private fun scheduleSave(
        attributionInfo: JSONObject?,
        attribution: String,
        updatedTimeOffset: Long,
        fromHistory: Boolean
    ) {
        // Handed to AdaptiveRunnable.launcher instead of running inline. Only the parsed info and
        // the raw string are passed on.
        AdaptiveRunnable.launcher.post(attributionSaveRunnable@{
            saveAttribution(attributionInfo, attribution)
        }, 0L, 2)
    }

    private fun saveAttribution(attributionInfo: JSONObject?, attribution: String) {
        val sharePrefs = SharedPrefs.FACTORY.createDefault()
        val attributionSaved = sharePrefs.readBoolean(
            "fun-service-koattr-save", false
        )
        // Once the flag is true, every later call returns here before any work.
        if (attributionSaved) {
            return
        }
        val context: Application = AppHelper.getContext() as Application
        val params = HashMap<String, Any>()
        params["gaid"] = AdTracker.fetchAdvertisingId(context).first ?: "unknown"
        params["thirdpary"] = "ko"
        params["buyuserSource"] = BuyUserManager.getInstance().source ?: ""
        params["isBuyuser"] = BuyUserManager.getInstance().isBuyUser()
        siteInfo?.let { params["campaignInfo"] = it.campaignInfo }
        if (attributionInfo != null) {
            // The payload's timestamp is multiplied by 1000, so 1_500 becomes 1_500_000. A missing
            // key gives 0.
            params["timestamp"] = attributionInfo.optLong("timestamp") * 1000
        }
        val map = HashMap<String, String>()
        map["attribution"] = attribution
        params["ko"] = map
        // The flag is written before logging, so if logEventWithParams fails, the save is not
        // retried on a later update.
        SharedPrefs.FACTORY.createDefault().putBoolean2("fun-service-koattr-save", true)
        AnalyticsHelper.logEventWithParams(
            context, 2, params, true
        )
    }

    /**
     * Retrieve the name of current Attribution Network.
     *
     * @return The name of current network.
     */
    override fun getName(): String {
        return "ko"
    }

    /**
     * Send event to current network with a custom event name and key-value params.
     */
    fun sendEvent(eventName: String, parameters: Map<String, Any?>?) {
        // Events sent before Tracker is configured are dropped, not queued.
        if (!isConfigured()) return
        val event = Tracker.Event(eventName)
        parameters?.forEach {
            addCustomValue(event, it.key, it.value)
        }
        Tracker.sendEvent(event)
    }

    /**
     * Only String, Long, Double, Boolean and Date values are added. An Int, Float or null is
     * skipped without error, because a boxed Int does not match the Long check.
     */
    private fun addCustomValue(event: Tracker.Event, key: String, value: Any?) {
        if (value is String) {
            event.addCustom(key, value)
        } else if (value is Long) {
            event.addCustom(key, value)
        } else if (value is Double) {
            event.addCustom(key, value)
        } else if (value is Boolean) {
            event.addCustom(key, value)
        } else if (value is Date) {
            event.addCustom(key, value)
        }
    }

    /**
     * Initializes the current network with configurations.
     *
     * @param context Context used to configure the tracker.
     * @param guid The app GUID.
     */
    fun initialize(context: Context, guid: String?) {
        // With a null or empty GUID nothing here configures Tracker, registers the listener or
        // registers the purchase receiver.
        if (guid == null || guid.isEmpty()) {
            return
        }
        appGuid = guid
        setAppToken(guid)
        val applicationContext = context.applicationContext
        val configuration = Tracker.Configuration(applicationContext)
        configuration.setAppGuid(guid)
        // Sends live SDK attribution callbacks to onAttributionUpdated(String), which marks them
        // as not coming from history.
        configuration.setAttributionUpdateListener(this)
        if (DebugUtils.isDebug()) {
            configuration.setLogLevel(5)
        }
        initTimeMillis = System.currentTimeMillis()
        Tracker.configure(configuration)

        // Replays the stored attribution with fromHistory set to true, and skips an empty result.
        // It then links the advertising ID as the Subscriber ID when one is available.
        AdaptiveRunnable.launcher.post(AdaptiveRunnable@{
            val attribution = fetchAttribution()
            if (attribution.isNotEmpty()) {
                onAttributionUpdated(attribution, true)
            }
            var subscriberId = AdTracker.fetchAdvertisingId(context).first
            if (subscriberId != null) {
                setSubscriberId(subscriberId)
                Tracker.setIdentityLink(Tracker.IdentityLink().add("Subscriber ID", subscriberId))
            }
        }, 0L, 2)
        val purchaseBroadcaster = PurchaseBroadcaster
        // Registers a new KOBroadcastReceiver for purchaseStateChange on each initialize call that
        // has a valid GUID.
        purchaseBroadcaster.registerReceiver(
            context,
            "purchaseStateChange",
            KOBroadcastReceiver()
        )
    }

    private fun fetchAttribution(): String {
        return Tracker.getAttribution()
    }

    private fun isConfigured(): Boolean {
        return Tracker.isConfigured()
    }

    /**
     * Stores the application token.
     *
     * @param token String application token
     */
    override fun setAppToken(token: String?) {
        this.appToken = token
    }

    // parameters are alternating keys and values
    fun trackEvent(eventName: String, vararg parameters: String) {
        val map = HashMap<String, String>()
        // Reads pairs starting at index 1 in steps of 2. For example, ("a","1","b") yields {a=1}
        // and drops the unpaired trailing key. A repeated key keeps its last value.
        for (idx in 1 until parameters.size step 2) {
            map[parameters[idx - 1]] = parameters[idx]
        }
        sendEvent(eventName, map)
    }

    fun getSubscriberId(): String? {
        return subscriberId
    }

    fun setSubscriberId(subscriberId: String?) {
        AttributionTracker.subscriberId = subscriberId
    }

    /**
     * SDK listener entry point; every live update is treated as fresh rather than history.
     */
    override fun onAttributionUpdated(attribution: String) {
        onAttributionUpdated(attribution, false)
    }
}
