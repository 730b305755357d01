/*
 * Wraps the Play Billing client in one process-wide object. It connects on demand, queries product
 * details and purchases, launches purchase flows, and keeps results both in memory and in
 * PurchaseCache. Callers register SKUs with setSkus and a key with setPublicKey, then call
 * initialize, which loads cached data and, once connected, refreshes subscription details,
 * purchases and history. Every public billing operation except the synchronous queries goes
 * through checkIfNeedConnection, which queues a setup callback and drains the queue when the
 * connection outcome is known. Results reach callers as direct callbacks, as LiveData posts, and
 * through the productInfos and purchaseInfos maps that the getters read.
 */
package com.android.billing.compat

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.absbase.utils.BlockingValue
import com.android.billing.compat.bean.BaseBean
import com.android.billing.compat.bean.PurchaseItem
import com.android.billing.compat.bean.SkuDetailsItem
import com.android.billing.compat.bean.SkuPricing
import com.android.billing.compat.internal.PurchaseCache
import com.android.billing.compat.internal.PurchaseTracker
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import org.json.JSONObject
import java.lang.ref.SoftReference
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.AppHelper

object BillingManager {
    private var isAutoConsume: Boolean = false
    private var initialized = false
    /**
     * Holds DISCONNECTED, CONNECTING or CONNECTED; CONNECTING stops a second startConnection while
     * one is already in flight.
     */
    private var connectionState = DISCONNECTED
    private var publicKey: String? = null
    private var proxyInterface: ProxyInterface? = null
    private const val DISCONNECTED = 0
    private const val CONNECTING = 1
    private const val CONNECTED = 2
    private var logEnabled = false
    private val TAG = BillingManager::class.java.simpleName
    private const val maxRetries = 3
    /**
     * setSkus only appends to these lists, so registering the same id twice stores it twice and
     * sends it twice in detail queries.
     */
    private val inAppSkus = CopyOnWriteArrayList<String>()
    private val subsSkus = CopyOnWriteArrayList<String>()
    /**
     * One listener instance serves the whole client, and it also carries the developer payload of
     * the most recent launch.
     */
    private val purchaseUpdateListener = PurchaseUpdateListener()
    // Play Billing 4 answers a query on its own thread; the callers update views.
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built once when the object is first touched, using the application context from AppHelper;
     * every purchase update goes to purchaseUpdateListener.
     */
    private var billingClient =
        BillingClient.newBuilder(AppHelper.getContext())
            .enablePendingPurchases()
            .setListener(purchaseUpdateListener)
            .build()
    /**
     * Held through SoftReference, so a callback that nothing else references may be cleared and
     * then silently skipped when the list is drained.
     */
    private val setupCallbacks = CopyOnWriteArrayList<SoftReference<SetupCallback>>()
    private val purchaseCallbacks = CopyOnWriteArrayList<SoftReference<PurchaseFinishedListener>>()

    /**
     * Product details keyed first by SKU type, then by product id; seeded from PurchaseCache by
     * cacheSkuInfo and updated by querySkuDetailsInternal.
     */
    private val productInfos = HashMap<String, HashMap<String, SkuPricing>>()
    /**
     * Purchases keyed by SKU type, then product id; queryPurchasesInternal rebuilds the whole map,
     * while the purchase listener adds single entries.
     */
    private val purchaseInfos = HashMap<String, HashMap<String, PurchaseItem>>()
    /**
     * Values are set with postValue, so observers receive them on the main thread and may see only
     * the latest of several quick posts.
     */
    private val queryDetailsResult = MutableLiveData<QueryDetailsResult>()
    private val purchasesResult = MutableLiveData<PurchasesResult>()
    private val queryPurchasesResult = MutableLiveData<QueryPurchasesResult>()

    /**
     * Common base for results published on the LiveData streams; resultItem carries the billing
     * response code as a BaseBean.
     */
    open class ResultBase(val resultItem: BaseBean)

    /**
     * list and json stay null on failure; json is the summary that getPurchasesJson builds from
     * the first purchase.
     */
    class PurchasesResult(
        resultItem: BaseBean,
        private val list: List<PurchaseItem>? = null,
        private val json: String? = null
    ) :
        ResultBase(resultItem)

    /**
     * list is null when the query failed.
     */
    class QueryPurchasesResult(
        resultItem: BaseBean,
        private val skuType: String? = null,
        val list: List<PurchaseItem>? = null
    ) :
        ResultBase(resultItem)

    /**
     * skuDetailsList is null on failure or, in queryDetailsSync, on timeout.
     */
    class QueryDetailsResult(
        resultItem: BaseBean,
        private val skuType: String? = null,
        val skuDetailsList: List<SkuPricing>? = null
    ) :
        ResultBase(resultItem)

    /**
     * Must follow setPublicKey and setSkus, and throws if the key is empty or no SKU of either
     * type was registered. The checks run only until a call completes; later calls skip them but
     * still reload the cache and reconnect.
     */
    fun initialize() {
        if (!initialized) {
            if (TextUtils.isEmpty(publicKey)) {
                throw RuntimeException("BASE_64_ENCODED_PUBLIC_KEY is null,must initial")
            }
            if (inAppSkus.isEmpty() && subsSkus.isEmpty()) {
                throw RuntimeException("inAppSKU or subsSKU is null,must initial")
            }
        }
        // Fills the in-memory maps from PurchaseCache before any network result arrives, so
        // getters can answer right away from the last saved data.
        cacheSkuInfo()
        // Only subscription data is refreshed after connecting; INAPP details load only when a
        // caller asks through querySkuDetailsAsync.
        checkIfNeedConnection(object : SetupCallback {
            override fun onSuccess() {
                querySkuDetailsInternal(BillingClient.SkuType.SUBS, null)
                queryPurchasesInternal(BillingClient.SkuType.SUBS, null)
                queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, null)
            }

            override fun onFailure(resultItem: BaseBean) {
                // 连接失败时不做处理
            }
        })
        PurchaseTracker.initialize()
        // Set last, so if either check throws, the next call checks again.
        this.initialized = true
    }

    /**
     * Callers arriving while a connection is starting only queue their callback, and the single
     * pending connection then drains the whole queue. Example: three calls made while CONNECTING
     * queue three callbacks, and one OK setup result runs all three onSuccess methods.
     */
    private fun checkIfNeedConnection(callback: SetupCallback) {
        // Copies and clears before running, so a callback that starts another operation queues
        // into a fresh list rather than the one being iterated.
        val postSetupSuccess = {
            val tempList = setupCallbacks.toList()
            setupCallbacks.clear()
            tempList.forEach { it.get()?.onSuccess() }
        }
        val postSetupFail = { result: BaseBean ->
            val tempList = setupCallbacks.toList()
            setupCallbacks.clear()
            tempList.forEach { it.get()?.onFailure(result) }
        }
        // Added before the state check so that the ready branch runs this callback at once,
        // together with any already queued.
        setupCallbacks.add(SoftReference(callback))
        when {
            // isReady is checked first, so a live client is used even when connectionState is
            // stale.
            billingClient.isReady -> {
                connectionState = CONNECTED
                postSetupSuccess()
            }
            // The queued callback will run when the pending onBillingSetupFinished fires.
            connectionState == CONNECTING -> return
            else -> {
                connectionState = CONNECTING
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        val responseCode = billingResult.responseCode
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            connectionState = CONNECTED
                            postSetupSuccess()
                        } else {
                            connectionState = DISCONNECTED
                            postSetupFail(BaseBean.fromCode(responseCode))
                        }
                    }

                    // Resets the state so the next call starts a new connection, and fails
                    // whatever callbacks are queued at that moment.
                    override fun onBillingServiceDisconnected() {
                        connectionState = DISCONNECTED
                        postSetupFail(BaseBean(-1, "Play Store service is not connected now - potentially transient state"))
                    }
                })
            }
        }
    }

    /**
     * The payload is stored on the shared listener rather than sent to Play. onPurchasesUpdated
     * writes it into the JSON summary of the next update, so a second launch before the first one
     * completes overwrites it.
     */
    private fun launchBillingFlowInternal(activity: Activity, details: SkuDetails, s: String?) {
        val n = BillingFlowParams.newBuilder().setSkuDetails(details).build()
        purchaseUpdateListener.developerPayload = s
        billingClient.launchBillingFlow(activity, n)
    }

    /**
     * Queries the SKUs registered for skuType; a type other than INAPP or SUBS sends an empty
     * list. On success, productInfos is updated entry by entry, so SKUs missing from the response
     * keep their old details.
     */
    private fun querySkuDetailsInternal(skuType: String, callback: SkuDetailsCallback?) {
        val list = ArrayList<String>()
        when (skuType) {
            BillingClient.SkuType.INAPP -> list.addAll(inAppSkus)
            BillingClient.SkuType.SUBS -> list.addAll(subsSkus)
        }
        val i = SkuDetailsParams.newBuilder().setSkusList(list).setType(skuType).build()
        // The listener runs on a billing thread, which is why results go through postValue and the
        // callback through the main handler.
        billingClient.querySkuDetailsAsync(i) { billingResult, skuDetailsList ->
            val result = BaseBean.fromCode(billingResult.responseCode)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                val skus = ArrayList<SkuPricing>()
                val detailsItems = ArrayList<SkuDetailsItem>()
                skuDetailsList.forEach {
                    val detailsItem = SkuDetailsItem.fromSkuDetails(it)
                    val productId = detailsItem.productId
                    val sku = SkuPricing(detailsItem)
                    skus.add(sku)
                    // Items without a product id are still returned to callers and cached, but
                    // they are not indexed in productInfos.
                    if (productId != null) {
                        productInfos.getOrPut(skuType) { HashMap() }[productId] =
                            sku
                    }
                    detailsItems.add(detailsItem)
                }
                // Saved so that cacheSkuInfo on the next start can rebuild productInfos without a
                // network call.
                PurchaseCache.saveSkuDetailsList(skuType, detailsItems)
                queryDetailsResult.postValue(QueryDetailsResult(result, skuType, skus))
                mainHandler.post { callback?.onSuccess(skuType, skus) }
            } else {
                queryDetailsResult.postValue(QueryDetailsResult(result, skuType))
                mainHandler.post { callback?.onFailure(result) }
            }
        }
    }

    /**
     * Runs synchronously on the calling thread, then both returns the result and publishes it.
     * Only SUBS is accepted; any other type throws.
     */
    private fun queryPurchasesInternal(skuType: String, purchaseQueryCallback: PurchaseQueryCallback?): QueryPurchasesResult {
        if (skuType != BillingClient.SkuType.SUBS) {
            throw RuntimeException("Only temporarily supported SUBS")
        }
        val queryResult = billingClient.queryPurchases(skuType)
        // A null query result is treated as a failure with code -100.
        val result = BaseBean.fromCode(queryResult?.responseCode ?: -100)
        return if (queryResult != null && queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // Each returned purchase is acknowledged, if still needed, before it is converted.
            queryResult.purchasesList?.forEach {
                acknowledgeIfNeeded(it)
                it.purchaseState
                if (isAutoConsume && skuType == BillingClient.SkuType.INAPP) {
                    consumePurchase(it.purchaseToken)
                }
            }
            val list = queryResult.purchasesList?.map { PurchaseItem.fromPurchase(it) }
            list?.apply { forEachIndexed { index, skuPricing -> log("query purchases: [$index]=$skuPricing") } }
                    ?: log("query purchases: null")
            // The whole map is cleared, so INAPP entries added by the purchase listener are
            // dropped and SUBS is rebuilt from this query. A null list leaves the map empty, and
            // when two purchases share a product id, toMap keeps the later one.
            purchaseInfos.clear()
            val pairs = list?.mapNotNull { purchaseItem ->
                purchaseItem.productId?.let {
                    it to purchaseItem
                }
            }
            pairs?.toMap()?.let { purchaseInfos[BillingClient.SkuType.SUBS] = HashMap(it) }
            // The full list, not the id-keyed map, goes to PurchaseCache, and the callback runs
            // before the LiveData post.
            PurchaseCache.saveHistory(skuType, list)
            purchaseQueryCallback?.onSuccess(skuType, list)
            QueryPurchasesResult(result, skuType, list).also {
                queryPurchasesResult.postValue(it)
            }
        } else {
            QueryPurchasesResult(result, skuType).also {
                queryPurchasesResult.postValue(it)
                purchaseQueryCallback?.onFailure(result)
            }
        }
    }

    /**
     * Only purchases that are PURCHASED and not yet acknowledged get a request; pending ones are
     * left for a later call. The outcome goes only to AcknowledgeListener.
     */
    private fun acknowledgeIfNeeded(purchase: Purchase?) {
        purchase ?: return
        log("check acknowledge purchase")
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED
            || purchase.isAcknowledged
        ) {
            return
        }
        log("start acknowledge purchase:${purchase.orderId}")
        val params = AcknowledgePurchaseParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params,
            AcknowledgeListener
        )
    }

    /**
     * Nothing is cached or published here, and unlike querySkuDetailsInternal the callback is not
     * posted to the main handler. The same converted list is passed as both purchaseList and
     * purchaseHistory.
     */
    private fun queryPurchaseHistoryAsync(skuType: String, historyCallback: PurchaseHistoryCallback?) {
        billingClient.queryPurchaseHistoryAsync(skuType) { billingResult, list ->
            val result = BaseBean.fromCode(billingResult.responseCode)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val historyList = list?.map { PurchaseItem.fromPurchaseHistoryRecord(it) }
                historyList?.apply { forEachIndexed { index, skuPricing -> log("query purchases history: [$index]=$skuPricing") } }
                        ?: log("query purchases history: null")
                historyCallback?.onSuccess(skuType, historyList, historyList)
            } else {
                historyCallback?.onFailure(result)
            }
        }
    }

    /**
     * inAppSkus is checked first, so an id registered as both types counts as INAPP; an
     * unregistered or null id yields null.
     */
    private fun getSkuType(sku: String?): String? {
        return when {
            inAppSkus.contains(sku) -> BillingClient.SkuType.INAPP
            subsSkus.contains(sku) -> BillingClient.SkuType.SUBS
            else -> null
        }
    }

    /**
     * Replaces both detail maps wholesale from the cache, so SKUs with no cached details stay
     * absent until a network query. Only SUBS purchases are restored, filtered to those not yet
     * expired.
     */
    private fun cacheSkuInfo() {
        productInfos[BillingClient.SkuType.SUBS] =
                subsSkus.mapNotNull { sku ->
                    PurchaseCache.getSkuDetails(BillingClient.SkuType.SUBS, sku)?.let { sku to SkuPricing(it) }
                }.toMap(HashMap<String, SkuPricing>())
        productInfos[BillingClient.SkuType.INAPP] =
                inAppSkus.mapNotNull { sku ->
                    PurchaseCache.getSkuDetails(BillingClient.SkuType.INAPP, sku)?.let { sku to SkuPricing(it) }
                }.toMap(HashMap<String, SkuPricing>())
        PurchaseCache.getPurchaseHistory(BillingClient.SkuType.SUBS)?.run {
            // Runs after productInfos is filled, because filterValidPurchases may derive missing
            // expiry times from those details.
            val validPurchases = filterValidPurchases(this).mapNotNull { purchase ->
                purchase.productId?.let {
                    it to purchase
                }
            }
            purchaseInfos[BillingClient.SkuType.SUBS] =
                    HashMap(validPurchases.toMap())
        }
        // Called for its side effect: fillPurchaseItems links each cached subscription SkuPricing
        // to its just-restored purchase.
        getSubsSkuDetails()
    }

    /**
     * Keeps purchases whose expiry lies in the future. A missing expiry (zero or less) is computed
     * from the product's details and the purchase time and written back onto the item. Example:
     * with expiryTime 0 and no details for the id, expiry stays 0, which is not greater than now,
     * so the purchase is dropped.
     */
    private fun filterValidPurchases(list: List<PurchaseItem>): List<PurchaseItem> {
        val currentTimeMillis = System.currentTimeMillis()
        val validSubs = ArrayList<PurchaseItem>()
        for (purchase in list) {
            if (purchase.expiryTime <= 0L) {
                purchase.productId?.let {
                    purchase.expiryTime =
                        getProductInfo(it)?.calculateSubscriptionEnd(purchase.purchaseTime) ?: 0L
                }
            }
            if ((purchase.expiryTime) > currentTimeMillis) {
                validSubs.add(purchase)
            }
        }
        return validSubs
    }

    /**
     * 检查 Google Play 服务是否可用
     * @param showTips 是否显示提示
     * @param resolve 是否尝试解决错误
     * @param activity 显示错误对话框的 Activity
     * @param requestCode 请求代码
     * @return 是否不可用
     */
    fun checkPlayServices(
        showTips: Boolean = false,
        resolve: Boolean = false,
        activity: Activity? = null,
        requestCode: Int? = null
    ): Boolean {
        val instance = GoogleApiAvailability.getInstance()
        val result = instance.isGooglePlayServicesAvailable(AppHelper.getContext())
        // Return value and tips are independent: the result is computed whether or not anything is
        // shown.
        if (result != ConnectionResult.SUCCESS) {
            if (showTips) {
                instance.getErrorString(result)
                // Without both activity and requestCode nothing is shown, and the case is passed
                // to log.
                if (activity != null && requestCode != null) {
                    // For a user-resolvable error with resolve set, Play services are asked to fix
                    // themselves and the outcome goes only to log; otherwise the standard error
                    // dialog is shown.
                    if (resolve && instance.isUserResolvableError(result)) {
                        val task = instance.makeGooglePlayServicesAvailable(activity)
                        task.addOnFailureListener(PlayServicesFailureListener)
                        task.addOnSuccessListener(PlayServicesSuccessListener)
                    } else {
                        instance.showErrorDialogFragment(
                            activity,
                            result,
                            requestCode,
                            CancelListener
                        )
                    }
                } else {
                    log("showDlog must set activity and requestCode")
                }
            }
        }
        return result != ConnectionResult.SUCCESS
    }

    /**
     * Receives every purchase update from the billing client and fans it out to the maps, the
     * cache, LiveData and the registered listeners.
     */
    private class PurchaseUpdateListener :
        PurchasesUpdatedListener {
        var developerPayload: String? = null

        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            val result = BaseBean.fromCode(billingResult.responseCode)
            // A non-OK code, such as a canceled flow, lands here, and so does an OK code with no
            // purchase list.
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
                purchasesResult.postValue(PurchasesResult(result))
                purchaseCallbacks.forEach {
                    it.get()?.onFailure(result)
                }
            } else {
                // Each purchase is acknowledged, and for INAPP with auto-consume also consumed,
                // while it is converted.
                val itemList = purchases.map {
                    handlePurchase(it)
                    PurchaseItem.fromPurchase(it)
                }
                // Only the first purchase is recorded in the maps, the cache and the tracker;
                // others in the same update reach the listeners but are not stored. A first item
                // without a product id skips the recording entirely.
                itemList.firstOrNull()?.let {
                    val productId = it.productId ?: return@let
                    val tempProductInfo = getProductInfo(productId)
                    // The type comes from the stored details if present, then from the registered
                    // lists, and finally defaults to SUBS.
                    val skuType =
                        tempProductInfo?.skuDetailsItem?.type ?: getSkuType(productId)
                            ?: BillingClient.SkuType.SUBS
                    tempProductInfo?.purchaseItem = it
                    if (purchaseInfos[skuType] == null) {
                        purchaseInfos[skuType] = HashMap()
                    }
                    purchaseInfos[skuType]?.put(productId, it)
                    PurchaseCache.savePurchase(skuType, productId, it)
                    // The cached history for the type is rewritten from all in-memory purchases of
                    // that type.
                    PurchaseCache.saveHistory(skuType, purchaseInfos[skuType]?.values?.toList())
                    PurchaseTracker.trackPurchase(it, tempProductInfo)
                }
                val json = getPurchasesJson(purchases, developerPayload)
                purchasesResult.postValue(
                    PurchasesResult(
                        result,
                        itemList,
                        json
                    )
                )
                purchaseCallbacks.forEach { it.get()?.onSuccess(itemList, json) }
            }
            // Listeners are one-shot: every update clears them, so each launch must register
            // again, as launchPurchaseFlow does.
            purchaseCallbacks.clear()
        }

        /**
         * A null SKU is logged, but the purchase is still acknowledged; getSkuType(null) then
         * returns null, so the purchase is never consumed.
         */
        private fun handlePurchase(purchase: Purchase) {
            val sku = purchase.skus.firstOrNull()
            if (sku == null) {
                log("Got a purchase: $purchase; but sku is null. Skipping...")
            }
            acknowledgeIfNeeded(purchase)

            if (getSkuType(sku) == BillingClient.SkuType.INAPP) {
                if (isAutoConsume) {
                    consumePurchase(purchase.purchaseToken)
                }
            }
            log("Got a verified purchase: $purchase")
        }
    }

    /**
     * Consume outcomes are received but not acted on.
     */
    private class ConsumeListener :
        ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, outToken: String) {
        }
    }

    fun setProxyInterface(proxyInterface: ProxyInterface) {
        this.proxyInterface = proxyInterface
    }

    fun setPublicKey(publicKey: String?) {
        this.publicKey = publicKey
    }

    fun trackEvent(event: String, vararg attributes: String) {
        proxyInterface?.onEvent(event, *attributes)
    }

    /**
     * How many subscription products the store offers (one purchase button each).
     */
    fun getButtonNumber(): Int = subsSkus.size

    /**
     * Empty or null arguments leave the lists unchanged. Call this before the first initialize,
     * which requires at least one SKU of either type.
     */
    fun setSkus(subs: List<String>, inApp: List<String>? = null) {
        if (subs.isNotEmpty()) {
            subsSkus.addAll(subs)
        }
        if (!inApp.isNullOrEmpty()) {
            inAppSkus.addAll(inApp)
        }
    }

    /**
     * Connects if needed, then queries. A connection failure is passed to the callback directly,
     * without the main-thread post used for query results.
     */
    fun querySkuDetailsAsync(skuType: String, callback: SkuDetailsCallback?) {
        checkIfNeedConnection(object : SetupCallback {
            override fun onSuccess() {
                querySkuDetailsInternal(skuType, callback)
            }

            override fun onFailure(resultItem: BaseBean) {
                callback?.onFailure(resultItem)
            }
        })
    }

    fun querySubsSkuDetails(callback: SkuDetailsCallback?) = querySkuDetailsAsync(BillingClient.SkuType.SUBS, callback)

    /**
     * The listener stays registered until the next purchase update clears the list.
     */
    fun addPurchaseCallback(onPurchaseFinishedListener: PurchaseFinishedListener) {
        purchaseCallbacks.add(SoftReference(onPurchaseFinishedListener))
    }

    /**
     * The listener is registered only after connecting with SkuDetails present. A failed
     * connection or an item without SkuDetails therefore reports failure to this listener alone
     * and leaves other registered listeners untouched.
     */
    fun launchPurchaseFlow(
        activity: Activity,
        skuDetailsItem: SkuDetailsItem,
        listener: PurchaseFinishedListener?,
        developerPayload: String?
    ) {
        checkIfNeedConnection(object : SetupCallback {
            override fun onSuccess() {
                skuDetailsItem.skuDetails?.let { skuDetails ->
                    listener?.run { addPurchaseCallback(this) }
                    launchBillingFlowInternal(activity, skuDetails, developerPayload)
                }
                        ?: run { listener?.onFailure(BaseBean(-101, "Not sku item")) }
            }

            override fun onFailure(resultItem: BaseBean) {
                listener?.onFailure(resultItem)
            }
        })
    }

    /**
     * Searches each SKU type's map for the id and returns a match after filling in its purchase,
     * which fillPurchaseItems looks up among SUBS purchases only. If both types hold the id,
     * HashMap order decides which one is returned; null means no type knows it.
     */
    fun getProductInfo(
        sku: String
    ): SkuPricing? {
        val tempInfo: Collection<SkuPricing> =
            productInfos.filter { it.value.containsKey(sku) }.mapNotNull { it.value[sku] }
        val tempInfo2: Collection<SkuPricing>? = fillPurchaseItems(tempInfo)
        return tempInfo2?.firstOrNull()
    }

    fun getPurchase(
        skuType: String,
        sku: String
    ): PurchaseItem? {
        return purchaseInfos[skuType]?.get(sku)
    }

    /**
     * Summarizes only the first purchase; a null or empty list gives null. Missing order id, SKU
     * and account ids become empty strings, while a null developerPayload leaves that key out,
     * since putOpt skips null values. If building fails, an error object carrying the exception
     * message is returned instead of throwing.
     */
    fun getPurchasesJson(
        purchases: List<Purchase>?,
        developerPayload: String?
    ): String? {
        return when {
            purchases.isNullOrEmpty() -> null
            else -> purchases.firstOrNull()?.let {
                val orderId = it.orderId ?: ""
                val sku = it.skus.firstOrNull() ?: ""
                val purchaseTime = it.purchaseTime
                val purchaseState = it.purchaseState
                val isAutoRenewing = it.isAutoRenewing
                val isAcknowledged = it.isAcknowledged
                val obfuscatedAccountId = it.accountIdentifiers?.obfuscatedAccountId ?: ""
                val obfuscatedProfileId = it.accountIdentifiers?.obfuscatedProfileId ?: ""
                try {
                    val jsonObject = JSONObject()
                    jsonObject.putOpt("orderId", orderId)
                    jsonObject.putOpt("productId", sku)
                    jsonObject.putOpt("purchaseTime", purchaseTime)
                    jsonObject.putOpt("purchaseState", purchaseState)
                    jsonObject.putOpt("isAutoRenewing", isAutoRenewing)
                    jsonObject.putOpt("developerPayload", developerPayload)
                    jsonObject.putOpt("isAcknowledged", isAcknowledged)
                    jsonObject.putOpt("obfuscatedAccountId", obfuscatedAccountId)
                    jsonObject.putOpt("obfuscatedProfileId", obfuscatedProfileId)
                    jsonObject.toString()
                } catch (e: Exception) {
                    "{\"error\": \"${e.message}\"}"
                }
            } ?: run { "{}" }
        }
    }

    /**
     * Each instance passed to checkIfNeedConnection is called at most once, because every drain
     * clears the queue.
     */
    interface SetupCallback {
        fun onSuccess()
        fun onFailure(resultItem: BaseBean)
    }

    /**
     * Mutates the SkuPricing objects in place. A missing purchaseItem is looked up among SUBS
     * purchases, and an existing one is acknowledged if needed, so even a plain getter call can
     * send an acknowledge request.
     */
    private fun fillPurchaseItems(list: Collection<SkuPricing>?): Collection<SkuPricing>? {
        return list?.onEach {
            if (it.purchaseItem == null) {
                it.purchaseItem = it.productId?.let { sku ->
                    getSubsPurchase(sku)
                }
            } else {
                acknowledgeIfNeeded(it.purchaseItem!!.purchase)
            }
        }
    }

    /**
     * Reads from memory only, limited to ids registered as subscriptions.
     */
    fun getSubsSkuDetails(): List<SkuPricing>? {
        return getSkuDetailsList(BillingClient.SkuType.SUBS, *subsSkus.toTypedArray())
    }

    fun getSubsPurchase(sku: String): PurchaseItem? {
        return getPurchase(BillingClient.SkuType.SUBS, sku)
    }

    /**
     * Keeps only the requested ids present in productInfos. Returns null when the type has no map,
     * and an empty list when none of the ids match.
     */
    fun getSkuDetailsList(skuType: String, vararg skus: String): List<SkuPricing>? {
        return productInfos[skuType]?.filter { it.key in skus }?.run {
            this
        }?.let {
            fillPurchaseItems(it.values)
        }?.toList()
    }

    /**
     * A null token is ignored, and the consume outcome is not reported back.
     */
    fun consumePurchase(token: String?) {
        token ?: return
        val build = ConsumeParams
            .newBuilder()
            .setPurchaseToken(token)
            .build()
        billingClient.consumeAsync(build, ConsumeListener())
    }

    interface PurchaseFinishedListener {
        fun onSuccess(list: List<PurchaseItem>?, json: String?)
        fun onFailure(resultItem: BaseBean?)
    }

    interface PurchaseQueryCallback {
        fun onSuccess(skuType: String, list: List<PurchaseItem>?)
        fun onFailure(result: BaseBean)
    }

    /**
     * Does not go through checkIfNeedConnection, so it depends on the client already being
     * connected.
     */
    fun querySubsPurchases(): QueryPurchasesResult = queryPurchasesInternal(BillingClient.SkuType.SUBS, null)

    /**
     * Prefers the in-memory SUBS purchases, falls back to cached history and then to an empty
     * list, and returns only unexpired items; the result is never null.
     */
    fun getPurchases(): List<PurchaseItem> {
        return filterValidPurchases(
            purchaseInfos[BillingClient.SkuType.SUBS]?.values?.toList()
                ?: PurchaseCache.getPurchaseHistory(BillingClient.SkuType.SUBS) ?: ArrayList()
        )
    }

    private fun log(s: String) {
        if (logEnabled) {
        }
    }

    fun isAutoConsume(): Boolean {
        return isAutoConsume
    }

    fun maxRetries(): Int {
        return maxRetries
    }

    fun queryDetailsResult(): LiveData<QueryDetailsResult> {
        return queryDetailsResult
    }

    /**
     * Emits every purchase update result, failures included.
     */
    fun patchPurchase(): LiveData<PurchasesResult> {
        return purchasesResult
    }

    /**
     * Blocks the calling thread until details arrive or timeout passes, and throws on the main
     * thread. On timeout it returns a -100 result. Unlike querySkuDetailsInternal, it queries the
     * given list without connecting first, and it leaves productInfos, the cache and LiveData
     * untouched.
     */
    fun queryDetailsSync(
        skuType: String,
        skuList: List<String>,
        timeout: Long
    ): QueryDetailsResult {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw RuntimeException("The main thread is not allowed to call")
        }
        val blockingValue =
            BlockingValue<QueryDetailsResult>()
        val i = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build()
        billingClient.querySkuDetailsAsync(i) { billingResult, skuDetailsList ->
            val b = BaseBean.fromCode(billingResult.responseCode)
            val result = if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                val mapNotNull = skuDetailsList.map { SkuPricing(SkuDetailsItem.fromSkuDetails(it)) }
                QueryDetailsResult(b, skuType, mapNotNull)
            } else {
                QueryDetailsResult(b, skuType)
            }
            blockingValue.setValue(result)
        }
        return blockingValue.awaitValue(
            QueryDetailsResult(
                BaseBean(-100, "timeout")
            ), timeout
        )!!
    }

    /**
     * Results are passed only to log, so a failed acknowledge is retried only when
     * acknowledgeIfNeeded sees the purchase again, during a query, an update or fillPurchaseItems.
     */
    private val AcknowledgeListener = AcknowledgePurchaseResponseListener { billingResult ->
        log("acknowledge purchase result: ${billingResult.responseCode} message: ${billingResult.debugMessage}")
    }

    private val PlayServicesSuccessListener = OnSuccessListener<Void> {
        log("makeGooglePlayServicesAvailable success")
    }

    private val PlayServicesFailureListener = OnFailureListener {
        log("makeGooglePlayServicesAvailable error: ${it.message}")
    }

    private val CancelListener = DialogInterface.OnCancelListener {
        log("user cancel")
    }

    /**
     * When querySkuDetailsInternal calls onSuccess or onFailure, the call is posted to the main
     * thread.
     */
    interface SkuDetailsCallback {
        fun onSuccess(skuType: String?, skuPricings: List<SkuPricing>?)
        fun onFailure(resultItem: BaseBean?)
    }

    /**
     * Both lists given to onSuccess are the same converted history list.
     */
    interface PurchaseHistoryCallback {
        fun onSuccess(skuType: String, purchaseList: List<PurchaseItem>?, purchaseHistory: List<PurchaseItem>?)
        fun onFailure(result: BaseBean)
    }
}
