/*
 * Builds the floating drag image as an ImageView showing a bitmap of the visible list row. One
 * ImageView is reused across drags, and each bitmap is recycled when its float view is destroyed.
 */
package com.syneno.ui.view.draglistview;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class FloatViewBuilder implements DragSortListView.FloatViewProvider {
    private Bitmap floatBitmap;
    private ImageView floatView;
    private ListView listView;
    private int backgroundColor = 0xFF000000;

    public FloatViewBuilder(ListView listView) {
        this.listView = listView;
    }

    @Override
    public View createFloatView(int position) {
        // The position excludes headers. Adding the header count and subtracting the first visible
        // position gives the child index, and a row off screen returns null.
        View itemView = this.listView.getChildAt(position + this.listView.getHeaderViewsCount() - this.listView.getFirstVisiblePosition());
        if (itemView == null) {
            return null;
        }
        // Unpressed first so the pressed state is not drawn into the bitmap.
        itemView.setPressed(false);
        itemView.setDrawingCacheEnabled(true);
        this.floatBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        if (this.floatView == null) {
            this.floatView = new ImageView(this.listView.getContext());
        }
        this.floatView.setBackgroundColor(this.backgroundColor);
        this.floatView.setPadding(0, 0, 0, 0);
        this.floatView.setImageBitmap(this.floatBitmap);
        this.floatView.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));
        return this.floatView;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    @Override
    public void destroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        // Expects a prior successful createFloatView; the image is cleared first so the view no
        // longer draws the recycled bitmap.
        this.floatBitmap.recycle();
        this.floatBitmap = null;
    }
}
