package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Gaps of a grid with [spanCount] columns: [outerMargin] px above the first row, below every
 * cell and at both outer edges, and [middleMargin] px between two columns.
 */
class SpacingItemDecoration(
    context: Context,
    private val outerMargin: Int,
    private val middleMargin: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val params = view.layoutParams
        val column = if (params is StaggeredGridLayoutManager.LayoutParams) params.spanIndex else position % spanCount
        outRect.left = if (column == 0) outerMargin else middleMargin / 2
        outRect.right = if (column == spanCount - 1) outerMargin else middleMargin / 2
        outRect.top = if (position < spanCount) outerMargin else 0
        outRect.bottom = outerMargin
    }
}
