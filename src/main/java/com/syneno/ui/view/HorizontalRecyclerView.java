/*
 * Sets up a RecyclerView with a horizontal LinearLayoutManager and adds helpers for item clicks,
 * scrolling to a position and spacing decorations. A click listener given before any adapter is
 * held and handed on in setAdapter, so the two calls may come in either order. Both paths cast the
 * adapter to ArAdapterBase.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syneno.ui.ItemClickHelper;

import unnamed.ArAdapterBase;

public class HorizontalRecyclerView extends RecyclerView {

    // listener set before an adapter was attached
    private ItemClickHelper onItemClickListener;

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Horizontal by default; setOrientation can swap in a new layout manager later.
        setOrientation(false);
    }

    @Override
    public void addOnScrollListener(OnScrollListener listener) {
        super.addOnScrollListener(listener);
    }

    @Override
    public void setAdapter( Adapter adapter) {
        super.setAdapter(adapter);

        // Passes on a listener that was set before this adapter, then drops the held copy so no
        // later adapter receives it.
        if (onItemClickListener != null) {
            ((ArAdapterBase) adapter).setOnItemClickListener(onItemClickListener);
            onItemClickListener = null;
        }
    }

    public void setOnItemClickListener( ItemClickHelper listener) {
        ArAdapterBase adapter = (ArAdapterBase) getAdapter();
        if (adapter == null) {
            onItemClickListener = listener;
        } else {
            adapter.setOnItemClickListener(listener);
        }
    }

    public void setOrientation(boolean isVertical) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
    }

    /**
     * Adds a decoration rather than view padding: every item gets the padding on its left, and the
     * last item also on its right. Offsets from each added decoration are summed, so repeated
     * calls add up.
     */
    public void setPadding(final int padding) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                if (parent.getChildPosition(view) == getAdapter().getItemCount() - 1) {
                    outRect.right = padding;
                }
                outRect.left = padding;
            }
        });
    }

    public void setSelection(int position) {
        smoothScrollToPosition(position);
    }

    public void setSelectionNoAni(int position) {
        scrollToPosition(position);
    }

    /**
     * Puts the spacing after every item but the last; with 3 items and spacing 8, items 0 and 1
     * get a right offset of 8 and item 2 gets 0.
     */
    public void setSpacing(final int spacing) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildPosition(view);
                outRect.set(0, 0, position == getAdapter().getItemCount() - 1 ? 0 : spacing, 0);
            }
        });
    }

}
