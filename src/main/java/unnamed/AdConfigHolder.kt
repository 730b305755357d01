package unnamed

import com.kooky.R

/**
 * The app's ad configuration and the privacy policy page shown from About and the store.
 */
object AdConfigHolder {

    @JvmField
    val privacyPolicyUrl: String = AppHelper.getContext().getString(R.string.privacy_policy_url)

    private val adConfig by lazy { AdConfig() }

    @JvmStatic
    fun getConfig(): AdConfig = adConfig
}
