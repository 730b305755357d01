/*
 * Recycler adapter for the share list that mixes native ad entries with share targets.
 * getItemViewType maps NativeAdWrapper items to type 1 and everything else to 0.
 * onCreateItemViewHolder builds an AdItemView or an inflated ImageHolder from that type, and
 * onBindItemViewHolder casts both the holder and the item by the same type to fill them. Share
 * entries are ShareImageData wrappers around a ShareItemInfo.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.absbase.ui.view.AdContainer;
import com.android.absbase.ui.view.AdViewHolder;
import com.kooky.R;
import com.syneno.utils.FontUtils;

import unnamed.AdIntents;
import unnamed.ArAdapterBase;
import unnamed.ListItem;
import unnamed.NativeAdWrapper;

public class ShareImageAdapter extends ArAdapterBase<ListItem> {

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        int pos = getItemViewType(position);
        ListItem item = data.get(position);
        switch (pos) {
            case 1:
                ((AdItemView) holder).bind((NativeAdWrapper) item);
                break;
            case 0:
                ImageHolder imageHolder = (ImageHolder) holder;
                // setItemData must have been called on this entry, since its info is dereferenced
                // right away.
                ShareImageData shareImageItem = (ShareImageData) item;
                ShareImageItem.ShareItemInfo imageItemInfo = shareImageItem.getItemData();
                imageHolder.icon.setImageDrawable(imageItemInfo.getIcon());
                imageHolder.label.setText(imageItemInfo.getLabel());
                // Labels show only when the adapter holds more than 8 items: with 9 items every
                // share row shows its label, and with 8 none does.
                if (getItemCount() > 8) {
                    imageHolder.label.setVisibility(View.VISIBLE);
                } else {
                    imageHolder.label.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new AdItemView(parent.getContext());
                break;
            case 0:
                // With a null parent the row root's layout_ attributes are not applied, and
                // RecyclerView fills in default layout params instead.
                View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_image_item, null, false);
                viewHolder = new ImageHolder(inflate);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ImageHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.share_icon);
            label = itemView.findViewById(R.id.share_label);
            FontUtils.applyFont(label);
        }
    }


    @Override
    public int getItemViewType(int position) {
        ListItem item = getItems().get(position);
        if (item instanceof NativeAdWrapper) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Ids equal positions, so inserting or moving an item changes the id of every row after it.
     */
    @Override
    public long getItemStableId(int position) {
        return position;
    }

    public class AdItemView extends AdViewHolder {

        public AdItemView(Context context) {
            super(context, R.layout.sc_layout_style_inapp2);
        }

        @Override
        protected void layoutAd() {
            super.layoutAd();
            AdContainer adContainer = getAdContainer();
            if (adContainer != null) {
                adContainer.setBackgroundRes(R.drawable.store_ad_bg);
            }
        }

        /**
         * Turns the wrapper's key and ad data into the intent form that the inherited bind
         * accepts.
         */
        public void bind(NativeAdWrapper wrapper) {
            bind(AdIntents.createIntent(wrapper.getKey(), wrapper.getAdData()));
        }
    }

    public static class ShareImageData implements ListItem<ShareImageItem.ShareItemInfo> {

        /**
         * Null until setItemData is called.
         */
        private ShareImageItem.ShareItemInfo itemInfo;

        public void setItemData(ShareImageItem.ShareItemInfo imageItemInfo) {
            itemInfo = imageItemInfo;
        }

        public ShareImageItem.ShareItemInfo getItemData() {
            return itemInfo;
        }


    }
}
