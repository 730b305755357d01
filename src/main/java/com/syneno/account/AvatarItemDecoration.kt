/*
 * Spaces a three-column avatar grid. Every row after the first gets a 20dp top gap, and the side
 * insets are split so each column gives up the same width.
 */
package com.syneno.account

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils

class AvatarItemDecoration() : RecyclerView.ItemDecoration() {

  override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
    super.getItemOffsets(outRect, view, parent, state)

    val margin: Int = DeviceUtils.dpToPxInt(20f)
    val position = parent.getChildAdapterPosition(view)

    if (position > 2) {
      outRect.top = margin
    }

    val horizontal: Int = margin * 2

    // Each column loses two thirds of the margin in total. With a 60px margin, column 0 gets right
    // 40, column 1 gets 20 on each side, and column 2 gets left 40.
    when (position % 3) {
      0 -> outRect.right = horizontal / 3
      1 -> {
        outRect.left = horizontal / 3 / 2
        outRect.right = outRect.left
      }
      2 -> outRect.left = horizontal / 3
    }
  }
}
