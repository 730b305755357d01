package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import com.android.absbase.utils.SharedPrefs
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.internal.PurchaseCache
import com.android.billingclient.api.BillingClient
import com.facebook.ads.NativeAd
import com.mopub.nativeads.BaseNativeAd
import com.mopub.nativeads.MoPubAdRendererHolder
import com.syneno.function.billing.Billing
import org.json.JSONArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The rules the ads and analytics jobs rest on: the config rules (ad, fun-ad and ad-switch), the
 * network registry, a placement request's failure, the event attributes and the remote defaults.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdRulesTest {

    @Before
    fun setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        SharedPrefsManager.initialize(RuntimeEnvironment.getApplication(), null)
    }

    @Test
    fun configRulesMergeTheMatchingObjectsAndKeepTheirDefaults() {
        // The second object is for utype 5, which no user has; the third one is merged in.
        val rate = AdConfigParser.AdConfig.parseConfig(JSONArray("""[{"ar":1,"fs":6},{"utype":5,"af":1},{"fcp":0}]"""))
        assertTrue(rate.autoRefresh)
        assertFalse(rate.autoFill)
        assertEquals(6, rate.fillSize)
        assertFalse(rate.preloadCache)
        val empty = AdConfigParser.AdConfig.parseConfig(JSONArray("[{}]"))
        assertEquals(listOf(false, false, 4, true), listOf(empty.autoRefresh, empty.autoFill, empty.fillSize, empty.preloadCache))

        val funAd = RemoteConfigParser.RemoteConfig2.fromJson(JSONArray("""[{"switch":2,"interval":2,"sc":" US, gb ","eb":1}]"""))
        assertFalse(funAd.switchEnabled)
        assertEquals(120_000L, funAd.intervalMillis)
        assertEquals(0L, funAd.delayMillis)
        assertArrayEquals(arrayOf("us", "gb"), funAd.countries)
        assertTrue(funAd.externalBrowser)

        val switches = AdSwitchParser.AdSwitchConfig.fromJson(JSONArray("""[{"ads":{"21, 31":0,"41":1}}]"""))
        assertEquals(listOf(false, false, true, true), listOf(21, 31, 41, 99).map { switches.isAdTypeEnabled(it) })
    }

    /** A network that records what the registry asks of it. */
    private class Network(private val name: String, private val types: Map<Int, Array<Int>>) : AdAdapterFactory {
        var key: String? = null
        val calls = ArrayList<String>()
        override fun getName() = name
        override fun getAppKey() = key
        override fun setAppKey(appKey: String?) {
            key = appKey
            calls.add("key $appKey")
        }
        override fun getDefaultOptions() = AdOptions(false)
        override fun getTypeIds(adMode: Int) = types[adMode]
        override fun createAd(type: Int, context: Context, options: AdOptions?): BaseAd? {
            calls.add("create $type")
            return null
        }
        override fun belongsTo(activity: Activity?) = false
        override fun prepare() {
            calls.add("prepare")
        }
    }

    @Test
    fun registryMapsEachModesTypesToItsNetworkAndRefusesATypeTwiceInAMode() {
        val admob = Network("a2", mapOf(4 to arrayOf(21), 1000 to arrayOf(20, 21)))
        val mopub = Network("a3", mapOf(4 to arrayOf(31)))
        val registry = AdUnitLoader.AdEventReporter.AdCreatorRegistry()
        registry.initialize(arrayOf(admob, mopub), mapOf("a3" to "mopub-key"), false)

        // The app key comes from the config's keys by network name, before the network prepares.
        assertEquals(listOf("key null", "prepare"), admob.calls)
        assertEquals(listOf("key mopub-key", "prepare"), mopub.calls)
        assertEquals(listOf(21, 31), registry.getTypeIdsByMode()[4])
        assertEquals(listOf(20, 21), registry.getTypeIdsByMode()[1000])
        assertEquals(emptyList<Int>(), registry.getTypeIdsByMode()[1])

        assertNull(registry.createAd(31, RuntimeEnvironment.getApplication(), null))
        assertEquals("create 31", mopub.calls.last())
        assertNull(registry.createAd(99, RuntimeEnvironment.getApplication(), null))

        val twice = Network("a9", mapOf(4 to arrayOf(21)))
        val error = runCatching { AdUnitLoader.AdEventReporter.AdCreatorRegistry().initialize(arrayOf(admob, twice), emptyMap(), false) }
        assertTrue(error.exceptionOrNull()?.message.orEmpty().startsWith("ad type duplicate"))
    }

    @Test
    fun aPlacementRequestReportsAnEmptyUnitAndASourcelessUnitThroughItsCallback() {
        val errors = ArrayList<String>()
        val callback = object : AdCallback {
            override fun onError(error: String) {
                errors.add(error)
            }
        }
        val noUnit = AdUnitLoader("").setListener(callback)
        noUnit.requestAd(RuntimeEnvironment.getApplication())
        assertEquals(listOf("unit id is null"), errors)
        assertEquals("", noUnit.cacheKey)

        val unit = AdUnitLoader("ad6").setPlacementId("share").setExtra("x").setListener(callback)
        unit.requestAd(RuntimeEnvironment.getApplication())
        assertEquals("share_ad6_-1_x", unit.cacheKey)
        assertEquals(2, errors.size)
        assertFalse(AdRequestCache.getInstance().hasValidAd(unit.cacheKey))
    }

    @Test
    fun aUnitListThatFailsToParseKeepsTheUnitsAlreadyIn() {
        val cache = AdUnitCache()
        // The loader hands each fetched or read payload to onDataReady, as after a download.
        val onDataReady = AdUnitCache::class.java.getDeclaredMethod("onDataReady", String::class.java, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }
        onDataReady.invoke(cache, """{"ad6":[{"type":23,"unitId":"u1"}]}""", false)
        assertTrue(cache.hasUnitWithType("ad6", 23))
        onDataReady.invoke(cache, "<html>502 Bad Gateway</html>", false)
        assertTrue(cache.hasUnitWithType("ad6", 23))
    }

    @Test
    fun aStrategyAnswerTooShortToDecodeIsDroppedWithoutThrowing() {
        val request = StrategyConfigRequest("https://ads.example:12345", "com.kooky", "android", 0, null, 12)
        // The loader hands a fetched body to writeLocal, as after a download; an empty answer comes as "".
        RemoteConfigLoader::class.java.getDeclaredMethod("writeLocal", String::class.java, Long::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(request, "", 1L)
    }

    @Test
    fun theFirstShowOnANewDayCountsFromOneAgain() {
        // The slot was shown five times two days ago.
        val slot = AdRequestCache.buildKey(0, "ad9", "share", "")
        SharedPrefs.FACTORY.create("SP_fnAR").putLong2("${slot}_showtime", System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L)
        SharedPrefs.FACTORY.create("SP_fnAR").putInt2("${slot}_count", 5)
        ShowCounter.getInstance().recordShow(0, "ad9", "share", "")
        assertEquals(1, ShowCounter.getInstance().getShowCount(0, "ad9", "share", ""))
    }

    @Test
    fun aMoPubHolderDetachesTheFacebookViewsItRenderedWhenDestroyed() {
        val context = RuntimeEnvironment.getApplication()
        val holder = MoPubAdRendererHolder(context)
        // The MoPub adapter's Facebook ad class is package-private; MoPub hands it over as loaded.
        holder.baseNativeAd = Class.forName("com.mopub.nativeads.FacebookNative\$FacebookNativeAd").declaredConstructors[0]
            .apply { isAccessible = true }.newInstance(context, NativeAd(context, "unit"), null, null) as BaseNativeAd
        val parent = FrameLayout(context)
        listOf(holder.adMediaView!!, holder.adIconView!!, holder.adOptionsView!!).forEach { parent.addView(it) }
        holder.destroy()
        assertEquals(0, parent.childCount)
    }

    @Test
    fun theGallerySlotRequestsItsAdForAFreeUserOnlyAndAPremiumOneGetsNoAdItem() {
        val probe = AnalyticsProbe.probe()
        assertEquals(1, GalleryAdController.create("galleryflow", "ad4", "", 0).buildItems().size)
        assertEquals(listOf("gallery_flow_request", "gallery_flow_load_failed"), probe.events.map { it.first }.filter { it!!.startsWith("gallery") })

        // Test-only: an owned, unexpired yearly subscription (BillingGateTest's way).
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, listOf(PurchaseItem().apply {
            productId = Billing.yearSku
            purchaseState = 1
            purchaseTime = System.currentTimeMillis()
            expiryTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000L
        }))
        probe.events.clear()
        assertEquals(0, GalleryAdController.create("galleryflow", "ad4", "", 0).buildItems().size)
        assertEquals(emptyList<Any>(), probe.events)
        PurchaseCache.saveHistory(BillingClient.SkuType.SUBS, emptyList())
    }

    @Test
    fun eventAttributesPairKeysAndAnOddCountLeadsWithTheAction() {
        val probe = AnalyticsProbe.probe()
        Analytics.logEvent("fun", "reqdata", "readfile", "local")
        Analytics.logEvent("iab_main_click", "click", "1", "button", "main")
        assertEquals(listOf<Pair<String?, Map<String, String>>>(
            "fun" to mapOf("action" to "reqdata", "readfile" to "local"),
            "iab_main_click" to mapOf("click" to "1", "button" to "main")), probe.events)
    }

    @Test
    fun theFirstStartDatesTheInstallOfTheRunningVersion() {
        // The strategy and ad-priority requests send this date; the first start records it too.
        val tracker = InstallTracker.INSTANCE
        assertTrue(tracker.firstInstallTime > 0)
        assertEquals(tracker.firstInstallTime, tracker.installDateMillis)
    }

    @Test
    fun remoteValuesAreTheCodesDefaultsUntilAConfigIsServed() {
        FirebaseRemoteConfigManager.initialize()
        assertTrue(FirebaseRemoteConfigManager.getBoolean("splash_back"))
        assertFalse(FirebaseRemoteConfigManager.getBoolean("billing_splash_show"))
        assertEquals("""{"switch":true,"ab":100}""", FirebaseRemoteConfigManager.getRemoteValue("splash_video").asString())
        // The strategy configs answer nothing before the manager is started.
        assertNull(RemoteConfigManager.getInstance().getConfigItem(12, RemoteConfigParser::class.java))
    }
}
