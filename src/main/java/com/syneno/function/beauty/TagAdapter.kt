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

/**
 * The makeup screen's tag row (back, foundation, blush, eye shadow, brush, eraser...). A tap
 * reports the tag's code and its position.
 */
class TagAdapter(private val context: Context) : ArAdapterBase<DynamicItem>() {

    interface OnTagClickListener {
        fun onTagClick(tagId: Int, position: Int)
    }

    private var listener: OnTagClickListener? = null
    private var selectedPosition = -1

    fun setOnTagClickListener(listener: OnTagClickListener) {
        this.listener = listener
    }

    override fun setData(list: List<DynamicItem>?) {
        selectedPosition = -1
        super.setData(list)
    }

    override fun getItemId(position: Int): Long = position.toLong()

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            TagViewHolder(LayoutInflater.from(context).inflate(R.layout.collage_bottom_tag_item_view, parent, false))

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        holder as TagViewHolder
        val selected = position == selectedPosition
        holder.imageView.setImageResource(if (selected) item.selectedIconRes else item.normalIconRes)
        holder.textView.text = context.resources.getString(item.titleRes)
        holder.circleView.setBackgroundResource(if (selected) R.drawable.collage_bottom_tag_item_bg1 else R.drawable.collage_bottom_tag_item_bg)
    }

    private inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val imageView: ImageView = itemView.findViewById(R.id.image_view)
        val textView: TextView = itemView.findViewById(R.id.text_view)
        val circleView: TextView = itemView.findViewById(R.id.tv_circle)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            selectedPosition = position
            notifyDataSetChanged()
            listener?.onTagClick(data[position].type, position)
        }
    }
}
