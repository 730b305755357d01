/*
 * Shows ColorAdjustment entries as fixed 36dp ColorView swatches, marks the one chosen in the
 * active group, and passes each tap to the listener with its position and the item at that
 * position, or null if there is none.
 */
package com.syneno.function.facediy.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.syneno.function.facediy.widget.ColorView
import unnamed.ColorAdjustment

class ColorListAdapter : SelectableAdapter<ColorAdjustment>() {

  var listener: ColorSelectListener? = null

  override fun newViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
    val context = parent?.context
    val view = ColorView(context)
    view.layoutParams = RecyclerView.LayoutParams(DeviceUtils.dpToPxInt(36f), DeviceUtils.dpToPxInt(36f))
    return BaseViewHolder(view)
  }

  override fun onItemClicked(itemView: View, position: Int) {
    listener?.onColorSelected(position, data.getOrNull(position))
  }

  /**
   * No adapter position is -1, so in a group with no stored choice every swatch binds as
   * unselected until one is tapped.
   */
  override val defaultSelection: Int
    get() = -1

  override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, selected: Boolean) {
    if (holder !is BaseViewHolder) return
    val itemView = holder.itemView as ColorView
    val color = data.getOrNull(position)
    // Color.parseColor throws on text it cannot parse; a null color leaves the view's previous
    // fill, which on a recycled view may belong to another item.
    color?.color?.let { itemView.fillColor = Color.parseColor(it) }
    itemView.isSelected = selected
  }

}
