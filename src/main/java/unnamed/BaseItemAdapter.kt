/*
 * Adapts a list to a RecyclerView with one layout for every row: each holder is inflated from the
 * stored layout id, and subclasses fill it in bindItem with the item at that position.
 */
package unnamed

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseItemAdapter<T>(private val context: Context, layoutId: Int, items: List<T>?) :
        RecyclerView.Adapter<ItemViewHolder>() {
    var items: List<T> = ArrayList()
        private set
    private var layoutId = 0

    init {
        if (items != null) {
            this.items = items
        }
        // A zero layoutId leaves the field at its default of 0, which is then passed to inflate3
        // as is.
        if (layoutId != 0) {
            this.layoutId = layoutId
        }
    }

    protected fun getContext(): Context {
        return context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder.inflate3(context, parent, layoutId)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val itemPosition = position
        val item = items[itemPosition]
        bindItem(holder, itemPosition, item)
    }

    abstract fun bindItem(holder: ItemViewHolder, position: Int, item: T)
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null list becomes an empty one, so getItemCount yields 0; every row is redrawn.
     */
    open fun updateItems(items: List<T>?) {
        this.items = items ?: ArrayList()
        notifyDataSetChanged()
    }
}
