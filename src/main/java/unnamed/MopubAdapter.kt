package unnamed

import android.content.Context

/**
 * Subclass of MoPubNativeAd built with a true flag, reporting type 34.
 */
open class MopubAdapter(context: Context, options: AdSdkManager.RequestOptions) : MoPubNativeAd(context, options, true) {
    override val type: Int get() {
        return 34
    }
}
