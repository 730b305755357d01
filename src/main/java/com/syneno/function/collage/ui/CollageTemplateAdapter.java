/*
 * Supplies a row of collage template thumbnails to an AdapterView. Each row reuses a cached
 * holder, tells its template its position and the list size, colours it by whether it matches
 * selectedPosition, and shows a crown for looping templates while the user isn't subscribed and
 * splash is enabled. Selection changes either through setSelectedPosition, which rebinds every
 * row, or selectItem, which recolours the visible children in place. Padding depends on position
 * so outer margins and inner gaps come out equal.
 */
package com.syneno.function.collage.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.syneno.function.billing.Billing;

import java.util.ArrayList;

import unnamed.CropFormat;
import unnamed.ContourSet;

public class CollageTemplateAdapter extends ArrayAdapter<ContourSet> {

    private ArrayList<ContourSet> templates;
    private CropFormat ratio;
    private int selectedPosition = 0;
    private LayoutInflater inflater;
    private Context context;

    /**
     * All four paddings come from 33dp: edge and full are that value, half and inner are its
     * integer half. At a density of 2 that is 66px and 33px, so the gap between neighbours (half
     * plus inner) equals each outer margin; at a density of 3 it is 99px and 49px, giving 98px
     * gaps.
     */
    private final int edgePadding;
    private final int innerPadding;
    private final int halfPadding;
    private final int fullPadding;

    public CollageTemplateAdapter(Context context, ArrayList<ContourSet> templets, CropFormat ratio) {
        super(context, 0, templets);
        // setTemplates replaces this field, which getCount and getItem read; ArrayAdapter's own
        // list stays the one given here.
        this.templates = templets;
        this.ratio = ratio;
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        inflater = ((Activity) context).getLayoutInflater();
        this.context = context;

        fullPadding = DeviceUtils.dpToPxInt(context, 33);
        edgePadding = fullPadding;
        halfPadding = edgePadding / 2;
        innerPadding = halfPadding;
    }

    public void setTemplates(ArrayList<ContourSet> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        final ContourSet templet = templates.get(pos);
        // Only templates for which isIndex(1) holds are bound to a view; the other branch leaves
        // convertView as it arrived.
        if (templet.isIndex(1)) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflating with a null parent drops the layout params set on the item's XML root;
                // the holder stored as the tag lets recycled rows skip findViewById.
                convertView = inflater.inflate(R.layout.collage_templet_item, null);
                CollageTemplateView templateView = (CollageTemplateView) convertView.findViewById(R.id.collage_templet);
                viewHolder = new ViewHolder();
                viewHolder.templateView = templateView;
                viewHolder.crownView = (ImageView) convertView.findViewById(R.id.iv_crown);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The count and pivot are written onto the shared template object on each bind, so
            // they track the current list size and this row's position.
            templet.setCount(templates.size());
            templet.setPivot(pos);
            viewHolder.templateView.setRatio(ratio);
            viewHolder.templateView.setTemplet(templet);
            if (selectedPosition == pos) {
                viewHolder.templateView.setColor(getContext().getResources().getColor(R.color.edit_bottom_select_color));
            } else {
                viewHolder.templateView.setColor(getContext().getResources().getColor(R.color.edit_bottom_unselect_color));
            }
            Billing billing = Billing.INSTANCE;
            // The crown appears only when all three hold: no active subscription, splash enabled,
            // and a looping template.
            if (!billing.isSubscribedNow() && billing.isSplashEnabled() && templet.isLooping()) {
                viewHolder.crownView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.crownView.setVisibility(View.GONE);
            }
        } else if (templet.isIndex(2)) {

        }
        // First row gets the wide margin on its left, last row on its right, every other row half
        // padding on both sides.
        if (pos == 0) {
            convertView.setPadding(edgePadding, 0, halfPadding, 0);
        } else if (pos == getCount() - 1) {
            convertView.setPadding(innerPadding, 0, fullPadding, 0);
        } else {
            convertView.setPadding(innerPadding, 0, halfPadding, 0);
        }
        return convertView;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public ContourSet getItem(int position) {
        // Returns null only when the list field is null; an index out of range still throws from
        // the list.
        if (templates != null) {
            return templates.get(position);
        }
        return null;
    }

    public void setRatio(CropFormat ratio) {
        this.ratio = ratio;
        notifyDataSetChanged();
    }

    /**
     * Sets selectedPosition without notifyDataSetChanged and recolours the visible children of the
     * clicked view's parent directly. Each sibling must contain a collage_templet view or the cast
     * call fails; rows bound later pick up the colour from selectedPosition in getView.
     */
    public void selectItem(int position, View view) {
        this.selectedPosition = position;
        CollageTemplateView templateView = (CollageTemplateView) view.findViewById(R.id.collage_templet);
        templateView.setColor(context.getResources().getColor(R.color.edit_bottom_select_color));

        ViewGroup parent = (ViewGroup) view.getParent();
        final int count = parent.getChildCount();
        View child;
        for (int i = 0; i < count; i++) {
            child = parent.getChildAt(i);
            if (child != view) {
                templateView = (CollageTemplateView) child.findViewById(R.id.collage_templet);
                templateView.setColor(context.getResources().getColor(R.color.edit_bottom_unselect_color));
            }
        }
    }

    public class ViewHolder {

        CollageTemplateView templateView;

        ImageView crownView;
    }
}
