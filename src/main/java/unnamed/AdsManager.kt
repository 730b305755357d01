/*
 * Sets up Google Mobile Ads for the app. provider is an AdAdapterFactory that expands a request
 * type into ad type ids, builds the ad object for each id, and starts MobileAds initialization
 * when prepare runs. The object also turns AdRequest error codes into short text and registers
 * this device's hashed Android ID as the test device. It tells the SDK's own AdActivity apart from
 * other activities.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DebugUtils
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AdsManager {

    private val TAG = AdsManager::class.java.name

    val provider: AdAdapterFactory = object : AdAdapterFactory {

        // Set only through setAppKey, and read when the Runnable posted by prepare runs.
        private var adapterId: String? = null
        private var options: AdOptions? = null

        override fun getName(): String {
            return "a2"
        }

        override fun getAppKey(): String? {
            return adapterId
        }

        override fun setAppKey(adapterId: String?) {
            this.adapterId = adapterId
        }

        fun getOptions(): AdOptions? {
            return options
        }

        override fun getDefaultOptions(): AdOptions {

            return RequestOptions.RequestOptionsBuilder().build()
        }

        // Expands a request type into ids that createAd accepts: 3 yields the ids of 1 and 2
        // together, 1000 yields all five, and unknown types give null.
        override fun getTypeIds(type: Int): Array<Int>? = when (type) {
            1 -> arrayOf(20)
            2 -> arrayOf(23)
            3 -> arrayOf(20, 23)
            4 -> arrayOf(21)
            5 -> arrayOf(24)
            6 -> arrayOf(25)
            1000 -> arrayOf(20, 23, 21, 24, 25)
            else -> null
        }

        // Options are normalised first. A RequestOptions is used as is. Anything else, including
        // null when no options were passed or stored, becomes a fresh RequestOptions built with
        // that value's isEnabled (false for null) and then filled by copyFrom. Ids 22 and 23 both
        // build AdmobNativeAdProvider, only ids 20, 22 and 23 receive the options, and unknown ids
        // give null.
        override fun createAd(type: Int, context: Context, adOptions: AdOptions?): BaseAd? {
            val options = (adOptions ?: getOptions()).let {
                if (it is RequestOptions) {
                    it
                } else {
                    RequestOptions.RequestOptionsBuilder(it?.isEnabled ?: false).build()
                            .let { r ->
                                it?.let { it1 -> r.copyFrom(it1) }
                                r
                            }
                }
            }

            return when (type) {
                20 -> AdmobBannerAd(context, options)
                21 -> AdMobInterstitialAd(context)
                22 -> AdmobNativeAdProvider(
                        context,
                        options
                )
                23 -> AdmobNativeAdProvider(
                        context,
                        options
                )
                24 -> AppOpenAdManager(context)
                25 -> RewardedVideoController(context)
                else -> null
            }
        }

        override fun prepare() {
            // Initialization runs inside a Runnable handed to AdaptiveRunnable with a zero delay,
            // so adapterId is read when that Runnable runs, not when prepare is called.
            AdaptiveRunnable.post(Runnable {
                initializeSdk(adapterId)
            },
                    0L,
                    2
            )
        }

        override fun belongsTo(activity: Activity?): Boolean {
            return AdsManager.isAdActivity(activity)
        }
    }

    /**
     * Codes other than the four AdRequest errors listed fall back to "unknown error".
     */
    fun getErrorMessage(errorCode: Int): String = when (errorCode) {
        AdRequest.ERROR_CODE_INTERNAL_ERROR -> "internal error"
        AdRequest.ERROR_CODE_INVALID_REQUEST -> "invalid request"
        AdRequest.ERROR_CODE_NETWORK_ERROR -> "network error"
        AdRequest.ERROR_CODE_NO_FILL -> "no fill"
        else -> "unknown error"
    }

    /**
     * Sets the hash from getDeviceHash as the only test device ID in the global MobileAds request
     * configuration.
     */
    fun configureTestDevices() {
        val testDeviceIds = arrayListOf(getDeviceHash())
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)
    }

    /**
     * Hashes the device's Android ID with MD5. A missing or empty ID, or a device name starting
     * with "generic", uses the literal "emulator" instead. The digest is read as a positive
     * BigInteger and printed with %032X, so the result is 32 upper-case hex digits, zero-padded on
     * the left when the top bytes are zero. Null comes back only if both attempts to get MD5 throw
     * NoSuchAlgorithmException.
     */
    fun getDeviceHash(): String? {
        val contentResolver = AppHelper.getContext().contentResolver
        var androidId = contentResolver?.let { Settings.Secure.getString(it, Settings.Secure.ANDROID_ID) }

        if (androidId.isNullOrEmpty() || Build.DEVICE.startsWith("generic")) {
            androidId = "emulator"
        }
        if (!androidId.isNullOrEmpty()) {
            for (i in 0..1) {
                try {
                    val hasher = MessageDigest.getInstance("MD5")
                    hasher.update(androidId.toByteArray())
                    val digest = hasher.digest()
                    return String.format(Locale.US, "%032X", BigInteger(1, digest))
                } catch (ignored: NoSuchAlgorithmException) {
                }
            }
        }
        return null
    }

    fun isAdActivity(activity: Activity?): Boolean {
        return activity is AdActivity
    }

    class InitializationListener: OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus?) {
            // Only in debug builds, builds one line per adapter as "name: description, state,
            // latency", joined by newlines; a null status or map gives the text null.
            if (DebugUtils.isDebug()) {
                val result = status?.adapterStatusMap?.let { map ->
                    val itemList = mutableListOf<String>().apply {
                        map.forEach { entry ->
                            entry.value.run {
                                add("${entry.key}: $description, $initializationState, $latency")
                            }
                        }
                    }
                    itemList.joinToString("\n")
                }
                val message = "onInitializationComplete: $result"
            }
        }
    }

    fun initializeSdk(sdkTag: String?) {
        MobileAds.initialize(
                AppHelper.getContext(),
                InitializationListener()
        )
    }

    /**
     * The constructor is private, so instances come only from RequestOptionsBuilder. Every field
     * is a fixed constant, so instances differ only in the enabled flag passed to AdOptions.
     */
    class RequestOptions private constructor(enable: Boolean) : AdOptions(enable) {

        val isAllowRefresh = true
        val isAllowShow = true
        val refreshInterval: Int? = null
        val isPersonalized = false
        val isTestMode = false
        val adCount: Int = 1
        val imageType: Int = 2

        class RequestOptionsBuilder(enable: Boolean = false) {

            /**
             * Created once per builder, so calling build twice on the same builder returns the
             * same instance.
             */
            private val options: RequestOptions = RequestOptions(enable)

            fun build(): RequestOptions {
                return options
            }
        }
    }
}
