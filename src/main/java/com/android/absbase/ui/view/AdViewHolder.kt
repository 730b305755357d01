/*
 * RecyclerView holder whose item view is a fresh RelativeLayout holding one AdContainer. bind
 * forwards the intent, then re-adds the container's current view, centered at the given size.
 */
package com.android.absbase.ui.view

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.android.absbase.utils.DeviceUtils

open class AdViewHolder @JvmOverloads constructor(context: Context, adLayout: Int, private var width: Int = RelativeLayout.LayoutParams.MATCH_PARENT,
    private var height: Int = RelativeLayout.LayoutParams.MATCH_PARENT) : RecyclerView.ViewHolder(
    RelativeLayout(context)) {

    private val adContainer = AdContainer.create(adLayout)

    fun bind(intent: Intent?) {
        // The result is ignored, so the layout runs even when the intent was not handled.
        adContainer.handleIntent(intent)
        layoutAd()
    }

    fun getAdContainer(): AdContainer {
        return adContainer
    }

    protected open fun layoutAd() {
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        itemView.setPadding(0, 0, 0, DeviceUtils.dpToPxInt(itemView.context, 8f))
        (itemView as ViewGroup).removeAllViews()
        (itemView as ViewGroup).addView(adContainer.removeFromParent(), layoutParams)
    }
}
