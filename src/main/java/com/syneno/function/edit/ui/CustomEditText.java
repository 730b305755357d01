/*
 * An EditText that shows its right-hand compound drawable as a clear button only while it holds
 * text. onPreDraw swaps the drawable in or out whenever emptiness changes. dispatchTouchEvent
 * treats the rightmost 36dp strip as the button's hit area. The Back key is handed to the hosting
 * Activity before the input method can use it.
 */
package com.syneno.function.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.android.absbase.utils.DeviceUtils;

import unnamed.AppHelper;

public class CustomEditText extends EditText {
    private static final int deleteIconWidth = DeviceUtils.dpToPxInt(AppHelper.getContext(), 36.0F);
    private boolean wasEmpty = true;
    private boolean pendingUpdate = false;
    /**
     * Field initializers run after the super constructor has applied the XML attributes, so this
     * captures the right drawable from the layout just before the constructor body clears it.
     */
    private Drawable deleteIcon = getCompoundDrawables()[2];

    public CustomEditText(Context context, AttributeSet attr) {
        super(context, attr);
        setCompoundDrawables(null, null, null, null);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
            && event.getAction() == KeyEvent.ACTION_UP) {
            ((Activity) getContext()).onKeyUp(KeyEvent.KEYCODE_BACK, event);
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (deleteIcon != null) {
            float x = event.getX();
            // Every event inside the strip is consumed, even when the field is empty. Text is
            // cleared only on ACTION_UP, so a press-and-drag never clears it early.
            float boundaryX = getWidth() - deleteIconWidth;
            if (x > boundaryX && !wasEmpty) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText(null);
                }
                return true;
            } else if (event.getX() > boundaryX) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onPreDraw() {
        boolean empty = TextUtils.isEmpty(getText());
        // Compares against the last applied state, so the drawables are reset only when emptiness
        // flips and not on every frame.
        if (empty != wasEmpty || pendingUpdate) {
            pendingUpdate = false;
            wasEmpty = empty;
            if (empty) {
                setCompoundDrawables(null, null, null, null);
            } else {
                setCompoundDrawables(null, null, deleteIcon, null);
            }
            // Returning false cancels this draw pass, so the next pass lays out with the drawable
            // just added or removed.
            return false;
        }
        return super.onPreDraw();
    }

    public void setDelIcon(Drawable icon) {
        this.deleteIcon = icon;
    }
}
