/*
 * Icon-only variant of the share list adapter. It reuses the parent's item data and view-type
 * logic, but inflates a share_icon_item row for every view type. It binds only type 0 rows,
 * showing the icon and keeping the label hidden.
 */
package com.syneno.function.share.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kooky.R;
import com.syneno.utils.FontUtils;

import unnamed.ListItem;

public class ShareIconAdapter extends ShareImageAdapter {
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type comes from the inherited getItemViewType, so ad entries report 1 and fall
        // through to default without being bound.
        int pos = getItemViewType(position);
        ListItem item = data.get(position);
        switch (pos) {
            case 0:
                ShareIconHolder iconHolder = (ShareIconHolder) holder;
                ShareImageData shareImageItem = (ShareImageData) item;
                ShareImageItem.ShareItemInfo itemInfo = shareImageItem.getItemData();
                iconHolder.icon.setImageDrawable(itemInfo.getIcon());
                iconHolder.label.setText(itemInfo.getLabel());
                // The label text is still set, but it is hidden again on every bind so a reused
                // row never shows it.
                iconHolder.label.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the row root's layout params without
        // attaching it.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_icon_item, parent, false);
        return new ShareIconHolder(inflate);
    }

    private class ShareIconHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ShareIconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon_iv);
            label = itemView.findViewById(R.id.share_label);
            label.setVisibility(View.GONE);
            FontUtils.applyFont(label);
        }
    }
}
