/*
 * A grid view that, when its height is wrap_content, measures tall enough to lay out every row
 * rather than limiting itself to the parent's height.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MostHeightGridView extends GridView {
    public MostHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MostHeightGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Heights other than wrap_content pass the parent's spec through unchanged.
        int specSize = heightMeasureSpec;

        // With wrap_content, measure with a huge AT_MOST height so all rows are laid out.
        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            // Shifting right by two keeps the size within the 30 bits that a MeasureSpec leaves
            // after its two mode bits.
            specSize = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, specSize);
    }
}
