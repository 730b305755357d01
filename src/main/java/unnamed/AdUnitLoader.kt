/*
 * Manages one ad unit. Callers chain the setters and the preload or loadAd calls, then call
 * requestAd. requestAd builds a cache key and first tries a cached, still-valid ad. Otherwise it
 * passes the preloaded ad objects to an AdLoadPipeline and routes the pipeline's events through
 * one internal callback. That callback updates the unit state, reports analytics and forwards to
 * the caller's listener. The companion holds one AdCreatorRegistry that all instances share, so
 * its initialize must run before preload or loadAd can find any creator.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Build
import com.android.absbase.utils.isDebug
import unnamed.AdAdapterFactory

/**
 * 广告位管理
 */
class AdUnitLoader(virtualUnitId: String) {
    val unitId: String = virtualUnitId
    private var timeout: Long = 0
    /**
     * Set on a cache hit; no code in this class reads it.
     */
    private var fromCache: Boolean = false

    /**
     * 缓存key：placement_unitId_adMode_extra
     */
    var cacheKey: String = ""
        private set

    /** 是否跳过缓存，每次都重新请求 */
    private var skipCache: Boolean = false
    /**
     * Caller's callback; every internal event is forwarded to it when it is non-null.
     */
    private var listener: AdCallback? = null

    /** 广告类型 map，key 为 adType，value 为具体广告对象 */
    private val ads: MutableMap<Int, BaseAd> = HashMap()
    private var placementId: String = ""

    /** 请求时间戳 */
    private var requestTime: Long = 0

    /** 不参与加载的广告类型 */
    private val excludedTypes: MutableSet<Int> = HashSet()

    /** 广告位状态 */
    private var state: Int = STATE_IDLE

    /** 广告模式，-1 表示未设置 */
    private var adMode: Int = -1

    /** 额外标识，用于区分缓存 */
    private var extra: String = ""

    /**
     * 按广告模式预加载广告
     *
     * @param context 上下文
     * @param adModes 广告模式
     */
    fun preload(context: Context, vararg adModes: Int): AdUnitLoader {
        for (mode in adModes) {
            // Looks up the type ids registered under this mode key; a mode with no registered
            // creators is skipped silently.
            val types = getCreatorRegistry().getTypeIdsByMode()[mode]
            if (types != null) {
                for (type in types) {
                    loadAd(context, type, null)
                }
            }
        }
        return this
    }

    /**
     * 设置不加载的广告类型
     *
     * @param types 广告类型
     */
    fun excludeTypes(vararg types: Int): AdUnitLoader {
        // Excluded types can still be loaded into the map, but requestAd filters them out before
        // handing ads to the pipeline.
        excludedTypes.addAll(types.asList())
        return this
    }

    /**
     * 设置广告模式
     *
     * @param mode 广告模式
     */
    fun setAdMode(mode: Int): AdUnitLoader {
        adMode = mode
        return this
    }

    /**
     * 设置 banner 广告预加载
     *
     * @param context 上下文
     */
    fun preloadBanner(context: Context): AdUnitLoader {
        // Each of these shortcuts passes a fixed mode key to preload, so it loads only the types
        // that initialize registered under that key.
        return preload(context, 2)
    }

    /**
     * 预加载激励广告
     *
     * @param context 上下文
     */
    fun preloadRewarded(context: Context): AdUnitLoader {
        return preload(context, 3)
    }

    /**
     * 预加载插屏广告
     *
     * @param context 上下文
     */
    fun preloadInterstitial(context: Context): AdUnitLoader {
        return preload(context, 1)
    }

    /**
     * 预加载所有类型广告
     *
     * @param context 上下文
     */
    fun preloadAll(context: Context): AdUnitLoader {
        return preload(context, 1000)
    }

    /**
     * 设置额外标识，用于区分同一 unitId 下的不同场景广告缓存
     *
     * @param value 额外标识
     * @return 当前实例
     */
    fun setExtra(value: String): AdUnitLoader {
        this.extra = value
        return this
    }

    /**
     * 设置监听器
     *
     * @param listener 请求回调
     */
    fun setListener(listener: AdCallback?): AdUnitLoader {
        this.listener = listener
        return this
    }

    /**
     * 设置位置 ID
     *
     * @param value 位置 ID
     */
    fun setPlacementId(value: String): AdUnitLoader {
        this.placementId = value
        return this
    }

    /**
     * 加载指定类型广告
     *
     * @param context 上下文
     * @param type 广告类型
     * @param options 广告配置项
     */
    fun loadAd(context: Context, type: Int, options: AdOptions?): AdUnitLoader {
        // If either check fails, nothing is created and the call is a silent no-op that still
        // returns this.
        if (canLoad(unitId, type)) {
            val ad = getCreatorRegistry().createAd(type, context, options)
            if (ad != null) {
                // The ad is stored under the type the ad reports about itself, not the requested
                // type; in debug builds the registry throws when the two differ.
                ads[ad.type] = ad
            }
        }
        return this
    }

    private fun canLoad(unitId: String, type: Int): Boolean {
        // Both the remote switch for the type and the strategy manager for this unit must allow
        // it.
        return RemoteConfig.isTypeEnabled(type) &&
            AdStrategyManager.canShow(unitId, type)
    }

    /**
     * 构建缓存key：placementId_unitId_adMode_extra
     */
    private fun buildCacheKey(): String {
        // Example: placementId "home", unitId "u1" and the unset mode -1 give "home_u1_-1"; with
        // extra "a" the result is "home_u1_-1_a".
        val key = "$placementId" + "_" + "$unitId" + "_" + "$adMode"
        return if (extra.isNotEmpty()) "$key" + "_" + "$extra" else key
    }

    /**
     * 请求加载广告
     */
    fun requestAd(context: Context?) {
        // An empty unit id reports an error and leaves state and cacheKey unchanged.
        if (unitId.isEmpty()) {
            listener?.onError("unit id is null")
            return
        }

        // 标记为请求中
        state = STATE_REQUESTING
        // The key is computed before any lookup, so the cache read, the cache write in onFill and
        // each ad's position all use the same value.
        cacheKey = buildCacheKey()

        val internalCallback = object : AdCallback {

            override fun onFill(ad: BaseAd) {
                // 填充成功后存入缓存
                AdRequestCache.getInstance().put(cacheKey, ad)
                state = STATE_FILLED
                listener?.onFill(ad)
                reportEvent(unitId, "fill", ad.type)
            }

            override fun onError(error: String) {
                state = STATE_IDLE
                listener?.onError(error)
            }

            override fun onClick(ad: BaseAd) {
                listener?.onClick(ad)
                reportEvent(unitId, "click", ad.type)
                state = STATE_CLICKED
            }

            override fun onShow(ad: BaseAd) {
                state = STATE_SHOWING
                // The show is counted with the same four values that make up the cache key.
                ShowCounter.getInstance().recordShow(adMode, unitId, placementId, extra)
                listener?.onShow(ad)
                reportEvent(unitId, "show", ad.type)
            }

            override fun onRewarded(ad: BaseAd, type: String, amount: Int) {
                listener?.onRewarded(ad, type, amount)
                reportEvent(unitId, "rewarded", ad.type)
            }

            // The listener is notified before the ad is destroyed, so it can still use the ad
            // object inside onClose.
            override fun onClose(obj: BaseAd) {
                listener?.onClose(obj)
                // Only AdDisplay instances are destroyed through the cache on close.
                if (obj is AdDisplay) {
                    AdRequestCache.getInstance().destroyAd(obj)
                }
                state = STATE_CLOSED
            }

            override fun onLeave() {
                listener?.onLeave()
            }
        }

        // 检查缓存是否可用
        if (!skipCache) {
            val cached = AdRequestCache.getInstance().getAd(cacheKey)
            if (cached != null) {
                // A hit is used only if it is a BaseAd that is still valid and a listener exists
                // to receive onFill; otherwise the entry is evicted and a fresh load follows.
                if (cached is BaseAd && cached.isValid) {
                    // 缓存广告仍有效，直接使用
                    fromCache = true
                    state = STATE_FILLED
                    // The cached ad is rebound to this request's callback, so its later show,
                    // click and close events update this instance.
                    cached.setCallback(internalCallback)
                    val callback = listener
                    if (callback != null) {
                        callback.onFill(cached)
                        return
                    }
                }
                // 缓存不可用，清理并重新加载
                AdRequestCache.getInstance().evict(cacheKey, false)
            }
        }

        // 缓存未命中或不可用，创建新的加载管线
        val loader = AdLoadPipeline(unitId)

        if (ads.size > 0) {
            // Only ads whose type is not excluded are wired in; each is given the pipeline as its
            // event listener, plus this unit's placement and cache key.
            val handlers = ads.filterKeys { it !in excludedTypes }.values
            for (ad in handlers) {
                if (ad is BaseAd) {
                    // 将每个请求交给管线控制
                    ad.setEventListener(loader)
                    ad.setAdName(placementId)
                    ad.setPosition(cacheKey)
                    // A zero timeout leaves each ad's own timeout unchanged.
                    if (timeout > 0) {
                        ad.timeout = timeout
                    }
                }
            }
            loader.registerHandlers(handlers)
        }

        loader.setCallback(internalCallback)
        // load runs even when no ads were registered, so the pipeline decides how to report that
        // case through internalCallback.
        loader.load()

        // The request time and the request event are recorded only on the pipeline path, not on a
        // cache hit.
        requestTime = System.currentTimeMillis()
        reportEvent(unitId, "request", null)
    }

    // ==================== 事件上报 ====================

    companion object AdEventReporter {

        /** 广告位状态：空闲/初始化 */
        private const val STATE_IDLE = 0

        /** 广告位状态：请求中 */
        private const val STATE_REQUESTING = 1

        /** 广告位状态：已填充 */
        private const val STATE_FILLED = 2

        /** 广告位状态：展示中 */
        private const val STATE_SHOWING = 3

        /** 广告位状态：点击中 */
        private const val STATE_CLICKED = 4

        /** 广告位状态：关闭中 */
        private const val STATE_CLOSED = 5

        private val creatorRegistry = AdCreatorRegistry()

        /**
         * 上报广告事件
         *
         * @param unitId 广告位 ID
         * @param event 事件名称
         * @param adType 广告类型
         */
        private fun reportEvent(unitId: String?, event: String, adType: Int?) {
            // Users who are still on the day of install are tagged "new"; all others are tagged
            // "old".
            val logType = if (InstallTracker.INSTANCE.isSameDayAsInstall) "new" else "old"
            val channel = CountryProvider.ChannelProvider.getChannel()

            val logger = Analytics
            // Logs the same event three times with different groupings: by entrance, by unit and
            // device, and by unit and event.
            logger.logEvent(
                "ad", "source", "entrance", "${unitId ?: ""}_$event",
                "channel", "${unitId ?: ""}_${channel}_$event",
                "userinfo", "${unitId ?: ""}_${logType}_$event"
            )
            logger.logEvent(
                "unitid_$unitId", "action", event,
                "hardwareInfo", "${Build.MANUFACTURER}_${Build.MODEL}_${Build.VERSION.SDK_INT}:$event",
                "adSource", "${adType}_$event",
                "userinfo", "${logType}_$event",
                "channelid", "${channel}_$event"
            )
            logger.logEvent(
                "unitid_$event", "adSource", "$adType",
                "unitId", "$unitId",
                "userinfo", logType,
                "channelid", "$channel"
            )
        }

        fun getCreatorRegistry(): AdCreatorRegistry {
            return creatorRegistry
        }

        // ==================== 广告创建器注册表 ====================

        class AdCreatorRegistry : AdAdapterFactory {

            private var creators: Array<AdAdapterFactory>? = null
            private var appKey: String? = null

            private val typeIdsByMode: HashMap<Int, ArrayList<Int>> = HashMap()
            private val creatorByType: HashMap<Int, AdAdapterFactory> = HashMap()

            override fun getTypeIds(adMode: Int): Array<Int>? {
                return null
            }

            override fun prepare() {
                // 默认空实现
            }

            override fun getName(): String {
                return ""
            }

            override fun createAd(type: Int, context: Context, options: AdOptions?): BaseAd? {
                // An unknown type returns null, which loadAd ignores.
                val creator = creatorByType[type] ?: return null

                val name = creator.getName().orEmpty()
                // The app key is re-resolved on every create, then written back onto the creator
                // before the ad is built.
                val key = ThirdpartyNameResolver.resolveName(name, creator.getAppKey())
                creator.setAppKey(key)

                // Explicit options take priority; otherwise the creator supplies its own defaults.
                val defaultOptions = options ?: creator.getDefaultOptions()
                val ad = creator.createAd(type, context, defaultOptions)

                if (isDebug && ad != null && ad.type != type) {
                    throw RuntimeException("${ad::class.java.name} type != $type")
                }
                return ad
            }

            override fun getDefaultOptions(): AdOptions {
                return AdOptions()
            }

            override fun getAppKey(): String? {
                return appKey
            }

            override fun setAppKey(appKey: String?) {
                this.appKey = appKey
            }

            /**
             * Returns true if any registered creator claims the activity, and false before
             * initialize has run.
             */
            override fun belongsTo(activity: Activity?): Boolean {
                val sources = creators
                if (sources != null) {
                    for (creator in sources) {
                        if (creator.belongsTo(activity)) {
                            return true
                        }
                    }
                }
                return false
            }

            fun initialize(
                adCreators: Array<AdAdapterFactory>,
                thirdpartyAppkeys: Map<String, String>,
                assertDebug: Boolean
            ) {
                // Stores a copy of the array, so later changes to the caller's array have no
                // effect on the registry.
                creators = adCreators.clone()

                for (creator in creators!!) {
                    val name = creator.getName().orEmpty()
                    // Key precedence is the resolver's result first, then the map entry for the
                    // creator's name, then the key the creator already holds.
                    var key: String? = ThirdpartyNameResolver.resolveName(name, creator.getAppKey())
                    if (key == null) {
                        key = thirdpartyAppkeys[name]
                    }
                    if (key == null) {
                        key = creator.getAppKey()
                    }
                    creator.setAppKey(key)
                    creator.prepare()

                    // Each value returned here is treated as a mode key, and the creator is then
                    // asked for the type ids under that mode.
                    val typeIds = creator.getTypeIds()
                    if (typeIds != null) {
                        for (adType in typeIds) {
                            val modeTypeIds = registerCreator(adType, creator)
                            if (modeTypeIds != null) {
                                for (typeId in modeTypeIds) {
                                    // Every type id maps to one creator; this map is what createAd
                                    // uses.
                                    creatorByType[typeId] = creator
                                }
                            }
                        }
                    }
                }
                // In debug builds, and only when asked, initialization fails if no type ended up
                // with a creator.
                if (assertDebug && isDebug && (creators == null || creatorByType.isEmpty())) {
                    throw RuntimeException("ads is null")
                }
            }

            fun getTypeIdsByMode(): HashMap<Int, ArrayList<Int>> {
                return typeIdsByMode
            }

            /**
             * Creates the mode's list on first use, so even a mode with no type ids gets an empty
             * entry.
             */
            private fun registerCreator(adMode: Int, creator: AdAdapterFactory): Array<Int>? {
                var idList = typeIdsByMode[adMode]
                if (idList == null) {
                    idList = ArrayList()
                    typeIdsByMode[adMode] = idList
                }

                val modeTypeIds = creator.getTypeIds(adMode)
                if (modeTypeIds != null) {
                    for (typeId in modeTypeIds) {
                        // Duplicates are detected only within the same mode's list; a repeated
                        // type id aborts initialization.
                        if (idList.contains(typeId)) {
                            val existing = creatorByType[typeId]
                            throw RuntimeException(
                                "ad type duplicate: ${existing?.javaClass?.name} -> ${creator.javaClass.name}"
                            )
                        }
                        idList.add(typeId)
                    }
                }
                return modeTypeIds
            }
        }
    }
}
