package com.syneno.account

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils

/**
 * The avatar grid of the new-account form: preset heads, the last entry being the custom button.
 * A preset is marked when tapped; the custom entry is never marked.
 */
class AvatarAdapter : RecyclerView.Adapter<AvatarAdapter.AvatarHolder>() {
  private var avatars: List<Int> = emptyList()
  private var selectedPosition = RecyclerView.NO_POSITION
  private var selectable = true
  private var listener: ((position: Int, custom: Boolean) -> Unit)? = null
  private var recyclerView: RecyclerView? = null

  class AvatarHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

  fun setData(avatars: List<Int>) {
    this.avatars = avatars
    selectedPosition = RecyclerView.NO_POSITION
  }

  fun setSelectable(selectable: Boolean) {
    this.selectable = selectable
  }

  fun setOnItemClickListener(listener: (position: Int, custom: Boolean) -> Unit) {
    this.listener = listener
  }

  fun clearSelection() {
    selectedPosition = RecyclerView.NO_POSITION
    notifyDataSetChanged()
  }

  fun reset() = clearSelection()

  /**
   * Leaving the avatar step keeps the choice but stops further taps until shown again.
   */
  fun onLeave() {
    selectable = false
  }

  /**
   * The chosen preset as a bitmap, or null when none is chosen.
   */
  fun getAvatarBitmap(): Bitmap? {
    val res = avatars.getOrNull(selectedPosition) ?: return null
    val context = recyclerView?.context ?: return null
    return BitmapFactory.decodeResource(context.resources, res)
  }

  override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    this.recyclerView = recyclerView
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarHolder {
    val size = DeviceUtils.dpToPxInt(72f)
    val imageView = ImageView(parent.context).apply {
      layoutParams = ViewGroup.LayoutParams(size, size)
      scaleType = ImageView.ScaleType.CENTER_CROP
    }
    return AvatarHolder(imageView)
  }

  override fun onBindViewHolder(holder: AvatarHolder, position: Int) {
    holder.imageView.setImageResource(avatars[position])
    holder.imageView.isSelected = position == selectedPosition
    holder.imageView.alpha = if (selectedPosition == RecyclerView.NO_POSITION || position == selectedPosition) 1f else 0.5f
    holder.imageView.setOnClickListener {
      if (!selectable) return@setOnClickListener
      val custom = position == avatars.size - 1
      if (!custom) {
        selectedPosition = position
        notifyDataSetChanged()
      }
      listener?.invoke(position, custom)
    }
  }

  override fun getItemCount(): Int = avatars.size
}
