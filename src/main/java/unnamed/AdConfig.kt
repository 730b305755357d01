/*
 * Holds the settings for one ad placement as mutable fields with plain getters and setters. Fields
 * start from defaults: label "Ad", a bundled gift icon, an empty tag and texts, and enabled,
 * clickable, close button, reporting and preloading all on. Callers get an instance from create()
 * or the constructor and fill it in with setters, and nothing is validated or copied on the way
 * in. The one method with logic, resolveThirdparty, maps a provider name by asking
 * ThirdpartyNameResolver first and falling back to this object's own thirdpartyNames map.
 */
package unnamed

import com.android.absbase.ad.base.compat.R
import java.util.ArrayList
import java.util.LinkedHashMap

class AdConfig {

    private var requestCount: Int = 0

    private var adType: Int = 0

    private var unitId: String? = null

    private var timeout: Int = 0

    private var supportedStyles: ArrayList<Int>? = null

    /**
     * Null until setAdProviders is called; getAdProviders hands back that same array reference, so
     * changing its slots changes this config.
     */
    private var adProviders: Array<AdAdapterFactory>? = null

    private var placementKey: String? = null
    private var callback: AdTracker.TrackerFactory<*>? = null

    /**
     * Insertion-ordered name map, consulted by resolveThirdparty only when the resolver returns
     * null.
     */
    private var thirdpartyNames = LinkedHashMap<String, String>()

    private var enabled: Boolean = true

    private var tag = ""

    private var description: String = ""

    private var subtitle: String = ""

    private var extraInfo: String = ""

    private var showCloseButton: Boolean = true

    private var callToAction: String = ""

    private var label: String = "Ad"

    private var iconRes = R.drawable.sc_ad_gift_icon

    private var adTitle: String? = ""

    private var packageName: String? = ""

    private var clickable: Boolean = true

    private var serverUrl = "https://ads.example:12345"
    private var platform: String = "android"

    private var reportEnabled: Boolean = true

    private var preloadEnabled: Boolean = true

    fun getPackageName() = packageName

    fun getCallback() = callback

    fun getUnitId() = unitId


    /**
     * Resolve the third party name from the provide name.
     */
    fun resolveThirdparty(thirdpartyName: String): String? {
        // Because of the Elvis order, a non-null resolver result wins even when the local map
        // holds the same key. The result is null only if both lookups miss.
        return ThirdpartyNameResolver.resolveName(thirdpartyName) ?: thirdpartyNames[thirdpartyName]
    }

    fun getPlatform(): String = platform

    fun setAdProviders(adProviders: Array<AdAdapterFactory>?) {
        this.adProviders = adProviders
    }

    fun setShowCloseButton(showCloseButton: Boolean) {
        this.showCloseButton = showCloseButton
    }

    fun setIconRes(iconRes: Int) {
        this.iconRes = iconRes
    }

    fun getServerUrl(): String = serverUrl

    fun setTimeout(timeout: Int) {
        this.timeout = timeout
    }

    fun isPreloadEnabled(): Boolean = preloadEnabled

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setLabel(label: String) {
        this.label = label
    }

    fun getAdType(): Int {
        return adType
    }

    fun getSupportedStyles() = supportedStyles

    fun setRequestCount(requestCount: Int) {
        this.requestCount = requestCount
    }

    fun isClickable(): Boolean = clickable

    /**
     * Returns the live map, not a copy, so entries a caller puts here are found by later
     * resolveThirdparty calls.
     */
    fun getThirdpartyNames(): java.util.LinkedHashMap<String, String> {
        return thirdpartyNames
    }

    fun getTimeout(): Int {
        return timeout
    }


    fun setPreloadEnabled(preloadEnabled: Boolean) {
        this.preloadEnabled = preloadEnabled
    }


    fun setCallToAction(callToAction: String) {
        this.callToAction = callToAction
    }

    fun getAdProviders(): Array<AdAdapterFactory>? {
        return adProviders
    }

    fun setPackageName(packageName: String?) {
        this.packageName = packageName
    }

    fun getPlacementKey() = placementKey

    fun setUnitId(unitId: String?) {
        this.unitId = unitId
    }

    fun isReportEnabled(): Boolean {
        return reportEnabled
    }

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    fun setAdTitle(adTitle: String?) {
        this.adTitle = adTitle
    }

    fun getAdTitle(): String? {
        return adTitle
    }

    fun setAdType(adType: Int) {
        this.adType = adType
    }

    companion object {
        /**
         * Each call returns a new instance with every field at its declared default; nothing is
         * cached or shared between calls.
         */
        fun create(): AdConfig {
            return AdConfig()
        }
    }
}
