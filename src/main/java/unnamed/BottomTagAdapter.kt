/*
 * Backs a row of tag items, each with a title, a normal icon and a selected icon, where one
 * position at a time is highlighted. A tap or selectByType reports the item's type to the listener
 * and moves the highlight. updateSelection rebinds the old and new rows, so their icon, text
 * colour and circle background switch between the two styles.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R
import com.syneno.function.di.ui.DynamicImageFragment

class BottomTagAdapter(private val context: Context) : ArAdapterBase<DynamicItem>() {

    private var listener: OnItemClickListener? = null

    /**
     * Starts at 0, so the first item is highlighted until something else is chosen.
     */
    private var selectedIndex = 0

    /**
     * Both rows are notified so the old one is redrawn unselected; when the index does not change,
     * the same row is simply rebound twice.
     */
    private fun updateSelection(position: Int) {
        val oldIndex = selectedIndex
        selectedIndex = position
        notifyItemChanged(oldIndex)
        notifyItemChanged(selectedIndex)
    }

    /**
     * The position itself serves as the item id.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, i: Int) {
        val ofd = data[i]
        val titleRes = ofd.titleRes
        val normalIconRes = ofd.normalIconRes
        val selectedIconRes = ofd.selectedIconRes
        // onCreateHolder only creates TagViewHolder instances, so the cast holds for holders from
        // this adapter.
        holder as BottomTagAdapter.TagViewHolder
        holder.textView.text = context.resources.getString(titleRes)
        if (i == selectedIndex) {
            holder.imageView.setImageResource(selectedIconRes)
            holder.textView.setTextColor(context.resources.getColor(R.color.main_color_tone))
            holder.circleView.background = context.resources.getDrawable(R.drawable.collage_bottom_tag_item_bg1)
        } else {
            holder.imageView.setImageResource(normalIconRes)
            holder.textView.setTextColor(context.resources.getColor(R.color.default_text_color))
            holder.circleView.background = context.resources.getDrawable(R.drawable.collage_bottom_tag_item_bg)
        }
    }

    override fun onCreateHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.collage_bottom_tag_item_view, parent, false)
        val tagViewHolder = TagViewHolder(view)
        // The holder is also stored as the view's tag.
        view.tag = tagViewHolder
        return tagViewHolder
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        listener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(type: Int)
    }

    /**
     * Mode constants map to item types: normal 0, brush 1, rotate 2, speed 6, and any other mode
     * falls back to 0. The first item of that type is highlighted and reported to the listener; if
     * no item has that type, nothing changes.
     */
    fun selectByType(type: Int) {
        val po = DynamicImageFragment
        var t = 0
        if (type == po.normalMode) {
            t = 0
        } else if (type == po.brushMode) {
            t = 1
        } else if (type == po.rotateMode) {
            t = 2
        } else if (type == po.speedMode) {
            t = 6
        }
        for ((i, value) in data.withIndex()) {
            if (value.type == t) {
                updateSelection(i)
                listener?.onItemClick(value.type)
                return
            }
        }
    }

    private inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val newFlagView: ImageView
        val imageView: ImageView
        val circleView: TextView
        private val crownView: ImageView
        val textView: TextView

        init {
            this.newFlagView = itemView.findViewById(R.id.newflag_view)
            this.imageView = itemView.findViewById(R.id.image_view)
            this.circleView = itemView.findViewById(R.id.tv_circle)
            this.crownView = itemView.findViewById(R.id.iv_crown)
            this.textView = itemView.findViewById(R.id.text_view)
            itemView.setOnClickListener(this)
        }

        /**
         * Taps are ignored while no listener is set; otherwise the listener receives the tapped
         * item's type before the highlight moves to it.
         */
        override fun onClick(v: View) {
            if (listener != null) {
                listener?.onItemClick(data[adapterPosition].type)
                updateSelection (adapterPosition)
            }
        }
    }
}
