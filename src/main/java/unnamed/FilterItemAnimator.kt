package unnamed

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/** The filter strip's item animator: items fade in and out over the given durations (ms). */
class FilterItemAnimator(recyclerView: RecyclerView) : DefaultItemAnimator() {

    fun setInDuration(duration: Long) {
        addDuration = duration
        moveDuration = duration
    }

    fun setOutDuration(duration: Long) {
        removeDuration = duration
        changeDuration = duration
    }
}
