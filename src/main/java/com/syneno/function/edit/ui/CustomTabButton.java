/*
 * A checkable vertical button that pairs an icon with a label and switches image, tint and text
 * color on check state. Clicks go through an internal listener that toggles the state and then
 * forwards to the caller's click listener. setChecked calls refreshState to restyle the views,
 * then notifies the public listener and the package-private widget listener in that order. The
 * notifying flag keeps these callbacks from nesting. Resource fields use -1 for "none", and color
 * fields use 0 for "unset".
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kooky.R;
import com.syneno.utils.FontUtils;

/**
 * 可选中的按钮，包含图标和文字。
 */
public class CustomTabButton extends LinearLayout implements Checkable {
    // 是否选中
    private boolean checked = false;

    // 未选中时文字颜色
    private int textColor = 0;
    // 选中时文字颜色
    private int checkedTextColor = 0;

    /**
     * When false, clicking a button that is already checked does nothing, so a click can only
     * check it and never uncheck it.
     */
    private boolean toggleable = true;
    // 是否允许Ckecked事件的回调，此值为false时，setChecked不会触发回调
    private boolean notifyEnabled = true;
    // 标记是否正在回调，防止无限递归调用回调函数
    private boolean notifying;

    /**
     * Used only when no checked image resource is set: refreshState tints the single icon with one
     * of these two colors instead of swapping images.
     */
    private int checkedTintColor;
    private int uncheckedTintColor;
    private ImageView imageView;
    private TextView textView;
    private ImageView crownView;
    /**
     * Captured only by the layout-id constructor, so the unchecked state can restore the icon's
     * original filter when uncheckedTintColor is -1.
     */
    private ColorFilter defaultColorFilter;
    private OnClickListener clickListener;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Fired after checkedChangeListener and set only from this package, so a grouping widget can
     * observe changes without replacing the caller's listener.
     */
    private CustomTabButton.OnCheckedChangeListener widgetListener;
    /**
     * -1 means no separate image for this state.
     */
    private int checkedImageRes;
    private int imageRes;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CustomTabButton tabButton, boolean checked);
    }

    /**
     * Inflates the given layout into this view. The layout must contain views with ids image, text
     * and iv_crown.
     */
    public CustomTabButton(Context context, int layoutId) {
        super(context);
        init(context);
        LayoutInflater infl =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infl.inflate(layoutId, this, true);
        this.imageView = (ImageView) this.findViewById(R.id.image);
        this.textView = (TextView) this.findViewById(R.id.text);
        this.crownView = (ImageView) this.findViewById(R.id.iv_crown);
        this.defaultColorFilter = this.imageView.getColorFilter();
        FontUtils.applyFont(textView);
    }

    /**
     * XML constructor: the layout and all state come from the styled attributes. crownView is
     * looked up only in the other constructor.
     */
    public CustomTabButton(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
        applyAttributes(attr);
    }

    /**
     * 初始化布局属性。
     *
     * @param attr Xml文件中指定的属性。
     */
    private void applyAttributes(AttributeSet attr) {
        TypedArray styledAttr =
            this.getContext()
                .obtainStyledAttributes(
                    attr, com.kooky.R.styleable.CustomRaidoTabButton);
        // Attributes are read by index within CustomRaidoTabButton: 0 layout, 1 checked, 2
        // toggleable, 3 notifyEnabled, 4 image, 6 checked image, 7 text, 8 text color, 9 checked
        // text color.
        int layout =
            styledAttr.getResourceId(0, R.layout.custom_radio_tab_button_layout);
        LayoutInflater infl =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infl.inflate(layout, this, true);

        this.imageView = (ImageView) this.findViewById(R.id.image);
        this.textView = (TextView) this.findViewById(R.id.text);
        FontUtils.applyFont(textView);

        this.imageRes = styledAttr.getResourceId(4, -1);
        this.checkedImageRes = styledAttr.getResourceId(6, -1);
        if (this.imageRes != -1) {
            this.imageView.setImageResource(this.imageRes);
        }

        String text = styledAttr.getString(7);
        if (text != null) {
            this.textView.setText(text);
        }

        this.textColor = styledAttr.getColor(8, 0);
        this.checkedTextColor = styledAttr.getColor(9, 0);
        // checked is still false at this point, so the unchecked text color is applied. If the
        // checked attribute is set, the setChecked call below switches to the checked styling.
        if (!this.checked) {
            if (this.textColor != 0) {
                this.textView.setTextColor(this.textColor);
            }
        } else if (this.checkedTextColor != 0) {
            this.textView.setTextColor(this.checkedTextColor);
        }

        boolean checked = styledAttr.getBoolean(1, false);
        // Runs before toggleable and notifyEnabled are read, and before any listener can be
        // attached, so no callback fires during construction.
        this.setChecked(checked);
        this.toggleable = styledAttr.getBoolean(2, true);
        this.notifyEnabled = styledAttr.getBoolean(3, true);
        styledAttr.recycle();
    }

    private void init(Context context) {
        // 允许超出边界的布局。
        this.setClipChildren(false);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);
        // Goes to super because this class's setOnClickListener only stores the caller's listener.
        // That keeps the toggle logic always installed.
        super.setOnClickListener(
            new OnClickListener() {
                public void onClick(View v) {
                    // Checks the state before toggling. For a checked button with toggleable
                    // false, neither the toggle nor the caller's click listener runs.
                    if (!CustomTabButton.this.isChecked() || CustomTabButton.this.toggleable) {
                        CustomTabButton.this.toggle();
                        if (CustomTabButton.this.clickListener != null) {
                            CustomTabButton.this.clickListener.onClick(v);
                        }
                    }
                }
            });
    }

    /**
     * Checked state: use the checked image if one exists, otherwise tint the icon. Unchecked
     * state: restore the tint only when there is no checked image, then reset to imageRes. Text
     * colors change only when non-zero.
     */
    private void refreshState() {
        if (this.isChecked()) {
            if (this.checkedImageRes != -1) {
                this.imageView.setImageResource(this.checkedImageRes);
            } else {
                this.imageView.setColorFilter(this.checkedTintColor);
            }
            if (this.checkedTextColor != 0) {
                this.textView.setTextColor(this.checkedTextColor);
            }
        } else {
            if (this.checkedImageRes == -1) {
                if (this.uncheckedTintColor == -1) {
                    this.imageView.setColorFilter(this.defaultColorFilter);
                } else {
                    this.imageView.setColorFilter(this.uncheckedTintColor);
                }
            }
            if (this.imageRes != -1) {
                this.imageView.setImageResource(this.imageRes);
            }
            if (this.textColor != 0) {
                this.textView.setTextColor(this.textColor);
            }
        }
        this.invalidate();
    }

    private void setCheckedImage(int resourceId) {
        this.checkedImageRes = resourceId;
    }

    private void setImage(int resourceId) {
        this.imageRes = resourceId;
    }

    public void setCrownVisible(boolean visible) {
        if (visible) {
            this.crownView.setVisibility(View.VISIBLE);
        } else {
            this.crownView.setVisibility(View.GONE);
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setIconStates(int unCheckedRes,
                              int checkedRes,
                              int checkedColor,
                              int unCheckedColor) {
        this.imageRes = unCheckedRes;
        this.checkedImageRes = checkedRes;
        this.checkedTintColor = checkedColor;
        this.uncheckedTintColor = unCheckedColor;
        this.refreshState();
    }

    /**
     * Applies an alpha of 0–255 to the icon and rebuilds the label's default color with that
     * alpha. For example, 128 on white text gives argb(128,255,255,255). The label's color state
     * list is replaced by this single color.
     */
    public void setAlpha(int value) {
        this.imageView.setAlpha(value);
        ColorStateList c = this.textView.getTextColors();
        int defColor = c.getDefaultColor();
        int r = Color.red(defColor);
        int gColor = Color.green(defColor);
        int bColor = Color.blue(defColor);
        int newColor = Color.argb(value, r, gColor, bColor);
        this.textView.setTextColor(newColor);
    }

    /**
     * If a listener calls setChecked again, the state changes and views refresh, but the notifying
     * guard stops a second round of callbacks. With notifyEnabled false, no callback fires at all.
     */
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            this.refreshState();
            if (!this.notifying && this.notifyEnabled) {
                this.notifying = true;
                if (this.checkedChangeListener != null) {
                    this.checkedChangeListener.onCheckedChanged(this, this.checked);
                }
                if (this.widgetListener != null) {
                    this.widgetListener.onCheckedChanged(this, this.checked);
                }
                this.notifying = false;
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    void setOnCheckedChangeWidgetListener(OnCheckedChangeListener listener) {
        this.widgetListener = listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setText(CharSequence text) {
        this.textView.setText(text);
    }

    public void setTextViewVisibility(int visibility) {
        this.textView.setVisibility(visibility);
    }

    public void toggle() {
        this.setChecked(!this.checked);
    }

    /**
     * Zero arguments are ignored. A new text color is applied at once only while unchecked. A new
     * checked color takes effect on the next refreshState.
     */
    public void setTextColors(int textColor, int checkedTextColor) {
        if (textColor != 0) {
            this.textColor = textColor;
            if (!this.checked) {
                this.textView.setTextColor(textColor);
            }
        }

        if (checkedTextColor != 0) {
            this.checkedTextColor = checkedTextColor;
        }
    }
}
