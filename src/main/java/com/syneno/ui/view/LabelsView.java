package com.syneno.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.absbase.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels laid out in rows that wrap, each a TextView that a tap selects or deselects (several may
 * be selected). Listeners hear the tap, each selection change, and the new number of selected
 * labels.
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    /** The text shown for a data item; implement either method. */
    public interface LabelTextProvider<T> {
        default CharSequence getLabelText(TextView label, int position, T data) {
            return getLabel(label, position, data);
        }

        default CharSequence getLabel(TextView label, int position, T data) {
            return getLabelText(label, position, data);
        }
    }

    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    public interface OnLabelSelectSizeChangeListener {
        void onLabelSelectSizeChange(int count, List<Object> selected);
    }

    private final int spacing;
    private final int padH;
    private final int padV;
    private final List<Object> labels = new ArrayList<>();
    private final List<TextView> selected = new ArrayList<>();
    private OnLabelClickListener clickListener;
    private OnLabelSelectChangeListener selectChangeListener;
    private OnLabelSelectSizeChangeListener selectSizeChangeListener;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = DeviceUtils.dpToPxInt(context, 8f);
        padH = DeviceUtils.dpToPxInt(context, 12f);
        padV = DeviceUtils.dpToPxInt(context, 6f);
    }

    public <T> void setLabels(List<T> data, LabelTextProvider<T> provider) {
        removeAllViews();
        labels.clear();
        selected.clear();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                T item = data.get(i);
                TextView label = new TextView(getContext());
                label.setTag(i);
                label.setPadding(padH, padV, padH, padV);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                label.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{0xFFFFFFFF, 0xFF424242}));
                label.setBackground(labelBackground());
                label.setText(provider.getLabelText(label, i, item));
                label.setOnClickListener(this);
                labels.add(item);
                addView(label);
            }
        }
        if (selectSizeChangeListener != null) selectSizeChangeListener.onLabelSelectSizeChange(0, getSelectLabelDatas());
    }

    private StateListDrawable labelBackground() {
        float radius = DeviceUtils.dpToPx(getContext(), 14f);
        GradientDrawable on = new GradientDrawable();
        on.setCornerRadius(radius);
        on.setColor(0xFFFF4A6E);
        GradientDrawable off = new GradientDrawable();
        off.setCornerRadius(radius);
        off.setColor(0xFFEEEEEE);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, on);
        states.addState(new int[]{}, off);
        return states;
    }

    public List<Object> getLabels() {
        return labels;
    }

    public List<Object> getSelectLabelDatas() {
        List<Object> result = new ArrayList<>();
        for (TextView label : selected) result.add(labels.get((Integer) label.getTag()));
        return result;
    }

    /** Selects or deselects one label view of this group, telling the listeners of a change. */
    public void selectLabel(TextView label, boolean select) {
        if (label == null || label.isSelected() == select) return;
        label.setSelected(select);
        if (select) selected.add(label); else selected.remove(label);
        int position = (Integer) label.getTag();
        if (selectChangeListener != null) {
            selectChangeListener.onLabelSelectChange(label, labels.get(position), select, position);
        }
        if (selectSizeChangeListener != null) {
            selectSizeChangeListener.onLabelSelectSizeChange(selected.size(), getSelectLabelDatas());
        }
    }

    public void clearSelection() {
        for (TextView label : new ArrayList<>(selected)) selectLabel(label, false);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        clickListener = listener;
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        selectChangeListener = listener;
    }

    public void setOnLabelSelectSizeChangeListener(OnLabelSelectSizeChangeListener listener) {
        selectSizeChangeListener = listener;
    }

    /** A tap toggles the label first, then reports the tap. */
    @Override
    public void onClick(View v) {
        TextView label = (TextView) v;
        selectLabel(label, !label.isSelected());
        int position = (Integer) label.getTag();
        if (clickListener != null) clickListener.onLabelClick(label, labels.get(position), position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
