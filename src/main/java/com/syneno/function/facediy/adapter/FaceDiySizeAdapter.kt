package com.syneno.function.facediy.adapter

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import unnamed.SizeConfig

/** The three sizes (large, medium, small) of the avatar's current part. */
class FaceDiySizeAdapter : SelectableAdapter<FaceDiySizeAdapter.SizeItem>() {

  /** A size choice: its title and its index (large 0, medium 1, small 2). */
  class SizeItem(val textRes: Int, val index: Int)

  private var listener: ItemSelectListener? = null
  private var size: SizeConfig? = null

  fun setListener(listener: ItemSelectListener) {
    this.listener = listener
  }

  fun setSize(size: SizeConfig?) {
    this.size = size
    notifyDataSetChanged()
  }

  override val defaultSelection: Int
    get() = 1

  override fun newViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
    val view = TextView(parent?.context)
    view.gravity = Gravity.CENTER
    view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPxInt(40f))
    return BaseViewHolder(view)
  }

  override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, selected: Boolean) {
    val view = holder.itemView as TextView
    data.getOrNull(position)?.let { view.setText(it.textRes) }
    view.isSelected = selected
    view.setTextColor(if (selected) Color.WHITE else Color.GRAY)
  }

  override fun onItemClicked(itemView: View, position: Int) {
    val item = data.getOrNull(position) ?: return
    val config = size ?: SizeConfig()
    listener?.onSizeSelected(item.index, config.valueAt(item.index))
  }
}
