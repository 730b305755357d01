/*
 * Computes item offsets for a RecyclerView grid of spanCount columns with a fixed spacing. The
 * spacing is split between neighbouring columns so that every cell loses the same total width.
 * includeEdge chooses whether the outer edges also get spacing.
 */
package com.syneno.function.camera.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private boolean includeEdge;
    private int spacing;
    private int spanCount;

    public GridSpacingItemDecoration(int iSpanCount, int iSpacing, boolean z) {
        this.spanCount = iSpanCount;
        this.spacing = iSpacing;
        this.includeEdge = z;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int iPosition = parent.getChildAdapterPosition(view);
        int iColumn = iPosition % this.spanCount;
        if (this.includeEdge) {
            // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left/right of 30/10,
            // 20/20 and 10/30, so every cell gives up 40 in total and both outer edges get the
            // full spacing.
            outRect.left = this.spacing - ((this.spacing * iColumn) / this.spanCount);
            outRect.right = ((iColumn + 1) * this.spacing) / this.spanCount;
            // Only the first row gets top spacing, and every row gets bottom spacing, so the grid
            // is padded above and below.
            if (iPosition < this.spanCount) {
                outRect.top = this.spacing;
            }
            outRect.bottom = this.spacing;
            return;
        }
        // With the same numbers, columns get left/right of 0/20, 10/10 and 20/0, so each cell
        // gives up 20 and the outer edges stay flush; only rows after the first get a top gap.
        outRect.left = (this.spacing * iColumn) / this.spanCount;
        outRect.right = this.spacing - ((iColumn + 1) * this.spacing) / this.spanCount;
        if (iPosition >= this.spanCount) {
            outRect.top = this.spacing;
        }
    }
}
