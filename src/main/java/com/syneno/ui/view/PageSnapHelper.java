/*
 * Snaps a RecyclerView so that the chosen item's start edge lines up with the start of the padded
 * area, instead of the centering that LinearSnapHelper does. For a LinearLayoutManager,
 * findSnapView picks the target through findTargetView, and calculateDistanceToFinalSnap returns
 * how far that view's decorated start is from the start after padding on each axis that can
 * scroll. Two OrientationHelpers are created lazily and cached. As the names stand, verticalHelper
 * measures the horizontal axis and horizontalHelper measures the vertical axis.
 */
package com.syneno.ui.view;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.OrientationHelper;

public class PageSnapHelper extends LinearSnapHelper {

    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;

    /**
     * Creates a horizontal-axis helper on the first call and returns that same instance
     * afterwards, even if a different layout manager is passed later.
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * RecyclerView scrolls by the returned pair to bring the target flush with the padded start; a
     * negative value means the target's start is already past it.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[0] is set only when canScrollHorizontally() is true and out[1] only when canScrollVertically() is true; otherwise each
        // stays 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceFromStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.canScrollVertically()) {
            out[1] = distanceFromStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    private int distanceFromStart(View targetView, OrientationHelper helper) {
        // For example, a decorated start of 120 with 16 px of start padding gives 104, so the list
        // scrolls 104 px forward.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * 获取需要对齐到起点的view
     */
    private View findTargetView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
            // Both positions are read before any check, so an empty adapter (item count 0) makes
            // isLastItem compare against -1.
            int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItem = mLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            // NO_POSITION means no child is laid out, so there is no view to snap.
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                return null;
            }
            // When the last completely visible item is the last index, that item is the target.
            if (isLastItem) {
                return layoutManager.findViewByPosition(layoutManager.getItemCount() - 1);
            }
            // For example, with a 300 px item whose decorated end is at 160, the condition 160 >=
            // 150 holds and that item is kept. If its end is at 100, the next position is chosen
            // instead.
            View mFirstVisibleItemView = layoutManager.findViewByPosition(firstVisibleItem);
            // The first visible view is kept when its end is positive and at least half of its size;
            // otherwise the next position is chosen.
            if (helper.getDecoratedEnd(mFirstVisibleItemView) >= helper.getDecoratedMeasurement(mFirstVisibleItemView) / 2 && helper.getDecoratedEnd(mFirstVisibleItemView) > 0) {
                return mFirstVisibleItemView;
            } else if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                return null;
            } else {
                // findViewByPosition returns null when that position is not laid out, and then no
                // snap happens.
                return layoutManager.findViewByPosition(firstVisibleItem + 1);
            }
        }
        // Layout managers other than LinearLayoutManager fall back to the base findSnapView.
        return super.findSnapView(layoutManager);
    }

    /**
     * Passes the horizontal-axis helper when the manager scrolls horizontally and the
     * vertical-axis helper otherwise.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.canScrollHorizontally()) {
                return findTargetView(layoutManager, getVerticalHelper(layoutManager));
            } else {
                return findTargetView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }

    /**
     * Creates a vertical-axis helper on the first call and reuses it afterwards.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return horizontalHelper;
    }
}
