/*
 * Lets the user browse device albums, pick photos grouped by date, and hand the chosen thumbnails
 * back to the calling activity as a result. onCreate inflates the album grid and calls reloadData,
 * which loads albums on a background executor into a PickFolderListAdapter. Tapping an album goes
 * through folderClickListener, which switches viewMode to the photo list and calls
 * loadFolderPhotos. That method turns the folder's thumbnails into header and row entries through
 * groupByDate and collectGroup, for a PickListGridAdapter. toggleSelection keeps selectedBitmaps
 * and the horizontal preview strip in step, and the next button returns the adapter's selected
 * thumbnails.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.ui.widget.RippleRelativeLayout;
import com.android.absbase.ui.widget.RippleTextView;
import com.android.absbase.utils.ToastUtils;
import com.kooky.R;
import com.syneno.app.Base2Activity;
import com.syneno.bean.Album;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.PhotoInfoBean;
import com.syneno.bean.TextItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.ui.adapter.pick.PickFolderListAdapter;
import com.syneno.function.gallery.ui.adapter.pick.PickListGridAdapter;
import com.syneno.glide.ImageLoader;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.AppHelper;
import unnamed.BitmapUtils;
import unnamed.SaveCounter;

public class PickGalleryActivity extends Base2Activity implements View.OnClickListener {
    /**
     * Resolved through AppHelper's context when the class is first loaded, so that context must
     * already exist before anything touches this class.
     */
    public static String todayLabel=AppHelper.getContext().getString(R.string.today),yesterdayLabel=AppHelper.getContext().getString(R.string.yesterday),thisMonthLabel=AppHelper.getContext().getString(R.string.this_month);
    /**
     * Either VIEW_MODE_ALBUM_LIST or VIEW_MODE_PHOTO_LIST. reloadData, onBackPressed and the back
     * button branch on it, and folderClickListener compares incoming modes against it.
     */
    private int viewMode = VIEW_MODE_ALBUM_LIST;
    private ArrayList<Album> folderList;
    private final int gridColumns = 4;
    private PickListGridAdapter photoGridAdapter;
    private HorizontalScrollView scrollView;
    private LinearLayout scrollLayout;
    private float itemSpacing;
    private List<GalleryActivity.SelectedItem> selectedTags;
    private Animation[] slideAnimations;
    private ImageView backButton;
    private GridView folderGridView;
    private ListView photoListView;
    private RippleTextView selectedCountView;
    private TextView titleView;
    private TextView cancelView;
    private TextView selectNextView;
    /**
     * Index into folderList of the open album while in photo mode. It is EMPTY_SELECTION (-1) in
     * album mode, and reloadData passes it straight to loadFolderPhotos.
     */
    private int selectedFolderIndex = EMPTY_SELECTION;
    /**
     * Per-instance copies of the static labels, used as section header text by groupByDate.
     */
    private String todayTitle = todayLabel;
    private String yesterdayTitle = yesterdayLabel;
    private String thisMonthTitle = thisMonthLabel;
    /**
     * Starts true so the first refreshNextButton call with an empty selection runs the hide branch
     * once, switching the next button to its unselected background and hiding the strip.
     */
    private boolean hasSelection = true;
    public int maxSelectCount = 30;
	private View folderContainer;
	private View photoListContainer;
	private RippleRelativeLayout nextContainer;
    private static final int EMPTY_SELECTION = -1;
    public static final int VIEW_MODE_ALBUM_LIST = 2;
    public static final int VIEW_MODE_PHOTO_LIST = 3;
    /**
     * Beans added by toggleSelection. Removal and duplicate checks go through ArrayList.remove and
     * contains, so they rely on BitmapBean's equality.
     */
    private ArrayList<BitmapBean> selectedBitmaps = new ArrayList<>();
    /**
     * Set to this in onCreate before reloadData runs; the background loaders and adapters read it,
     * so it must be assigned first.
     */
    private PickGalleryActivity hostActivity;
    private ArrayList<PhotoInfoBean> pendingItems = new ArrayList<>();
    private PickFolderListAdapter folderAdapter;
	private View emptyView;
	/**
	 * Shared with the photo adapter. groupByDate overwrites its timestamp with the current time on
	 * every call, and that timestamp is then handed to the adapter.
	 */
	private CalendarDate currentDate;
    private View bottomLine;
    private LinearLayout selectLayout;

    /**
     * Returns the empty-state view, creating it on first use and reusing the cached instance
     * afterwards. It may return null if neither the stub nor the inflated layout is found.
     */
    private View ensureEmptyView() {
        if (emptyView == null) {
            // After a ViewStub is inflated, it is replaced in the hierarchy, so a later lookup
            // misses the stub and falls back to the inflated layout's id.
            ViewStub viewStub = (ViewStub) findViewById(R.id.empty_gallery_viewstub_id);
            if (viewStub != null) {
                emptyView = viewStub.inflate();
            } else {
                emptyView = findViewById(R.id.empty_gallery_layout_id);
            }

            if (emptyView != null) {
                TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
                TextView content = (TextView) emptyView.findViewById(R.id.empty_content);
                View bt = emptyView.findViewById(R.id.empty_bt);
                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.gallery_empty_content);
                bt.setVisibility(View.VISIBLE);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        return emptyView;
    }
	
    private void setFolderVisible(boolean visible) {
        if (folderContainer != null) {
            if (visible) {
                folderContainer.setVisibility(View.VISIBLE);
            } else {
                folderContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends a contiguous run of items, starting at offset, to flatList as rows of at most
     * columns items. With slotCount 1 the run continues while each item isOnOrAfter the group's
     * date; with 2 it continues while the month matches. It stops at the first item that fails. It
     * returns {index of the first item not taken, items in the group, totalCounted unchanged, 0}.
     * The caller has already placed the group's first item, which is why counting starts at 1.
     */
    private int[] collectGroup(ArrayList<ThumbnailBean> items,
            HashMap<String, Integer> counts,
            CalendarDate date,
            int columns,
            ArrayList<Object> flatList,
            int dayCount,
            int offset,
            int totalCounted,
            int slotCount) {
        // The caller has just added a row holding the group's first item, so that row is continued
        // rather than starting a fresh one.
        Object obj = flatList.get(flatList.size() - 1);
        ArrayList temp;
        if (obj instanceof ArrayList) {
            temp = (ArrayList)obj;
        } else {
            temp = new ArrayList();
        }
        // Both start at 1 to account for the item already in the row. For example, a group of 5
        // with columns 4 returns a count of 5 and leaves rows [1,2,3,4] and [5].
        int getCount = 1;
        int num = items.size();
        int used = 1;
        for (; offset < num; offset++) {
            CalendarDate current = new CalendarDate(items.get(offset).getDateTaken());

            // slot 1 groups by day, slot 2 groups by month
            if ((slotCount != 1 || !current.isOnOrAfter(date)) && (slotCount != 2 || !current.isSameMonth(date))) {
                break;
            }
            // Once a row holds columns items, a new row is opened. used is set to 0 and then
            // incremented, so it ends at 1 for the item just placed.
            if (used < columns) {
                temp.add(items.get(offset));
            } else {
                temp = new ArrayList();
                flatList.add(temp);
                temp.add(items.get(offset));
                used = 0;
            }
            used++;
            getCount++;
        }
        // The last element is always 0, so every "_" + AD_KEY key in counts is stored as 0.
        return new int[] {offset, getCount, totalCounted, 0};
    }
	
	/**
	 * Binds the toolbar, preview strip and next button and wires their clicks. It must run before
	 * refreshNextButton or updateTitle, which dereference these views.
	 */
	private void initViews() {
        backButton = (ImageView)findViewById(R.id.top_back);
        cancelView = (TextView)findViewById(R.id.cancel);
        scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);
        scrollLayout = (LinearLayout)findViewById(R.id.scrollView_layout);
        selectNextView = (TextView)findViewById(R.id.select_next);
        nextContainer = (RippleRelativeLayout)findViewById(R.id.rl_btn_next_container);
        titleView = (TextView)findViewById(R.id.top_title);
        int defaultColor = getResources().getColor(R.color.default_btn_color_filter);
        backButton.setColorFilter(defaultColor);
        nextContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        FontUtils.applyFontStyle(selectNextView);
        selectNextView.setCompoundDrawables(null, null, null, null);
        bottomLine = findViewById(R.id.line_bottom);
        selectLayout = (LinearLayout)findViewById(R.id.select_layout);
    }
	
    /**
     * Returns to the album grid without reloading albums. selectedFolderIndex and the photo
     * adapter's data are left as they are.
     */
    private void resetToAlbumMode() {
        viewMode = VIEW_MODE_ALBUM_LIST;
        setGridVisible(true);
        setListVisible(false);
        titleView.setText(getString(R.string.album_select_secret_vault_select));
    }
	
    /**
     * Lazily inflates the album grid stub on first show. The folderContainer null check keeps the
     * stub from being inflated a second time, which a ViewStub does not allow.
     */
    private void setGridVisible(boolean visible) {
        if (visible) {
            if (folderContainer == null) {
                ViewStub stub = (ViewStub)findViewById(R.id.photo_grid_viewstub_id);
                folderContainer = stub.inflate();
                folderGridView = (GridView)folderContainer.findViewById(R.id.folder_gridview);
            }

            folderContainer.setVisibility(View.VISIBLE);
        } else if (folderContainer != null) {
            folderContainer.setVisibility(View.GONE);
        }
    }
    
    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent("intent_action_change_image_to_collage");
        intent.setComponent(new ComponentName(activity, PickGalleryActivity.class));
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
	
    /**
     * Same lazy inflation as setGridVisible, for the photo list.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            if (photoListContainer == null) {
                ViewStub stub = (ViewStub)findViewById(R.id.photo_list_viewstub_id);
                photoListContainer = stub.inflate();
                photoListView = (ListView)photoListContainer.findViewById(R.id.list);
            }

            photoListContainer.setVisibility(View.VISIBLE);
        } else if (photoListContainer != null) {
            photoListContainer.setVisibility(View.GONE);
        }
    }
	
    /**
     * In photo mode folderIndex must be a valid index into folderList, since it is used directly
     * with get.
     */
    private void updateTitle(int mode, int folderIndex) {
        if (mode == VIEW_MODE_ALBUM_LIST) {
            titleView.setText(getString(R.string.album_select_secret_vault_select));
        } else if (folderList != null) {
            titleView.setText(folderList.get(folderIndex).getTitle());
        } else {
            titleView.setText(getString(R.string.album_select_secret_vault_select));
        }
    }
	
    /**
     * Syncs the preview strip and next button with selectedBitmaps. hasSelection makes each
     * transition run once: the slide animation and background change only happen when the
     * selection goes from empty to non-empty or back.
     */
    private void refreshNextButton() {
        if (selectedBitmaps == null) {
            return;
        }
        // The count badge is only hidden here and never shown, and only if it has been assigned.
        if (selectedBitmaps.size() < 2) {
            if (selectedCountView != null && selectedCountView.getVisibility() == View.VISIBLE) {
                selectedCountView.setVisibility(View.GONE);
            }
        }
        if (selectedBitmaps.size() > 0) {
            if (!hasSelection) {
                hasSelection = true;
                scrollView.setVisibility(View.VISIBLE);
                nextContainer.setBackgroundResource(R.drawable.default_button_bg);
                scrollView.startAnimation(getSlideAnimation(true));
            }
        } else {
            if (hasSelection) {
                hasSelection = false;
                nextContainer.setBackgroundResource(R.drawable.default_button_notselect_bg);
                scrollView.startAnimation(getSlideAnimation(false));
                // Hidden after the slide-out animation starts, so the animation is applied just as
                // the view leaves layout.
                scrollView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fills the photo list for folderList[index]. If the folder already holds thumbnails and
     * needsReload is false, they are grouped synchronously. Otherwise the list is blanked and the
     * thumbnails are loaded in the background, then grouped the same way. Either path creates the
     * PickListGridAdapter on first use and only updates its data afterwards. It does nothing until
     * the album list has been loaded.
     */
    public void loadFolderPhotos(int index) {
        if (folderList == null) {
            return;
        }

        final Album folder = folderList.get(index);

        if (folder.getThumbnails() != null && folder.getThumbnails().size() != 0 && !folder.needsReload()) {
            // Thumbnails are already loaded, group them directly
            LinkedHashMap<String, Integer> imageIndexMap = new LinkedHashMap<>(5, 1);
            if (currentDate == null) {
                currentDate = new CalendarDate();
            }
            // Groups into rows of 4. The adapter is built with the same column count.
            ArrayList<Object> data = groupByDate(folder.getThumbnails(), imageIndexMap, currentDate, 4);

            if (photoGridAdapter == null) {
                photoGridAdapter = new PickListGridAdapter(data, imageIndexMap, 4, hostActivity, currentDate.getTimestamp());
                photoGridAdapter.setMode(1);
                photoGridAdapter.setListener(selectionListener);
            } else {
                photoGridAdapter.updateData(data, imageIndexMap, currentDate.getTimestamp());
            }

            if (photoListView != null) {
                photoListView.setAdapter(photoGridAdapter);
            }
        } else {
            // Without an adapter there is nothing on screen to clear. The background load below
            // still runs and creates one.
            if (photoGridAdapter != null) {
                // the result is not used
                folder.getPath().startsWith(SaveCounter.getSecretDirPath());
                // Clear out any previous content while the folder loads
                LinkedHashMap<String, Integer> imageIndexMap = new LinkedHashMap<>(5, 1);
                ArrayList<Object> data = new ArrayList<>();
                currentDate = new CalendarDate(System.currentTimeMillis());
                photoGridAdapter.updateData(data, imageIndexMap, currentDate.getTimestamp());
            }

            // Called with String.valueOf(0), so only the source 0 branch, loadAllThumbnails for
            // the folder's title, runs from here.
            new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
                @Override
                protected ArrayList<ThumbnailBean> doInBackground(String... strings) {
                    int source = Integer.valueOf(strings[0]);
                    ArrayList<ThumbnailBean> allItems = null;

                    if (source == 0) {
                        allItems = BitmapUtils.loadAllThumbnails(hostActivity, folder.getTitle());
                    } else if (source == 1) {
                        allItems = BitmapUtils.loadCameraThumbnails(hostActivity, folder.getTitle());
                    } else if (source == 2) {
                        allItems = BitmapUtils.loadScreenshotThumbnails(hostActivity, folder.getTitle());
                    } else if (source == 3) {
                        allItems = BitmapUtils.loadFolderThumbnails(hostActivity, folder.getTitle(), folder.getPath());
                    } else if (source == 4) {
                        allItems = BitmapUtils.loadBucketThumbnails(hostActivity, folder.getTitle(), false);
                    }

                    return allItems;
                }

                @Override
                protected void onCancelled(ArrayList<ThumbnailBean> result) {
                    // An empty or null result shows the empty state and leaves the folder and
                    // adapter untouched. Otherwise the empty state is hidden, if it was ever
                    // created, before the list is rebuilt.
                    if(result==null||result.size()==0){
                        ensureEmptyView().setVisibility(View.VISIBLE);
                        return;
                    }
                    if(emptyView!=null)
                        emptyView.setVisibility(View.GONE);
                    // Stores the loaded thumbnails on the folder so the next loadFolderPhotos for
                    // it can take the synchronous path, unless needsReload says otherwise.
                    folder.setThumbnails(result);
                    // Keeps the folder's position value equal to the number of thumbnails just
                    // loaded.
                    if (folder.getPosition() != result.size()) {
                        folder.setPosition(result.size());
                    }

                    LinkedHashMap<String, Integer> imageIndexMap = new LinkedHashMap<>(5, 1);
                    if (currentDate == null) {
                        currentDate = new CalendarDate();
                    }
                    ArrayList<Object> data = groupByDate(result, imageIndexMap, currentDate, 4);

                    if (photoGridAdapter == null) {
                        photoGridAdapter = new PickListGridAdapter(data, imageIndexMap, 4, hostActivity, currentDate.getTimestamp());
                        photoGridAdapter.setMode(1);
                        photoGridAdapter.setListener(selectionListener);
                    } else {
                        photoGridAdapter.updateData(data, imageIndexMap, currentDate.getTimestamp());
                    }

                    // The list exists only after setListVisible(true) has inflated it.
                    // folderClickListener does that before calling loadFolderPhotos.
                    if (photoListView != null) {
                        photoListView.setAdapter(photoGridAdapter);
                    }
                }
            }.executeOnExecutor(AsyncTask.EXECUTOR, String.valueOf(0));
        }
    }
    /**
     * Builds, without starting, a task that loads the album list. The source string picks the
     * loader, and reloadData passes 0, so loadAlbums runs. Each call returns a new task instance.
     */
    public AsyncTask<String, Integer, ArrayList<Album>> newFolderLoadTask() {
        return new AsyncTask<String,Integer, ArrayList<Album>>() {
            @Override
			protected ArrayList<Album> doInBackground(String... strings) {
                int source = Integer.valueOf(strings[0]);
                ArrayList<Album> allItems = null;

                if (source == 0) {
                    allItems = BitmapUtils.loadAlbums(hostActivity);
                } else if (source == 1) {
                    allItems = BitmapUtils.loadCameraAlbums(hostActivity);
                } else if (source == 2) {
                    allItems = BitmapUtils.loadScreenshotAlbums(hostActivity);
                } else if (source == 3) {
                    allItems = BitmapUtils.loadAlbums(hostActivity);
                } else if (source == 4) {
                    allItems = BitmapUtils.loadBucketAlbums(hostActivity, false);
                }

                return allItems;
            }

            @Override
            protected void onCancelled(ArrayList<Album> result) {
                // A null or empty album list shows the empty state and keeps the previous
                // folderList.
                if (result == null || result.size() == 0) {
					ensureEmptyView().setVisibility(View.VISIBLE);
                    return;
                }
                if(emptyView!=null)
                    emptyView.setVisibility(View.GONE);

                folderList = result;

                // The first load creates the folder adapter with this activity's selection and
                // click listeners. Later loads only swap in the new list.
                if (folderAdapter == null) {
                    folderAdapter = new PickFolderListAdapter(hostActivity, folderList, 2, 3);
                    folderAdapter.setSelectionListener(selectionListener);
                    folderAdapter.setItemClickListener(folderClickListener);
                } else {
                    folderAdapter.setFolders(folderList);
                }

                // The grid is inflated by setGridVisible(true), which onCreate and
                // folderClickListener call before loading.
                if (folderGridView != null) {
                    folderGridView.setAdapter(folderAdapter);
                }
            }
        };
    }

    /**
     * Builds the flat list the photo adapter shows: a TextItem header followed by rows (ArrayLists
     * of up to gridSlotCount thumbnails) for each section. Sections run in the order today,
     * yesterday, single days of the past week, then months. It also fills counts with each
     * section's item count under its label, and with key + "_" + AD_KEY. Items are grouped as
     * contiguous runs in list order. For example, 5 items today then 2 yesterday, with 4 columns,
     * gives [Today, [t1..t4], [t5], Yesterday, [y1,y2]] with counts Today=5 and Yesterday=2.
     */
    public ArrayList<Object> groupByDate(ArrayList<ThumbnailBean> items, HashMap<String, Integer> counts, CalendarDate currentCalendar, int gridSlotCount) {
        ArrayList<Object> data = new ArrayList();
        int count = items.size();

        if (count == 0) {
            return data;
        }

        ThumbnailBean first = items.get(0);
        CalendarDate date = new CalendarDate(first.getDateTaken());
        // Resets the shared calendar to now. Yesterday is taken as exactly 86,400,000 ms, which is
        // one day, before that.
        currentCalendar.setTimestamp(System.currentTimeMillis());
        CalendarDate yesterday = new CalendarDate(currentCalendar.getTimestamp() - 86400000L);
        int selectedDate;
        int space;
        // The first item opens the first section: today, a day of the past week, this month or an older month
        if (date.isOnOrAfter(currentCalendar)) {
            data.add(new TextItem(todayTitle, GalleryActivity.sTodayLabel));
            selectedDate = 1;
            space = 0;
        } else if (date.isWithinNextWeek(currentCalendar, 7)) {
            data.add(new TextItem(date.formatMonthDay()));
            selectedDate = 0;
            space = 1;
        } else {
            if (date.isSameMonth(currentCalendar)) {
                data.add(new TextItem(thisMonthTitle, GalleryActivity.sThisMonthLabel));
            } else {
                data.add(new TextItem(date.formatYearMonth()));
            }
            selectedDate = 0;
            space = 0;
        }

        ArrayList temp = new ArrayList();
        data.add(temp);
        temp.add(first);
        int i = 1;
        int hasYesterday;
        int endAfterToday;
        int dayCount;
        int totalCounted;

        // A today section is closed with collectGroup. If items remain, the next one opens a
        // yesterday, week-day or month section and is consumed here, so the later phases start one
        // item past it.
        if (selectedDate != 0) {
            int[] result = collectGroup(items, counts, date, gridSlotCount, data, 1, 1, 0, 1);
            i = result[0];
            totalCounted = result[2];
            counts.put(GalleryActivity.sTodayLabel, result[1]);
            counts.put(GalleryActivity.sTodayLabel + "_" + GalleryActivity.AD_KEY, result[3]);

            if (i < count) {
                date = new CalendarDate(items.get(i).getDateTaken());

                if (date.isOnOrAfter(yesterday)) {
                    data.add(new TextItem(yesterdayTitle, GalleryActivity.sYesterdayLabel));
                    hasYesterday = 1;
                } else if (date.isWithinNextWeek(currentCalendar, 7)) {
                    data.add(new TextItem(date.formatMonthDay()));
                    hasYesterday = 0;
                    space = 1;
                } else {
                    if (date.isSameMonth(currentCalendar)) {
                        data.add(new TextItem(thisMonthTitle, GalleryActivity.sThisMonthLabel));
                    } else {
                        data.add(new TextItem(date.formatYearMonth()));
                    }
                    hasYesterday = 0;
                }

                temp = new ArrayList();
                data.add(temp);
                temp.add(items.get(i));
                i++;
                endAfterToday = 0;
                dayCount = 2;
            } else {
                // Every item was today, so endAfterToday skips the week and month phases.
                hasYesterday = 0;
                endAfterToday = 1;
                dayCount = 1;
            }
        } else {
            // The first section was a week day or a month. Its first item is already placed, so
            // the week loop (space set) or the month loop picks up at index 1.
            hasYesterday = 0;
            totalCounted = 0;
            endAfterToday = 0;
            dayCount = 1;
        }

        int endAfterYesterday;
        // Closes the yesterday section and opens the next one with its first item. If nothing is
        // left, endAfterYesterday stops the later phases.
        if (hasYesterday != 0) {
            int[] result = collectGroup(items, counts, date, gridSlotCount, data, dayCount, i, totalCounted, 1);
            i = result[0];
            totalCounted = result[2];
            counts.put(GalleryActivity.sYesterdayLabel, result[1]);
            counts.put(GalleryActivity.sYesterdayLabel + "_" + GalleryActivity.AD_KEY, result[3]);

            if (i >= count) {
                endAfterYesterday = 1;
            } else {
                date = new CalendarDate(items.get(i).getDateTaken());

                if (date.isWithinNextWeek(currentCalendar, 7)) {
                    data.add(new TextItem(date.formatMonthDay()));
                    space = 1;
                } else if (date.isSameMonth(currentCalendar)) {
                    data.add(new TextItem(thisMonthTitle, GalleryActivity.sThisMonthLabel));
                } else {
                    data.add(new TextItem(date.formatYearMonth()));
                }

                temp = new ArrayList();
                data.add(temp);
                temp.add(items.get(i));
                i++;
                dayCount++;
                endAfterYesterday = 0;
            }
        } else {
            endAfterYesterday = 0;
        }

        int endInWeek;
        weekLoop:
        {
            // Runs only when a week-day section is open. Each pass counts one day under its
            // month-day text, then opens the next day. The first item outside the week opens a
            // month section and leaves the block with endInWeek 0 so the month phase continues
            // from it. Running out of items sets endInWeek 1.
            if (endAfterYesterday == 0 && space != 0) {
                for (; i < count; i++) {
                    int[] result = collectGroup(items, counts, date, gridSlotCount, data, dayCount, i, totalCounted, 1);
                    i = result[0];
                    totalCounted = result[2];
                    counts.put(date.formatMonthDay(), result[1]);
                    counts.put(date.formatMonthDay() + "_" + GalleryActivity.AD_KEY, result[3]);

                    if (i < count) {
                        date = new CalendarDate(items.get(i).getDateTaken());
                        if (!date.isWithinNextWeek(currentCalendar, 7)) {
                            if (date.isSameMonth(currentCalendar)) {
                                data.add(new TextItem(thisMonthTitle, GalleryActivity.sThisMonthLabel));
                                temp = new ArrayList();
                                data.add(temp);
                                temp.add(items.get(i));
                            } else {
                                data.add(new TextItem(date.formatYearMonth()));
                                temp = new ArrayList();
                                data.add(temp);
                                temp.add(items.get(i));
                            }

                            i++;
                            dayCount++;
                            endInWeek = 0;
                            break weekLoop;
                        }

                        // The new day's first item sits at index i and is skipped by the for
                        // loop's increment, so the next collectGroup starts one past it.
                        data.add(new TextItem(date.formatMonthDay()));
                        temp = new ArrayList();
                        data.add(temp);
                        temp.add(items.get(i));
                        dayCount++;
                    }
                }
                endInWeek = 1;
            } else {
                endInWeek = 0;
            }
        }

        // The month phase runs only while items may remain. Each pass counts one month under the
        // this-month label or its year-month text, then opens the next month with its first item.
        if (endAfterToday == 0 && endAfterYesterday == 0 && endInWeek == 0) {
            while (i < count) {
                int[] result = collectGroup(items, counts, date, gridSlotCount, data, dayCount, i, totalCounted, 2);
                i = result[0];
                totalCounted = result[2];
                String text;
                if (date.isSameMonth(currentCalendar)) {
                    text = GalleryActivity.sThisMonthLabel;
                } else {
                    text = date.formatYearMonth();
                }
                counts.put(text, result[1]);
                counts.put(text + "_" + GalleryActivity.AD_KEY, result[3]);

                if (i < count) {
                    date = new CalendarDate(items.get(i).getDateTaken());
                    // Always headed with formatYearMonth: the group just closed ended at a change
                    // of month, so the next item is in a different month.
                    data.add(new TextItem(date.formatYearMonth()));
                    temp = new ArrayList();
                    data.add(temp);
                    temp.add(items.get(i));
                    dayCount++;
                    i++;    //跳过第一项
                }
            }

            // This stores 1 for the last month section when its count was not stored yet.
            if (date.isSameMonth(currentCalendar)) {
                if (!counts.containsKey(GalleryActivity.sThisMonthLabel)) {
                    counts.put(GalleryActivity.sThisMonthLabel, 1);
                }
            } else {
                if (!counts.containsKey(date.formatYearMonth())) {
                    counts.put(date.formatYearMonth(), 1);
                }
            }

        }

        return data;
    }

    /**
     * Re-fetches whatever the current mode shows. In photo mode this relies on selectedFolderIndex
     * having been set by folderClickListener.
     */
    public void reloadData() {
        if (viewMode == VIEW_MODE_ALBUM_LIST) {
            newFolderLoadTask().executeOnExecutor(AsyncTask.EXECUTOR, String.valueOf(0));
        } else if (viewMode == VIEW_MODE_PHOTO_LIST) {
            loadFolderPhotos(selectedFolderIndex);
        }
    }
    /**
     * Receives taps from the folder adapter, where newValue is the target view mode and position
     * is the tapped album. A tap for the mode already shown is ignored. Photo mode stores position
     * before loading, so a later reloadData reopens the same album.
     */
    public GridSizeListener folderClickListener = new GridSizeListener() {
        @Override
        public void onSizeChanged(int newValue, int position) {
            if (newValue == viewMode) {
                return;
            }

            viewMode = newValue;
            updateTitle(viewMode, position);
            if (viewMode == VIEW_MODE_ALBUM_LIST) {
                selectedFolderIndex = EMPTY_SELECTION;
				setListVisible(false);
				setFolderVisible(true);
                reloadData();
            } else if (viewMode == VIEW_MODE_PHOTO_LIST) {
                selectedFolderIndex = position;
                setListVisible(true);
				setFolderVisible(false);
                loadFolderPhotos(position);
            }
        }
    };
	

	/**
	 * In photo mode, Back returns to the album grid instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
        if (viewMode == VIEW_MODE_PHOTO_LIST) {
            resetToAlbumMode();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (viewMode == VIEW_MODE_PHOTO_LIST) {
                    resetToAlbumMode();
                } else {
                    finish();
                }
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.rl_btn_next_container:
                // The result is built from the adapter's own selected list, not from
                // selectedBitmaps. With nothing selected, a toast is shown and the activity stays
                // open.
                if (photoGridAdapter!=null && photoGridAdapter.getSelectedThumbnails() != null && photoGridAdapter.getSelectedThumbnails().size() > 0) {
                    ArrayList<ThumbnailBean> items=photoGridAdapter.getSelectedThumbnails();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("pick_data", items);
					intent.putExtras(bundle);
					// The intent's data is the first selected item's URI, alongside the full list
					// under "pick_data".
					intent.setData(items.get(0).getUri());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else
                    ToastUtils.INSTANCE.showToast(getString(R.string.at_least_one_photo));
                break;
        }
    }

    /**
     * Order matters here: views are bound first, hostActivity is set before any loader reads it,
     * and the grid is inflated before reloadData so the album adapter can be attached when results
     * arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_gallery);
        initViews();
        viewMode = VIEW_MODE_ALBUM_LIST;
        hostActivity = this;
        setGridVisible(true);
        reloadData();
        refreshNextButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private SelectionListener selectionListener = new SelectionListener() {

        @Override
        public void onSelectAllChanged(boolean isSelectAll) {

        }

        @Override
        public void onEditModeChanged(boolean isEditMode) {

        }

        @Override
        public void onCheckChanged(boolean isChecked, int selectedCount) {
        }

        @Override
        public void onItemChecked(boolean isSelected, int selectCount) {

        }
    };
    /**
     * Adds a thumbnail to the selection and to the preview strip, or handles a repeat of one
     * already selected. When selectionEnabled and the bean is already present, isShow true
     * deselects it, notifying the listener and hiding the bar when the list empties, while isShow
     * false only shows a duplicate toast. Either way it returns early. Otherwise it records a
     * SelectedItem and adds a removable preview cell.
     */
    public void toggleSelection(ThumbnailBean thumbnail, boolean selectionEnabled, int imageCount, Bitmap bitmap, Boolean isShow, GalleryActivity.DeselectListener listener) {
        selectLayout.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        final BitmapBean bitmapBean = new BitmapBean();
        bitmapBean.uri = (thumbnail.getUri());
        bitmapBean.displayName = (thumbnail.getPath());
        bitmapBean.caption = (thumbnail.getName());
        bitmapBean.orientation = (thumbnail.getOrientation());
        bitmapBean.mediaType = (thumbnail.getQuality());
        if (selectionEnabled && selectedBitmaps.contains(bitmapBean)) {
            if (isShow) {
                if (listener != null) {
                    listener.onDeselected();
                }
                selectedBitmaps.remove(bitmapBean);
                if (selectedBitmaps.size() == 0) {
                    selectLayout.setVisibility(View.GONE);
                    bottomLine.setVisibility(View.GONE);
                }
            } else {

                ToastUtils.INSTANCE.showToast(getString(R.string.slecet_duplicate_picture));
            }
            return;
        }
        // Without selectionEnabled the contains check is skipped, so the same picture can be added
        // again.
        selectedBitmaps.add(bitmapBean);
        if (selectedTags == null) {
            selectedTags = new ArrayList<>();
        }
        final GalleryActivity.SelectedItem selectedItem = new GalleryActivity.SelectedItem(bitmapBean, thumbnail, imageCount);
        selectedTags.add(selectedItem);
        RelativeLayout layout = new RelativeLayout(this);
        layout.setTag(selectedItem);
        int bitmapSize = getResources().getDimensionPixelSize(R.dimen.album_select_bitmap_size);
        int cancelSize = getResources().getDimensionPixelSize(R.dimen.album_select_close_size);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmapSize, bitmapSize);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Insetting the image by half the close icon's size lets the icon at the top-right corner
        // overlap it. For example, if bitmapSize were 60 and cancelSize 20, the cell would be
        // 70×70 with the image inset 10 from the top and right.
        params.topMargin = cancelSize / 2;
        params.rightMargin = cancelSize / 2;
        layout.addView(imageView, params);
        if (bitmap == null) {
            ImageLoader.loadImageSimple(this, bitmapBean.uri.toString(), R.drawable.shape_album_load_failed, imageView);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        ImageView cancelIcon = new ImageView(this);
        cancelIcon.setTag("close");
        cancelIcon.setImageResource(R.drawable.album_icon_cancel);
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(cancelSize, cancelSize);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layout.addView(cancelIcon, cancelParams);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's parent is the cell tagged with its SelectedItem. Removal
                // undoes each effect of selecting: it removes the bean, the strip cell and the
                // adapter's selected entry, decrements the thumbnail's photo count, and then
                // refreshes the list and button.
                RelativeLayout group = (RelativeLayout) v.getParent();
                final GalleryActivity.SelectedItem selectedItem = (GalleryActivity.SelectedItem) group.getTag();
                selectedBitmaps.remove(selectedItem.bitmap);
                scrollLayout.removeView(group);
                photoGridAdapter.getSelectedThumbnails().remove(selectedItem.thumbnail);
                selectedItem.thumbnail.setPhotoCount(selectedItem.thumbnail.getPhotoCount()-1);
                if (photoGridAdapter != null) {
                    photoGridAdapter.notifyDataSetChanged();
                }
                refreshNextButton();
            }
        };
        imageView.setOnClickListener(clickListener);
        cancelIcon.setOnClickListener(clickListener);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(bitmapSize + cancelSize / 2, bitmapSize + cancelSize / 2);
        // Only cells after the first get a left margin, so the strip starts flush.
        if (scrollLayout.getChildCount() == 0) {
        } else {
            scrollParams.leftMargin = (int) this.itemSpacing / 2;
        }
        scrollLayout.addView(layout, scrollParams);
        // Posted so the scroll runs after the new cell has been laid out and the strip's width
        // includes it.
        scrollLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
        refreshNextButton();
    }

    /**
     * Keeps one cached animation per direction, index 0 for sliding in and 1 for sliding out. Each
     * is loaded once and reset on reuse so it replays from its start.
     */
    public Animation getSlideAnimation(boolean isShow) {
        if (slideAnimations == null) {
            slideAnimations = new Animation[2];
        }
        if (isShow) {
            if (slideAnimations[0] == null) {
                slideAnimations[0] = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            } else {
                slideAnimations[0].reset();
            }
            return slideAnimations[0];
        } else {
            if (slideAnimations[1] == null) {
                slideAnimations[1] = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            } else {
                slideAnimations[1].reset();
            }
            return slideAnimations[1];
        }
    }
}
