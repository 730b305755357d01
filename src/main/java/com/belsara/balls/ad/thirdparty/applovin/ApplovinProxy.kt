/*
 * Holds the shared AppLovin SDK instance and the adapter factory that maps placement levels and
 * type ids to concrete AppLovin ad classes. init creates and initializes the SDK once per app key,
 * and the ad classes read sdk afterwards to build their loaders. createAd turns whatever options
 * it receives into ApplovinProxy.AdOptions, fills in a default height by type, and instantiates
 * the matching ad. AdOptions can also carry a Style giving a layout resource and asset view ids
 * for native templates.
 */
package com.belsara.balls.ad.thirdparty.applovin

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.android.absbase.utils.SdkInitUtils
import com.applovin.adview.AppLovinFullscreenActivity
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkSettings
import com.applovin.sdk.AppLovinWebViewActivity
import unnamed.AdAdapterFactory
import unnamed.AppHelper
import unnamed.BaseAd

object ApplovinProxy {
  private val TAG = ApplovinProxy::class.java.name

  var sdk: AppLovinSdk? = null
    private set

  private var appKey: String? = null

  fun init(appKey: String?) {
    if (TextUtils.isEmpty(appKey)) {
      log { "applovin init appkey is null" }
      return
    }

    // The SDK is rebuilt only when the key changes or no SDK exists yet, so a repeat call with the
    // same key does nothing.
    if (ApplovinProxy.appKey == appKey && sdk != null) {
      return
    }

    log { "applovin init start" }

    val context = AppHelper.getContext()
    SdkInitUtils.prepare()

    val sdkSetting = AppLovinSdkSettings(context)
    sdkSetting.setCreativeDebuggerEnabled(false)

    val sdk = AppLovinSdk.getInstance(appKey, sdkSetting, context)
    sdk.setMediationProvider(AppLovinMediationProvider.MAX)
    sdk.initializeSdk()
    // sdk is assigned only after initializeSdk has been called, so ad loads see null until this
    // point.
    ApplovinProxy.sdk = sdk
    ApplovinProxy.appKey = appKey
  }

  val adFactory: AdAdapterFactory = object : AdAdapterFactory {
    override fun getName(): String =
          "a4"
    // Key set by the caller through setAppKey; it becomes the default unit id of created ads.
    var tag: String? = null
    override fun getAppKey() = tag
    override fun setAppKey(appKey: String?) {
      tag = appKey
    }
    private var fallbackOptions: unnamed.AdOptions? = null
    val options: unnamed.AdOptions?
      get() {
        return fallbackOptions
      }

    override fun getDefaultOptions(): unnamed.AdOptions {
      return AdOptions(tag)
    }

    // Ad types offered for each placement level
    override fun getTypeIds(level: Int): Array<Int>? {
      // Level 1000 offers all six types, and any unlisted level returns null; e.g. level 3 yields
      // the banner (40) and the small native ad (44).
      return when (level) {
        1 -> arrayOf(40)
        2 -> arrayOf(42, 45)
        3 -> arrayOf(40, 44)
        4 -> arrayOf(41)
        5 -> arrayOf(43)
        1000 -> arrayOf(40, 42, 41, 43, 44, 45)
        else -> null
      }
    }

    // Claims only AppLovin's own fullscreen and web view activities.
    override fun belongsTo(activity: Activity?): Boolean {
      return isFullscreenActivity(activity)
    }

    override fun createAd(
      adType: Int,
      context: Context,
      options: unnamed.AdOptions?
    ): BaseAd? {
      // The factory's own options are used when the caller passes none.
      val appOptions = options ?: this.options
      val adOptions: AdOptions
      if (appOptions is AdOptions) {
        adOptions = appOptions
        // A caller-supplied AdOptions is used and mutated in place, taking the factory key only
        // when it has no unit id.
        if (adOptions.unitId == null) adOptions.unitId = tag
      } else {
        // Other option types are wrapped: the enabled flag is carried over and copyFrom copies the
        // rest, while with no options at all the result is disabled and keyed with the factory
        // key.
        adOptions = AdOptions(tag, appOptions?.isEnabled ?: false)
        if (appOptions != null) {
          adOptions.copyFrom(appOptions)
        }
      }

      // Sizing targets appOptions, so it reaches only options that already were
      // ApplovinProxy.AdOptions; freshly wrapped options keep height 0, which the native ad's
      // getHeight later turns into 150 dp.
      applySize(adType, appOptions)

      var vie: BaseAd? = null
      // An unknown type id leaves vie null, so createAd returns null.
      when (adType) {
        40 -> vie = ApplovinBannerAd(context, adOptions)
        41 -> vie = ApplovinInterstitialAd(context, adOptions)
        42 -> vie = ApplovinNativeAdBinder(context, adOptions)
        43 -> vie = ApplovinRewardedVideoAd(context, adOptions)
        44 -> vie = ApplovinNativeAdSmall(context, adOptions)
        45 -> vie = ApplovinNativeAdLarge(context, adOptions)
      }

      return vie
    }

    // Sets the default height for the ad type unless one is already set
    private fun applySize(adType: Int, options: unnamed.AdOptions?) {
      val opts = options as? AdOptions ?: return
      // An explicit height wins; e.g. type 44 with height 200 stays 200, and with 0 becomes 150.
      if (opts.height > 0) {
        return
      }
      var height: Int
      when (adType) {
        40 -> height = 90
        42 -> height = 300
        44 -> height = 150
        45 -> height = 300
        else -> height = 150
      }
      opts.height = height
    }

    override fun prepare() {}
  }

  fun isFullscreenActivity(activity: Activity?): Boolean {
    return activity is AppLovinFullscreenActivity
      || activity is AppLovinWebViewActivity
  }

  /**
   * The message lambda is evaluated only in debuggable builds.
   */
  fun log(info: () -> String) {
    if (AppHelper.isDebuggable()) {
      Log.d(TAG, info())
    }
  }

  class AdOptions(
    var unitId: String? = null,
    enabled: Boolean = false
  ) : unnamed.AdOptions(enabled) {
    /**
     * Height in dp, where 0 means unset and is replaced by applySize or by the 150 dp default in
     * getHeight.
     */
    var height: Int = 0
    var style: Style? = null

    /**
     * Layout resource for a native ad template, with an optional view id for each ad asset.
     */
    class Style(val layoutResId: Int) {

      var titleId: Int? = null
      var bodyId: Int? = null
      var iconId: Int? = null
      var ctaId: Int? = null
      var mediaId: Int? = null
      var advertiserId: Int? = null
      var optionalTextId: Int? = null
      var starRatingId: Int? = null
    }

    companion object
  }


}
