/*
 * A RecyclerView adapter that shows a row of icon-and-title tags from DynamicItem data and tracks
 * one selected position. A click reports the clicked item's type and the previously selected
 * item's type to the OnTagClickListener, then moves the selection. Binding reads only the icon and
 * title resources.
 */
package com.syneno.function.beauty

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R
import unnamed.ArAdapterBase
import unnamed.DynamicItem

class BottomTagAdapter(private val context: Context) : ArAdapterBase<DynamicItem>() {

    /**
     * Starts at 0, so the first tag counts as selected before any click.
     */
    private var selectedPosition = 0
    private var itemClickListener: OnTagClickListener? = null

    /**
     * Both the old and the new rows are notified so each gets rebound.
     */
    private fun updateSelection(position: Int) {
        val prev = selectedPosition
        selectedPosition = position
        notifyItemChanged(prev)
        notifyItemChanged(selectedPosition)
    }

    /**
     * Ids follow positions, not items, so a reordered list keeps the same ids per slot.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    fun setOnItemClickListener(itemClickListener: OnTagClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.collage_bottom_tag_item_view, parent, false)
        val holder = TagViewHolder(view)
        view.tag = holder
        return holder
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val textRes = item.titleRes
        val imageRes = item.normalIconRes
        holder as TagViewHolder
        holder.imageView.setImageResource(imageRes)
        holder.textView.text = context.resources.getString(textRes)
    }

    private inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        internal val imageView: ImageView = itemView.findViewById(R.id.image_view)
        internal val textView: TextView = itemView.findViewById(R.id.text_view)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val pos = adapterPosition
            val oldPos = selectedPosition
            // adapterPosition can be RecyclerView.NO_POSITION, and the index checks stop that
            // value from reaching data. With no listener set, clicks neither report nor move the
            // selection.
            if (itemClickListener != null && pos in data.indices && oldPos in data.indices) {
                // Passes item types, not positions, despite the parameter names. Clicking the
                // selected tag again still reports it.
                itemClickListener?.onItemClick(data[pos].type, data[oldPos].type)
                updateSelection(pos)
            }
        }
    }

    interface OnTagClickListener {
        fun onItemClick(newPos: Int, oldPos: Int)
    }
}
