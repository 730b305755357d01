/*
 * A toolbar made of a tab strip and a horizontal list of colour backgrounds. After inflation,
 * initialize first finds the child views and builds the tabs, then fills the list from the colours
 * resource and wires the adapter. Tapping a list item, or the random pick in
 * selectDefaultBackground, goes through selectBackground. That method records selectedFilter and
 * notifies the OnBackgroundSelectListener. The view registers with the default EventBus while it
 * is attached to a window.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.kooky.R;
import com.syneno.db.bean.FilterMeta;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.ItemClickHelper.OnItemClickListener;
import com.syneno.ui.view.BottomTabView.TabItem;
import com.syneno.ui.view.BottomTabView.TabSelectListener;
import unnamed.AppHelper;
import unnamed.BackgroundCategoryEvent;
import unnamed.FilterAdapter;
import unnamed.FilterItemAnimator;
import unnamed.IndexSelector;
import unnamed.SpaceItemDecoration;

/**
 * 背景图选择工具条
 */
public class BackgroundBarView extends LinearLayout {
    @SuppressWarnings("unused")
    private boolean initialized;

    private BottomTabView tabLayout;

    /*背景选择按钮*/
    private TabItem backgroundTab;

    /*图片选择按钮*/
    private TabItem pictureTab;

    /*显示或隐藏背景滚动条按钮*/
    private TabItem toggleTab;

    /**
     * Holds the tabs in display order. Index 0, the background tab, is checked at setup.
     */
    private ArrayList<TabItem> tabs;

    private HorizontalRecyclerView filterRecyclerView;

    private ArrayList<FilterMeta> backgrounds;

    private OnBackgroundSelectListener selectListener;

    private FilterAdapter adapter = null;

    @SuppressWarnings("unused")
    private FilterItemAnimator animator;

    private int sourceType = 1;

    private Context context;

    private boolean listShown;

    /**
     * The last background passed to selectBackground. The random pick compares against it so the
     * same background is not picked twice in a row.
     */
    private FilterMeta selectedFilter;

    /**
     * Created on the first random pick and reused afterwards.
     */
    private IndexSelector selector;

    private TabItem backgroundTabItem;

    public BackgroundBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Needs filterRecyclerView from setupTabs and backgrounds from loadColorBackgrounds, so it
     * must run after both.
     */
    private void setupAdapter() {
        adapter = new FilterAdapter();
        adapter.setData(backgrounds);
        filterRecyclerView.setAdapter(adapter);
        filterRecyclerView.addItemDecoration(new SpaceItemDecoration());
        adapter.setHighlightEnabled(false);

        // Item add and remove animations both run for 220 ms.
        animator = new FilterItemAnimator(filterRecyclerView);
        animator.setInDuration(220);
        animator.setOutDuration(220);
        filterRecyclerView.setItemAnimator(animator);

        final ItemClickHelper itemClickHelper = new ItemClickHelper(filterRecyclerView, adapter);
        adapter.setItemClickHelper(itemClickHelper);
        itemClickHelper.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // Taps are ignored when the adapter has no items or when the tapped position is
                // already selected.
                if (adapter.getItems() == null) {
                    return;
                } else {
                    if (position == adapter.getSelectedPosition()) {
                        return;
                    }
                }

                if (position >= adapter.getItems().size() || position < 0
                        || position >= adapter.getItems().size()) {
                    return;
                }
                FilterMeta meta = (FilterMeta) adapter.getItems().get(position);
                // For rating 4 entries the name is used as a file path.
                if (meta.getRating() == 4) {
                    // skip picture backgrounds whose file is missing
                    if (!new File(meta.getName()).exists()) {
                        return;
                    }
                }
                // The adapter moves its selection only when selectBackground returns true, which
                // it does for every call in this class.
                if (selectBackground(meta)) {
                    adapter.selectItem(position, view);
                }

            }
        });
    }

    /**
     * Looks up the list and tab views, so it has to run before setupAdapter uses
     * filterRecyclerView.
     */
    private void setupTabs() {
        filterRecyclerView = findViewById(R.id.filter_listview);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setItemLayoutId(R.layout.item_bottom_tab);
        tabLayout.setImageViewHighlight(true);
        tabLayout.setDividerVisibility(View.VISIBLE);
        tabLayout.setOnItemClickListener(new TabSelectListener() {

            @Override
            public void onTabSelected(int position, TabItem item) {
                // Tabs are matched by identity against the stored TabItem fields, not by position.
                if (item == toggleTab) {
                    onToggleTabClick();
                } else if (item == backgroundTabItem) {
                    if (selectListener != null) {
                        selectListener.onEditBackgroundSelected();
                    }
                } else if (item == pictureTab) {
                    if (selectListener != null) {
                        selectListener.onEditPictureSelected();
                    }
                }
            }
        });

        tabs = new ArrayList<TabItem>();

        backgroundTabItem = new TabItem(R.drawable.icon_edit_background);
        tabs.add(backgroundTabItem);

        pictureTab = new TabItem(R.drawable.icon_edit_picture);
        // The picture tab starts disabled.
        pictureTab.setEnabled(false);
        tabs.add(pictureTab);

        tabLayout.setData(tabs);
        tabLayout.setChecked(0);
    }

    /**
     * Returns early if listShown is set. If the list is visible it hides the list instead of
     * picking a background.
     */
    private void selectDefaultBackground() {
        if (listShown) {
            return;
        }
        if (filterRecyclerView.getVisibility() == View.VISIBLE) {
            hideList();
            return;
        }

        // The last valid index is passed to the selector as the bound.
        int length = backgrounds.size() - 1;

        if (backgrounds.size() > 0) {
            if (selector == null) {
                selector = new IndexSelector();
            }
            int index = selector.nextIndex(length);
            FilterMeta meta = backgrounds.get(index);
            // pick again if the same background as the current one came up
            if (selectedFilter != null
                    && meta.getFilterId().equals(selectedFilter.getFilterId())) {
                // Only one redraw is made, so the second index can still match the current
                // background.
                index = selector.nextIndex(length);
            }
            meta = backgrounds.get(index);
            if (meta.getRating() == 4) {
                if (!new File(meta.getName()).exists()) {
                    return;
                }
            }
            selectBackground(meta);
        }
    }

    private void onBackgroundChanged(FilterMeta meta) {
    }

    private void hideList() {
    }

    /**
     * Each int in R.array.colors becomes a FilterMeta with rating 3 and only a colour set. The old
     * list is replaced.
     */
    public void loadColorBackgrounds() {
        backgrounds = new ArrayList<FilterMeta>();
        int[] colors = AppHelper.getContext().getResources().getIntArray(R.array.colors);

        for (int color : colors) {
            FilterMeta meta = new FilterMeta();
            meta.setColor(color);
            meta.setRating(3);
            backgrounds.add(meta);
        }
    }

    /**
     * Always returns true. The listener is notified before onBackgroundChanged runs.
     */
    public boolean selectBackground(FilterMeta meta) {
        selectedFilter = meta;
        if (selectListener != null) {
            selectListener.onBackgroundSelected(meta);
        }
        onBackgroundChanged(meta);
        return true;
    }

    public void setupViews() {
        loadColorBackgrounds();
        setupAdapter();
    }

    void onToggleTabClick() {
        if (filterRecyclerView.getVisibility() == View.VISIBLE) {
            hideList();
        } else {
            selectDefaultBackground();
        }
    }

    public String getSelectedBackgroundCategoryName() {
        return "";
    }

    /**
     * adapter is null until setupViews has run, so this is valid only after inflation has
     * finished.
     */
    public int getSeletcItemPosition() {
        return adapter.getSelectedPosition();
    }

    /**
     * Registration here is paired with unregistration on detach, so the bus holds this view only
     * while it is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only once inflation is done, so setup runs here rather than in the
        // constructor.
        super.onFinishInflate();
        initialize();
        initialized = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Delivered on the main thread. It returns early unless listShown is set and otherwise does
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBackgroundCategory(BackgroundCategoryEvent event) {
        if (!listShown) {
            return;
        }
    }

    public void initialize() {
        setupTabs();
        setupViews();
    }

    /**
     * An overload, not an override: it takes OnBackgroundSelectListener, so
     * View.setOnClickListener with an OnClickListener is left as it is.
     */
    public void setOnClickListener(OnBackgroundSelectListener listener) {
        selectListener = listener;
    }

    public void setSeletcItemPosition(int selectItemPosition) {
        // A full data refresh redraws every item, so the old and new selection states both update.
        adapter.setSelectedPosition(selectItemPosition);
        adapter.notifyDataSetChanged();
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setVisibility(int visibity) {
        super.setVisibility(visibity);
    }

    /**
     * Receives taps on the background and picture tabs and each chosen background.
     */
    public interface OnBackgroundSelectListener {
        void onEditBackgroundSelected();

        void onEditPictureSelected();

        void onBackgroundSelected(FilterMeta meta);
    }
}
