/*
 * FrameLayout that finds its click and cover child views once inflation finishes. It exposes the
 * ad icon view's AdOverlayView, which is null while adIconView is unset.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.kooky.R

/**
 * JvmOverloads adds the (context, attrs) constructor that XML inflation calls, with defStyle set
 * to 0.
 */
class SidebarLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private var adIconView: BaseAdIconView? = null
    private var coverLayout: ViewGroup? = null
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val defaultWidth = 320
    private var clickLayout: View? = null


    val adView: AdOverlayView?
        get() = adIconView?.adViewInterface


    override fun onFinishInflate() {
        super.onFinishInflate()

        // Children exist from here on; an id missing from the layout leaves its field null.
        clickLayout = findViewById(R.id.native_ad_style1_click_layout)

        coverLayout = findViewById(R.id.cover_layout)
    }

    fun setAdTouchStyle(style: Int) {
    }
}
