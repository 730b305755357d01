package unnamed

import android.content.Context
import android.view.View
import com.android.absbase.ui.view.AdOverlayView

/**
 * An ad that builds its own view (AdContainer shows it instead of the inflated ad layout) and
 * releases it when the container lets it go.
 */
interface AdViewProvider {
    fun createAdView(context: Context, adOverlay: AdOverlayView?): View?

    fun releaseMediaView(view: View?)
}
