/*
 * Binds a row of tool tabs from DynamicItem data. The row at currentIndex gets the selected icon,
 * accent text colour and highlighted circle background, and every other row gets the normal style.
 * A tap goes through TagViewHolder.onClick, which, while enabled, reports the tapped item's type
 * and the previously selected item's type to the listener. It then tracks whether the same tab was
 * tapped again and moves the highlight with updateSelection. currentIndex drives drawing, while
 * selectedPosition keeps the last real selection, which is used for the old argument.
 */
package com.syneno.function.cutout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import unnamed.ArAdapterBase
import unnamed.DynamicItem

class TagAdapter(private val context: Context) : ArAdapterBase<DynamicItem>() {

    /**
     * Flipped on each repeated tap of the tab that is already selected; reset to false when a
     * different tab is tapped.
     */
    private var reselected: Boolean = false
    /**
     * Set to true when a tap moves the selection to a different tab.
     */
    private var selectionChanged: Boolean = false
    /**
     * Row drawn as selected. It can be -1 through setSelectedPosition, and then no row is
     * highlighted.
     */
    private var currentIndex: Int = 0
    /**
     * Last non-negative selection. It indexes items to find the old type passed to the listener,
     * so it must stay inside the item list.
     */
    private var selectedPosition = 0
    private var onItemClickListener: OnItemClickListener? = null


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItems()[position]
        val tagTitle = item.titleRes
        val normalIconRes = item.normalIconRes
        val selectedIconRes = item.selectedIconRes
        val id = item.type
        // The cast holds because onCreateViewHolder builds only TagViewHolder instances.
        val tagHolder = holder as TagViewHolder

        tagHolder.getTitleView().setText(context.getResources().getString(tagTitle))
        // Only currentIndex decides the style, so after setCurrentIndex the caller must rebind the
        // rows to see the change.
        if (position == currentIndex) {
            val icon = ResourceUtils.getDrawable(selectedIconRes)
            tagHolder.getImageView().setImageDrawable(icon)
            tagHolder.getTitleView().setTextColor(context.getResources().getColor(R.color.main_color_tone))
            tagHolder.getCircleView().setBackground(context.getResources().getDrawable(R.drawable.collage_bottom_tag_item_bg1))
        } else {
            val icon = ResourceUtils.getDrawable(normalIconRes)
            tagHolder.getImageView().setImageDrawable(icon)
            tagHolder.getTitleView().setTextColor(context.getResources().getColor(R.color.default_text_color))
            tagHolder.getCircleView().setBackground(context.getResources().getDrawable(R.drawable.collage_bottom_tag_item_bg))
        }
    }

    /** While disabled, taps on the tools do nothing. */
    private var enabled = true

    fun setEnable(enable: Boolean) {
        enabled = enable
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Changes only what the next bind draws. No rows are notified here.
     */
    fun setCurrentIndex(index:Int){
        this.currentIndex = index
    }

    /** Highlights the given row (-1 for none) as if it had been tapped. */
    fun setSelectedPosition(position: Int) {
        currentIndex = position
        // A value of -1 clears the highlight but keeps the old selectedPosition. For example,
        // after setSelectedPosition(2) then setSelectedPosition(-1), the next tap reports item 2's
        // type as old.
        if (position >= 0) selectedPosition = position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.collage_bottom_tag_item_view, parent, false)
        val holder = TagViewHolder(view)
        view.setTag(holder)
        return holder
    }

    public fun setReselected(reselected: Boolean){
        this.reselected = reselected
    }

    /**
     * Item ids are simply the row positions.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    private fun updateSelection(selectedPosition: Int) {
        val prevSelection = this.currentIndex
        currentIndex = selectedPosition
        this.selectedPosition = selectedPosition
        // Rebinds the previous and the new row so that only these two redraw. When both are the
        // same row, it is notified twice.
        notifyItemChanged(prevSelection)
        notifyItemChanged(currentIndex)
    }

    interface OnItemClickListener{
        fun onItemClick(id:Int, old:Int)
    }

    private inner class TagViewHolder : RecyclerView.ViewHolder, View.OnClickListener {
        private val newFlagView: ImageView
        private val imageView: ImageView
        private val circleView: TextView
        private val titleView: TextView
        private val crownView: ImageView

        constructor(view: View) : super(view) {
            this.newFlagView = view.findViewById(R.id.newflag_view)
            this.imageView = view.findViewById(R.id.image_view)
            this.circleView = view.findViewById(R.id.tv_circle)
            this.titleView = view.findViewById(R.id.text_view)
            this.crownView = view.findViewById(R.id.iv_crown)
            view.setOnClickListener(this)
        }

        fun getTitleView(): TextView {
            return titleView
        }

        fun getImageView(): ImageView {
            return imageView
        }


        public fun getCircleView(): TextView {
            return circleView
        }

        override fun onClick(view: View) {
            if (!enabled) return
            if (onItemClickListener != null) {
                onItemClickListener?.let {
                    // The listener runs before updateSelection, so items[selectedPosition] is
                    // still the previously selected tab at this point.
                    it.onItemClick(items[adapterPosition].type, items[selectedPosition].type)
                }
                // Clicking the already selected item toggles the reselected state
                if (adapterPosition != selectedPosition) {
                    selectionChanged = true
                    setReselected(false)
                } else {
                    setReselected(!reselected)
                }
                updateSelection(adapterPosition)
            }
        }
    }
}
