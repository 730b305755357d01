/*
 * Keeps ads and their loaders in one keyed store and destroys whatever a key's value is replaced
 * by or evicted for. load asks an AdUnitLoader to request an ad and files that loader under
 * "request_" plus its cache key. Ads or pipelines sit under the plain key, where hasValidAd checks
 * them and evict clears them together with the request entry. destroyAd, countOf and hasValidAd
 * unwrap an AdLoadPipeline to its current ad before acting. All callers share the one instance
 * returned by getInstance.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.android.absbase.ui.AdActivity
import com.android.absbase.ui.activity.DialogSuggestActivity
import com.android.absbase.ui.activity.SplashSuggestActivity
import com.android.absbase.ui.activity.SuggestActivity

class AdRequestCache private constructor() {

    /**
     * Holds loaders under request keys and BaseAd or AdLoadPipeline values under plain keys, which
     * is why readers test each value with is before using it.
     */
    private val store = ObjectCache()
    private val showingKeys = HashSet<String>()

    companion object {

        private val instance = AdRequestCache()

        // True when the creator registry claims the activity, or when it is one of the four listed
        // ad or suggest activity classes.
        fun isAdScreen(activity: Activity): Boolean {
            return AdUnitLoader.getCreatorRegistry().belongsTo(activity)
                    || activity is AdActivity || activity is SuggestActivity
                    || activity is SplashSuggestActivity || activity is DialogSuggestActivity
        }

        @JvmStatic
        fun getInstance(): AdRequestCache = instance

        @JvmStatic
        fun buildKey(type: Int?, app: String?, activity: String?, unitKey: String?): String {
            return "${type}_${app}_${activity}_${unitKey}"
        }

        @JvmStatic
        fun countOf(any: Any?): Int {
            var ad = any
            var count = 0
            if (ad == null) {
                return count
            }
            if (ad is String) {
                ad = getInstance().store.get(ad)
            }
            if (ad is BaseAd) {
                return ad.type
            }
            if (ad is AdLoadPipeline) {
                ad = ad.getCurrentAd()
            }
            if (ad != null && ad is BaseAd) {
                count = ad.type
            }
            return count
        }
    }

    private fun requestKey(key: String) = "request_$key"

    /**
     * Clearing the listener keeps the removed loader from calling back after its entry is gone;
     * the loader itself is not destroyed.
     */
    private fun detachRequest(key: String) {
        if (TextUtils.isEmpty(key)) return
        store.remove(key)?.let {
            if (it is AdUnitLoader) {
                it.setListener(null)
            }
        }
    }

    /**
     * The pipeline's current ad is read before release, then unregistered from its view and
     * destroyed; values of any other type are ignored.
     */
    fun destroyAd(any: Any?) {
        if (any == null) {
            return
        }
        var container = any
        if (container is AdLoadPipeline) {
            val current = container.getCurrentAd()
            container.release()
            container = current
        }
        if (container is BaseAd) {
            container.unregisterView()
            container.destroyAd()
        }
    }

    fun getAd(key: String?): Any? {
        if (key.isNullOrEmpty()) {
            return null
        }
        return store.get(key!!)
    }

    /**
     * A null loader gives "", and a null or empty cache key is returned without storing the
     * loader; requestAd is called before the key is read.
     */
    fun load(context: Context?, loader: AdUnitLoader?): String? {
        if (loader == null) {
            return ""
        }
        loader.requestAd(context)

        val key = loader.cacheKey
        if (key.isNullOrEmpty()) {
            return key
        }
        // A different old loader under this request key is detached first, with its listener
        // cleared, so put finds nothing to destroy.
        val rq = requestKey(key)
        if (store.get(rq) !== loader) {
            detachRequest(rq)
        }
        put(rq, loader)
        return key
    }

    /**
     * An ad, or a pipeline's current ad, that is no longer valid is removed and destroyed, so the
     * key reads false from then on. A pipeline with no current ad gives false but stays stored,
     * and a stored value that is not a BaseAd gives true.
     */
    fun hasValidAd(key: String?): Boolean {
        if (key.isNullOrEmpty()) return false
        val isContains: Boolean = store.contains(key!!)
        return if (isContains) {
            val obj = store.get(key)
            val container = when {
                obj is AdLoadPipeline -> obj.getCurrentAd()
                else -> obj
            } ?: return false
            if (container is BaseAd && (!container.isValid)) {
                this.store.remove(key)
                destroyAd(container)
                false
            } else {
                true
            }
        } else {
            isContains
        }
    }

    fun put(key: String?, container: Any?) {
        // An empty key or a null container leaves the store untouched.
        if (key.isNullOrEmpty() || container == null) {
            return
        }
        val dest = store.remove(key!!)
        // 校验地址是否一样，被顶掉的才需要销毁，避免销毁自己
        if (dest != null && dest !== container) {
            destroyAd(dest)
        }
        store.put(key, container)
    }

    /**
     * With onlyEmpty true, a BaseAd is dropped only once it has been shown or is invalid, and any
     * other value is dropped; with false the entry is always dropped. The request loader is
     * detached in every case, so evict(key) on a valid, unshown ad keeps the ad but clears its
     * loader's listener.
     */
    fun evict(key: String?, onlyEmpty: Boolean = true) {
        if (key.isNullOrEmpty()) return

        val remove = if (onlyEmpty) {
            val current = store.get(key!!)
            when {
                current is BaseAd -> {
                    current.isShown() || !current.isValid
                }
                else -> true
            }
        } else {
            true
        }
        if (remove) {
            destroyAd(this.store.remove(key!!))
        }
        detachRequest(requestKey(key!!))
    }

    /**
     * Marks the ad of this placement as on screen or gone from it.
     */
    fun setAdShowing(key: String?, showing: Boolean) {
        if (key.isNullOrEmpty()) return
        if (showing) showingKeys.add(key) else showingKeys.remove(key)
    }

    /**
     * Every drained value goes through destroyAd, which acts only on pipelines and BaseAd
     * instances.
     */
    fun destroyAll() {
        store.drainAll().forEach {
            destroyAd(it)
        }
    }

    /**
     * Uses the default onlyEmpty = true, so a valid ad that has not been shown stays cached.
     */
    fun release(key: String?) {
        evict(key)
    }
}
