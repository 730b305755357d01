/*
 * Connects the MoPub SDK to the app's ad layer. provider maps requested ad types to adapter ids
 * and builds a MoPub-backed BaseAd adapter for each id, passing it RequestOptions. init configures
 * and starts the SDK, reports an app open once initialization finishes, and registers an
 * impression listener. That listener posts each impression's data as a Bundle to resultLiveData.
 * isMoPubActivity lets the factory claim the SDK's own full-screen, video and browser screens.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.mopub.common.MoPub
import com.mopub.common.MoPubBrowser
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.MoPubConversionTracker
import com.mopub.mobileads.MoPubFullscreenActivity
import com.mopub.mobileads.MraidVideoPlayerActivity
import com.mopub.network.ImpressionData
import com.mopub.network.ImpressionListener
import com.mopub.network.ImpressionsEmitter

object AdSdkManager {

    private val TAG = AdSdkManager::class.java.name

    /**
     * Filled with postValue, which may be called from any thread; observers get only the latest
     * Bundle if several are posted before delivery.
     */
    private val resultLiveData = MutableLiveData<Bundle>()

    /**
     * Only enabled depends on the constructor argument. allWidgetsClickable is always true,
     * timeout always 50_000 and expiryTime always null.
     */
    class RequestOptions @JvmOverloads constructor(enabled: Boolean = false) : AdOptions(enabled) {
        val allWidgetsClickable: Boolean = true
        val timeout: Long? = 50_000
        val expiryTime: Long? = null
    }

    val provider: AdAdapterFactory = object : AdAdapterFactory {

        // Always null, so getPresetOptions returns null and createAd with no options falls back to
        // a disabled RequestOptions.
        private val defaultOptions: AdOptions? = null

        // Backs the app key accessors and stays null until setAppKey is called.
        private var tag: String? = null
        override fun getAppKey(): String? = tag
        override fun setAppKey(tag: String?) {
            this.tag = tag
        }

        fun getPresetOptions(): AdOptions? = defaultOptions

        override fun getName(): String {
            return "a3"
        }

        override fun getTypeIds(): Array<Int>? {
            return super.getTypeIds()
        }

        // Maps a requested ad type to the adapter ids that createAd can build
        override fun getTypeIds(type: Int): Array<Int>? {
            // Type 3 yields ids 32, 30, 34 in that order. Type 1000 yields all five ids, ordered
            // 30, 31, 32, 34, 33. Any other type gives null.
            when (type) {
                1 -> return arrayOf(30)
                4 -> return arrayOf(31)
                2 -> return arrayOf(32)
                3 -> return arrayOf(32, 30, 34)
                5 -> return arrayOf(33)
                1000 -> return arrayOf(
                    30, 31, 32,
                    34, 33
                )
            }
            return null
        }

        override fun getDefaultOptions(): AdOptions = RequestOptions(false)

        override fun createAd(
            type: Int,
            context: Context,
            options: AdOptions?
        ): BaseAd? {
            // Options passed in win over presets. A RequestOptions is used as it is. Any other
            // AdOptions is copied with copyFrom into a new RequestOptions that keeps its enabled
            // flag, and null becomes a disabled RequestOptions.
            val opts = options ?: getPresetOptions()
            val mpOptions: RequestOptions = (opts as? RequestOptions)
                ?: RequestOptions(opts?.isEnabled ?: false).also { newOpts ->
                    if (opts != null) newOpts.copyFrom(opts)
                }

            // Only ids 30 to 34 build an adapter; any other id returns null.
            return when (type) {
                30 -> MoPubBannerAdapter(context, mpOptions)
                31 -> MoPubInterstitialAd(context, mpOptions)
                34 -> MopubAdapter(context, mpOptions)
                32 -> MoPubNativeAd(context, mpOptions)
                33 -> MopubRewardedVideo(context, mpOptions)
                else -> null
            }
        }

        override fun prepare() {
        }

        override fun belongsTo(activity: Activity?): Boolean {
            return AdSdkManager.isMoPubActivity(activity)
        }
    }

    fun init(context: Context, adUnitId: String,
             sdkInitializationListener: SdkInitializationListener, map: Map<String, String>? = null) {
        // An empty id returns before any SDK call, so the caller's listener never fires and no
        // impression listener is added.
        if (adUnitId.isEmpty()) {
            return
        }
        val configurationBuilder = SdkConfiguration.Builder(adUnitId)
        // Debug builds log at DEBUG level and all others at INFO.
        if (com.android.absbase.utils.DebugUtils.isDebug()) {
            configurationBuilder.withLogLevel(MoPubLog.LogLevel.DEBUG)
        } else {
            configurationBuilder.withLogLevel(MoPubLog.LogLevel.INFO)
        }
        val config = configurationBuilder.build()
        val initListener = object : SdkInitializationListener {
            // The app open is reported before the caller's listener is told that initialization
            // finished.
            override fun onInitializationFinished() {
                val conversionTracker = MoPubConversionTracker(context)
                conversionTracker.reportAppOpen()
                sdkInitializationListener.onInitializationFinished()
            }
        }
        MoPub.initializeSdk(context, config, initListener)

        // Each init call with a non-empty id registers the same tracker instance.
        ImpressionsEmitter.addListener(impressionListener)
    }

    /**
     * Object properties are set when AdSdkManager is first loaded, so this is ready before init
     * can run, even though it is declared after init.
     */
    private val impressionListener = ImpressionTracker()

    private class ImpressionTracker : ImpressionListener {
        override fun onImpression(adUnitId: String, impressionData: ImpressionData?) {
            // Every field is read null-safely, so a null impressionData still posts a Bundle. It
            // holds null strings and leaves out revenue and priority, which are added only when
            // present.
            val bundle = Bundle()
            bundle.putString("app_version", impressionData?.appVersion)
            bundle.putString("adunit_id", impressionData?.adUnitId)
            bundle.putString("adunit_name", impressionData?.adUnitName)
            bundle.putString("adunit_format", impressionData?.adUnitFormat)
            bundle.putString("id", impressionData?.impressionId)
            bundle.putString("currency", impressionData?.currency)
            impressionData?.publisherRevenue?.let {
                bundle.putDouble("publisher_revenue", it)
            }
            bundle.putString("adgroup_id", impressionData?.adGroupId)
            bundle.putString("adgroup_name", impressionData?.adGroupName)
            bundle.putString("adgroup_type", impressionData?.adGroupType)
            impressionData?.adGroupPriority?.let {
                bundle.putInt("adgroup_priority", it)
            }
            bundle.putString("country", impressionData?.country)
            bundle.putString("precision", impressionData?.precision)
            bundle.putString("network_name", impressionData?.networkName)
            bundle.putString("network_placement_id", impressionData?.networkPlacementId)
            resultLiveData.postValue(bundle)
        }
    }

    // 检查 Activity 是否是 mp 广告展示页面
    fun isMoPubActivity(activity: Activity?): Boolean {
        // A null activity is never treated as a MoPub screen.
        if (activity != null) {
            if (activity is MoPubFullscreenActivity
                || activity is MraidVideoPlayerActivity
                || activity is MoPubBrowser
                || activity is MraidVideoPlayerActivity) {
                return true
            }
        }
        return false
    }
}
