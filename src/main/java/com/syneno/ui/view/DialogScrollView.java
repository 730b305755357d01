package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.android.absbase.utils.DeviceUtils;

/**
 * 专为Dialog的内容长度过长时候限制高度使用的ScrollView
 */

public class DialogScrollView extends ScrollView {
    public DialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The incoming height spec is replaced, not combined, so even an exact height becomes
            // AT_MOST half the screen, such as 960 px on a 1920 px screen. If this throws, the
            // original spec is used.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(DeviceUtils.getScreenHeight() / 2, MeasureSpec.AT_MOST);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
