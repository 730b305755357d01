/*
 * List adapter that renders each ShareItemInfo in a ShareImageItem, reusing rows through a
 * ShareImageViewHolder kept in the view's tag. It keeps its own reference to the item list, which
 * getCount, getView, getItem and isEmpty read instead of the superclass's storage.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class ShareItemAdapter extends ArrayAdapter<ShareImageItem.ShareItemInfo> {

    private List<ShareImageItem.ShareItemInfo> items;
    private Context context;

    public ShareItemAdapter(Context context, List<ShareImageItem.ShareItemInfo> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Swaps only this class's list: the list handed to the superclass stays unchanged, and no
     * change notification is sent.
     */
    public void setItems(List<ShareImageItem.ShareItemInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareImageItem.ShareImageViewHolder holder = null;
        // A new row builds its holder once and stores it in the tag. A recycled row reads the
        // holder back, which assumes the row was built here.
        if (convertView == null) {
            holder = new ShareImageItem.ShareImageViewHolder();
            ShareImageItem shareImageItem = new ShareImageItem(context);
            holder.icon = shareImageItem.getIcon();
            holder.label = shareImageItem.getLabel();
            shareImageItem.setTag(holder);
            convertView = shareImageItem;
        } else {
            holder = (ShareImageItem.ShareImageViewHolder) convertView.getTag();
        }
        ShareImageItem.ShareItemInfo imageItemInfo = items.get(position);
        ((ShareImageItem) convertView).setItemData(imageItemInfo);
        holder.icon.setImageDrawable(imageItemInfo.getIcon());
        holder.label.setText(imageItemInfo.getLabel());
        return convertView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return items ==  null || items.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ShareImageItem.ShareItemInfo getItem(int position) {
        // Positions at or past the list size return null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

}
