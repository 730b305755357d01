package unnamed

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils

/** An even gap of 4 dp on both sides of each item of a horizontal strip. */
class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    private val space = DeviceUtils.dpToPxInt(4f)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space
        outRect.right = space
    }
}
