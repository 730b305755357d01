/*
 * Adapts a list of BaseEffect items to views. Each item creates its own view the first time a row
 * needs one, and every returned view that is a BaseEmoji is rebound to the item at its position.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.syneno.function.effect.BaseEffect
import com.syneno.function.sticker.emoji.impl.BaseEmoji

class EmojiAdapter(
    private val mContext: Context,
    private val mData: ArrayList<BaseEffect>,
    private val layoutRes: Int,
    private val itemPadding: Int,
    private val itemWidth: Int,
    private val itemHeight: Int
) : ArrayAdapter<BaseEffect>(mContext, 0, mData) {

    override fun getCount(): Int = mData.size

    override fun isEnabled(position: Int): Boolean = super.isEnabled(position)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View? = convertView
        // Null when position is outside mData, because getItem uses getOrNull.
        val item = getItem(position)

        if (view == null) {
            view = item?.createView(mContext, itemWidth, itemHeight, layoutRes, itemPadding) ?: parent
        }

        (view as? BaseEmoji)?.tag = item
        (view as? BaseEmoji)?.itemData = item
        return view
    }

    override fun isEmpty(): Boolean = mData.size == 0

    override fun getItem(position: Int): BaseEffect? = mData.getOrNull(position)
}
