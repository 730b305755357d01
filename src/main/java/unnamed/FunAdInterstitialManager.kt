/*
 * Decides whether an interstitial ad may be shown and records each show, keeping the last show
 * time and a per-day show count in the default SharedPrefs. Its settings come from the remote
 * config item with id 12, fetched into config by onConfigChanged, which runs when
 * RemoteConfigManager notifies this listener or when setUrl is called. checkShowCondition applies
 * the gates in order and returns the first refusal reason. recordShow then stamps the time and
 * bumps the count. It also supplies an AdAdapterFactory that builds interstitial holders for type
 * 131.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.activity.FunAdInterstitial
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.DebugSwitch
import com.android.absbase.utils.SharedPrefs
import com.android.absbase.utils.TimeUtils
import java.util.Locale

object FunAdInterstitialManager : RemoteConfigManager.ConfigListener {
    private val TAG = FunAdInterstitialManager::class.java.name
    /**
     * Stays null until onConfigChanged runs; every reader then falls back to built-in defaults.
     */
    private var config: RemoteConfigParser.RemoteConfig2? = null;
    /**
     * Used by getUrl only when the remote config has no URL or an empty one.
     */
    private var overrideUrl: String?= null
    private val supported = DebugSwitch.isOn() || FeatureGate.isEnabled();
    private var configId = 12
    /**
     * Checked only when the config's customMessageEnabled is true; having any one of these
     * packages installed is enough.
     */
    private val messengerPackages = arrayListOf<String>(
        "com.facebook.orca",        //messenger
        "com.facebook.mlite"        //messenger lite
    )
    private var showCountKey = "funad_c_kdfjkfd"
    private var lastShowKey = "funad_lst_fkskdkf"

    init {
        // The property initializers above have already run in declaration order, so these
        // assignments write the same values again.
        configId = 12
        showCountKey = "funad_c_kdfjkfd"
        lastShowKey = "funad_lst_fkskdkf"
        // Until onConfigChanged sets config, it stays null, so checkShowCondition refuses with "not
        // switch" and getUrl falls back to overrideUrl.
        RemoteConfigManager.getInstance().addListener(configId, this)
    }

    private fun setLastShowTime(time: Long) {
        SharedPrefs.Factory.FACTORY.createDefault().putLong2(lastShowKey, time)
    }

    private fun setShowCount(count: Int) {
        SharedPrefs.Factory.FACTORY.createDefault().putInt2(showCountKey, count)
    }

    /**
     * The stored count is only trusted if the last show fell on today's date. Otherwise the stored
     * count is reset to 0 as a side effect, so a show at 23:50 followed by a check at 00:05
     * returns 0.
     */
    private fun getDailyShowCount(): Int {
        val lastTime = getLastShowTime()
        val currentTime = System.currentTimeMillis()
        if (TimeUtils.isSameDay(lastTime, currentTime)) {
            return SharedPrefs.Factory.FACTORY.createDefault().getInt(showCountKey, 0)
        } else {
            SharedPrefs.Factory.FACTORY.createDefault().putInt2(showCountKey, 0)
            return 0
        }
    }

    private fun getLastShowTime(): Long {
        return SharedPrefs.Factory.FACTORY.createDefault().getLong(lastShowKey, 0)
    }

    /**
     * Prefers the remote config URL; a null or empty one yields overrideUrl, which may itself be
     * null.
     */
    fun getUrl(): String? {
        val url = config?.url
        if (url.isNullOrEmpty()) {
            return overrideUrl
        } else {
            return url
        }
    }


    /**
     * The time is written first, so the following getDailyShowCount sees the same day and returns
     * the stored count without resetting it. The reset on a new day therefore relies on
     * getDailyShowCount having already run that day, as checkShowCondition does. The logged
     * showcount is read after the increment and reports the new total.
     */
    fun recordShow() {
        setLastShowTime(System.currentTimeMillis())
        setShowCount(getDailyShowCount() + 1)
        Analytics.logEvent(
            "ad", "funad_show",
            "usertype", BuyUserManager.getInstance().isBuyUser().toString(),
            "buyuser", BuyUserManager.getInstance().source ?: "unknown",
            "url", getUrl() ?: "null_url",
            "showcount", getDailyShowCount().toString()
        )

    }

    /**
     * Returns (true, "") when every gate passes, else false with a short reason from the first
     * failing gate. Without a config, switch stays false, so the result is always (false, "not
     * switch").
     */
    fun checkShowCondition(): Pair<Boolean, Any> {
        var switch = false;
        var requireCust = false;
        // 5 * 60 * 1000 = 300000 ms.
        var intervalMillis: Long = 5 * 60 * 1000//default 5 min
        var delayMillis: Long = 0;
        var countries = RemoteConfigParser.RemoteConfig2.defaultCountries
        var countryBlackList = RemoteConfigParser.RemoteConfig2.emptyCountries
        var maxCount = 5;
        val config = this.config
        if (null != config) {
            switch = config.switchEnabled
            requireCust = config.customMessageEnabled
            countries = config.countries
            countryBlackList = config.excludedCountries
            intervalMillis = config.intervalMillis
            delayMillis = config.delayMillis
            maxCount = config.adCount
        }
        if (!switch) {
            return Pair(false, "not switch")
        }
        val country = CountryProvider.getCountry()
        if (null == country) {
            return Pair(false, "no country")
        }
        val countryLC = country.lowercase(Locale.ENGLISH);
        // The country is lowercased with Locale.ENGLISH, so "US" becomes "us". It must be absent
        // from the blacklist and present in the allow list.
        if (countryBlackList.contains(countryLC) || !countries.contains(countryLC)) {
            return Pair(false, "unsupport country: ${countryLC}")
        }
        if (requireCust) {
            var hasMessenger = false;
            for (p in messengerPackages) {
                if (AppUtils.containsPackage(AppHelper.getContext(), p)) {
                    hasMessenger = true;
                    break
                }
            }
            if (!hasMessenger) {
                return Pair(false, "no messenger")
            }
        }
        // A delay of zero or less skips this gate.
        if (delayMillis > 0) {
            if (!InstallTracker.INSTANCE.hasUsedSince(delayMillis)) {
                return Pair(false, "in delay")
            }
        }
        if (intervalMillis > 0) {
            // With an interval of 300000 ms and a last show 200000 ms ago, 200000 <= 300000 gives
            // "in interval". A never-stored time reads as 0, so the difference is the whole epoch
            // time and passes.
            if (System.currentTimeMillis() - getLastShowTime() <= intervalMillis) {
                return Pair(false, "in interval")
            }
        }
        val dailyShowCount = getDailyShowCount();
        // A maxCount below 1 disables the daily cap. With maxCount 5 and five shows today, 5 >= 5
        // gives "max count".
        if (1 <= maxCount) {
            if (dailyShowCount >= maxCount) {
                return Pair(false, "max count")
            }
        }
        return Pair(true, "")
    }

    /**
     * Reloads the remote config before storing the override, so getUrl sees fresh config data.
     */
    fun setUrl(url: String?) {
        onConfigChanged()
        this.overrideUrl = url
    }

    override fun onConfigChanged() {
        // The item is cast to RemoteConfig2?. A null result clears config, and a non-null item of
        // another type makes the cast throw.
        config = RemoteConfigManager.getInstance().getConfigItem(configId, RemoteConfigParser::class.java) as RemoteConfigParser.RemoteConfig2?
    }

    /**
     * Reports the config's externalBrowser flag, and false when no config is loaded.
     */
    fun isAdEnabled(): Boolean {
        return config?.externalBrowser ?: false;
    }

    /**
     * Factory handed out by getAdHelper; its app key is the placement given to FunAdOptions it
     * creates.
     */
    private val adHelper: AdAdapterFactory = object : AdAdapterFactory {
        override fun getName(): String {
            return "a13"
        }

        // Set through setAppKey and returned by getAppKey.
        private var name: String? = null;

        override fun getAppKey(): String? {
            return name;
        }

        // Fallback returned by getOptions when createAd receives null options.
        private var defaultOptions: AdOptions? = null

        fun getOptions(): AdOptions? {
            return defaultOptions
        }

        override fun getDefaultOptions(): AdOptions {
            return FunAdOptions(getAppKey(), false)
        }

        override fun setAppKey(name: String?) {
            this.name = name
        }

        override fun getTypeIds(): Array<Int>? {
            return super.getTypeIds()
        }

        // Statuses 4 and 1000 both map to the single type id 131; any other status gives null.
        override fun getTypeIds(status: Int): Array<Int>? {
            return when (status) {
                4 -> {
                    arrayOf(131)
                }

                1000 -> {
                    arrayOf(131)
                }

                else -> null
            }
        }

        override fun belongsTo(activity: Activity?): Boolean {
            return isInterstitialActivity(activity)
        }

        // Options that are not FunAdOptions are wrapped in a new FunAdOptions carrying the app key
        // and their enabled flag, then copied over with copyFrom. Any type other than 131 gives
        // null.
        override fun createAd(type: Int, context: Context, options: AdOptions?): BaseAd? {
            val gOptions = options ?: getOptions()
            val opts: FunAdOptions = if (gOptions is FunAdOptions) {
                gOptions
            } else {
                val o = FunAdOptions(getAppKey(), gOptions?.isEnabled ?: false);
                gOptions?.let { o.copyFrom(it) }
                o
            }
            if (type == 131) {
                return InterstitialAdHolder(context, opts)
            }
            return null
        }

        override fun prepare() {
        }
    }

    fun getAdHelper(): AdAdapterFactory {
        return adHelper
    }

    /**
     * Falls back to 100 when no config is loaded or maxAds is null.
     */
    fun getPlacementLimit(): Int {
        return config?.maxAds ?: 100;
    }

    fun isInterstitialActivity(activity: Activity?): Boolean {
        return activity is FunAdInterstitial
    }

    /**
     * Adds a read-only placement string to AdOptions.
     */
    class FunAdOptions(private val placement: String?, enabled: Boolean = false) : AdOptions(enabled) {
        fun getPlacement(): String? {
            return placement
        }
    }
}
