/*
 * Handles a click on a color swatch the same way as a background item: an optional effect callback
 * with the item at that position, a selection update in the ColorAdapter, then the pager's shared
 * item click listener with a null parent.
 */
package com.syneno.function.sticker.emoji.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syneno.function.effect.BaseEffect
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.font.ColorAdapter

internal class FontItemClickListener(
    private val adapter: ColorAdapter,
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
