package unnamed

import com.syneno.function.ar.ui.widget.BasePickerView

/**
 * Picker items from a list.
 */
class ListAdapter<T>(private val items: List<T>) : BasePickerView.Adapter<T>() {

    override fun getItemCount(): Int = items.size

    override fun getItem(position: Int): T = items[position]
}
