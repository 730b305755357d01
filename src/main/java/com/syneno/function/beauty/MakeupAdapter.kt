/*
 * Shows makeup items in a RecyclerView list and tracks one selected row, which is lifted and shows
 * a cover view. The selection lives in selectedPosition, which both binding and click handling
 * read. A row click first reports to the registered listener, then moves the selection.
 * updateSelectedPosition then notifies the old and new rows so that binding redraws both. Clicking
 * the cover view reports a separate cover event and leaves the selection unchanged.
 */
package com.syneno.function.beauty

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.kooky.R
import com.syneno.function.edit.ui.FilterCoverView
import unnamed.ArAdapterBase
import unnamed.MakeItem

class MakeupAdapter(private val context: Context) : ArAdapterBase<MakeItem<Array<String>>>() {

    /**
     * NO_POSITION means no row is selected; assigning this field directly does not notify any
     * rows, unlike clearSelection.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemData = data[position]
        val iconResId = itemData.iconResId
        val textId = itemData.textId
        val colorStr = itemData.value
        val itemId = itemData.itemId
        val desc = itemData.text
        val itemHolder = holder as ViewHolder
        itemHolder.itemLayout.visibility = View.VISIBLE
        // Holders are recycled, so each bind resets these two layouts rather than relying on
        // earlier state.
        itemHolder.filterLayout.visibility = View.GONE

        // Cancel before rebinding, or a lift started for a previously bound selected item could
        // keep moving this recycled row.
        itemHolder.liftAnimator?.cancel()
        itemHolder.liftAnimator = null
        // The lift animates translationY from 0 to -8dp over 400 ms, so rebinding the selected row
        // replays it from the rest position.
        if (selectedPosition == position) {
            itemHolder.selectView.visibility = View.VISIBLE
            // 选中项向上偏移
            itemHolder.liftAnimator = ObjectAnimator.ofFloat(
                itemHolder.itemLayout, "translationY", 0f, -DeviceUtils.dpToPx(8f)
            ).setDuration(400).apply { start() }
        } else {
            itemHolder.selectView.visibility = View.GONE
            // 重置位置
            itemHolder.itemLayout.translationY = 0f
        }
        // Only itemId 108 sets the image and text here; value must hold at least three color
        // strings that Color.parseColor accepts, or the bind throws.
        if(itemId==108){
            itemHolder.imageView.setImageBitmap(StripeBitmapCache.createStripeBitmap(
                    arrayOf(Color.parseColor(colorStr[0]),
                        Color.parseColor(colorStr[1]),
                        Color.parseColor(colorStr[2]))
                    ))

            // A null text leaves whatever the holder already displays.
            if (desc != null) {
                itemHolder.textView.text = desc
            }
        }
    }

    /**
     * Ids equal positions, so an item's id changes if it moves.
     */
    override fun getItemId(position: Int): Long{
        return position.toLong()
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.makeup_item, parent, false)
        return ViewHolder(view).also { view.tag = it }
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener, FilterCoverView.DefaultClickListener {
        val selectView: FilterCoverView
        private val filterSelectView: FilterCoverView
        val imageView: ImageView
        val itemLayout: FrameLayout
        val textView:TextView
        val filterLayout:FrameLayout
        var liftAnimator: ObjectAnimator? = null

        init {
            itemView.setOnClickListener(this)
            itemLayout = itemView.findViewById(R.id.makeup_item)
            filterLayout = itemView.findViewById(R.id.fl_item_filter)
            imageView = itemView.findViewById(R.id.makeup_image)
            selectView = itemView.findViewById(R.id.makeup_select)
            filterSelectView= itemView.findViewById(R.id.rl_filter_select)
            textView=itemView.findViewById(R.id.filter_item_text)
            selectView.mDefaultClickListener = this
            selectView.setLayoutColorFilter(context.resources.getColor(R.color.main_color_tone))
            textView.textSize=10f
        }

        /**
         * Cover clicks go to onCoverSelected and do not move the selection.
         */
        override fun onDefaultClick() {
            onItemClickListener?.let {
                val position = adapterPosition
                val item = data[adapterPosition]
                it.onCoverSelected(position, item)
            }
        }

        /**
         * With no listener registered, a click neither reports nor changes the selection.
         */
        override fun onClick(v: View) {
            onItemClickListener?.let{
                val position = adapterPosition
                val item = data[adapterPosition]
                it.onItemClick(position, item)
                updateSelectedPosition(adapterPosition)
            }
        }
    }

    /**
     * Example: with row 2 selected, a click on row 5 notifies rows 2 and 5, so row 2 drops back to
     * 0 and row 5 lifts. Clicking row 5 again notifies it twice and replays the lift.
     */
    private fun updateSelectedPosition(newPosition: Int) {
        val lastPosition = selectedPosition
        selectedPosition = newPosition
        notifyItemChanged(lastPosition)
        notifyItemChanged(selectedPosition)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: MakeItem<Array<String>>)
        fun onCoverSelected(position: Int, item: MakeItem<Array<String>>)
    }

    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * Rebinds the previously selected row so that its lift and cover view are removed.
     */
    fun clearSelection() {
        updateSelectedPosition(RecyclerView.NO_POSITION)
    }
}
