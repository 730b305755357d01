/*
 * Wraps a RecyclerView item view and offers chainable setters. Lookups by id go through a cache in
 * front of findViewById.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(private val mContext: Context, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val viewCache: SparseViewCache<View> = SparseViewCache()

    fun setText(id: Int, text: String): ItemViewHolder {
        val view = findView<TextView>(id)
        view?.text = text
        return this
    }

    fun setTextColor(id: Int, color: Int): ItemViewHolder {
        val view = findView<TextView>(id)
        view?.setTextColor(color)
        return this
    }

    /**
     * Returns null when the id is absent or the view is not of type V, because the cast is a safe
     * cast; setText and setTextColor then do nothing.
     */
    fun <V : View> findView(id: Int): V? {
        var view = viewCache.get(id)
        if (view == null) {
            // Not cached yet - get view from item view
            view = itemView.findViewById<View>(id)
            viewCache.put(id, view)
        }
        return view as? V
    }

    companion object {
        fun inflate3(context: Context, parent: ViewGroup, layoutRes: Int): ItemViewHolder {
            val itemView = LayoutInflater.from(context).inflate(layoutRes, parent, false /* attachToRoot */)
            val holder = ItemViewHolder(context, itemView)
            // Stores the holder as the view's tag so it can be read back from the inflated view.
            itemView.setTag(holder)
            return holder
        }
    }
}
