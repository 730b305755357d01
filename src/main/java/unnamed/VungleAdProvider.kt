/*
 * Every load attempt fails at once with a load error, and show does nothing, so this provider
 * never displays an ad.
 */
package unnamed

import android.app.Activity
import android.content.Context

open class VungleAdProvider(context: Context, private val options: AdFactory.SourcedAdOptions)
    : BaseAd(options),
        AdDisplay {
    override fun destroyObject(loadedObject: Any?) {
    }

    override fun startLoad() {
        this.onLoadError("vungle not support...")
    }

    override val type: Int get() = 61

    override fun bindActivity(activity: Activity) {
        super<AdDisplay>.bindActivity(activity)
    }

    override fun show() {
    }
}
