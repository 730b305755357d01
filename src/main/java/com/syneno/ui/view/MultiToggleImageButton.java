package com.syneno.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button with several states, each shown in its own colour (colour resource ids given by
 * setStateColors). The owner moves it from state to state.
 */
public class MultiToggleImageButton extends AppCompatImageButton {
    private int[] stateColors = new int[0];
    private int state;

    public MultiToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStateColors(int[] colorResIds) {
        stateColors = colorResIds != null ? colorResIds : new int[0];
        applyState();
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    private void applyState() {
        if (stateColors.length == 0) {
            clearColorFilter();
            return;
        }
        int color = getResources().getColor(stateColors[Math.floorMod(state, stateColors.length)], getContext().getTheme());
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
