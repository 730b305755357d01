/*
 * Image view with a checked state that swaps between checked and unchecked images and backgrounds
 * taken from styled attributes. The constructor reads the attributes and applies the drawables for
 * the initial state. setChecked and toggle swap the drawables on later changes. A wrapped click
 * listener checks the view on each click and then runs the caller's listener.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.android.absbase.ui.widget.RippleImageView;
import com.kooky.R;

public class CheckableImageView extends RippleImageView implements Checkable {

    private Drawable mUncheckedImage;
    private Drawable mCheckedImage;
    private Drawable mCheckedBackground;
    private Drawable mUncheckedBackground;
    private boolean mChecked = false;
    private OnClickListener mClickListener;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
        init();
    }

    private void applyAttributes(AttributeSet attrs) {
        // Without attributes nothing is read, so the view starts unchecked with no swap drawables,
        // and setChecked changes only the flag.
        if (attrs == null) return;
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CheckableImageView);

        // Attribute indices: 0 unchecked background, 1 checked background, 2 checked state,
        // 3 unchecked image, 4 checked image
        int imgUnCheckedId = a.getResourceId(3, -1);
        int imgCheckedId = a.getResourceId(4, -1);
        int bgUnCheckedId = a.getResourceId(0, -1);
        int bgCheckedId = a.getResourceId(1, -1);

        // A default of -1 marks a missing reference. A missing image leaves the current image in
        // place when the state changes.
        if (imgUnCheckedId != -1) {
            mUncheckedImage = getResources().getDrawable(imgUnCheckedId);
        }

        if (imgCheckedId != -1) {
            mCheckedImage = getResources().getDrawable(imgCheckedId);
        }

        // When index 0 holds no resource reference, it is read as a plain color. A color of 0
        // counts as unset and leaves no background drawable.
        if (bgUnCheckedId == -1) {
            int color = a.getColor(0, 0);
            if (color != 0) {
                mUncheckedBackground = new ColorDrawable(color);
            }
        } else {
            mUncheckedBackground = getResources().getDrawable(bgUnCheckedId);
        }

        if (bgCheckedId == -1) {
            int color = a.getColor(1, 0);
            if (color != 0) {
                mCheckedBackground = new ColorDrawable(color);
            }
        } else {
            mCheckedBackground = getResources().getDrawable(bgCheckedId);
        }

        mChecked = a.getBoolean(2, false);

        // The drawables are applied here directly because setChecked would return early, since
        // mChecked already holds the value just read.
        if (mChecked) {
            if (mCheckedBackground != null) {
                setBackgroundDrawable(mCheckedBackground);
            }

            if (mCheckedImage != null) {
                setImageDrawable(mCheckedImage);
            }
        } else {
            if (mUncheckedBackground != null) {
                setBackgroundDrawable(mUncheckedBackground);
            }
            if (mUncheckedImage != null) {
                setImageDrawable(mUncheckedImage);
            }
        }

        // The array is recycled last because every read above uses it.
        a.recycle();
    }

    private void init() {
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The early return avoids swapping drawables when the state does not change.
        if (mChecked == checked) return;

        mChecked = checked;

        if (checked) {
            if (mCheckedBackground != null) {
                setBackgroundDrawable(mCheckedBackground);
            }

            if (mCheckedImage != null) {
                setImageDrawable(mCheckedImage);
            }

        } else {
            if (mUncheckedBackground != null) {
                setBackgroundDrawable(mUncheckedBackground);
            }

            if (mUncheckedImage != null) {
                setImageDrawable(mUncheckedImage);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Each click checks the view, and never unchecks it, before the stored listener runs. The
        // wrapper is installed even when l is null, which still makes the view clickable.
        mClickListener = l;
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                setChecked(true);
                if (mClickListener != null) {
                    mClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void toggle() {
        // Together with setChecked(false), this is the way back to unchecked, since clicks only
        // ever check.
        setChecked(!mChecked);
    }
}
