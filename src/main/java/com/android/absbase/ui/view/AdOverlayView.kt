package com.android.absbase.ui.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import unnamed.BaseAd

/**
 * The parts of an ad view that an ad provider fills in: the ad, its texts, images and containers,
 * and the actions on the whole view.
 */
interface AdOverlayView {
    val view: View
    val adView: BaseAd?
    val closeButton: ImageView?
    val labelView: TextView?
    val subtitleView: TextView?
    val headerView: View?
    val contentView: View?
    val footerView: View?
    val parentLayout: ViewGroup?
    val container: ViewGroup?
    val mainLayout: ViewGroup?
    val layoutId: Int
    val position: Int
    val iconView: ImageView?

    /** The call-to-action is the content view. */
    val callToActionView: View?
        get() = contentView

    fun refresh()

    fun destroy()

    fun dismiss()

    fun canHandleIntent(intent: Intent): Boolean
}
