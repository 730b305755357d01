/*
 * RecyclerView adapter that shows DynamicItem icons, tints the selected one and reports clicks.
 * Binding prepares and refreshes each item before reading its icon. A click passes the item's
 * type, not its position, to the listener, then moves the selection and redraws the old and new
 * rows. Items of type 2004 or 2005 get untinted disabled icons while spanCount is 1 or less.
 * setSpanCount only stores the value, so rows change when they are next bound.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R

class StickerHelperAdapter(private val context: Context, private var spanCount: Int) : ArAdapterBase<DynamicItem>() {
    /**
     * -1 means nothing is selected.
     */
    private var selectedPosition = -1
    private var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_sticker_helper, parent, false)
        val holder = StickerViewHolder(view)
        view.tag = holder
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
        val item = data[index]
        item.prepare()
        item.refresh()
        val resId = item.normalIconRes
        val type = item.type
        val h = holder as StickerViewHolder
        h.icon.setImageResource(resId)
        //列表中选中项的图标颜色
        if (index == selectedPosition) {
            h.icon.setColorFilter(context.resources.getColor(R.color.main_color_tone))
        } else {
            h.icon.setColorFilter(null)
        }
        val isUp = 2004 == type
        val under = 2005 == type
        // This check runs after the tint, so for type 2004 or 2005 items the selection tint is
        // removed again when spanCount is 1 or less.
        if ((isUp || under) && spanCount <= 1) {
            if (isUp) {
                h.icon.setImageResource(R.drawable.icon_edit_sticker_disabled_up)
            }

            if (under) {
                h.icon.setImageResource(R.drawable.icon_edit_sticker_disabled_under)
            }

            h.icon.setColorFilter(null)
        }
    }

    private inner class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var icon: ImageView = itemView.findViewById(R.id.iv_sticker_icon)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // With no listener set, a click does nothing, not even a selection change.
            if (itemClickListener != null) {
                itemClickListener?.onItemClick(data[adapterPosition].type)
                setSelectedPosition(adapterPosition)
            }
        }
    }

    private fun setSelectedPosition(position: Int) {
        val oldSelected = selectedPosition
        selectedPosition = position
        // Notifying both rows makes the old one lose its tint and the new one gain it.
        notifyItemChanged(oldSelected)
        notifyItemChanged(selectedPosition)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.itemClickListener = listener
    }

    fun clearSelection() {
        selectedPosition = -1
        // notifyDataSetChanged rebinds every row, which removes the tint from the previously
        // selected one.
        notifyDataSetChanged()
    }

    fun setSpanCount(spanCount: Int) {
        this.spanCount = spanCount
    }


    override fun getItemId(position: Int): Long {
        // Each item's id is its position.
        return position.toLong()
    }
}
