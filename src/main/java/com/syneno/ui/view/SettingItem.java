package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.absbase.ui.widget.RippleRelativeLayout;
import com.kooky.R;

/**
 * One row of a settings screen, with ripple: icon, title, optional description, and at the end an
 * arrow or an on/off switch, an optional status text and a red dot for news. The row's attributes
 * (SettingItem styleable) give the texts, icons and which end part shows.
 */
public class SettingItem extends RippleRelativeLayout {
    TextView mStatus;
    ImageView mSettingIv;
    ImageView mSettingIvRight;
    SettingCheck mSettingCheck;
    TextView mSettingTitle;
    TextView mSettingDesc;
    TextView tvNewFunction;
    ImageView mArrowRight;
    RelativeLayout mRightLayout;
    View mRedDot;

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_setting_item, this, true);
        ButterKnife.bind(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        setText(mSettingTitle, a.getString(R.styleable.SettingItem_siTitle));
        setText(mSettingDesc, a.getString(R.styleable.SettingItem_siDesc));
        setText(mStatus, a.getString(R.styleable.SettingItem_siStatus));
        setIcon(mSettingIv, a.getDrawable(R.styleable.SettingItem_siIcon));
        setIcon(mSettingIvRight, a.getDrawable(R.styleable.SettingItem_siIconRight));
        boolean showCheck = a.getBoolean(R.styleable.SettingItem_siShowCheck, false);
        mSettingCheck.setVisibility(showCheck ? VISIBLE : GONE);
        mArrowRight.setVisibility(!showCheck && a.getBoolean(R.styleable.SettingItem_siShowArrow, true) ? VISIBLE : GONE);
        setText(tvNewFunction, a.getString(R.styleable.SettingItem_siNewFunction));
        a.recycle();
        mRedDot.setVisibility(GONE);
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    private static void setIcon(ImageView view, Drawable icon) {
        view.setImageDrawable(icon);
        view.setVisibility(icon == null ? GONE : VISIBLE);
    }

    public boolean isChecked() {
        return mSettingCheck.isChecked();
    }

    public boolean isCheck() {
        return isChecked();
    }

    public void setCheck(boolean checked) {
        mSettingCheck.setChecked(checked);
    }

    public void setSettingTitle(int resId) {
        setText(mSettingTitle, getResources().getText(resId));
    }

    public void setSettingTitleSice(float sizeSp) {
        mSettingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setSettingDescSice(float sizeSp) {
        mSettingDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    public void setShowRedDot(boolean show) {
        mRedDot.setVisibility(show ? VISIBLE : GONE);
    }
}
