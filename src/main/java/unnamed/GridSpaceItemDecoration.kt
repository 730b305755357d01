package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils

/** Even gaps (in dp) between the cells of a grid with spanCount columns. */
class GridSpaceItemDecoration(private val spanCount: Int, horizontalDp: Float, verticalDp: Float) : RecyclerView.ItemDecoration() {
    private val horizontal = DeviceUtils.dpToPxInt(horizontalDp)
    private val vertical = DeviceUtils.dpToPxInt(verticalDp)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        outRect.left = column * horizontal / spanCount
        outRect.right = horizontal - (column + 1) * horizontal / spanCount
        if (position >= spanCount) outRect.top = vertical
    }
}
