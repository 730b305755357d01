/*
 * Connects the InMobi SDK to the app's ad framework. The adapter object maps ad type codes to the
 * ids 141 to 144 and builds the matching ad class for each id. Every ad gets a ConsentToken built
 * from the options given or from the stored app key. init starts the SDK once a non-empty token is
 * supplied and records that it ran.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.utils.DebugUtils
import com.inmobi.rendering.InMobiAdActivity
import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject

object InMobiSdkHelper {

    /**
     * Carries a token alongside the enabled flag held by AdOptions.
     */
    class ConsentToken(token: String?, enabled: Boolean = false) :
        AdOptions(enabled) {
        val token: String? = token
    }

    val adapter: AdAdapterFactory = object : AdAdapterFactory {
        private var unitId: String? = null
        // Always null, so createAd with no options falls back to a ConsentToken holding the app
        // key with enabled false.
        private val adOptions: AdOptions? = null

        override fun getAppKey(): String? {
            return unitId
        }
        override fun setAppKey(unitId: String?) {
            this.unitId = unitId
        }

        fun getAdOptions(): AdOptions? {
            return adOptions
        }

        override fun getName(): String {
            return "a14"
        }

        // The token is whatever setAppKey last stored, and may be null.
        override fun getDefaultOptions(): AdOptions {
            return ConsentToken(unitId)
        }

        // Type 3 returns two ids and type 1000 returns all four; unknown types give null.
        override fun getTypeIds(type: Int): Array<Int>? {
            return when (type) {
                1 -> arrayOf(141)
                2 -> arrayOf(143)
                3 -> arrayOf(143, 141)
                4 -> arrayOf(142)
                5 -> arrayOf(144)
                1000 -> arrayOf(141, 142, 143, 144)
                else -> null
            }
        }

        override fun belongsTo(activity: Activity?): Boolean {
            return InMobiSdkHelper.isInMobiActivity(activity)
        }

        override fun createAd(
            sdkId: Int,
            context: Context,
            opt: AdOptions?
        ): BaseAd? {
            val options = opt ?: getAdOptions()
            // A ConsentToken passed in is used as is. Any other AdOptions is wrapped in a new one
            // carrying the app key and the same enabled flag, and copyFrom is then called with the
            // original.
            var consentToken: ConsentToken = options as? ConsentToken
                ?:ConsentToken(getAppKey(), options?.isEnabled ?: false).also {
                    if (options != null) {
                        it.copyFrom(options)
                    }
                }
            // An id outside 141 to 144 gives null instead of an ad.
            return when (sdkId) {
                141 -> InMobiNativeAdapter(
                    context,
                    consentToken
                )
                142 -> InMobiBannerAd(
                    context,
                    consentToken
                )

                143 -> InMobiInterstitialAd(
                    context,
                    consentToken
                )

                144 -> AdPlacement(
                    context,
                    consentToken
                )
                else -> null
            }
        }

        override fun prepare() {
            // Do nothing.
        }
    }

    private var initialized: Boolean = false
    private val TAG = InMobiSdkHelper::class.java.name
    /**
     * Evaluated once, when the object is first used, so later changes to the debug setting or the
     * feature gate do not change the log level.
     */
    private val debugLogging: Boolean = DebugUtils.isDebug() || FeatureGate.isEnabled()

    fun isInMobiActivity(activity: Activity?): Boolean {
        return activity is InMobiAdActivity
    }

    /**
     * A null or empty token returns false and leaves the SDK untouched. Otherwise the SDK starts
     * with a consent object marked as available and the flag is set; a second call starts it
     * again.
     */
    fun init(context: Context, token: String?): Boolean {
        if (token.isNullOrEmpty()) {
            return false
        }
        val consentObject = JSONObject()
        try {
            consentObject.put("gdpr_consent_available", true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiSdk.init(context, token, consentObject)
        if (debugLogging) {
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
        }
        initialized = true
        return true
    }

    /**
     * Reports whether init has succeeded at least once; nothing clears the flag.
     */
    fun isInitialized(): Boolean {
        return initialized
    }
}
