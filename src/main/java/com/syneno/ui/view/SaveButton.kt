/*
 * Save button whose premium badge is shown only for video content while Billing reports the splash
 * feature enabled and no purchase; the badge changes only when updateVisibility is called.
 */
package com.syneno.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.kooky.R
import com.syneno.function.billing.Billing

class SaveButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

  private var premiumIcon: ImageView? = null

  /**
   * The layout is inflated into this view itself, so the icon is found among the inflated
   * children.
   */
  init {
    (LayoutInflater.from(context).inflate(R.layout.save_buttom_view, this, true) as? View)
        ?.apply { premiumIcon = findViewById(R.id.iv_premium) }
  }

  /**
   * Defaults to video, so a call without arguments shows the badge whenever shouldShow holds.
   */
  fun updateVisibility(isVideo: Boolean = true) {
    if (isVideo && shouldShow()) {
      premiumIcon?.visibility = View.VISIBLE
    } else {
      premiumIcon?.visibility = View.GONE
    }
  }

  private fun shouldShow(): Boolean {
    return Billing.isSplashEnabled() && !Billing.isPurchased()
  }
}
