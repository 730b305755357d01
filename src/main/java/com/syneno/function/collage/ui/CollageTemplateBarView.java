/*
 * Wraps a horizontal list of collage templates: bindData builds the adapter for the given
 * templates and ratio, and each tap selects that item and passes its template to the listener.
 * setData, setRatio, selectTemplate and getSelectedPosition all go through the adapter, so they
 * need bindData first, and bindData in turn needs the list found in onFinishInflate.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.kooky.R;
import com.syneno.ui.view.HorizontalListView;

import java.util.ArrayList;

import unnamed.ContourSet;
import unnamed.CropFormat;
import unnamed.TemplateChangeListener;

public class CollageTemplateBarView extends LinearLayout {

    private HorizontalListView listView;

    private TemplateChangeListener listener;

    private CollageTemplateAdapter adapter;

    private ArrayList<ContourSet> templates = new ArrayList<>();

    /**
     * Never changed in this class, so getRatioIndex returns 0.
     */
    private int ratioIndex = 0;

    public CollageTemplateBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageTemplateBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void afterBind() {
    }

    public void bindData(ArrayList<ContourSet> templates, CropFormat ratio, TemplateChangeListener listener) {
        this.templates = templates;
        this.listener = listener;

        this.adapter = new CollageTemplateAdapter(getContext(), templates, ratio);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.selectItem(position, view);
                // The field is read at tap time, so a listener set later through
                // setTempletChangeListener is the one that gets notified.
                if (CollageTemplateBarView.this.listener != null) {
                    CollageTemplateBarView.this.listener.onTemplateChanged(adapter.getItem(position));
                }
            }
        });
        afterBind();
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    public int getSelectedPosition() {
        return adapter.getSelectedPosition();
    }

    public int getTempSize() {
        // Counts the list given to bindData; setData passes a new list to the adapter without
        // changing this count.
        return templates.size();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (HorizontalListView) findViewById(R.id.template_listview);
    }

    public void setData(ArrayList<ContourSet> list) {
        adapter.setTemplates(list);
    }

    public void setRatio(CropFormat ratio) {
        this.adapter.setRatio(ratio);
    }

    public void setTempletChangeListener(TemplateChangeListener listener) {
        this.listener = listener;
    }

    public void selectTemplate(int index) {
        adapter.setSelectedPosition(index);
    }
}
