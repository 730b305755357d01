/*
 * A RecyclerView that shows either itself or a separate empty view, depending on the adapter's
 * item count. A private observer follows whichever adapter was last passed to setAdapter. It
 * recomputes visibility on whole-data changes, inserts and removals, but not on range changes or
 * moves.
 */
package com.syneno.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 *  当RecyclerView无Item时显示空页面, 有Item时隐藏空页面
 */
class EmptyRecyclerView : RecyclerView {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs,
      defStyleAttr)

  /**
   * A single observer instance is reused across adapters, so it can be unregistered from the old
   * one.
   */
  private val observer = EmptyObserver()
  private var emptyView: View? = null

  override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
    // Detaching from the old adapter first keeps stale adapters from toggling visibility. The
    // immediate onChanged call syncs visibility with the new adapter right away.
    this.adapter?.unregisterAdapterDataObserver(observer)
    super.setAdapter(adapter)
    adapter?.registerAdapterDataObserver(observer)
    observer.onChanged()
  }

  /**
   * This does not recompute visibility. The new view is updated on the next setAdapter call or
   * data change.
   */
  fun setEmptyView(emptyView: View?) {
    this.emptyView = emptyView
  }

  private inner class EmptyObserver : RecyclerView.AdapterDataObserver() {
    /**
     * Whole-data changes reach here, and item range inserts and removals are routed here too.
     * With a null adapter nothing changes.
     */
    override fun onChanged() {
      adapter?.let {
        // Example: with zero items the empty view shows and the list is GONE, and with one or more
        // items it is the reverse. With no emptyView set, only the list toggles.
        if (it.itemCount == 0) {
          emptyView?.visibility = View.VISIBLE
          visibility = View.GONE
        } else {
          emptyView?.visibility = View.GONE
          visibility = View.VISIBLE
        }
      }
    }

    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
      onChanged()
    }

    override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
      onChanged()
    }
  }
}
