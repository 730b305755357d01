/*
 * Compound share-target view. Each constructor inflates share_image_layout_item into this
 * RelativeLayout and caches its icon and label views, which callers fill from a ShareItemInfo.
 * ShareItemInfo carries the id, action, icon and label of one target. ShareImageViewHolder is a
 * bare holder for the two views, which ShareItemAdapter keeps in a row's tag.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kooky.R;

public class ShareImageItem extends RelativeLayout {
    private TextView label;
    private ImageView icon;
    private ShareItemInfo itemData;

    public ShareImageItem(Context context) {
        super(context);
        initView();
    }

    public ShareImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot true makes this view the parent of the inflated layout, so the findViewById
        // calls that follow can find the icon and label.
        LayoutInflater.from(getContext()).inflate(R.layout.share_image_layout_item, this, true);
        icon = findViewById(R.id.share_icon);
        label = findViewById(R.id.share_label);
    }


    public ShareItemInfo getItemData() {
        return itemData;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getLabel() {
        return label;
    }

    /**
     * Only stores the info; the icon and label views are not updated here.
     */
    public void setItemData(ShareItemInfo itemData) {
        this.itemData = itemData;
    }

    public static class ShareImageViewHolder {
        public ImageView icon;
        public TextView label;

    }

    public static class ShareItemInfo {
        private String label;
        private Drawable icon;
        private String id;
        private String action;
        private boolean selected = false;

        /**
         * The four-argument form leaves selected false.
         */
        public ShareItemInfo(String id, String action, Drawable icon, String label) {
            this(id, action, icon, label, false);
        }

        public ShareItemInfo(String id, String action, Drawable icon, String label, boolean selected) {
            super();
            this.id = id;
            this.action = action;
            this.icon = icon;
            this.label = label;
            this.selected = selected;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getAction() {
            return action;
        }

        /**
         * Returns id unchanged, so the package name and the id are one value, as are the activity
         * name and the action below.
         */
        public String getPackageName() {
            return id;
        }

        public String getActivityName() {
            return action;
        }


    }
}
