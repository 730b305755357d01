package com.syneno.function.beauty

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import unnamed.ArAdapterBase
import unnamed.DynamicItem

/**
 * The retouch screen's sculpt menu: back (100) and the sculpt categories (101 to 105). A tap
 * reports the item's code and position.
 */
class SculptAdapter(private val context: Context) : ArAdapterBase<DynamicItem>() {

    interface OnTagClickListener {
        fun onItemClick(id: Int, position: Int)
    }

    private var listener: OnTagClickListener? = null
    private var selectedPosition = -1

    fun setOnItemClickListener(listener: OnTagClickListener) {
        this.listener = listener
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        val size = DeviceUtils.dpToPxInt(64f)
        layout.layoutParams = RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT)
        val image = ImageView(context)
        val iconSize = DeviceUtils.dpToPxInt(28f)
        layout.addView(image, LinearLayout.LayoutParams(iconSize, iconSize))
        val text = TextView(context)
        text.gravity = Gravity.CENTER
        text.textSize = 11f
        layout.addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return SculptViewHolder(layout, image, text)
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder as SculptViewHolder
        val selected = position == selectedPosition
        holder.imageView.setImageResource(if (selected) item.selectedIconRes else item.normalIconRes)
        holder.textView.setText(item.titleRes)
        holder.textView.setTextColor(if (selected) Color.WHITE else Color.LTGRAY)
        holder.itemView.setOnClickListener {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
            selectedPosition = pos
            notifyDataSetChanged()
            listener?.onItemClick(data[pos].type, pos)
        }
    }

    private class SculptViewHolder(itemView: View, val imageView: ImageView, val textView: TextView) : RecyclerView.ViewHolder(itemView)
}
