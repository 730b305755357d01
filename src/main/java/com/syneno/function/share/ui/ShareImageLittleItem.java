/*
 * Smaller share-target view that inflates share_image_little_item into itself and caches its icon
 * and label. Unlike ShareImageItem, it applies the app font to the label, and every constructor
 * takes an AttributeSet. Setting the item info only stores it and leaves the views untouched.
 */
package com.syneno.function.share.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kooky.R;
import com.syneno.utils.FontUtils;

public class ShareImageLittleItem extends RelativeLayout {
    private TextView label;
    private ImageView icon;
    private ShareImageItem.ShareItemInfo itemData;

    public ShareImageLittleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareImageLittleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // attachToRoot true puts the inflated views under this layout, which is why findViewById
        // on this view finds them right after.
        LayoutInflater.from(getContext()).inflate(R.layout.share_image_little_item, this, true);
        icon = findViewById(R.id.share_icon);
        label = findViewById(R.id.share_label);
        FontUtils.applyFont(label);
    }

    public ShareImageItem.ShareItemInfo getItemData() {
        return itemData;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getLabel() {
        return label;
    }

    public void setItemData(ShareImageItem.ShareItemInfo itemData) {
        this.itemData = itemData;
    }

 }
