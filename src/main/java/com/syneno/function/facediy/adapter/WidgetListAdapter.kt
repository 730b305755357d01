/*
 * Lists avatar element options as preview tiles, with an optional "none" header row when the first
 * element allows selecting none. Binding starts a blink animation on a placeholder and then either
 * renders a hair item in a FaceDiyLayout, together with a default face and group extras, or loads
 * the item's icon through GlideImageLoader. Once loading completes the blink stops and the
 * placeholder is shown only for face-part types. Selection is persisted on every change; adapter
 * positions are turned into data indexes past the header before items are looked up.
 */
package com.syneno.function.facediy.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.kooky.R
import com.syneno.function.facediy.diy.DiyItem
import com.syneno.function.facediy.diy.FaceDiyLayout
import com.syneno.function.facediy.diy.FaceDiyWidget
import com.syneno.function.facediy.diy.Group
import com.syneno.function.facediy.diy.Type
import com.syneno.glide.GlideImageLoader
import com.syneno.ui.view.CrownView
import unnamed.BlinkAnimator
import unnamed.AvatarConfigStore
import unnamed.DiyLayerFinder
import unnamed.ElementConfig

class WidgetListAdapter : SelectableAdapter<ElementConfig>() {

  var itemListener: WidgetSelectListener? = null

  fun setWidgetListener(listener: WidgetSelectListener) {
    itemListener = listener
  }
  private var defaultWidget: ElementConfig? = null

  /**
   * Skipped for an Activity that is finishing or destroyed. The cancel action is read before
   * loading starts; bindItem has already set it, so a failed load stops this bind's blink. A null
   * lastUpdateTime is passed as 0.
   */
  private fun loadIcon(context: Context, w: WidgetViewHolder, widget: ElementConfig, onLoaded: () -> Unit) {
    if (context is Activity && (context.isFinishing || context.isDestroyed)) return
    val cancelBlink = w.cancelBlink
    GlideImageLoader.loadBitmap(context,
      widget.downloadUrl, w.imageView, widget.lastUpdateTime
      ?: 0L, object : GlideImageLoader.LoadCallback<Bitmap> {
      override fun onResourceReady(resource: Bitmap?): Boolean {
        onLoaded()
        return false
      }

      override fun onLoadFailed(e: Throwable?): Boolean {
        cancelBlink?.invoke()
        return false
      }
    })
  }

  /**
   * The default face item is fetched once and cached, though a null result is looked up again on
   * the next call. HAIR items get the default face; CLOTH items also get the widgets of the
   * component named by the first id of their first association. Any other group yields an empty
   * list.
   */
  private fun buildWidgets(context: Context, item: ElementConfig): List<DiyItem> {
    val widgets = mutableListOf<DiyItem>()
    if (defaultWidget == null) defaultWidget = DiyLayerFinder.findItemById("icon_face_default")
    if (item.group == Group.HAIR.name) {
      widgets.addAll(buildCurrentWidgets(context))
    } else if (item.group == Group.CLOTH.name) {
      widgets.addAll(buildCurrentWidgets(context))
      val clothWidgetId = item.association?.getOrNull(0)?.ids?.getOrNull(0)
      clothWidgetId?.let {
        val cloth = AvatarConfigStore.config?.getComponent(it)
        cloth?.let { widgets.addAll(FaceDiyWidget.createWidgets(context, it)) }
      }
    }
    return widgets
  }

  // Shifts past the "none" header item when it is shown
  private fun toDataPosition(position: Int): Int {
    // Example: with a header and 5 elements, itemCount is 6 when it follows countItems, so adapter
    // position 3 maps to data index 2 and the header at 0 maps to -1, which getOrNull turns into
    // null.
    if (hasHeader && data.size != itemCount) {
      return position - 1
    }
    return position
  }

  private fun isFacePartType(item: ElementConfig): Boolean {
    val type = DiyLayerFinder.typeOf(item)
    return type == Type.EYES
      || type == Type.EYELID
      || type == Type.EYESHADOWS
      || type == Type.EYELINER
      || type == Type.EYELASH
      || type == Type.EYEBROWS
      || type == Type.BLUSH
      || type == Type.FRECKLE
      || type == Type.NOSE
      || type == Type.MOUTH
      || type == Type.BEARD
      || type == Type.MOLE
  }

  private fun isHair(item: ElementConfig): Boolean {
    return DiyLayerFinder.typeOf(item) == Type.HAIR
  }

  private fun buildCurrentWidgets(context: Context): List<DiyItem> {
    val widgets = mutableListOf<DiyItem>()
    defaultWidget?.let { widgets.addAll(FaceDiyWidget.createWidgets(context, it)) }
    return widgets
  }

  override fun newViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
    val context = parent?.context
    if (viewType == SelectableAdapter.TYPE_HEADER) {
      val view = LayoutInflater.from(context).inflate(R.layout.recycler_item_facediy_none, parent, false)
      return NoneViewHolder(view)
    }
    val view = LayoutInflater.from(context)
      .inflate(R.layout.recycler_item_facediy_widget, parent, false)
    return WidgetViewHolder(view)
  }

  override fun onItemClicked(itemView: View, position: Int) {
    // The adapter position, not the data index, is what the listener receives.
    val item = data.getOrNull(toDataPosition(position))
    itemListener?.onWidgetSelected(position, item)
  }

  /**
   * Position 0 is the "none" header when it is shown, otherwise the first element.
   */
  override val defaultSelection: Int
    get() = 0

  override fun persistsSelection(): Boolean = true

  override fun setData(data: List<ElementConfig>) {
    // Set before super.setData so the header flag already matches the new list when the base class
    // handles it; an empty list, or a first element without canSelectNone, gives no header.
    hasHeader = data.getOrNull(0)?.canSelectNone ?: false
    super.setData(data)
  }

  override fun bindItem(holder: RecyclerView.ViewHolder, position: Int, selected: Boolean) {
    if (holder is WidgetViewHolder) {
      val context = holder.itemView.context
      val checkView = holder.checkView
      checkView.isSelected = selected
      // A recycled holder may still be blinking or loading for its previous item, so that blink is
      // stopped before a new animator takes its place.
      holder.cancelBlink?.invoke()
      val animator = BlinkAnimator.createAnimator(holder.placeholderView)
      holder.cancelBlink = { animator.cancel() }

      holder.faceView.isTouchable = false
      // Refreshing the face view and clearing the image keep the previous item's content from
      // showing while the new one loads.
      holder.faceView.refresh()
      holder.imageView.setImageDrawable(null)

      val item = data.getOrNull(toDataPosition(position))
      item?.let {
        val widgets = FaceDiyWidget.createWidgets(context, item)
        if (isHair(it)) {
          holder.faceView.setOnLoadCompleteListener {
            animator.cancel()
            // The placeholder is left visible only for the face-part types listed in
            // isFacePartType; every other type hides it.
            holder.placeholderView.visibility = if (isFacePartType(item)) View.VISIBLE else View.GONE
          }
          fillWidgets(context, holder, item, widgets)
        } else {
          loadIcon(context, holder, item) {
            animator.cancel()
            holder.placeholderView.visibility = if (isFacePartType(item)) View.VISIBLE else View.GONE
          }
        }
      }
      // Runs even when the item is null, for example on the header index.
      holder.crownView.visibility = if (DiyLayerFinder.isLockedForUser(item)) View.VISIBLE else View.GONE
    } else if (holder is NoneViewHolder) {
      val itemView = holder.itemView
      itemView.isSelected = selected
      holder.imageView.alpha = if (selected) {
        // A selected "none" row is drawn at 0.7 alpha, an unselected one at 0.3.
        0.7f
      } else {
        0.3f
      }
    }
  }

  private fun fillWidgets(context: Context, w: WidgetViewHolder, widget: ElementConfig, widgets: List<DiyItem>) {
    val all = mutableListOf<DiyItem>()
    all.addAll(widgets)
    // The item's own widgets come first in the list, followed by the default face and any cloth
    // extras from buildWidgets.
    all.addAll(buildWidgets(context, widget))
    w.faceView.setItems(all)
  }

  override fun hasCrown(position: Int): Boolean {
    return DiyLayerFinder.isLockedForUser(data.getOrNull(toDataPosition(position)))
  }

  private class WidgetViewHolder(itemView: View) : SelectableAdapter.BaseViewHolder(itemView) {
    val placeholderView = itemView.findViewById<View>(R.id.placeholder)!!
    val imageView = itemView.findViewById<ImageView>(R.id.image_view)!!
    val faceView = itemView.findViewById<FaceDiyLayout>(R.id.face_view)!!
    val checkView = itemView.findViewById<View>(R.id.check_view)!!
    val crownView = itemView.findViewById<CrownView>(R.id.crown_view)!!
    var cancelBlink: (() -> Unit)? = null
  }

  private class NoneViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView = itemView.findViewById<ImageView>(R.id.iv)!!
  }
}
