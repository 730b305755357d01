/*
 * Finds the recycler view, indicator and divider in the source view and stores them in a
 * BottomTabView's bound fields, using ButterKnife's required-view lookups. unbind clears those
 * fields and may be called once per binding.
 */
package com.syneno.ui.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kooky.R;

public class BottomTabView_ViewBinding implements Unbinder {

    private BottomTabView mTarget;

    public BottomTabView_ViewBinding(BottomTabView target, View source) {
        this.mTarget = target;

        target.mHorizontalRecyclerView =
                Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mHorizontalRecyclerView'",
                        HorizontalRecyclerView.class);
        target.mIndicatorView =
                Utils.findRequiredViewAsType(source, R.id.indicator_view, "field 'mIndicatorView'",
                        IndicatorView.class);
        target.mDivider =
                Utils.findRequiredView(source, R.id.divider, "field 'mDivider'");
    }

    @Override
    public void unbind() {
        BottomTabView target = this.mTarget;
        // A second unbind finds the target already null and throws, so BottomTabView drops its
        // binder by nulling mUnbinder after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.mTarget = null;

        target.mHorizontalRecyclerView = null;
        target.mIndicatorView = null;
        target.mDivider = null;
    }
}
