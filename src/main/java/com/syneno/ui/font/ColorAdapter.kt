/*
 * Shows a row of color swatches, one per effect in the list, and keeps at most one of them
 * checked. Swatch views are built in code, and each one is tagged with its own holder so that a
 * view handed back by a click can be mapped to its holder. Selection is kept in two pieces: a
 * position, and a weak reference to the holder last drawn as checked. Binding sets the reference,
 * and the selection methods use it to uncheck the old swatch directly before the new one is
 * checked.
 */
package com.syneno.ui.font

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.effect.BaseEffect
import com.syneno.function.effect.ColorItemGroup
import com.syneno.ui.view.ColorView
import java.lang.ref.WeakReference
import unnamed.ArAdapterBase

internal class ColorAdapter : ArAdapterBase<BaseEffect>() {
    /**
     * -1 means no item is selected.
     */
    private var selectedPosition = -1
    /**
     * A weak reference, so the adapter does not keep a holder alive on its own.
     */
    private var selectedHolder = WeakReference<ColorViewHolder?>(null)
    private val itemSize = ResourceUtils.getDimension(R.dimen.collage_bottom_color_size).toInt()
    private val itemWidth = itemSize
    private val edgeMargin = ResourceUtils.getDimension(R.dimen.collage_bottom_color_margin).toInt()
    private val itemMargin = ResourceUtils.getDimension(R.dimen.collage_bottom_color_item_margin).toInt()
    private val uncheckedRadius = (ResourceUtils.getDimension(R.dimen.collage_bottom_uncheck_color_size) / 2f).toInt()
    private val halfItemWidth = itemWidth / 2
    private val checkedOutSize = ResourceUtils.getDimension(R.dimen.collage_bottom_check_out_size).toInt()
    private val checkedInRadius = (ResourceUtils.getDimension(R.dimen.collage_bottom_check_in_size) / 2f).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val colorView = ColorView(parent.context)
        // The tag is what lets updateSelection get from a plain View back to its holder.
        return ColorViewHolder(colorView).apply { colorView.tag = this }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ColorViewHolder) {
            holder.setPosition(position)
            val itemValue = items[position] as? ColorItemGroup ?: return
            val colorView = holder.colorView
            // Layout params are created on the first bind only: item width and full height. Later
            // binds reuse them and only change their margins.
            val layoutParams = colorView.layoutParams
                    ?: ViewGroup.MarginLayoutParams(itemWidth, RecyclerView.LayoutParams.MATCH_PARENT)
                            .apply { colorView.layoutParams = this }
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                // The first item gets the edge margin on its left and the last on its right.
                // Every item but the first gets the item margin on the left as spacing from its
                // neighbour.
                layoutParams.rightMargin = 0
                // With 4 items, position 0 gets a left margin of edgeMargin, positions 1 and 2 get
                // itemMargin, and position 3 gets itemMargin plus a right margin of edgeMargin.
                // With a single item, position 0 takes the first branch and gets only the left
                // edge margin.
                when (position) {
                    0 -> layoutParams.leftMargin = edgeMargin
                    items.size - 1 -> {
                        layoutParams.leftMargin = itemMargin
                        layoutParams.rightMargin = edgeMargin
                    }
                    else -> layoutParams.leftMargin = itemMargin
                }
            }

            colorView.setRadii(uncheckedRadius, halfItemWidth, checkedOutSize, checkedInRadius)
            colorView.setColor(itemValue.colorIndex)
            // Records the holder now showing the selection, so the next change can uncheck it
            // without a rebind.
            if (position == selectedPosition) {
                selectedHolder = WeakReference(holder)
                colorView.setChecked(true)
            } else {
                colorView.setChecked(false)
            }
        }
    }

    /**
     * The item ID is the position itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Selects the last item whose color matches the given color effect, or none.
    override fun setCurrentEffect(effect: BaseEffect?) {
        if (effect is ColorItemGroup) {
            var position = -1
            // The whole list is scanned, so a later match overwrites an earlier one. If
            // effect.isColorItem is false, the position stays -1 and the selection is cleared.
            items.forEachIndexed { index, baseEffect ->
                if (effect.isColorItem && baseEffect is ColorItemGroup &&
                        baseEffect.colorIndex == effect.colorIndex) {
                    position = index
                }
            }

            setSelectedPosition(position)
        }
    }

    /**
     * Unchecks the old holder at once and rebinds only the new position. onBindViewHolder then
     * checks that item and records its holder.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        selectedHolder.get()?.colorView?.setChecked(false)
        notifyItemChanged(position)
    }

    private class ColorViewHolder(val colorView: ColorView) : RecyclerView.ViewHolder(colorView) {
        private var colorPosition = 0
        fun setPosition(position: Int) {
            this.colorPosition = position
        }
    }

    /**
     * If view is null, every item is rebound. Otherwise the old and new views are toggled in place
     * with no rebind. If the view's tag is not a holder, the old holder, now unchecked, is kept as
     * the reference.
     */
    fun updateSelection(position: Int, view: View?) {
        if (position == selectedPosition) {
            return
        }

        selectedPosition = position
        if (view == null) {
            notifyDataSetChanged()
        } else {
            var holder = selectedHolder.get()
            holder?.colorView?.setChecked(false)

            val tag = view.tag
            if (tag is ColorViewHolder) {
                holder = tag
                holder.colorView.setChecked(true)
            }
            
            selectedHolder = WeakReference(holder)
        }
    }
}
