/*
 * A TextView that turns off horizontal scrolling when it is built, so its text wraps across lines.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class InterceptTextView extends TextView {

    public InterceptTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontallyScrolling(false);
    }
}
