/*
 * Shows a horizontal filter list with a strength seek bar, and renders the source bitmap through
 * the current GPUImage filter off the main thread. Tapping a list item updates the selection and
 * reports it to the listener. The public filter field is what the seek bar tunes and what each
 * render uses. A render request queued on a private HandlerThread is answered on uiHandler, which
 * swaps in the new bitmap and recycles the one it replaced. Only the latest request survives,
 * because each new request and each visibility change drop queued ones; release must come last
 * because it quits the worker looper.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kooky.R;
import com.syneno.db.bean.FilterBean;
import com.syneno.function.edit.ui.FilterAdapter;
import com.syneno.function.edit.ui.FilterCoverView;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.HorizontalListView;
import com.syneno.utils.IntervalClickFilter;
import com.syneno.ui.view.OnNumSeekBarChangeListener;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

import unnamed.FilterPackageIds;

public class CollageFilterBarView2 extends LinearLayout {

    /**
     * Taps on this view that come less than 1000 ms apart are ignored by the item click handler.
     */
    private IntervalClickFilter clickLimiter = new IntervalClickFilter(1000L);

    private Bitmap sourceBitmap;
    /**
     * Holds the latest rendered result, which the next render replaces and recycles, so a caller
     * of getCurrentBitmap must not keep it past that point.
     */
    private Bitmap currentBitmap;

    private HorizontalListView listView;
    private LinearLayout listLayout;
    private TextView filterItemText;
    private FilterAdapter adapter;
    private FilterCoverView filterCover;
    private CollageSeekBar borderSeekBar;

    private ViewGroup filterContainer;

    /**
     * Set by the caller; the seek bar changes its intensity or line size in place, and
     * requestFilterRender hands this same object to the worker.
     */
    public GPUImageFilter filter;

    private com.syneno.function.collage.ui.CollageFilterBarView2.FilterBarListener listener;

    private ArrayList<Bitmap> baseFilterBitmaps = new ArrayList<>();
    private ArrayList<Bitmap> filterBitmaps = new ArrayList<>();
    private ArrayList<Bitmap> tempBitmaps = new ArrayList<>();

    private Handler workerHandler;
    /**
     * Created during construction, so it runs on the looper of the thread that builds the view; it
     * handles only what == 1, the worker's finished bitmap.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Bitmap oldBitmap = currentBitmap;
                currentBitmap = (Bitmap) msg.obj;

                if (listener != null) {
                    // Fires after currentBitmap already points at the new result, so the listener
                    // can read it through getCurrentBitmap.
                    listener.onFilterReset();
                }

                // The source is kept unrecycled because every later render reads from it again.
                if (oldBitmap != null && oldBitmap != sourceBitmap && !oldBitmap.isRecycled()) {
                    oldBitmap.recycle();
                }
            }
        }
    };

    private Context context;

    private int previousIndex;
    private final int baseIndex = 0;
    private int lastUsedIndex = -1;
    /**
     * A value of -1 means no list item is selected, which is the original, unfiltered state;
     * getCurrentFilterBean then returns null.
     */
    private int selectedIndex = -1;
    private String selectedFilterName = FilterPackageIds.DEFAULT_NAME;

    /**
     * Reset to 100 on each new item pick and set to 50 when settings open for a toon filter;
     * otherwise it follows the seek bar.
     */
    private int progress = 100;

    private long lastTapTime = 0;

    public CollageFilterBarView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageFilterBarView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Each view gets its own worker thread, which keeps running until release quits its
        // looper.
        HandlerThread workThread = new HandlerThread(getClass().getSimpleName() + " HandlerThread");
        workThread.setPriority(Thread.NORM_PRIORITY);
        workThread.start();

        this.context = context;
        workerHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only what == 2 is handled; the listener's onFilterRendered runs here on the
                // worker thread, before the bitmap is produced.
                if (msg.what == 2) {
                    final FilterRequest filterRequest = (FilterRequest) msg.obj;

                    if (listener != null) {
                        listener.onFilterRendered(filterRequest.filter);
                    }

                    // Posts what == 1 back to uiHandler with the source rendered through the filter.
                    GPUImage gpuImage = new GPUImage(context);
                    // A fresh GPUImage per request renders the filter and source captured in the
                    // request, not the fields as they stand when the message is handled.
                    gpuImage.setFilter(filterRequest.filter);
                    Message obtain = Message.obtain(uiHandler, 1, gpuImage.getBitmapWithFilterApplied(filterRequest.sourceBitmap));
                    uiHandler.sendMessage(obtain);
                }
            }
        };
        previousIndex = baseIndex;
    }

    private void initAdapter() {
        adapter = new FilterAdapter(getContext(), FilterPackageIds.loadFilters(getContext(), false), 4, true,
                getResources().getColor(R.color.main_color_tone));
        listView.setAdapter(adapter);
        adapter.setClickListener(new FilterCoverView.DefaultClickListener() {
            @Override
            public void onDefaultClick() {
                // The cover's default click opens the settings panel for the current selection.
                showFilterSettings(selectedIndex);
            }
        });
        // Reflects selectedIndex; with -1 nothing is highlighted and the list scrolls to its first
        // item.
        if (selectedIndex < 0) {
            adapter.clearSelection();
            listView.setSelection(0);
        } else {
            adapter.selectItem(selectedIndex);
            listView.setSelection(selectedIndex);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickLimiter.isRapidClick(CollageFilterBarView2.this)) {
                    return;
                }
                // Tapping the item that is already selected changes nothing, so its progress is
                // not reset to 100.
                if (selectedIndex == position) {
                    return;
                }
                FilterBean item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                previousIndex = selectedIndex;
                selectedIndex = position;
                progress = 100;
                selectedFilterName = item.getName();
                adapter.selectItemAt(position, view);
                // The cover goes back to its unhighlighted "none" look because a real filter is
                // now chosen.
                filterCover.setIconResource(R.drawable.icon_edit_filter_none, 3);
                filterCover.setClearColorFilter(getResources().getColor(R.color.new_camera_filter_original_bg));
                if (listener != null) {
                    listener.onFilterItemSelected(parent, view, position, id, item);
                }
            }
        });
    }

    private void showFilterSettings(int position) {
        // Only the currently selected item can open its settings.
        if (selectedIndex != position) {
            return;
        }

        // The settings panel takes the list's place; hideFilterList swaps them back.
        listView.setVisibility(GONE);
        listLayout.setVisibility(VISIBLE);

        // Toon filters open with a starting value of 50 instead of the 100 set on selection.
        if (filter instanceof GPUImageToonFilter) {
            progress = 50;
        }

        onSettingsShown();
        if (listener != null) {
            listener.onFilterNameChanged(selectedFilterName);
        }
    }

    private void onSettingsShown() {
    }

    private void onContainerClick(View view) {
        setOriginalFilter(true);
    }

    /**
     * With true, switches to the unfiltered state: the cover is highlighted, the selection is
     * cleared to -1, and position -1 is reported with the original bean and null views. With
     * false, only the cover's unhighlighted look is restored and the selection is left alone.
     */
    public void setOriginalFilter(boolean highlight) {
        if (highlight) {
            filterCover.setIconResource(R.drawable.icon_camera_filter_none, 3);
            filterCover.setClearColorFilter(getResources().getColor(R.color.main_color_tone));

            selectedIndex = -1;
            adapter.clearSelection();
            filterItemText.setBackground(null);

            if (listener != null)
                listener.onFilterItemSelected(null, null, -1, 0, FilterPackageIds.getOriginalBean());

        } else {
            filterCover.setIconResource(R.drawable.icon_edit_filter_none, 3);
            filterCover.setClearColorFilter(getResources().getColor(R.color.new_camera_filter_original_bg));
        }
    }

    /**
     * Returns true only when it closed an open settings panel; before inflation, or when the list
     * is already showing, it returns false.
     */
    public boolean hideFilterList() {
        if (listLayout == null) {
            return false;
        }
        if (listLayout.getVisibility() == VISIBLE) {
            listView.setVisibility(VISIBLE);
            listLayout.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Takes a snapshot of selectedIndex that restoreLastUsedIndex puts back and
     * getLastUseFilterBean reads.
     */
    public void saveLastUsedIndex() {
        this.lastUsedIndex = selectedIndex;
    }

    /**
     * Hides the view first, which also drops queued renders, then clears both queues and quits the
     * worker looper; requests sent after this are not handled.
     */
    public void release() {
        updateVisibility(GONE, null);
        workerHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        workerHandler.getLooper().quit();
    }

    public void restoreLastUsedIndex() {
        // Only the index changes; the list highlight catches up at the next updateVisibility call
        // that makes the bar visible.
        this.selectedIndex = lastUsedIndex;
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public FilterBean getCurrentFilterBean() {
        return (adapter != null && selectedIndex != -1) ? adapter.getItem(selectedIndex) : null;
    }

    public int getCurrentProgress() {
        return progress;
    }

    public FilterBean getLastUseFilterBean() {
        return (adapter != null && lastUsedIndex != -1) ? adapter.getItem(lastUsedIndex) : null;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /**
     * Drops any queued render first. The argument becomes the source that renders use; it only
     * reaches the adapter if the adapter has no source yet.
     */
    public void updateVisibility(int newVisibility, Bitmap sourceBitmap) {
        workerHandler.removeMessages(2);
        // When hiding, the source and the adapter are left as they were.
        if (newVisibility != GONE) {
            this.sourceBitmap = sourceBitmap;
            if (adapter != null) {
                if (adapter.getSourceBitmap() == null) {
                    adapter.setSourceBitmap(sourceBitmap);
                }
                // Brings the list highlight back in line with selectedIndex, which
                // restoreLastUsedIndex may have changed.
                if (selectedIndex != -1) {
                    adapter.selectItem(selectedIndex);
                    listView.setSelection(selectedIndex);
                } else {
                    adapter.clearSelection();
                    listView.setSelection(0);
                }
                adapter.notifyDataSetChanged();

            }
        }
        setVisibility(newVisibility);
    }

    public void setBaseFilterBitmaps(ArrayList<Bitmap> list) {
        this.baseFilterBitmaps = list;
    }

    public void requestFilterRender() {
        // Drops a pending request so that only the latest settings get rendered; a render already
        // running still finishes and posts its result.
        workerHandler.removeMessages(2);
        final Message msg = Message.obtain(workerHandler, 2);
        FilterRequest filterRequest = new FilterRequest();
        filterRequest.filter = filter;
        filterRequest.sourceBitmap = sourceBitmap;
        msg.obj = filterRequest;
        workerHandler.sendMessage(msg);
    }

    public void setCollageFilterBarOperationListener(com.syneno.function.collage.ui.CollageFilterBarView2.FilterBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        listView = (HorizontalListView) findViewById(R.id.collage_filter_listview);

        filterContainer = (ViewGroup) findViewById(R.id.fl_item_filter);
        // Tapping the original-filter tile clears the selection through setOriginalFilter(true).
        filterContainer.setOnClickListener(view -> onContainerClick(view));

        filterCover = (FilterCoverView) findViewById(R.id.rl_filter_select);
        // The cover starts in its highlighted "original" look, matching a selectedIndex of -1.
        filterCover.setClearColorFilter(getResources().getColor(R.color.main_color_tone));
        filterCover.setSettingVisibility(GONE);
        filterCover.setIconResource(R.drawable.icon_camera_filter_none, 3);
        filterCover.applyState(3);

        filterItemText = (TextView) findViewById(R.id.filter_item_text);
        filterItemText.bringToFront();

        listLayout = (LinearLayout) findViewById(R.id.list_layout);

        borderSeekBar = (CollageSeekBar) findViewById(R.id.collage_border_seekbar);
        borderSeekBar.setTextColor(getResources().getColor(R.color.main_color_tone));
        borderSeekBar.setProgressTumb(getResources().getDrawable(R.color.main_color_tone));
        borderSeekBar.setProgressBgTumb(getResources().getDrawable(R.color.edit_seekbar_unselect_color));
        borderSeekBar.setOnSeekBarChangeListener(new OnNumSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(CustomNumSeekBar SeekBar) {
            }

            @Override
            public void onProgressChanged(CustomNumSeekBar SeekBar, int progress, boolean fromUser) {
                // 3x3 texture sampling filters, such as the toon filter, take the value as a line
                // size scaled to 0 to 2.5; every other filter gets it as an intensity scaled to 0
                // to 1.
                if ((filter instanceof GPUImage3x3TextureSamplingFilter)) {
                    ((GPUImage3x3TextureSamplingFilter) filter).
                            setLineSize(FilterPackageIds.scaleProgress(progress, 0.0f, 2.5f));
                } else {
                    FilterPackageIds.setIntensity(filter, FilterPackageIds.scaleProgress(progress, 0.0f, 1.0f));
                }

                // Stored so that getCurrentProgress reports the slider position.
                CollageFilterBarView2.this.progress = progress;

                // format the scaled value with one decimal place
                String displayValue = String.format("%.1f", FilterPackageIds.scaleProgress(progress, 1.0f, 10.0f));
                // if value is 10.0, shows 10
                if ("10.0".equals(displayValue)) {
                    displayValue = "10";
                }
                borderSeekBar.setText("+" + displayValue);
            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar SeekBar) {
                // Rendering waits until the finger lifts, so dragging only updates the filter
                // parameters and the label.
                requestFilterRender();
            }
        });
        // Runs last because the adapter setup and its click handlers use listView and filterCover,
        // which are found above.
        initAdapter();
    }

    /**
     * Holds the filter and source as they were when the render was requested.
     */
    private class FilterRequest {
        GPUImageFilter filter;
        Bitmap sourceBitmap;
    }

    /**
     * onFilterRendered is called on the worker thread just before rendering, and onFilterReset is
     * called on uiHandler once the new bitmap is in place.
     */
    public interface FilterBarListener {
        public void onFilterItemSelected(AdapterView<?> parent, View view, int position, long id, FilterBean item);
        public void onFilterReset();
        public void onFilterNameChanged(String name);
        public void onFilterRendered(GPUImageFilter filter);
    }
}
