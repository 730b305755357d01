/*
 * Click listener that drops rapid repeat taps, then moves funViewPager to the page in index. The
 * index is read from the shared IntRef on each click, not when the listener is built.
 */
package com.syneno.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.kooky.R
import com.syneno.utils.ClickFilter
import kotlin.jvm.internal.Ref

internal class TabButtonClickListener(
    private val group: ViewGroup,
    private val activity: MainActivity,
    private val index: Ref.IntRef
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (ClickFilter.isRapidClick(v)) return
        // Tapping the already selected page triggers its card button
        if (activity.funViewPager.currentItem == index.element) {
            // This is null when group has no card_btn, and then no card click happens.
            val cardBtn = group.findViewById<TextView>(R.id.card_btn)
            cardBtn?.performClick()
        }
        activity.funViewPager.currentItem = index.element
    }
}
