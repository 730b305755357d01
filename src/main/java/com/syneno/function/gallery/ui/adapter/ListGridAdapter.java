/*
 * Backs a date-grouped grid of photos and videos. It works from a flat list that mixes section
 * header items, rows of thumbnails and native ad entries, and getView draws each entry with one
 * GalleryRowItem wrapped in a LinearLayout. Section totals and their start positions feed the
 * SectionIndexer methods and the pixel offset math that maps scroll offsets to list positions. In
 * selection mode a tap toggles a bean's hidden flag, which this adapter uses as its selected mark,
 * and the selected beans, per-section selected counts and header checked states are kept in step
 * while a count of selected videos drives a loading flag reported to the SelectionListener.
 * Outside selection mode a tap is dispatched on the GalleryActivity's current mode to start
 * another activity, return a result, queue a vault download, or show the item after an ad.
 */
package com.syneno.function.gallery.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.absbase.utils.AdaptiveRunnable;
import com.android.absbase.utils.DeviceUtils;
import com.android.absbase.utils.FileUtils;
import com.android.absbase.utils.SharedPrefs;
import com.kooky.R;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.TextItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.beauty.ui.Beauty2Activity;
import com.syneno.function.beauty.ui.MakeupActivity;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.cutout.CutoutEditActivity;
import com.syneno.function.di.ui.DynamicEditActivity;
import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.function.gallery.alumbprivate.MediaFileInfo;
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.ItemClickListener;
import com.syneno.function.gallery.ui.SelectionListener;
import com.syneno.function.gallery.utils.DownloadManager;
import com.syneno.media.MediaTypeUtils;
import com.syneno.ui.VideoGuideDialog;
import com.syneno.ui.activity.ChangeBackgroundActivity;
import com.syneno.ui.flow.view.FlowAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import unnamed.NativeAdWrapper;

/**
 * Extends BaseAdapter to feed the list and implements SectionIndexer, so a fast scroller can jump
 * between the date sections built by buildSections.
 */
public class ListGridAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * View type for TextItem headers. Rows return VIEW_TYPE_ROW, and any other entry, such as an
     * ad, falls back to BaseAdapter's default type.
     */
    private final int VIEW_TYPE_SECTION = 1;
    private final int VIEW_TYPE_ROW = 1 << 1;

    /**
     * The flat list: each entry is a TextItem header, an ArrayList row of thumbnails, or a
     * NativeAdWrapper. The rows that follow a header, up to the next non-row entry, belong to that
     * header.
     */
    private ArrayList<Object> dataList;
    /**
     * Item total per section key, keyed the same way updateSectionState builds its keys. The map
     * passed in is held by reference, and updateData clears it in place before replacing it.
     */
    private HashMap<String, Integer> totalCounts;
    /**
     * Picking mode set by the caller. The value 2 shows check marks instead of numbers and routes
     * taps through the private-file download path.
     */
    private int selectMode;
    /**
     * Beans currently marked in selection mode. Every add, remove and clear on this list reports
     * the new size to the listener.
     */
    private MyArrayList<ThumbnailBean> selectedItems;
    /**
     * Headers whose checked state this adapter has changed, kept so clearSectionSelection can
     * uncheck them. The same header can appear more than once.
     */
    private ArrayList<TextItem> selectedSections;
    /**
     * Selected item count per section key. resetSelectionCounts fills it for every key of
     * totalCounts, and the constructor and updateData both call it.
     */
    private HashMap<String, Integer> selectedCounts;
    /**
     * True while the grid is in multi-select mode. Only setSelectionMode changes it, and turning
     * it off clears all selection state.
     */
    private boolean selectionMode = false;
    private boolean loading = false;
    /**
     * Number of selected videos, raised and lowered by updatePending. loading records whether the
     * last report to the listener said it was above zero.
     */
    private int pendingCount = 0;

    private int columnCount;
    /**
     * Width of one square cell in pixels. The offset math in getItemOffset and
     * findPositionByOffset also uses it as the row height.
     */
    private int cellWidth;
    private int rowHeight;

    /**
     * Reference date from the caller. A bean's date is compared with it to find the section key
     * the bean belongs to.
     */
    private CalendarDate timeGroup;
    /**
     * Start position in dataList for each section key, in insertion order. buildSections builds
     * it.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private String[] sectionKeys;
    /**
     * Thumbnail rows summed over all sections by buildSections. It is used for the total height
     * and for clamping positions in findPositionByOffset.
     */
    private int extraSectionRows;
    private final float separatorPadding;

    /**
     * Header height read from resources. It is counted once per section in the offset math.
     */
    private int separatorHeight;
    private int itemPadding;
    private int timeTopPadding;
    private int timeBottomPadding;
    /**
     * Bottom padding applied only to the view of the last entry. getTotalHeight also counts it.
     */
    private int lastBottomHeight;

    private SelectionListener stateListener;
    private GalleryActivity activity;
    private LayoutInflater layoutInflater;
    private ItemClickListener itemClickListener;
    /**
     * Data bound to the VideoGuideDialog that onThumbnailClicked can show.
     */
    private TutorialLocalDataBean tutorialData;
    /**
     * Origin code set by the caller. It is passed on to CollageActivity and checked, together with
     * the bean quality, before the video guide is shown.
     */
    private int sourceType;

    /**
     * Reads dimensions first, then assigns data and counts, then calls resetSelectionCounts, which
     * walks totalCounts. columnCount must be assigned and nonzero before the cell width and
     * buildSections divide by it.
     */
    public ListGridAdapter(ArrayList<Object> data, LinkedHashMap<String, Integer> counts, int columnCount, GalleryActivity activity, long date) {
        Resources resources = activity.getResources();
        this.separatorHeight = resources.getDimensionPixelSize(R.dimen.gallery_separator_height);
        this.itemPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        this.timeTopPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_time_top);
        this.timeBottomPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_time_bottom);
        this.lastBottomHeight = resources.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);
        this.selectedItems = new MyArrayList();
        this.selectedSections = new ArrayList();
        this.selectedCounts = new HashMap();
        this.dataList = data;
        this.totalCounts = counts;
        this.timeGroup = new CalendarDate(date);
        // Zeroes the selected count for every key of counts. It needs totalCounts and
        // selectedCounts assigned above, or it would fail on a null map.
        resetSelectionCounts(true);
        this.columnCount = columnCount;
        this.activity = activity;
        this.layoutInflater = activity.getLayoutInflater();
        // Screen width minus the gaps between columns. For example, a 1080 pixel screen with 6
        // pixel padding and 4 columns gives 1080 - 18 = 1062, so each cell is 265 pixels after
        // integer division.
        int screenWidth = DeviceUtils.getScreenWidth2() - itemPadding * (columnCount - 1);
        cellWidth = screenWidth / this.columnCount;
        // A row is one cell plus a line height plus a separator height.
        rowHeight = cellWidth + resources.getDimensionPixelSize(R.dimen.gallery_line_height) + separatorHeight;
        separatorPadding = resources.getDimension(R.dimen.separator_item_padding_left);
        // Has to run after columnCount is set, because it divides by columnCount.
        buildSections(counts);
    }

    /**
     * Drops the video count to zero. Only if loading was on does it report loading off, with a
     * count of zero, to the listener.
     */
    private void stopLoading() {
        pendingCount = 0;
        if (loading) {
            loading = false;
            if (stateListener != null) {
                stateListener.onItemChecked(false, 0);
            }
        }
    }

    /**
     * Runs after a bean's hidden flag has been toggled. It finds the bean's section key from its
     * date, moves that section's selected count up or down, and then syncs the owning header's
     * checked state with whether the count now equals the total.
     */
    private void updateSectionState(ThumbnailBean thumbnailBean, int position) {
        if (totalCounts == null || selectedCounts == null) return;
        CalendarDate calendarDate = new CalendarDate(thumbnailBean.getDateTaken());
        String key;
        boolean selected;
        // Keys are tried in order. A date on or after the reference date is today; the previous
        // day is yesterday only when a today section exists; dates for which isWithinNextWeek with
        // 7 holds use formatMonthDay; the same month uses the this-month label; anything else uses
        // formatYearMonth.
        if (calendarDate.isOnOrAfter(timeGroup)) {
            key = GalleryActivity.sTodayLabel;
        } else if (totalCounts.get(GalleryActivity.sTodayLabel) != null && calendarDate.isFromPreviousDay(timeGroup)) {
            key = GalleryActivity.sYesterdayLabel;
        } else if (calendarDate.isWithinNextWeek(timeGroup, 7)) {
            key = calendarDate.formatMonthDay();
        } else if (calendarDate.isSameMonth(timeGroup)) {
            key = GalleryActivity.sThisMonthLabel;
        } else {
            key = calendarDate.formatYearMonth();
        }
        // Both lookups unbox to int, so the key has to be present in totalCounts and in
        // selectedCounts.
        int total = totalCounts.get(key);
        int selectedCount = selectedCounts.get(key);
        // The flag already holds the new state. A selected bean adds one, and a deselected bean
        // removes one but never takes the count below zero.
        if (thumbnailBean.isHidden()) {
            selectedCount++;
            selectedCounts.put(key, selectedCount);
        } else if (selectedCount > 0) {
            selectedCount--;
            selectedCounts.put(key, selectedCount);
        }
        // At position 0 or below there is no earlier entry to hold a header, so only the counts
        // change.
        if (position <= 0) return;
        // walk back to the section header owning this row
        int index = position - 1;
        // Stops at the nearest TextItem above the row, which is the header whose checked state may
        // need to change.
        while (true) {
            Object obj = dataList.get(index);
            if (obj instanceof TextItem) {
                break;
            } else {
                index--;
            }
        }

        TextItem textItem = (TextItem) dataList.get(index);
        // Example: a section with total 5 has 4 selected. Selecting the fifth makes the count 5,
        // so the header becomes checked, and the listener is told whether every section is now
        // full.
        selected = selectedCount == total;
        // Only a change in the header's state records the header, informs the listener and
        // refreshes the whole list. Otherwise the caller's own row refresh is enough.
        if (textItem.isSelected() != selected) {
            textItem.setSelected(selected);
            selectedSections.add(textItem);
            if (selected) {
                boolean all = isAllSelected();
                if (stateListener != null) {
                    stateListener.onEditModeChanged(all);
                }
            } else {
                if (stateListener != null) {
                    stateListener.onEditModeChanged(false);
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Sets a section's selected count straight to its total or to zero, keyed by the header's
     * subtitle, and tells the listener whether all sections are now full. It leaves the beans
     * alone; selectSection and deselectSection mark them.
     */
    private void setSectionSelected(TextItem textItem, boolean selected) {
        String subtitle = textItem.getSubtitle();
        if (selected) {
            // Copies the section's total, so the section counts as fully selected in
            // isAllSelected.
            selectedCounts.put(subtitle, totalCounts.get(subtitle));
            boolean allSelected = isAllSelected();
            if (stateListener != null)
                stateListener.onEditModeChanged(allSelected);
        } else {
            selectedCounts.put(subtitle, 0);
            if (stateListener != null)
                stateListener.onEditModeChanged(false);
        }
    }

    /**
     * Lays out section start positions from the counts map in its iteration order. Each pass
     * records a key, adds that key's count to the next key's count, skips the next key, and
     * advances the position by one header plus the rows those items fill plus any sponsored keys
     * skipped.
     */
    private void buildSections(HashMap<String, Integer> counts) {
        String[] keys = counts.keySet().toArray(new String[0]);
        int len = keys.length;
        this.extraSectionRows = 0;
        this.sectionPositions = new LinkedHashMap(len, 1.0f, false);
        if (len != 0) {
            int position = 0;

            // Example with columnCount 4 and keys A=5, B=3, C=4. A maps to 0 and takes 5+3=8
            // items, 2 rows, so the next position is 3. C maps to 3 with 4 items and 1 row.
            // extraSectionRows ends at 3, and B gets no entry.
            for (int i = 0; i < len; ++i) {
                String key = keys[i];
                int updatePos = 0;

                // sponsored entries take a position but do not start a section
                while (key.contains("sponsored")) {
                    // Each skipped key adds one to updatePos, which pushes the next start position
                    // further. The break stops i from indexing past the last key.
                    ++updatePos;
                    ++i;
                    if (i >= keys.length) {
                        break;
                    }

                    key = keys[i];
                }

                this.sectionPositions.put(key, position);
                int headerCount = counts.get(key);
                if (i < len - 1) {
                    headerCount += counts.get(keys[i + 1]);
                    ++i;
                }

                // Ceiling division: 8 items in 4 columns make 2 rows, and 9 make 3.
                int rowContains = headerCount / this.columnCount;
                if (headerCount % this.columnCount != 0) {
                    ++rowContains;
                }

                this.extraSectionRows += rowContains;
                position = position + 1 + rowContains + updatePos;
            }
        }

        // sectionKeys keeps the insertion order of sectionPositions, so a section index maps to
        // both its key and its start position.
        this.sectionKeys = new String[this.sectionPositions.size()];
        this.sectionPositions.keySet().toArray(this.sectionKeys);
    }

    /**
     * True when every section's selected count equals its total, including when there are no
     * sections at all.
     */
    private boolean isAllSelected() {
        for (String s : totalCounts.keySet()) {
            if (selectedCounts.get(s).intValue() != totalCounts.get(s).intValue()) return false;
        }
        return true;
    }

    /**
     * Zeroes the video count and the loading flag without telling the listener, unlike
     * stopLoading.
     */
    private void resetPending() {
        pendingCount = 0;
        loading = false;
    }

    /**
     * With true, every section count goes to zero. With false, every section count is set to its
     * total.
     */
    private void resetSelectionCounts(boolean reset) {
        for (String s : totalCounts.keySet()) {
            if (reset) {
                selectedCounts.put(s, 0);
            } else {
                selectedCounts.put(s, totalCounts.get(s));
            }
        }
    }

    /**
     * Moves the selected-video count by one and reports it. Reaching zero turns loading off,
     * rising above zero turns it on, and any other nonnegative count is reported unchanged.
     * Examples: 0 to 1 reports (true, 1), 1 to 2 reports (true, 2), and 1 to 0 reports (false, 0).
     */
    private void updatePending(boolean pending) {
        if (pending) {
            pendingCount++;
        } else {
            pendingCount--;
        }
        if (pendingCount == 0 && loading) {
            loading = false;
            if (stateListener != null) {
                stateListener.onItemChecked(false, pendingCount);
            }
        } else if (pendingCount > 0 && !loading) {
            loading = true;
            if (stateListener != null) {
                stateListener.onItemChecked(true, pendingCount);
            }
        } else if (pendingCount >= 0) {
            if (stateListener != null) {
                stateListener.onItemChecked(loading, pendingCount);
            }
        }
        // A decrement from zero reaches -1, which matches none of the reports above, and is
        // clamped back to zero here.
        if (pendingCount < 0) {
            pendingCount = 0;
        }
    }

    /**
     * Marks every not-yet-selected bean in the rows after the header at position. It stops at the
     * first entry that is not a row, or at the end of the list, then fills the section's count and
     * refreshes the list.
     */
    public void selectSection(int position, TextItem textItem) {
        position = position + 1;
        int count = dataList.size();
        // The loop condition reads the entry at the current position, so the break at the last
        // index below is what keeps it inside the list.
        for (Object obj = dataList.get(position); obj != null && obj instanceof ArrayList; obj = dataList.get(position)) {
            ArrayList<Object> thumbnailBeans = (ArrayList) obj;
            int size = thumbnailBeans.size();
            for (int i = 0; i < size; i++) {
                Object element = thumbnailBeans.get(i);
                if (element instanceof ThumbnailBean) {
                    ThumbnailBean thumbnailBean = (ThumbnailBean) element;
                    if (!thumbnailBean.isHidden()) {
                        thumbnailBean.setHidden(true);
                        if (MediaTypeUtils.isVideo(thumbnailBean.getQuality())) {
                            // Each newly selected video raises the pending count by one.
                            updatePending(true);
                        }
                        // Each add fires onCheckChanged with the new size.
                        selectedItems.add(thumbnailBean);
                    }
                }
            }
            if (position == count - 1) {
                break;
            }
            position++;
        }
        setSectionSelected(textItem, true);
        notifyDataSetChanged();
    }

    /**
     * Content height in pixels under the same model as getItemOffset: one separator per section,
     * one cell width per row, plus the last entry's padding. For example, 3 sections of 40, 10
     * rows of 265 and 120 padding give 120 + 2650 + 120 = 2890.
     */
    public int getTotalHeight() {
        return sectionKeys.length * separatorHeight + cellWidth * extraSectionRows + lastBottomHeight;
    }

    public void setSourceType(int type) {
        sourceType = type;
    }
    public void setTutorialData(TutorialLocalDataBean bean){
        tutorialData = bean;
    }
    /**
     * The larger of a header height and a cell width.
     */
    public int getSeparatorOrRowHeight() {
        return separatorHeight > cellWidth ? separatorHeight : cellWidth;
    }

    /**
     * Swaps in new data. The old list and counts are emptied in place before the fields point to
     * the new ones, so any other holder of those old objects sees them empty. Selection counts and
     * sections are then rebuilt for the new counts and reference date.
     */
    public void updateData(ArrayList<Object> data, LinkedHashMap<String, Integer> counts, long date) {
        if (this.dataList != null && this.dataList.size() != 0) {
            this.dataList.clear();
        }
        if (this.totalCounts != null) {
            this.totalCounts.clear();
        }
        this.dataList = data;
        this.totalCounts = counts;
        this.timeGroup = new CalendarDate(date);
        resetSelectionCounts(true);
        buildSections(counts);
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return this.selectionMode;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Mirror of selectSection. It unmarks the selected beans in the header's rows, lowers the
     * pending count once per video, removes each bean from selectedItems, and zeroes the section's
     * count.
     */
    public void deselectSection(int position, TextItem textItem) {
        position = position + 1;
        int count = dataList.size();
        for (Object obj = dataList.get(position); obj != null && obj instanceof ArrayList; obj = dataList.get(position)) {
            ArrayList<Object> thumbnailBeans = (ArrayList) obj;
            int size = thumbnailBeans.size();
            for (int i = 0; i < size; i++) {
                Object element = thumbnailBeans.get(i);
                if (element instanceof ThumbnailBean) {
                    ThumbnailBean thumbnailBean = (ThumbnailBean) element;
                    if (thumbnailBean.isHidden()) {
                        thumbnailBean.setHidden(false);
                        if (MediaTypeUtils.isVideo(thumbnailBean.getQuality())) {
                            updatePending(false);
                        }
                        selectedItems.remove(thumbnailBean);
                    }
                }
            }
            if (position == count - 1) {
                break;
            }
            position++;
        }
        setSectionSelected(textItem, false);
        notifyDataSetChanged();
    }

    /**
     * With true, every bean and header is marked. With false, all selection state is cleared. A
     * null list is a no-op.
     */
    public void selectAll(boolean select) {
        if (dataList == null) return;
        if (select) {
            // Sets every count to its total up front, because every bean is about to be marked.
            resetSelectionCounts(false);
            int count = dataList.size();
            // Empties the header list without unchecking anything, since the loop below checks
            // each header again and adds it back.
            clearSelectedSectionList();
            for (int index = 0; index < count; index++) {
                Object obj = dataList.get(index);
                if (obj instanceof ArrayList) {
                    ArrayList<Object> arrayList = (ArrayList) obj;
                    int size = arrayList.size();
                    for (int i = 0; i < size; i++) {
                        Object element = arrayList.get(i);
                        if (element instanceof ThumbnailBean) {
                            ThumbnailBean thumbnailBean = (ThumbnailBean) element;
                            if (!thumbnailBean.isHidden()) {
                                thumbnailBean.setHidden(true);
                                if (MediaTypeUtils.isVideo(thumbnailBean.getQuality())) {
                                    updatePending(true);
                                }
                                selectedItems.add(thumbnailBean);
                            }
                        }
                    }
                } else if (obj instanceof TextItem) {
                    TextItem textItem = (TextItem) obj;
                    textItem.setSelected(true);
                    selectedSections.add(textItem);
                }
            }
        } else {
            // Deselecting: reports loading off, unmarks every selected bean and tracked header,
            // then zeroes the counts.
            stopLoading();
            clearSelectedItems();
            clearSectionSelection();
            resetSelectionCounts(true);
        }
        notifyDataSetChanged();
    }

    public void setStateListener(SelectionListener listener) {
        this.stateListener = listener;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Empties the header list without changing any header's checked state.
     */
    public void clearSelectedSectionList() {selectedSections.clear();}

    @Override
    public int getCount() {
        if (this.dataList != null) {
            return this.dataList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (dataList != null) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A list entry that is neither a row nor a header, such as an ad, gets BaseAdapter's
        // default type.
        Object obj = getItem(position);
        if (obj != null) {
            if (obj instanceof ArrayList) {
                return VIEW_TYPE_ROW;
            } else if (obj instanceof TextItem) {
                return VIEW_TYPE_SECTION;
            }
        }
        return super.getItemViewType(position);
    }

    /**
     * Looks up the start position of the section at that index. An index outside sectionKeys
     * throws.
     */
    @Override
    public int getPositionForSection(int section) {
        return sectionPositions.get(sectionKeys[section]).intValue();
    }

    /**
     * Returns the last section whose start is at or before position. With starts [0, 3, 7],
     * position 5 gives 1, position 2 gives 0 and position 8 gives 2. With no sections it returns
     * -1.
     */
    @Override
    public int getSectionForPosition(int position) {
        int length = sectionKeys.length;
        for (int i = 0; i < length; i++) {
            if (position < getPositionForSection(i)) {
                return Math.max(0, i - 1);
            }
        }
        return length - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionKeys;
    }

    /**
     * Every entry, whatever its type, is drawn by one GalleryRowItem inside a LinearLayout. A
     * recycled view is emptied and rebound to the new entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item != null) {
            RowHolder rowHolder;
            Object nextItem = null;
            // A new view gets its row item and listener once. The listener reads adapter fields at
            // call time and receives the position with each call, so it stays correct after the
            // view is recycled.
            if (convertView == null) {
                convertView = new LinearLayout(activity);
                GalleryRowItem rowItem = new GalleryRowItem(activity, columnCount);
                rowItem.setListener(new GalleryRowItem.RowListener() {

                    @Override
                    public void onCellChecked(GalleryCellItem galleryCellItem, ThumbnailBean thumbnailBean, int p) {
                        // Forwards a cell check to the click listener only for beans whose frame
                        // count is 1.
                        if (thumbnailBean.getFrameCount() == 1 && itemClickListener != null) {
                            itemClickListener.onItemClick(galleryCellItem, thumbnailBean, p);
                        }
                    }

                    @Override
                    public void onRowLoaded(GalleryRowItem galleryRowItem) {
                        // Hands the loaded row to the activity.
                        activity.onRowTouchReleased(galleryRowItem);
                    }

                    @Override
                    public void onRowRefreshed(GalleryRowItem galleryRowItem) {}

                    @Override
                    public void onThumbnailLongClicked(GalleryRowItem galleryRowItem, ThumbnailBean thumbnailBean, int p) {
                        // A long tap starts selection (share, delete) with the pressed item, as a
                        // folder's does; the vault (selectMode 2) keeps its own selection.
                        if (selectMode != 2 && !selectionMode) {
                            setSelectionMode(true);
                            onThumbnailClicked(galleryRowItem, thumbnailBean, p);
                        }
                    }

                    @Override
                    public void onSeparatorChecked(GalleryRowItem galleryRowItem, TextItem textItem, int p) {
                        // Header taps are ignored while the activity is in its selectable mode, or
                        // when selection mode is off.
                        if (activity.isSelectableMode() || !selectionMode) return;
                        // The header's new state is set first. Its rows are then marked or
                        // unmarked, and the header is tracked so a later clear can uncheck it.
                        boolean selected = !textItem.isSelected();
                        textItem.setSelected(selected);
                        if (selected) {
                            selectSection(p, textItem);
                            selectedSections.add(textItem);
                        } else {
                            deselectSection(p, textItem);
                            selectedSections.remove(textItem);
                        }
                        // Refreshes only the tapped row, because selectSection and deselectSection
                        // have already refreshed the whole list.
                        galleryRowItem.refreshRow();
                    }

                    @Override
                    public void onThumbnailClicked(GalleryRowItem galleryRowItem, ThumbnailBean thumbnailBean, int p) {
                        // Shows the video guide for a bean of quality 4 when sourceType is 5,
                        // until the dialog has been closed once. The flag is cleared only in the
                        // close listener, and the tap continues to the handling below either way.
                        if(thumbnailBean.getQuality()==4 && sourceType==5 &&  SharedPrefs.getCommon().readBoolean("video_click",true)){
                           VideoGuideDialog guide = new VideoGuideDialog(activity);
                            guide.bind(tutorialData);
                            guide.show();
                            guide.setCloseListener(() -> {
                                SharedPrefs.getCommon().putBoolean2("video_click",false);
                            });
                        }
                        // Three cases follow: a pick while the activity is selectable and
                        // selection mode is off, a toggle in selection mode, and a plain gallery
                        // tap.
                        if (activity.isSelectableMode() && !selectionMode) {
                            // A vault item goes on as its name, the readable copy of its encrypted file.
                            if (thumbnailBean.getFrameCount() == 1) DownloadManager.Companion.decryptCopy(thumbnailBean.getName());
                            // Retouch mode sends the single bean, as a one-item list with 106, the
                            // entrance and sourceType, to CollageActivity.
                            if (activity.isRetouchMode()) {
                                // BitmapBean fields are filled as this code maps them: quality
                                // into mediaType, path into displayName, name into caption,
                                // orientation into sampleSize, and frame count into the sort
                                // order.
                                BitmapBean bitmapBean = new BitmapBean();
                                bitmapBean.uri = thumbnailBean.getUri();
                                bitmapBean.mediaType = thumbnailBean.getQuality();
                                bitmapBean.displayName = thumbnailBean.getPath();
                                bitmapBean.caption = thumbnailBean.getName();
                                bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                ArrayList<BitmapBean> arrayList = new ArrayList<>();
                                arrayList.add(bitmapBean);

                                CollageActivity.startWithEntrance(activity, arrayList, 106, activity.getEntranceMain(), sourceType);
                            } else {
                                // In this mode a picking tap does nothing further.
                                if (activity.isModeThree()) return;
                                // This block handles the single-pick modes. Collage-select,
                                // multi-select, edit and custom-background modes skip it and reach
                                // the selectMode checks below.
                                if (!activity.isCollageSelectMode() && !activity.isSelectMultipleMode() && !activity.isEditMode() && !activity.isCustomBackgroundMode()) {
                                    // Lock-background mode counts the pick on the bean when the
                                    // activity accepts more of that quality, refreshes the row,
                                    // and hands the bean to the activity without leaving.
                                    if (activity.isLockBackgroundMode()) {
                                        if (activity.canSelectMore(thumbnailBean.getQuality())) {
                                            thumbnailBean.setPhotoCount(thumbnailBean.getPhotoCount() + 1);
                                            galleryRowItem.refreshRow();
                                        }
                                        activity.onThumbnailSelected(thumbnailBean, true, selectMode, galleryRowItem.loadBitmap(thumbnailBean), false, null);
                                        return;
                                    }
                                    // Unless the activity is changing a collage or choosing a grid
                                    // video, the pick starts another activity or returns a result
                                    // here, and the handler returns.
                                    if (!activity.isChangeCollageMode() && !activity.isGridChooseVideo()) {
                                        if (activity.isModeSixteen()) {
                                            // Returns the bean as a parcelable BitmapBean in a
                                            // bundle under images on the activity's own intent,
                                            // then finishes.
                                            Intent intent = activity.getIntent();
                                            BitmapBean bitmapBean = new BitmapBean();
                                            bitmapBean.uri = thumbnailBean.getUri();
                                            bitmapBean.mediaType = thumbnailBean.getQuality();
                                            bitmapBean.displayName = thumbnailBean.getPath();
                                            bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("images", bitmapBean);
                                            intent.putExtra("images", bundle);
                                            activity.setBackEnabled(false);
                                            activity.setResult(Activity.RESULT_OK, intent);
                                            activity.finish();
                                            return;
                                        }
                                        if (activity.isEditMode()) {
                                            // Queued through runAfterAd, so the media opens when
                                            // the activity runs the task.
                                            final AdaptiveRunnable task = new AdaptiveRunnable(1) {
                                                @Override
                                                public void run() {
                                                    MediaTypeUtils.openMedia(thumbnailBean.getQuality());
                                                }
                                            };
                                            activity.runAfterAd(task);
                                        } else if (activity.isModeSeven()) {
                                            MediaTypeUtils.openMedia(thumbnailBean.getQuality());
                                        } else if (activity.isModeNine()) {
                                            final AdaptiveRunnable task = new AdaptiveRunnable(1) {
                                                @Override
                                                public void run() {

                                                }
                                            };
                                            activity.runAfterAd(task);
                                        } else if (activity.isModeFourteen()) {
                                            final AdaptiveRunnable task = new AdaptiveRunnable(1) {
                                                @Override
                                                public void run() {

                                                }
                                            };
                                            activity.runAfterAd(task);
                                        } else if (activity.isModeSixteen()) {

                                        } else {
                                            if (activity.isModeEleven()) {
                                                final AdaptiveRunnable task = new AdaptiveRunnable(1) {
                                                    @Override
                                                    public void run() {

                                                    }
                                                };
                                                activity.runAfterAd(task);
                                                return;
                                            }
                                            // Each branch below builds the same BitmapBean,
                                            // disables back and starts its own activity with the
                                            // bean under images. The change-background branch also
                                            // finishes the gallery.
                                            if (activity.isAnimateMode()) {
                                                BitmapBean bitmapBean = new BitmapBean();
                                                bitmapBean.uri = thumbnailBean.getUri();
                                                bitmapBean.mediaType = thumbnailBean.getQuality();
                                                bitmapBean.displayName = thumbnailBean.getPath();
                                                bitmapBean.caption = thumbnailBean.getName();
                                                bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                                bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("images", bitmapBean);
                                                activity.setBackEnabled(false);
                                                Intent editIntent = new Intent(activity, DynamicEditActivity.class);
                                                editIntent.putExtras(bundle);
                                                activity.startActivity(editIntent);
                                            } else if (activity.isChangeBgMode()) {
                                                BitmapBean bitmapBean = new BitmapBean();
                                                bitmapBean.uri = thumbnailBean.getUri();
                                                bitmapBean.mediaType = thumbnailBean.getQuality();
                                                bitmapBean.displayName = thumbnailBean.getPath();
                                                bitmapBean.caption = thumbnailBean.getName();
                                                bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                                bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("images", bitmapBean);
                                                activity.setBackEnabled(false);
                                                Intent editIntent = new Intent(activity, ChangeBackgroundActivity.class);
                                                editIntent.putExtras(bundle);
                                                activity.startActivity(editIntent);
                                                activity.finish();
                                            } else if (activity.isCutoutMode()) {
                                                BitmapBean bitmapBean = new BitmapBean();
                                                bitmapBean.uri = thumbnailBean.getUri();
                                                bitmapBean.mediaType = thumbnailBean.getQuality();
                                                bitmapBean.displayName = thumbnailBean.getPath();
                                                bitmapBean.caption = thumbnailBean.getName();
                                                bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                                bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("images", bitmapBean);
                                                activity.setBackEnabled(false);
                                                Intent editIntent = new Intent(activity, CutoutEditActivity.class);
                                                editIntent.putExtras(bundle);
                                                activity.startActivity(editIntent);
                                            } else if (activity.isBeautyMode()) {
                                                BitmapBean bitmapBean = new BitmapBean();
                                                bitmapBean.uri = thumbnailBean.getUri();
                                                bitmapBean.mediaType = thumbnailBean.getQuality();
                                                bitmapBean.displayName = thumbnailBean.getPath();
                                                bitmapBean.caption = thumbnailBean.getName();
                                                bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                                bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("images", bitmapBean);
                                                activity.setBackEnabled(false);
                                                Intent editIntent = new Intent(activity, Beauty2Activity.class);
                                                editIntent.putExtras(bundle);
                                                activity.startActivity(editIntent);
                                            } else if (activity.isMakeupMode()) {
                                                BitmapBean bitmapBean = new BitmapBean();
                                                bitmapBean.uri = thumbnailBean.getUri();
                                                bitmapBean.mediaType = thumbnailBean.getQuality();
                                                bitmapBean.displayName = thumbnailBean.getPath();
                                                bitmapBean.caption = thumbnailBean.getName();
                                                bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                                bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("images", bitmapBean);
                                                activity.setBackEnabled(false);
                                                Intent editIntent = new Intent(activity, MakeupActivity.class);
                                                editIntent.putExtras(bundle);
                                                activity.startActivity(editIntent);
                                            } else {
                                                // With none of the modes above, the ThumbnailBean
                                                // itself and its uri go back as the result and the
                                                // gallery finishes.
                                                Intent resultIntent = activity.getIntent();
                                                resultIntent.putExtra("intent_key_select_image_to_detect", thumbnailBean);
                                                resultIntent.setData(thumbnailBean.getUri());
                                                activity.setResult(Activity.RESULT_OK, resultIntent);
                                                activity.setBackEnabled(false);
                                                activity.finish();
                                            }
                                        }
                                        // Ends the handler after any of the branches above.
                                        return;
                                    }
                                    // Changing a collage or choosing a grid video: the picked bean
                                    // goes back in the images bundle and the gallery finishes.
                                    Intent intent = activity.getIntent();
                                    BitmapBean bitmapBean = new BitmapBean();
                                    bitmapBean.uri = thumbnailBean.getUri();
                                    bitmapBean.mediaType = thumbnailBean.getQuality();
                                    bitmapBean.displayName = thumbnailBean.getPath();
                                    bitmapBean.caption = thumbnailBean.getName();
                                    bitmapBean.sampleSize = thumbnailBean.getOrientation();
                                    bitmapBean.setSortOrder(thumbnailBean.getFrameCount());
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("images", bitmapBean);
                                    intent.putExtra("images", bundle);
                                    activity.setBackEnabled(false);
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                } else if (selectMode == 2) {
                                    // Looks up the private file for the bean's path. When its
                                    // stored copy is missing, not synced and not already
                                    // downloading, a cloud download starts and its progress is
                                    // drawn on the bean.
                                    String path = thumbnailBean.getPath();
                                    if (!TextUtils.isEmpty(path)) {
                                        MediaFileInfo mediaFileInfo = PrivateGalleryManager.INSTANCE.findPrivateFile(path);
                                        if (mediaFileInfo != null) {
                                            String filePath = mediaFileInfo.getEPath();
                                            CloudManager cloudManager = CloudManager.INSTANCE;
                                            boolean ding = cloudManager.isDownloading(filePath);
                                            // The bean's selected flag serves as the downloading
                                            // marker the row draws, and duration holds the
                                            // progress.
                                            thumbnailBean.setSelected(ding);

                                            if (!TextUtils.isEmpty(filePath)) {
                                                if (!FileUtils.isFileExist(filePath)) {
                                                    // A download starts only when the file is neither
                                                    // synced nor already in progress, so repeated taps
                                                    // do not queue a second transfer.
                                                    if (!cloudManager.isFileSynced(filePath) && !ding)
                                                        cloudManager.downloadFile(filePath, new CloudManager.TransferCallback() {
                                                            @Override
                                                            public void onCancel() {

                                                            }

                                                            @Override
                                                            public void onError(String error) {
                                                                // On error the marker and progress are reset, so the
                                                                // row no longer shows a transfer.
                                                                thumbnailBean.setSelected(false);
                                                                thumbnailBean.setDuration(0L);
                                                                galleryRowItem.refreshRow();
                                                            }

                                                            @Override
                                                            public void onProgress(long current, long total) {
                                                                // Progress is stored as a whole percent in duration:
                                                                // 30 of 120 gives 30 * 100 / 120 = 25. A zero total
                                                                // is skipped, which avoids dividing by zero.
                                                                if (total != 0) {
                                                                    thumbnailBean.setSelected(true);
                                                                    thumbnailBean.setDuration(current * 100 / total);
                                                                    galleryRowItem.refreshRow();
                                                                }
                                                            }

                                                            @Override
                                                            public void onStart() {
                                                                // Marks the bean and sets progress to 1 when the
                                                                // transfer begins.
                                                                thumbnailBean.setSelected(true);
                                                                thumbnailBean.setDuration(1L);
                                                                galleryRowItem.refreshRow();
                                                            }

                                                            @Override
                                                            public void onSuccess() {
                                                                // Clears the marker, then hands the finished file to
                                                                // DownloadManager.
                                                                thumbnailBean.setSelected(false);
                                                                thumbnailBean.setDuration(0L);
                                                                galleryRowItem.refreshRow();
                                                                DownloadManager.INSTANCE.download(filePath, null, null);

                                                            }
                                                        }, null);
                                                }
                                            }
                                        }

                                    }
                                    // Picks with selectMode 2 set the count to 1 rather than
                                    // adding to it. The deselect listener sets it back to 0 and
                                    // refreshes the row's state.
                                    if (activity.canSelectMore(thumbnailBean.getQuality())) {
                                        thumbnailBean.setPhotoCount(1);
                                        galleryRowItem.refreshRow();
                                    }
                                    activity.onThumbnailSelected(thumbnailBean, true, selectMode, galleryRowItem.loadBitmap(thumbnailBean), true, new GalleryActivity.DeselectListener() {
                                        @Override
                                        public void onDeselected() {
                                            thumbnailBean.setPhotoCount(0);
                                            galleryRowItem.refreshState();
                                        }
                                    });
                                } else {
                                    // Multi-pick modes add one to the bean's count when the
                                    // activity accepts another of its quality, then report the
                                    // pick.
                                    if (activity.canSelectMore(thumbnailBean.getQuality())) {
                                        thumbnailBean.setPhotoCount(thumbnailBean.getPhotoCount() + 1);
                                        galleryRowItem.refreshRow();
                                    }
                                    activity.onThumbnailSelected(thumbnailBean, false, selectMode, galleryRowItem.loadBitmap(thumbnailBean), false, null);
                                }
                            }
                        } else if (selectionMode) {
                            // Selection mode toggles the bean. Section counts are updated from the
                            // new flag before selectedItems changes, and videos also move the
                            // pending count.
                            if (MediaTypeUtils.isVideo(thumbnailBean.getQuality())) {
                                thumbnailBean.setHidden(!thumbnailBean.isHidden());
                                updateSectionState(thumbnailBean, p);
                                if (thumbnailBean.isHidden()) {
                                    updatePending(true);
                                    selectedItems.add(thumbnailBean);
                                } else {
                                    updatePending(false);
                                    selectedItems.remove(thumbnailBean);
                                }
                            } else {
                                thumbnailBean.setHidden(!thumbnailBean.isHidden());
                                updateSectionState(thumbnailBean, p);
                                if (thumbnailBean.isHidden()) {
                                    selectedItems.add(thumbnailBean);
                                } else {
                                    selectedItems.remove(thumbnailBean);
                                }
                            }
                            // Redraws the row so the bean's new mark shows.
                            galleryRowItem.refreshRow();
                        } else if (activity instanceof GalleryActivity) {
                            // A plain tap shows the bean in the activity through a task queued
                            // with runAfterAd.
                            GalleryActivity galleryActivity = (GalleryActivity) activity;
                            final AdaptiveRunnable task = new AdaptiveRunnable(1) {
                                @Override
                                public void run() {
                                    galleryActivity.updateCurrentItem(thumbnailBean);
                                }
                            };
                            activity.runAfterAd(task);
                        }
                    }
                });

                ((LinearLayout) convertView).addView(rowItem);
                rowHolder = new RowHolder();
                rowHolder.rowItem = rowItem;
                convertView.setTag(rowHolder);
            } else {
                rowHolder = (RowHolder) convertView.getTag();
                // Clears views left in the row item, including any ad view added when this view
                // last showed an ad entry.
                rowHolder.rowItem.removeAllViews();
            }

            // Only the last entry gets the extra bottom padding. Every other entry resets it to
            // zero, because a recycled view may still carry it.
            if (position == getCount() - 1) {
                convertView.setPadding(0, 0, 0, lastBottomHeight);
            } else {
                convertView.setPadding(0, 0, 0, 0);
                nextItem = getItem(position + 1);
            }

            if (item instanceof ArrayList) {
                // The final argument is true in retouch, collage-select, multi-select, edit or
                // custom-background mode.
                rowHolder.rowItem.bindThumbnails(VIEW_TYPE_ROW, (ArrayList) item, selectionMode, position,
                        activity.isRetouchMode() || activity.isCollageSelectMode()
                                || activity.isSelectMultipleMode()
                                || activity.isEditMode()
                                || activity.isCustomBackgroundMode());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, rowHolder.rowItem.getItemHeight());
                // A gap of itemPadding goes only between two consecutive rows, not before a header
                // or an ad.
                if (nextItem != null && (nextItem instanceof ArrayList)) {
                    layoutParams.bottomMargin = itemPadding;
                }

                rowHolder.rowItem.setLayoutParams(layoutParams);
                // With selectMode 2 the row shows check marks; otherwise it shows pick numbers.
                if (selectMode == 2) {
                    rowHolder.rowItem.setShowNumber(false);
                    rowHolder.rowItem.setShowCheck(true);
                } else {
                    rowHolder.rowItem.setShowNumber(true);
                    rowHolder.rowItem.setShowCheck(false);
                }
            } else if (item instanceof TextItem) {
                // Headers take the row item's own height with the time padding above and below.
                rowHolder.rowItem.bindSeparator(VIEW_TYPE_SECTION, (TextItem) item, selectionMode, position);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, rowHolder.rowItem.getItemHeight());
                layoutParams.topMargin = timeTopPadding;
                layoutParams.bottomMargin = timeBottomPadding;
                rowHolder.rowItem.setLayoutParams(layoutParams);
            } else if (item instanceof NativeAdWrapper) {
                NativeAdWrapper nativeAdWrapper = (NativeAdWrapper) item;
                // An ad entry gets a FlowAdView that is built and styled on every bind, added into
                // the row item, and given wrap-content height.
                FlowAdView flowAdView = FlowAdView.create(null);
                flowAdView.setAdMargins(-1, -1, timeBottomPadding, -1);
                ViewGroup.LayoutParams layoutParams = flowAdView.getTitleLayoutParams();
                // Sets the ad title row to 48 dp and its text to the same size as a header.
                if (layoutParams != null) layoutParams.height = DeviceUtils.dpToPxInt(48.0F);
                TextView textView = flowAdView.getTitleName();
                if (textView != null)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.separator_text_size));
                flowAdView.setTitlePrefixVisibility(View.GONE);
                flowAdView.setAdLayoutId(R.layout.sc_layout_style_inapp2);
                flowAdView.bindAd(nativeAdWrapper);
                rowHolder.rowItem.addView(flowAdView);
                rowHolder.rowItem.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            }
            return convertView;
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        if (getItemViewType(position) == VIEW_TYPE_SECTION && !selectionMode) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Copies into a plain ArrayList, so callers can change the list without firing MyArrayList's
     * listener callbacks. The beans themselves are the same objects.
     */
    public ArrayList<ThumbnailBean> getSelectedItems() {
        ArrayList<ThumbnailBean> arrayList = new ArrayList<>();
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            arrayList.add(selectedItems.get(i));
        }
        return arrayList;
    }

    /**
     * Acts only on a real change. Leaving selection mode clears loading, unmarks every selected
     * bean and header and zeroes the counts before the listener hears the new mode.
     */
    public void setSelectionMode(boolean selectMode) {
        if (selectMode != selectionMode) {
            selectionMode = selectMode;
            if (!selectMode) {
                stopLoading();
                clearSelectedItems();
                clearSectionSelection();
                resetSelectionCounts(true);
            }
            if (stateListener != null) {
                stateListener.onSelectAllChanged(selectMode);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Pixel offset of an entry, treating each header as separatorHeight tall and each row as
     * cellWidth tall. With 40 and 265, a header at position 4 of section 1 sits at 40 + 3 * 265 =
     * 835, and position 6 sits at 2 * 40 + 4 * 265 = 1140.
     */
    public int getItemOffset(int position) {
        int offset = 0;
        int section = getSectionForPosition(position);
        if (section >= 0) {
            offset = position == getPositionForSection(section) ? (section * this.separatorHeight) + ((position - section) * this.cellWidth) : ((this.separatorHeight * (section + 1)) + ((position - section) - 1) * this.cellWidth);
        }
        return offset;
    }

    /**
     * Unmarks each bean before emptying the list. The clear fires onCheckChanged once, with size
     * 0.
     */
    public void clearSelectedItems() {
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            selectedItems.get(i).setHidden(false);
        }
        selectedItems.clear();
    }

    /**
     * Unchecks every tracked header, then forgets them.
     */
    public void clearSectionSelection() {
        int size = selectedSections.size();
        for (int i = 0; i < size; i++) {
            selectedSections.get(i).setSelected(false);
        }
        selectedSections.clear();
    }

    /**
     * Finds the list position shown at a pixel offset by walking section start offsets. Example
     * with separator 40, cell 100, 3 columns, sections A at 0 and B at 3 and A's total 6: offset
     * 150 is before B's offset 240, so with a gap of 90 it steps back (90 / 100) + 1 = 1 row and
     * returns 2.
     */
    public int findPositionByOffset(int offset) {
        int length = sectionKeys.length;
        int i = 0;
        while (i < length) {
            int sectionPos = getPositionForSection(i);
            int pos = getItemOffset(sectionPos);
            if (offset < pos) {
                int contains = totalCounts.get(sectionKeys[i != 0 ? i - 1 : 0]);
                int rows = contains / columnCount + (contains % columnCount != 0 ? 1 : 0);
                int prev = (pos - offset) / cellWidth + 1;
                int diff = pos - offset;
                // If the gap is larger than the previous section's rows, the offset falls in that
                // section's header, so the previous section's start is returned.
                if (diff > cellWidth * rows) {
                    return getPositionForSection(i != 0 ? i - 1 : 0);
                } else {
                    return Math.max(0, sectionPos - prev);
                }
            } else if (i == length - 1) {
                // Past the last header, counts the cells beyond its separator, capped at the last
                // row index.
                int next = offset - pos;
                if (next > separatorHeight) {
                    return Math.min(sectionPos + (next - separatorHeight) / cellWidth + 1, sectionKeys.length + extraSectionRows - 1);
                } else {
                    return sectionPos;
                }
            } else {
                i++;
            }
        }
        return sectionKeys.length + extraSectionRows - 1;
    }

    /**
     * Tag on each recycled view, holding its row item.
     */
    private class RowHolder {
        GalleryRowItem rowItem;
    }

    /**
     * Reports the loading flag and new size to the listener after each add, remove and clear. Its
     * type parameter is named ThumbnailBean, so inside this class that name is a type variable,
     * not the bean class.
     */
    class MyArrayList<ThumbnailBean> extends ArrayList<ThumbnailBean> {
        /**
         * clear(false) empties the list without any callback.
         */
        public void clear(boolean notify) {
            super.clear();
            if (notify && stateListener != null) {
                stateListener.onCheckChanged(loading, size());
            }
        }

        @Override
        public boolean add(ThumbnailBean t) {
            boolean add = super.add(t);
            if (stateListener != null) {
                stateListener.onCheckChanged(loading, size());
            }

            return add;
        }

        @Override
        public void clear() {
            super.clear();
            if (stateListener != null) {
                stateListener.onCheckChanged(loading, size());
            }
        }

        @Override
        public boolean remove(Object object) {
            boolean remove = super.remove(object);
            if (stateListener != null) {
                stateListener.onCheckChanged(loading, size());
            }

            return remove;
        }
    }
}
