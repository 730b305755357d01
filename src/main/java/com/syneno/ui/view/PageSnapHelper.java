package com.syneno.ui.view;

import android.view.View;

import androidx.recyclerview.widget.G;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.Z;

public class PageSnapHelper extends G {

    /**
     * Both helpers are built on first use and then reused, even if a different layout manager is
     * passed later.
     */
    private Z verticalHelper;
    private Z horizontalHelper;

    private Z getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = Z.l(layoutManager);
        }
        return verticalHelper;
    }

    @Override
    public int[] B(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[0] is set only when H() is true and out[1] only when P() is true; otherwise each
        // stays 0.
        int[] out = new int[2];
        if (layoutManager.H()) {
            out[0] = distanceFromStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[0] = 0;
        }
        if (layoutManager.P()) {
            out[1] = distanceFromStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    private int distanceFromStart(View targetView, Z helper) {
        return helper.R(targetView) - helper.Z();
    }

    /**
     * 获取需要对齐到起点的view
     */
    private View findTargetView(RecyclerView.LayoutManager layoutManager, Z helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager mLayoutManager = (LinearLayoutManager) layoutManager;
            int firstVisibleItem = mLayoutManager.Xu();
            boolean isLastItem = mLayoutManager.WL() == layoutManager.qe() - 1;
            // There is no target when no first visible position exists.
            if (firstVisibleItem == RecyclerView.NO_POSITION) {
                return null;
            }
            // When WL() is the last index, qe() - 1, that last item is the target.
            if (isLastItem) {
                return layoutManager.oc(layoutManager.qe() - 1);
            }
            View mFirstVisibleItemView = layoutManager.oc(firstVisibleItem);
            // The first visible view is kept when h() is positive and at least half of u();
            // otherwise the next position is chosen.
            if (helper.h(mFirstVisibleItemView) >= helper.u(mFirstVisibleItemView) / 2 && helper.h(mFirstVisibleItemView) > 0) {
                return mFirstVisibleItemView;
            } else if (((LinearLayoutManager) layoutManager).WL() == layoutManager.qe() - 1) {
                return null;
            } else {
                return layoutManager.oc(firstVisibleItem + 1);
            }
        }
        // Layout managers other than LinearLayoutManager fall back to the base R.
        return super.R(layoutManager);
    }

    @Override
    public View R(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (layoutManager.H()) {
                return findTargetView(layoutManager, getVerticalHelper(layoutManager));
            } else {
                return findTargetView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        return super.R(layoutManager);
    }

    private Z getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = Z.B(layoutManager);
        }
        return horizontalHelper;
    }
}
