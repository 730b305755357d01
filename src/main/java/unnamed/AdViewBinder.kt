/*
 * Declares a base holder for the views of one ad layout rooted at adView; every slot starts null
 * and is assigned from outside, so readers must null-check each one before use.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.ui.view.RatingBar

abstract class AdViewBinder(val adView: ViewGroup) {

    var headlineView: TextView? = null
    var bodyView: TextView? = null
    var callToActionView: View? = null
    var iconView: ImageView? = null
    var mediaView: View? = null
    var clickView: View? = null
    var footerView: View? = null
    var parentContainer: ViewGroup? = null
    var contentView: View? = null
    var ratingBar: RatingBar? = null
    var mediaContainer: ViewGroup? = null
    var iconContainer: ViewGroup? = null
    var imageView: ImageView? = null
    /**
     * adTag is the only slot that is not a view: a free-form string kept alongside the views.
     */
    var adTag: String? = null
    var sponsoredView: View? = null
    var headerView: View? = null
    var buttonContainer: ViewGroup? = null
    var adChoicesView: View? = null
    var ctaContainer: ViewGroup? = null
    var infoContainer: ViewGroup? = null
}
