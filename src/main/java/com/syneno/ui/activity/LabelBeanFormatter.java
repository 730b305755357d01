/*
 * Supplies the text a LabelsView shows for each LabelBean by returning the bean's own label text,
 * ignoring the TextView and position; one shared instance serves every caller.
 */
package com.syneno.ui.activity;

import android.widget.TextView;

import com.syneno.ui.view.LabelsView;
import com.syneno.utils.LabelBean;

final class LabelBeanFormatter<T> implements LabelsView.LabelTextProvider<LabelBean> {

    public static final LabelBeanFormatter INSTANCE = new LabelBeanFormatter<>();

    @Override
    public final CharSequence getLabel(TextView textView, int position, LabelBean labelBean) {
        return labelBean.getLabelText();
    }
}
