package unnamed

import com.belsara.balls.ad.thirdparty.applovin.ApplovinProxy
import com.kooky.R

/**
 * The app's ad configuration (the ad networks whose creators AdManager.init registers) and the
 * privacy policy page shown from About and the store.
 */
object AdConfigHolder {

    @JvmField
    val privacyPolicyUrl: String = AppHelper.getContext().getString(R.string.privacy_policy_url)

    private val adConfig by lazy {
        AdConfig.create().apply {
            setAdProviders(arrayOf(AudienceNetworkHelper.provider, AdsManager.provider, AdSdkManager.provider,
                    ApplovinProxy.adFactory, AmazonAdsHelper.adapterFactory, AdFactory.strategy,
                    AdColonyManager.getAdapterFactory(), ProviderRegistry.provider, SmaatoAdsHelper.getAdapter(),
                    FunAdInterstitialManager.getAdHelper(), InMobiSdkHelper.adapter))
        }
    }

    @JvmStatic
    fun getConfig(): AdConfig = adConfig
}
