/*
 * Shows a horizontally scrolling row of tabs in a RecyclerView, with an indicator view that
 * follows the checked tab and an optional divider. The outer view binds its child views through
 * ButterKnife, passes styling calls to its TabAdapter, and owns the checked state (mCheckedItem,
 * mCheckedPosition), which it copies into each TabItem's selected flag. A tap goes from
 * ItemClickHelper to onItemClick, which checks the tab through setChecked and then tells the
 * generic click listener and the TabSelectListener, in that order. The adapter binds each TabItem
 * to a TabViewHolder: it picks an image source, label, premium markers and per-position margins,
 * and it may download icons into a cache directory. Child views are bound in onFinishInflate,
 * released on detach and bound again on re-attach, so setters that touch the indicator or the
 * recycler view need the view to be bound.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.absbase.ui.widget.RippleLinearLayout;
import com.android.absbase.utils.DeviceUtils;
import com.android.absbase.utils.FileUtils;
import com.kooky.R;
import com.syneno.function.FontSetting;
import com.syneno.function.billing.Billing;
import com.syneno.function.store.StoreManager;
import com.syneno.glide.ImageLoader;
import com.syneno.ui.ItemClickHelper;
import com.syneno.ui.ItemClickHelper;
import com.syneno.utils.DensityUtils;
import com.syneno.utils.LocalFileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppHelper;
import unnamed.ArAdapterBase;
import unnamed.DownloadCallback;
import unnamed.DownloadTask;
import unnamed.DownloadResult;
import unnamed.Downloader;
import unnamed.StorageDirs;

/**
 * The view help to display bottom tab items
 */
public class BottomTabView extends RelativeLayout implements ItemClickHelper.OnItemClickListener {

    private static final String TAG = BottomTabView.class.getSimpleName();

    /**
     * These three fields are set by ButterKnife in onFinishInflate, and again in
     * onAttachedToWindow after a detach. They are null between onDetachedFromWindow and the next
     * attach.
     */
    @BindView(R.id.recycler_view) protected HorizontalRecyclerView mHorizontalRecyclerView;
    @BindView(R.id.indicator_view) protected IndicatorView mIndicatorView;
    @BindView(R.id.divider) protected View mDivider;
    private TabAdapter mAdapter;
    /**
     * setChecked clears this item's selected flag before it checks another. setData points this
     * field at item 0 but does not set that item's flag.
     */
    private TabItem mCheckedItem;
    protected Unbinder mUnbinder;
    /**
     * It is declared before mItemLayoutWidth, and Java runs field initialisers in text order, so
     * the value is already 40 when mItemLayoutWidth copies it.
     */
    private int mDefaultWidth = 40;
    private ItemClickHelper.OnItemClickListener mItemClickListener;
    /**
     * Adapter position of mCheckedItem. setChecked uses it to rebind the previously checked row
     * when the check moves.
     */
    private int mCheckedPosition;
    /**
     * It is read only at bind time, and only the true case changes the label gravity, so false
     * leaves the layout's own gravity. Existing rows pick it up only when they are rebound.
     */
    private boolean mTabTextCenter;
    /**
     * Width in dp. onBindViewHolder applies it to every row's item layout through
     * TabViewHolder.setItemWidth.
     */
    private int mItemLayoutWidth = mDefaultWidth;
    private TabSelectListener mTabSelectListener;

    /**
     * Construct a new BottomTabView
     *
     * @param context context
     * @param attrs   attrs
     */
    public BottomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Construct a new BottomTabView
     *
     * @param context  context
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public BottomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Update the indicator layout
     *
     * @param indicatorLength length
     * @param boxLength       box length
     * @param positionOffset  offset
     */
    public void updateIndicator(float indicatorLength, float boxLength, float positionOffset) {
        mIndicatorView.updateLayout(indicatorLength, boxLength, positionOffset);
    }

    /**
     * Config item layout
     *
     * @param itemWidth     item's width
     * @param itemHeight    item's height
     * @param startMargin   first item's start margin
     * @param middleLeft    middle item's left margin
     * @param middleRight   middle item's right margin
     * @param endMargin     end item's end margin
     * @param topMargin     all item's top margin
     * @param bottomMargin  all item's bottom margin
     */
    public void configureItems(final int itemWidth, final int itemHeight,
                               final int startMargin, final int middleLeft, final int middleRight,
                               final int endMargin, final int topMargin, final int bottomMargin) {
        // A value of -3 for a size or -1 for a margin keeps the current setting. Left and right
        // margins and the size reach existing rows only when they are rebound, and top and bottom
        // margins only when rows are created.
        mAdapter.configureItemLayout(itemWidth, itemHeight, startMargin, middleLeft, middleRight,
                endMargin, topMargin, bottomMargin);
    }

    /**
     * Set tab colors
     *
     * @param selectedColor   selected color
     * @param unselectedColor unselected color
     * @param highlight       TRUE means highlight
     */
    public void setTabColors(final int selectedColor, final int unselectedColor, final boolean highlight) {
        // These colors are stored in the adapter and used at the next bind, so call refresh to
        // restyle tabs already on screen.
        mAdapter.setTabColors(selectedColor, unselectedColor, highlight);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Down, up and cancel events stop the parent from intercepting, so the gesture stays with
        // the tabs. Only a move event lets the parent claim the gesture.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public View getDivider() {
        return mDivider;
    }

    @Override
    public void onItemClick(final RecyclerView parent, final View view, final int position, final long id) {
        // Checking runs first so that both listeners see the new selection. A disabled or
        // out-of-range position is ignored by setChecked, but the listeners are still called for
        // it.
        setChecked(position);
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(parent, view, position, id);
        }

        if (mTabSelectListener != null) {
            mTabSelectListener.onTabSelected(position, mAdapter.getTabItem(position));
        }
    }

    /**
     * Notify data has changed
     */
    public void refresh() {
        // Rebinds every row. This is how style setters that only store values on the adapter reach
        // tabs already on screen.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding is skipped while the binder from onFinishInflate is still held, so only a
        // re-attach after onDetachedFromWindow binds again.
        if (mUnbinder == null) {
            mUnbinder = ButterKnife.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // unbind nulls the three bound fields. Clearing mUnbinder lets the next attach bind again
        // and keeps this code from calling unbind twice on the same binder.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This must run before the recycler view is used below and before setAdapter, because both
        // read the bound fields.
        mUnbinder = ButterKnife.bind(this);

        // With nested scrolling off, the tab row does not pass its scroll to an enclosing
        // nested-scrolling parent.
        mHorizontalRecyclerView.setNestedScrollingEnabled(false);
        mHorizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passes the negated horizontal scroll to the indicator so it moves with the tabs;
                // for example, dx = 30 becomes scrollBy(-30). The null check covers scroll
                // callbacks that arrive while the view is unbound.
                if (mIndicatorView != null) mIndicatorView.scrollBy(-dx);
            }
        });

        // Installs a default adapter. setItemLayoutId must still be called before the first row is
        // created, because the adapter inflates that id.
        setAdapter(new TabAdapter());
    }

    /**
     * Set item alpha values.
     *
     * @param alpha         alpha value on normal mode
     * @param alphaSelected alpha value on checked mode
     */
    public void setItemAlphas(final float alpha, final float alphaSelected) {
        mAdapter.setItemAlphas(alpha, alphaSelected);
    }

    /**
     * Set the tab adapter.
     *
     * @param adapter tab adapter
     */
    public void setAdapter(final TabAdapter adapter) {
        // Each call builds a new ItemClickHelper whose clicks come back to onItemClick. The
        // recycler view must already be bound, so this works only after onFinishInflate.
        mAdapter = adapter;
        final ItemClickHelper clickHelper = new ItemClickHelper(mHorizontalRecyclerView, adapter);
        clickHelper.setOnItemClickListener(this);
        mAdapter.setItemClickHelper(clickHelper);
        mHorizontalRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Set index to checked
     *
     * @param index TabItem index
     */
    public void setChecked(final int index) {
        final TabItem item = mAdapter.getTabItem(index);
        // getTabItem returns null for an out-of-range index, and disabled items are refused; both
        // cases leave the current check, the indicator and the scroll untouched.
        if (item == null || !item.isEnabled()) return;
        // The previous row is cleared and rebound first. Re-checking the same index therefore
        // unsets and then sets that item's flag, so it ends selected after two change
        // notifications for the same row.
        if (mCheckedItem != null) {
            mCheckedItem.setSelected(false);
            mAdapter.notifyItemChanged(mCheckedPosition);
        }

        item.setSelected(true);
        mCheckedItem = item;
        mCheckedPosition = index;
        // The indicator, the scroll position and the row redraw all follow the new index.
        mIndicatorView.setCurrentIndex(index);
        mHorizontalRecyclerView.smoothScrollToPosition(index);
        mAdapter.notifyItemChanged(index);
    }

    /**
     * Set tab data source
     *
     * @param tabItems tab data source
     */
    public void setData(final List<TabItem> tabItems) {
        if (mAdapter == null) {
            setAdapter(new TabAdapter());
        }

        // tabItems must not be null, because size() is read first. Item 0 becomes the current
        // check, so the next setChecked clears its flag, but the flag is not set here. An empty
        // list keeps the previous check.
        if (tabItems.size() > 0) {
            mCheckedItem = tabItems.get(0);
            mCheckedPosition = 0;
        }

        mAdapter.setData(tabItems);
    }

    /**
     * Set tab divider visibility
     *
     * @param visibility {@link View#VISIBLE} or {@link View#GONE}
     */
    public void setDividerVisibility(final int visibility) {
        // mDivider is null while the view is unbound, and the call is then ignored.
        if (mDivider != null) {
            mDivider.setVisibility(visibility);
        }
    }

    /**
     * Set image view highlight
     *
     * @param highlight TRUE means highlight
     */
    public void setImageViewHighlight(final boolean highlight) {
        mAdapter.setHighlight(highlight);
    }

    /**
     * Set indicator color
     *
     * @param color indicator color
     */
    public void setIndicatorColor(final int color) {
        // The adapter forwards this to this view's indicator, so it needs the view to be bound.
        mAdapter.setIndicatorColor(color);
    }

    /**
     * Set indicator radius
     *
     * @param radius indicator radius
     */
    public void setIndicatorRadius(final float radius) {
        mIndicatorView.setRadius(radius);
    }

    /**
     * Set item layout id.
     *
     * @param itemLayoutId item layout id
     */
    public void setItemLayoutId(final int itemLayoutId) {
        // Must be set before the first row is created, because onCreateViewHolder inflates this
        // id. Rows that already exist keep their layout.
        mAdapter.setItemLayoutId(itemLayoutId);
    }

    /**
     * Set item width
     *
     * @param width item width in dp
     */
    public void setItemLayoutWidth(final int width) {
        // The dp value reaches rows at their next bind, while the indicator's box width is updated
        // at once in pixels.
        mItemLayoutWidth = width;
        mIndicatorView.setBoxWidth(DensityUtils.dpToPxInt(getContext(), width));
    }

    /**
     * Receives the raw RecyclerView click after the tab is checked and before the
     * TabSelectListener. Only one listener is kept, and a new call replaces the old one.
     */
    public void setOnItemClickListener(final ItemClickHelper.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Same method name but a different listener type. The listener gets the position and its
     * TabItem, which is null when the position is out of range.
     */
    public void setOnItemClickListener(final TabSelectListener tabSelectListener) {
        mTabSelectListener = tabSelectListener;
    }

    /**
     * Set tab progress is enabled
     */
    public void setProgressEnable(final boolean enable) {
        // Only items with an icon URL show the tips view, and only while this is on. It takes
        // effect at the next bind.
        mAdapter.setProgressEnabled(enable);
    }

    public void setShowImageView(final boolean shown) {
        mAdapter.setShowImage(shown);
    }

    public void setShowTextView(final boolean show) {
        mAdapter.setTextVisible(show);
    }

    public void setTabTextCenter(final boolean tabTextCenter) {
        mTabTextCenter = tabTextCenter;
    }

    /**
     * Get {@link TabItem} by index
     *
     * @param index index
     * @return TabItem
     */
    public TabItem getItem(final int index) {
        // Returns null for an index outside the current data.
        return mAdapter.getTabItem(index);
    }

    /**
     * The adapter of recycler 's items
     */
    public class TabAdapter extends ArAdapterBase<TabItem> {

        protected TabViewHolder mSelectedHolder;
        protected int mItemLayoutId;
        protected boolean mHighlight = false;
        /**
         * Labels stay hidden until setTextVisible(true) is called.
         */
        protected boolean mShowText = false;
        /**
         * Width and height of tab item view; -3 keeps the item layout's own size
         */
        protected int mItemWidth = -3;
        /**
         * -3 is used because -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which callers may pass
         * as real sizes.
         */
        protected int mItemHeight = -3;
        /**
         * Alpha value of selected and normal
         */
        protected float mUnselectedAlpha = 1f, mSelectedAlpha = 1f;
        protected boolean mShowImage = true;
        protected boolean mProgressEnabled = false;
        protected int mStartMargin;
        protected int mMiddleLeftMargin;
        protected int mMiddleRightMargin;
        protected int mEndMargin;
        protected int mTopMargin;
        protected int mBottomMargin;
        /**
         * 0xFFFFFFFF (opaque white) means "no color": binding skips tinting and text coloring for
         * any state whose color equals it.
         */
        protected int mSelectedColor;
        protected int mUnselectedColor;
        /**
         * Size of the tips view, taken by the first posted measurement. Both stay -1 until then,
         * and once set, binding posts no further shrink.
         */
        private int mMeasuredHeight = -1;
        private int mMeasuredWidth = -1;

        public TabAdapter() {
            final Resources res = AppHelper.getContext().getResources();
            // All four margins start at default_margin, then the middle margins are halved so that
            // two neighbours together leave one default gap. With 16px this gives start 16,
            // middles 8 and 8, end 16; an odd 15 gives middles 7 and 7 through integer division.
            mStartMargin =
            mMiddleLeftMargin =
            mMiddleRightMargin =
            mEndMargin = res.getDimensionPixelSize(R.dimen.default_margin);
            mMiddleLeftMargin = mStartMargin / 2;
            mMiddleRightMargin = mStartMargin / 2;
            mEndMargin = mStartMargin;
            mTopMargin = mBottomMargin = 0;
            mSelectedColor = res.getColor(R.color.accent_color);
            // With the unselected color at the white sentinel, unselected rows keep their default
            // text colors and have any tint cleared until setTabColors changes it.
            mUnselectedColor = 0xFFFFFFFF;
        }

        public void setHighlight(final boolean highlight) {
            mHighlight = highlight;
        }

        /**
         * Config item layout. A size of -3 or a margin of -1 keeps the current value.
         *
         * @param width        item width
         * @param height       item height
         * @param startMargin  first item's start margin
         * @param middleLeft   middle item's left margin
         * @param middleRight  middle item's right margin
         * @param endMargin    end item's end margin
         * @param topMargin    all item's top margin
         * @param bottomMargin all item's bottom margin
         */
        public void configureItemLayout(final int width, final int height,
                                        final int startMargin, final int middleLeft, final int middleRight,
                                        final int endMargin, final int topMargin, final int bottomMargin) {
            // Each argument that equals its sentinel keeps that setting; for example, (-3, 120,
            // -1, 4, 4, -1, -1, -1) changes only the height and the two middle margins.
            if (width != -3) mItemWidth = width;
            if (height != -3) mItemHeight = height;
            if (startMargin != -1) mStartMargin = startMargin;
            if (middleLeft != -1) mMiddleLeftMargin = middleLeft;
            if (middleRight != -1) mMiddleRightMargin = middleRight;
            if (endMargin != -1) mEndMargin = endMargin;
            if (topMargin != -1) mTopMargin = topMargin;
            if (bottomMargin != -1) mBottomMargin = bottomMargin;
        }

        /**
         * Load image from given path or URL
         *
         * @param tabViewHolder tabViewHolder
         * @param path          image path or URL
         */
        private void loadImage(final TabViewHolder tabViewHolder, final String path) {
            // Posting to the image view defers the size read until after the current bind, instead
            // of reading the size while the row is still being bound.
            tabViewHolder.mImageView.post(new Runnable() {

                @Override
                public void run() {
                    final int width = tabViewHolder.mImageView.getWidth();
                    final int height = tabViewHolder.mImageView.getHeight();
                    ImageLoader.loadWithDefaultPriority(path, R.drawable.shape_sticker_default, tabViewHolder.mImageView, width, height);
                }
            });
        }

        /**
         * Load icon from its URL, downloading and copying it into the
         * item's cache directory when it is not stored there yet.
         *
         * @param item   tab item
         * @param holder tab view holder
         */
        private void loadIconUrl(final TabItem item, final TabViewHolder holder) {
            // A null item or holder returns before anything happens, including the tips view
            // update at the end.
            if (item == null || holder == null) {
                return;
            }

            // The cached copy lives in the item's icon directory under a name derived from its
            // URL. Whether that file exists decides between loading it directly and downloading
            // it.
            final String fileName = StoreManager.getInstance().getIconFileName(item.mIconUrl);
            final String dir = StoreManager.getInstance().getIconDirectory(item.mCacheId);
            final String path = dir + File.separator + fileName;
            final String iconDir = StorageDirs.iconDir;
            if (FileUtils.isFileExists(path)) {
                loadImage(holder, path);
            } else {
                // The download goes into the shared icon directory under the same file name and is
                // then copied into the item's own directory.
                final DownloadTask request = new DownloadTask(fileName,
                    iconDir,
                    item.mIconUrl,
                    new DownloadCallback() {

                        @Override
                        public void onComplete(final DownloadResult state) {
                            try {
                                // The copy runs before the load so the cached path exists. If the
                                // copy throws, the exception is printed and no image is loaded.
                                LocalFileUtils.copy(iconDir + File.separator + fileName, dir);
                                // View holders are recycled, so the image is set only if this
                                // holder still shows the same item when the download ends.
                                if (holder.mItem == item) loadImage(holder, path);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(final Exception exception) {
                            // If the download fails, the remote URL is handed to the image loader
                            // directly, again only if the holder still shows this item.
                            if (holder.mItem == item) loadImage(holder, item.mIconUrl);
                        }

                        @Override
                        public void onProgress(final long currentBytesCount, final long totalBytes) {

                        }

                        @Override
                        public void onStart() {

                        }
                    });
                Downloader.getInstance().start(request);
            }

            // Runs on both paths, before onBindViewHolder's own tips visibility step, which can
            // then change the visibility again when the row has a progress view.
            holder.mTipsView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder rvHolder, final int position) {
            final TabViewHolder holder = (TabViewHolder) rvHolder;
            final TabItem tabItem = getItems().get(position);
            holder.setItem(tabItem);
            // Applies the outer view's dp width on every bind. The item layout must contain
            // item_layout, because setItemWidth uses it without a null check.
            holder.setItemWidth(mItemLayoutWidth);

            // Image sources are tried in this order: drawable, bitmap, asset path, icon URL,
            // direct URL, then resource id. The first non-null one wins, so an item with both a
            // bitmap and a URL shows the bitmap.
            if (holder.mImageView != null) {
                if (mShowImage) {
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setVisibility(View.VISIBLE);
                    }

                    if (tabItem.mDrawable != null) {
                        holder.mImageView.setImageDrawable(tabItem.mDrawable);
                    } else if (tabItem.mBitmap != null) {
                        holder.mImageView.setImageBitmap(tabItem.mBitmap);
                    } else if (tabItem.mAssetPath != null) {
                        final String assetPath = "file:///android_asset/" + tabItem.mAssetPath;
                        loadImage(holder, assetPath);
                    } else if (tabItem.mIconUrl != null) {
                        // icon with Url
                        loadIconUrl(tabItem, holder);
                    } else if (tabItem.mUrl != null) {
                        loadImage(holder, tabItem.mUrl);
                    } else {
                        // With no other source, mResId is used as it is; it is 0 for items built
                        // with the no-argument constructor.
                        holder.mImageView.setImageResource(tabItem.mResId);
                    }
                } else {
                    if (holder.mContentLayout != null) {
                        holder.mContentLayout.setVisibility(View.GONE);
                    }
                }
            }

            if (holder.mCrownView != null) {
                // The crown shows only when all three hold: splash enabled, no current
                // subscription, and a premium item.
                if (Billing.INSTANCE.isSplashEnabled() &&
                    !Billing.INSTANCE.isSubscribedNow() && tabItem.mPremium) {
                    holder.mCrownView.setVisibility(View.VISIBLE);
                } else {
                    holder.mCrownView.setVisibility(View.GONE);
                }
            }

            if (holder.mTextView != null) {
                if (mTabTextCenter) {
                    holder.mTextView.setGravity(Gravity.CENTER);
                }

                if (mShowText) {
                    if (tabItem.mLabel != null) {
                        holder.mTextView.setText(tabItem.mLabel);
                    } else {
                        // mId is an int, so this calls TextView.setText(int), which treats it as a
                        // string resource id.
                        holder.mTextView.setText(tabItem.mId);
                    }

                    holder.mTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.mTextView.setVisibility(View.GONE);
                }
            }

            // set item download progress bar visible or not
            if (holder.mTipsView != null && holder.mProgressView != null) {
                // INVISIBLE, unlike GONE, keeps the tips view's space in the layout, so rows keep
                // the same size whether or not the tip shows.
                if (mProgressEnabled && tabItem.mIconUrl != null) {
                    holder.mTipsView.setVisibility(View.VISIBLE);
                } else {
                    holder.mTipsView.setVisibility(View.INVISIBLE);
                }
            }

            // set item layout size
            final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) rvHolder.itemView.getLayoutParams();
            if (mItemWidth != -3) lp.width = mItemWidth;
            if (mItemHeight != -3) lp.height = mItemHeight;
            // Position 0 is tested first, so a single-item list gets the start margin and the
            // middle right margin but not the end margin. With three items and margins 16/8/8/16,
            // item 0 gets 16 and 8, item 1 gets 8 and 8, item 2 gets 8 and 16, so each gap between
            // tabs is 16.
            if (position == 0) {
                lp.leftMargin = mStartMargin;
                lp.rightMargin = mMiddleRightMargin;
            } else if (position == getItems().size() - 1) { // last one
                lp.leftMargin = mMiddleLeftMargin;
                lp.rightMargin = mEndMargin;
            } else { // middle one
                lp.leftMargin = mMiddleLeftMargin;
                lp.rightMargin = mMiddleRightMargin;
            }

            // Set image view highlight and selected state
            if (tabItem.isSelected()) {
                mSelectedHolder = holder;
                if (holder.mImageView != null) {
                    holder.mImageView.setAlpha(mSelectedAlpha);
                    if (mHighlight && mSelectedColor != 0xFFFFFFFF) {
                        holder.mImageView.setColorFilter(mSelectedColor);
                    }
                }

                if (holder.mTextView != null && mSelectedColor != 0xFFFFFFFF) {
                    holder.mTextView.setTextColor(mSelectedColor);
                }
            } else {
                // An unselected row is tinted when highlighted with a non-white color; otherwise
                // any tint left from the holder's earlier use is cleared. Its text falls back to
                // the colors captured when the holder was created.
                if (holder.mImageView != null) {
                    holder.mImageView.setAlpha(mUnselectedAlpha);
                    if (mHighlight && mUnselectedColor != 0xFFFFFFFF) {
                        holder.mImageView.setColorFilter(mUnselectedColor);
                    } else {
                        holder.mImageView.clearColorFilter();
                    }
                }
                if (holder.mTextView != null && mUnselectedColor != 0xFFFFFFFF) {
                    holder.mTextView.setTextColor(mUnselectedColor);
                } else if (holder.mTextView != null) {
                    holder.mTextView.setTextColor(holder.mDefaultTextColors);
                }
            }

            // Uses the same three conditions as the crown; every other row gets the download icon.
            // The item layout needs iv_tips, because this step uses it without a null check.
            boolean subscribed = Billing.INSTANCE.isSubscribedNow();
            if (tabItem.mPremium && !subscribed &&
                Billing.INSTANCE.isSplashEnabled()) {
                holder.mTipsView.setImageResource(R.drawable.icon_system_edit_premium);
            } else {
                holder.mTipsView.setImageResource(R.drawable.icon_system_edit_download);
                // 动态减少下载图标占比宽度
                if (mMeasuredHeight == -1 && mMeasuredWidth == -1) {
                    // The -1 check stops new posts once a measurement has run. For example, a
                    // 30x30 tips view is resized to 24x24 with a 2dp top margin.
                    holder.mTipsView.post(new Runnable() {

                        @Override
                        public void run() {
                            // The cast requires the tips view's parent to be a RelativeLayout.
                            final LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mTipsView.getLayoutParams();
                            mMeasuredHeight = holder.mTipsView.getHeight();
                            mMeasuredWidth = holder.mTipsView.getWidth();
                            layoutParams.width = (int) (mMeasuredWidth * 0.8f);
                            layoutParams.height = (int) (mMeasuredHeight * 0.8f);
                            layoutParams.topMargin = DeviceUtils.dpToPxInt(2f);
                            holder.mTipsView.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        }

        /**
         * TRUE means show image
         *
         * @param show whether show
         */
        public void setShowImage(final boolean show) {
            mShowImage = show;
        }

        /**
         * Set text visibility
         *
         * @param visible whether is visible
         */
        public void setTextVisible(final boolean visible) {
            mShowText = visible;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(
            final ViewGroup parent, final int viewType) {
            // Inflating with the parent but without attaching gives the view layout params
            // generated by the RecyclerView, which the cast below relies on.
            final View view = LayoutInflater.from(parent.getContext())
                .inflate(mItemLayoutId, parent, false);
            final ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Top and bottom margins are set only here, so later changes reach only newly created
            // rows. Left and right margins are set on every bind.
            lp.topMargin = mTopMargin;
            lp.bottomMargin = mBottomMargin;
            view.setLayoutParams(lp);
            final TabViewHolder holder = new TabViewHolder(view);
            view.setTag(holder);
            return holder;
        }

        @Override
        public long getItemId(final int position) {
            // The position is used as the stable id, so ids follow positions rather than items.
            return position;
        }

        /**
         * Set tab colors
         *
         * @param selectedColor   selected color
         * @param unselectedColor unselected color
         * @param highlight       TRUE means highlight
         */
        public void setTabColors(final int selectedColor, final int unselectedColor, final boolean highlight) {
            mSelectedColor = selectedColor;
            mUnselectedColor = unselectedColor;
            mHighlight = highlight;
        }

        /**
         * Get {@link TabItem} object with given index
         *
         * @param index TabItem index
         * @return TabItem
         */
        public TabItem getTabItem(final int index) {
            // The bounds check makes negative or too-large indexes return null instead of
            // throwing.
            if (index >= 0 && index < data.size()) {
                return data.get(index);
            }
            return null;
        }

        public void setProgressEnabled(final boolean enabled) {
            mProgressEnabled = enabled;
        }

        /**
         * Set item alpha values.
         *
         * @param alpha         alpha value on normal mode
         * @param alphaSelected alpha value on checked mode
         */
        public void setItemAlphas(final float alpha, final float alphaSelected) {
            mUnselectedAlpha = alpha;
            mSelectedAlpha = alphaSelected;
        }

        public void setItemLayoutId(final int itemLayoutId) {
            mItemLayoutId = itemLayoutId;
        }

        public void setIndicatorColor(final int indicatorColor) {
            // Reaches the outer view's indicator, which is null while the view is unbound.
            mIndicatorView.setIndicatorColor(indicatorColor);
        }

        /**
         * The view holder of {@link TabItem}
         */
        public class TabViewHolder extends RecyclerView.ViewHolder {

            private ImageView mImageView;
            private TextView mTextView;
            private TabItem mItem;
            private CircleFillProgressView mProgressView;
            private ImageView mTipsView;
            private ViewGroup mContentLayout;
            private ImageView mCrownView;
            private RippleLinearLayout mItemLayout;
            private ColorStateList mDefaultTextColors;

            public TabViewHolder(final View itemView) {
                super(itemView);
                // Each lookup gives null when the item layout lacks that id. Binding checks most
                // of these fields, but item_layout and iv_tips are required.
                mImageView = itemView.findViewById(R.id.image_view);
                mContentLayout = itemView.findViewById(R.id.content_layout);
                mTextView = itemView.findViewById(R.id.text_view);
                mProgressView = itemView.findViewById(R.id.progress_view);
                mTipsView = itemView.findViewById(R.id.iv_tips);
                mCrownView = itemView.findViewById(R.id.iv_crown);
                mItemLayout = itemView.findViewById(R.id.item_layout);
                // Keeps the layout's original text colors so an unselected row can go back to them
                // after a selected color was applied.
                mDefaultTextColors = mTextView != null ? mTextView.getTextColors() : null;
                FontSetting.INSTANCE.applyFont(mTextView);
            }

            public void setItemWidth(final int width) {
                final ViewGroup.LayoutParams lp = mItemLayout.getLayoutParams();
                // width is in dp; for example, the default 40 is converted to pixels for the item
                // layout.
                lp.width = DensityUtils.dpToPxInt(getContext(), width);
                mItemLayout.setLayoutParams(lp);
            }

            public void setItem(final TabItem item) {
                // Stored so download callbacks can tell whether this holder still shows their
                // item.
                mItem = item;
            }
        }
    }

    /**
     * Used in Adapter and there's one item in recyclerview
     */
    public static class TabItem {

        protected int mResId;
        protected String mLabel;
        /**
         * Written by BottomTabView.setChecked and read at bind time to choose selected or
         * unselected styling.
         */
        protected boolean mSelected;
        protected Drawable mDrawable;
        protected int mTag;
        protected String mAssetPath;
        protected Bitmap mBitmap;
        protected String mIconUrl;
        protected String mCacheId;
        protected String mUrl;
        /**
         * When mLabel is null, this value is shown as the label and looked up as a string resource
         * id.
         */
        protected int mId;
        protected Map<String, Object> mExtras;
        /**
         * setChecked refuses disabled items, so they cannot become the checked tab.
         */
        protected boolean mEnabled = true;
        /**
         * For users without a subscription, and while the splash flag is on, premium items show
         * the crown and the premium tips icon.
         */
        protected boolean mPremium = false;

        public TabItem(final int id, final int resId, final int tag) {
            mTag = tag;
            mResId = resId;
            mId = id;
        }

        /**
         * Leaves mId at 0.
         */
        public TabItem(final int resId, final int tag) {
            mTag = tag;
            mResId = resId;
        }

        public TabItem(final int resId) {
            mResId = resId;
        }

        public TabItem() {
        }

        public Bitmap getBitmap() {
            return mBitmap;
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public void setAssetPath(final String assetPath) {
            mAssetPath = assetPath;
        }

        public void setResId(final int resId) {
            mResId = resId;
        }

        public void setBitmap(final Bitmap bitmap) {
            mBitmap = bitmap;
        }

        public void setIconUrl(final String iconUrl) {
            mIconUrl = iconUrl;
        }

        public void setSelected(final boolean selected) {
            mSelected = selected;
        }

        public int getId() {
            return mId;
        }

        public void setPremium(final boolean premium) {
            mPremium = premium;
        }

        public Map<String, Object> getExtras() {
            return mExtras;
        }

        public void setDrawable(final Drawable drawable) {
            mDrawable = drawable;
        }

        public void setCacheId(final String cacheId) {
            mCacheId = cacheId;
        }

        public void setEnabled(final boolean enabled) {
            mEnabled = enabled;
        }

        public void setUrl(final String url) {
            mUrl = url;
        }

        public int getResId() {
            return mResId;
        }

        public void setLabel(final String label) {
            mLabel = label;
        }

        /**
         * Used for store data of current tab item
         *
         * @param key   key
         * @param value value
         */
        public void putExtra(final String key, final Object value) {
            // The map is created on the first put, so getExtras returns null until then. Putting
            // an existing key replaces its value.
            if (mExtras == null) mExtras = new HashMap<>();
            mExtras.put(key, value);
        }

        public String getLabel() {
            return mLabel;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public int getTag() {
            return mTag;
        }
    }

    public interface TabSelectListener {

        /**
         * Called after the tapped tab has been checked. tabItem is null when the position is out
         * of range.
         */
        void onTabSelected(int position, TabItem tabItem);

    }

    /** A tab listener that may implement either onTabSelected or onItemClick. */
    public interface OnItemClickListener extends TabSelectListener {
        /**
         * Implementations override one of these two methods, and each default forwards to the
         * other.
         */
        @Override
        default void onTabSelected(int position, TabItem tabItem) {
            onItemClick(position, tabItem);
        }

        default void onItemClick(int position, TabItem tabItem) {
            onTabSelected(position, tabItem);
        }
    }

    /** Tab items as the beauty tools list them. */
    public static class TabBean extends TabItem {
    }

    /** Tab items as the personal space lists them. */
    public static class TabData extends TabItem {
    }
}
