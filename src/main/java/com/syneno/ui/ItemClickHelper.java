/*
 * Turns clicks on RecyclerView item views into item-level callbacks that receive the parent, the
 * view, its layout position and the adapter's item id. The constructor registers the helper with
 * the adapter through setItemClickHelper; dispatchClick and dispatchLongClick then do the lookup
 * when called with a child view. Each dispatch does nothing unless the RecyclerView, the adapter
 * and the matching listener are all set.
 */
package com.syneno.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ArAdapterBase;

public class ItemClickHelper {

    private RecyclerView recyclerView;
    private ArAdapterBase adapter;

    private OnItemLongClickListener longClickListener;
    private OnItemClickListener clickListener;

    public ItemClickHelper(RecyclerView recyclerView, ArAdapterBase adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        adapter.setItemClickHelper(this);
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        // A null argument is ignored, so an existing click listener cannot be cleared this way;
        // the long-click setter accepts null.
        if (clickListener != null) {
            this.clickListener = clickListener;
        }
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public boolean dispatchLongClick(View v) {
        if (recyclerView != null && adapter != null && longClickListener != null) {
            // Layout position of v, or NO_POSITION (-1) when v has no view holder in this
            // RecyclerView.
            int position = recyclerView.getChildLayoutPosition(v);
            long id = adapter.getItemId(position);
            return longClickListener.onItemLongClick(recyclerView, v, position, id);
        } else {
            // False tells the caller the long click was not consumed.
            return false;
        }
    }

    public void dispatchClick(View v) {
        if (recyclerView != null && adapter != null && clickListener != null) {
            int position = recyclerView.getChildLayoutPosition(v);
            long id = adapter.getItemId(position);
            clickListener.onItemClick(recyclerView, v, position, id);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }
}
