/*
 * Forwards a click on a background-image item: the bar listener, if set, gets the effect at the
 * clicked position, the adapter then updates its selection for that view, and the pager's item
 * click listener is called last with a null parent.
 */
package com.syneno.function.sticker.emoji.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syneno.function.effect.BaseEffect
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.font.BackgroundImageAdapter

internal class BackgroundItemClickListener(
    private val adapter: BackgroundImageAdapter,
    private val outer: StickerPagerAdapter,
    private val premium: Boolean,
    private val items: ArrayList<BaseEffect>
) : ItemClickHelper.OnItemClickListener {

    override fun onItemClick(parent: RecyclerView?, itemView: View?, position: Int, id: Long) {
        val listener = outer.barListener
        if (listener != null) {
            listener.onEffectSelected(items[position] as BaseEffect, position)
        }
        adapter.updateSelection(position, itemView)
        outer.itemClickListener.onItemClick(null, itemView, position, id)
    }
}
