/*
 * A RecyclerView adapter for filter thumbnails backed by MakeItem entries holding string arrays of
 * colours. Binding applies margins, shows the selected look for selectedPosition, shows a lock
 * depending on needBuy and Billing, and draws the thumbnail either as a colour stripe from
 * StripeBitmapCache, a decoded resource, or a plain icon resource, by item id. Clicks on the row
 * and on the cover view go to separate listener methods, and only row clicks move the selection.
 */
package com.syneno.function.beauty

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.billing.Billing
import com.syneno.function.edit.ui.FilterCoverView
import unnamed.ArAdapterBase
import unnamed.MakeItem

class FilterAdapter(private val context: Context) : ArAdapterBase<MakeItem<kotlin.Array<String>>>() {

    private val itemMargin: Int = ResourceUtils.getDimension(R.dimen.new_filter_item_margin).toInt()
    /**
     * -1 means no row is selected.
     */
    var selectedPosition = -1
    private var itemClickListener: OnFilterItemListener? = null

    private val selectedTextColor = ResourceUtils.getColor(R.color.new_camera_filter_item_text_select_color)
    private val unselectedTextColor = ResourceUtils.getColor(R.color.new_camera_filter_item_text_unselect_color)
    private val translationUpOffset = -ResourceUtils.getDimension(R.dimen.filter_item_animal_up)
    private val animDuration = 100L

    private fun updateSelection(position: Int) {
        val prev = selectedPosition
        selectedPosition = position
        notifyItemChanged(prev)
        notifyItemChanged(selectedPosition)
    }

    fun clearSelection() = updateSelection(-1)

    override fun getItemId(position: Int): Long = position.toLong()

    fun setOnItemClickListener(itemClickListener: OnFilterItemListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FilterViewHolder(LayoutInflater.from(context).inflate(R.layout.filter_item, parent, false)).also { it.itemView.tag = it }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val iconResId = item.iconResId
        val textId = item.textId
        val rgbList = item.value
        val type = item.itemId
        val text = item.text
        val buy = item.needBuy
        holder as FilterViewHolder
        // One MarginLayoutParams object is given to both the thumbnail and the cover view, so they
        // share the same margins.
        val marginLayoutParams = holder.thumbnail.layoutParams as? ViewGroup.MarginLayoutParams
        marginLayoutParams?.apply { leftMargin = itemMargin; rightMargin = itemMargin }
        holder.thumbnail.layoutParams = marginLayoutParams
        holder.coverView.layoutParams = marginLayoutParams
        // The selected row shows the cover in state 0, uses the selected text colour, and lifts
        // its container 8 dp. Other rows reset all three, because recycled holders keep their last
        // state.
        if (position == selectedPosition) {
            holder.coverView.applyState(0)
            holder.coverView.visibility = View.VISIBLE
            holder.label.setTextColor(selectedTextColor)
            holder.container.translationY = -DeviceUtils.dp2px(8f)
        } else {
            holder.coverView.visibility = View.GONE
            holder.container.translationY = 0f
            holder.label.setTextColor(unselectedTextColor)
        }
        // The lock shows only when the item needs buying, Billing reports no purchase gate, and
        // splash is enabled.
        if (buy && Billing.run { !isPurchaseGated() && isSplashEnabled() }) {
            holder.lockIcon.visibility = View.VISIBLE
        } else {
            holder.lockIcon.visibility = View.GONE
        }
        // Colour types draw their thumbnail from one entry of the colour list
        when (type) {
            // Example: a one-colour array passed to createStripeBitmap gives a stripe width equal
            // to the full thumb width, so the whole thumbnail is that colour. rgbList must hold at
            // least one entry here.
            15, 107, 108, 109 -> {
                holder.thumbnail.setImageDrawable(null)
                holder.thumbnail.setImageBitmap(StripeBitmapCache.createStripeBitmap(arrayOf(Color.parseColor(rgbList[0]))))
                if (text != null) holder.label.text = text
            }

            // This type reads the second colour, so its array needs at least two entries.
            106 -> {
                holder.thumbnail.setImageDrawable(null)
                holder.thumbnail.setImageBitmap(StripeBitmapCache.createStripeBitmap(arrayOf(Color.parseColor(rgbList[1]))))
                if (text != null) holder.label.text = text
            }

            // Decodes the resource bitmap on every bind, with no caching.
            18 -> {
                val bitmap = BitmapFactory.decodeResource(context.resources, iconResId)
                holder.thumbnail.setImageBitmap(bitmap)
                if (text != null) holder.label.text = text
            }

            else -> {
                // Other types take both icon and label from resources, ignoring the item's text.
                holder.thumbnail.setImageResource(iconResId)
                holder.label.text = ResourceUtils.getString(textId)
            }
        }
    }

    private inner class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, FilterCoverView.DefaultClickListener {

        internal val thumbnail: ImageView = itemView.findViewById(R.id.filter_item_image)
        internal val lockIcon: ImageView = itemView.findViewById(R.id.filter_item_lock)
        internal val label: TextView = itemView.findViewById(R.id.filter_item_text)
        internal val coverView: FilterCoverView = itemView.findViewById(R.id.rl_filter_select)
        internal val container: ViewGroup = itemView.findViewById(R.id.fl_item_filter)

        init {
            itemView.setOnClickListener(this)
            // Taps on the cover view reach onDefaultClick rather than onClick.
            coverView.mDefaultClickListener = this
            coverView.setLayoutColorFilter(ResourceUtils.getColor(R.color.main_color_tone))
            label.setTextSize(10f)
        }

        /**
         * A cover tap is reported but does not change selectedPosition.
         */
        override fun onDefaultClick() {
            itemClickListener?.onItemCoverClick(adapterPosition, data[adapterPosition])
        }

        /**
         * A row tap is reported first, then the selection moves to this row. Without a listener,
         * nothing happens.
         */
        override fun onClick(v: View) {
            if (itemClickListener != null) {
                itemClickListener?.onItemClick(adapterPosition, data[adapterPosition])
                updateSelection(adapterPosition)
            }
        }
    }

    interface OnFilterItemListener {
        fun onItemCoverClick(position: Int, item: MakeItem<kotlin.Array<String>>)
        fun onItemClick(position: Int, item: MakeItem<kotlin.Array<String>>)
    }
}
