package unnamed

import com.syneno.function.ar.ui.widget.BasePickerView

/**
 * Picker items start..end (both included), position 0 being start.
 */
open class NumberRangeAdapter(private val start: Int, private val end: Int) : BasePickerView.Adapter<Int>() {

    override fun getItemCount(): Int = if (end >= start) end - start + 1 else 0

    override fun getItem(position: Int): Int = start + position
}
