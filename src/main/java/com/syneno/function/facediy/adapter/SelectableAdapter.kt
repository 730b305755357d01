/*
 * Keeps a selected row for each group index and shows the choice of the active group, named by
 * selectedPosition. setType or selectPosition switches the group and seeds it with
 * defaultSelection if it has no choice yet. A tap replaces that group's entry with the tapped
 * position, optionally persists the map, calls onItemClicked and then redraws. bindHolder reads
 * the same entry to tell the subclass whether each row is selected. Subclasses supply holders,
 * binding, the default row and an optional header row, which adds one to the count and takes view
 * type TYPE_HEADER at position 0.
 */
package com.syneno.function.facediy.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import unnamed.ArAdapterBase
import unnamed.IndexHelper

abstract class SelectableAdapter<T>() : ArAdapterBase<T>() {
  /**
   * Outer keys are group indexes; inner maps hold adapter positions, header included, mapped to
   * true. Every write path leaves at most one entry per group.
   */
  val selectionMap = hashMapOf<Int, MutableMap<Int, Boolean>>()
  /**
   * Holds the active group index, not a row; the click handler and bindHolder both key
   * selectionMap by it.
   */
  var selectedPosition: Int = 0
    private set
  var selectionListener: SelectionListener? = null
  var clickEnabled: Boolean = true
  protected var hasHeader: Boolean = false

  protected abstract val defaultSelection: Int
  protected abstract fun bindItem(holder: RecyclerView.ViewHolder, position: Int, selected: Boolean)
  protected abstract fun onItemClicked(itemView: View, position: Int)
  protected abstract fun newViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder
  protected open fun hasCrown(position: Int) = false

  fun getSelectedItems() = selectionMap

  /** The row (avatar tab) whose selection this list shows. */
  private var type: Int = 0

  fun setType(type: Int) {
    this.type = type
    selectPosition(type)
  }

  fun setEnable(enable: Boolean) {
    clickEnabled = enable
  }

  fun updateSelection(type: Int, position: Int) = setSelection(type, position)

  open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

  protected open fun persistsSelection(): Boolean {
    return false
  }

  /**
   * The group index is stored even when the early return is taken. A group that already has a
   * choice keeps it, so switching back to it restores the earlier pick; an empty group gets
   * {defaultSelection: true}, e.g. selectPosition(2) with no entry yields selectionMap[2] = {0:
   * true} when the default is 0.
   */
  fun selectPosition(index: Int) {
    selectedPosition = index
    if (!hasSelectionAt(index)) return
    setSelection(index, defaultSelection)
  }

  // True when nothing has been selected yet for the given group
  private fun hasSelectionAt(position: Int): Boolean {
    val selections = selectionMap[position]
    return selections == null || selections.isEmpty()
  }

  private fun clearSelectionAt(position: Int) {
    val selections = selectionMap[position]
    selections?.clear()
  }

  @Suppress("MemberVisibilityCanPrivate")
  fun setSelection(group: Int, position: Int) {
    var selections = selectionMap[group]
    if (selections != null) {
      selections.clear()
      selections[position] = true
    } else {
      selections = mutableMapOf(Pair(position, true))
      selectionMap[group] = selections
    }
    if (persistsSelection()) {
      IndexHelper.persist(selectionMap)
    }
    notifyDataSetChanged()
  }

  /**
   * Ids equal positions, so an item's id changes whenever rows shift.
   */
  override fun itemIdAt(position: Int) = position.toLong()

  override fun createHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
    val holder = newViewHolder(parent, viewType)
    holder.itemView.setOnClickListener {
      if (!clickEnabled) return@setOnClickListener
      // hasCrown only triggers the callback; the tap still goes on to become the selection.
      if (hasCrown(holder.adapterPosition)) {
        selectionListener?.onCrownSelected()
      }
      // The old inner map is emptied, then replaced by a new map holding only the tapped position.
      clearSelectionAt(selectedPosition)
      val selections = mutableMapOf(Pair(holder.adapterPosition, true))
      selectionMap[selectedPosition] = selections
      if (persistsSelection()) {
        IndexHelper.persist(selectionMap)
      }
      // Runs after the selection is stored, so a listener that reads getSelectedItems sees the new
      // choice.
      onItemClicked(it, holder.adapterPosition)
      notifyDataSetChanged()
    }
    return holder
  }

  override fun bindHolder(holder: RecyclerView.ViewHolder?, position: Int) {
    if (holder == null) return
    // A group with no entry gives null here, so every row binds unselected.
    val selections = selectionMap[selectedPosition]
    val isSelected = selections?.get(position) ?: false
    bindItem(holder, position, isSelected)
  }

  override fun countItems(): Int {
    // The extra row is the header at position 0; data rows then sit one position higher.
    return if (hasHeader) super.countItems() + 1 else super.countItems()
  }

  override fun viewTypeAt(position: Int): Int {
    if (hasHeader && position == 0) {
      return TYPE_HEADER
    }
    return TYPE_NORMAL
  }

  companion object {
    const val TYPE_HEADER = 0x01
    const val TYPE_NORMAL = 0x02
  }

  override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
    super.onDetachedFromRecyclerView(recyclerView)
    // Persisting null here follows the per-change persist calls for subclasses that enable
    // persistsSelection.
    if (persistsSelection()) {
      IndexHelper.persist(null)
    }
  }
}
