/*
 * Feeds a list whose entries are either TextItem headers or ArrayLists of ThumbnailBeans, each
 * list forming one grid row, and draws both kinds through a recycled GalleryRowItem. buildSections
 * turns the per-title counts in totalCounts into header positions and a row total, which the
 * section, pixel-offset and total-height methods use to map between list positions and scroll
 * pixels. In select mode, tapping a header marks or unmarks the not-yet-handled beans in the rows
 * below it, updating selectedCount, selectedCounts and selectedBeans, and each of these reports to
 * the SelectionListener. Tapping a thumbnail passes the bean to
 * PickGalleryActivity.toggleSelection and keeps it in selectedThumbnails until the activity's
 * deselect callback removes it. updateData swaps in new data and rebuilds the sections.
 */
package com.syneno.function.gallery.ui.adapter.pick;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.TextItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.SelectionListener;
import com.syneno.function.gallery.ui.PickGalleryActivity;
import com.syneno.media.MediaTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * As a SectionIndexer, section indices follow sectionTitles order and positions are adapter
 * indices of header entries.
 */
public class PickListGridAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Stored as the convertView tag, so a recycled row reuses its GalleryRowItem instead of
     * building a new one.
     */
    private class RowHolder {
        GalleryRowItem rowItem;
    }

    private int separatorHeight;
    /**
     * Also used as the height of one thumbnail row in every pixel calculation below.
     */
    private int itemWidth;
    private final int viewTypeItem = 1;

    private SelectionListener listener;
    private int rowHeight;
    /**
     * Total thumbnail rows over all sections, set by buildSections; with sectionTitles.length it
     * gives the last list index.
     */
    private int rowCount;

    private int timeTopPadding;
    private int timeBottomPadding;
    private int lastBottomHeight;
    private int itemPadding;
    private String[] sectionTitles;
    private final float separatorPaddingLeft;
    /**
     * Title to adapter position of its header, in the order buildSections put them.
     */
    private LinkedHashMap<String, Integer> sectionPositions;
    private ArrayList<TextItem> selectedItems;
    /**
     * Per title, either 0 or that title's full total, because setItemSelected and
     * initSelectedCounts only write those two values.
     */
    private HashMap<String, Integer> selectedCounts;


    /**
     * Passed unchanged to activity.toggleSelection on each thumbnail tap.
     */
    private int sourcePosition;
    /**
     * Beans marked through header taps; every add, remove and clear reports the new size to the
     * listener.
     */
    private MyArrayList<ThumbnailBean> selectedBeans;
    private ArrayList<Object> dataList;
    private int columnCount;
    private LayoutInflater inflater;
    private CalendarDate groupInfo;
    private final int viewTypeGroup = 2;
    private boolean selectMode;
    private boolean hasSelection;
    /**
     * Number of selectable-type beans marked through headers, kept at zero or above by
     * updateSelectedCount.
     */
    private int selectedCount;
    /**
     * Title to number of cells; its key order decides the section order.
     */
    private HashMap<String, Integer> totalCounts;
    private PickGalleryActivity activity;
    /**
     * Beans picked by tapping a thumbnail, removed again by the activity's deselect callback.
     */
    private ArrayList<ThumbnailBean> selectedThumbnails;
    /**
     * With this false, the add methods below skip any element already present by equals and return
     * false.
     */
    private boolean allowDuplicates;

    public PickListGridAdapter(ArrayList<Object> dataList, LinkedHashMap<String, Integer> totalCounts,
                               int columnCount, PickGalleryActivity context, long groupId) {
        this.allowDuplicates = false;
        selectedThumbnails = new ArrayList<>();
        selectMode = false;
        hasSelection = false;
        selectedCount = 0;
        Resources resources = context.getResources();
        separatorHeight = resources.getDimensionPixelSize(R.dimen.gallery_separator_height);
        itemPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_padding);
        timeTopPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_time_top);
        timeBottomPadding = resources.getDimensionPixelSize(R.dimen.album_margin_item_time_bottom);

        lastBottomHeight = resources.getDimensionPixelSize(R.dimen.gallery_last_bottom_height);
        selectedBeans = new MyArrayList<>();
        selectedItems = new ArrayList<>();
        selectedCounts = new HashMap<>();
        this.dataList = dataList;
        // totalCounts must be assigned before initSelectedCounts, which seeds a zero for every one
        // of its keys.
        this.totalCounts = totalCounts;
        groupInfo = new CalendarDate(groupId);

        initSelectedCounts(true);

        this.columnCount = columnCount;
        this.activity = context;
        inflater = context.getLayoutInflater();
        // Splits the screen width among the columns after the gaps between them, e.g. 1080 px, 4
        // columns, 8 px padding gives (1080 - 24) / 4 = 264.
        itemWidth = (DeviceUtils.getScreenWidth2() - (this.columnCount - 1) * itemPadding) / this.columnCount;
        rowHeight = itemWidth + resources.getDimensionPixelSize(R.dimen.gallery_line_height) +
                separatorHeight;
        separatorPaddingLeft = resources.getDimension(R.dimen.separator_item_padding_left);
        // Runs after columnCount is set, because buildSections divides by it.
        buildSections(totalCounts);

    }

    /**
     * Walks the keys in order, giving each recorded key the position of its header; the next
     * header comes after this one, any skipped sponsored keys and this block's rows. Example with
     * 4 columns and counts A=5, B=3, C=2: A goes to 0 with 5+3=8 cells, so 2 rows; C goes to
     * 0+1+2=3 with 1 row; rowCount is 3 and the titles are A and C.
     */
    private void buildSections(HashMap<String, Integer> totalCounts) {

        String[] sections = totalCounts.keySet().toArray(new String[0]);
        int sectionLen = sections.length;
        int rowCount = 0;
        // Access order false keeps insertion order, so sectionTitles matches the put order of the
        // loop.
        sectionPositions = new LinkedHashMap<>(sectionLen, 1.0f, false);
        if (sectionLen != 0) {
            int section = 0;  //row position of the current separator item
            for (int i = 0; i < sectionLen; i++) {
                String curTag = sections[i];
                int sponsoredCount = 0;
                //跳过sponsored标签，i指向其后的第一个非sponsored标签
                while (curTag.contains("sponsored")) {
                    sponsoredCount++;
                    i++;
                    if (i >= sections.length) {
                        break;
                    }
                    curTag = sections[i];
                }
                sectionPositions.put(curTag, section);

                int cellCount = totalCounts.get(curTag);
                if (i < sectionLen - 1) {
                    //计算跨2个时间段的那个列表的长度，把另外一个时间段的个数也算进来
                    cellCount += totalCounts.get(sections[++i]);
                }

                //这里向上取整
                int rows = cellCount / columnCount;
                if (cellCount % columnCount != 0)
                    rows++;
                rowCount = rowCount + rows;

                //next separator position: this separator, sponsored tags and the thumbnail rows
                section = section + 1 + sponsoredCount + rows;
            }
        }
        this.rowCount = rowCount;


        // Built from the map, so consumed and skipped keys never appear as sections.
        sectionTitles = new String[sectionPositions.size()];
        sectionTitles = sectionPositions.keySet().toArray(sectionTitles);
    }

    /**
     * Listener calls: false on falling to zero, true on rising from zero, otherwise the unchanged
     * state with the count. A decrement from zero gives -1, matches no branch, sends nothing and
     * is reset to 0.
     */
    private void updateSelectedCount(boolean selected) {
        if (selected) {
            selectedCount++;
        } else {
            selectedCount--;
        }

        if (selectedCount == 0 && hasSelection) {
            hasSelection = false;
            if (listener != null) {
                listener.onItemChecked(false, selectedCount);
            }
        } else if (selectedCount > 0 && !hasSelection) {
            hasSelection = true;
            if (listener != null) {
                listener.onItemChecked(true, selectedCount);
            }
        } else if (selectedCount >= 0) {
            if (listener != null) {
                listener.onItemChecked(hasSelection, selectedCount);
            }
        }

        if (selectedCount < 0) {
            selectedCount = 0;
        }
    }

    /**
     * True when every title's selected count equals its total; an empty totalCounts gives true.
     * Each key must be present in selectedCounts, which initSelectedCounts ensures, since unboxing
     * a missing value would throw.
     */
    private boolean allSelected() {
        Iterator<String> iterator = totalCounts.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int current = selectedCounts.get(key);
            int total = totalCounts.get(key);
            if (current != total) {
                return false;
            }
        }
        return true;
    }

    /**
     * The item's subtitle is the key, so it must equal a totalCounts key; selecting reports
     * whether everything is now selected, and deselecting always reports false.
     */
    private void setItemSelected(TextItem item, boolean selected) {
        String title = item.getSubtitle();
        if (selected) {

            selectedCounts.put(title, totalCounts.get(title));

            boolean allSelected = allSelected();

            if (listener != null) {
                listener.onEditModeChanged(allSelected);
            }
        } else {
            selectedCounts.put(title, 0);
            if (listener != null) {
                listener.onEditModeChanged(false);
            }
        }
    }

    /**
     * true zeroes every title and false sets each to its full total; keys no longer in totalCounts
     * are left in place.
     */
    private void initSelectedCounts(boolean clear) {
        Iterator<String> iterator = totalCounts.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (clear) {
                selectedCounts.put(key, 0);
            } else {
                selectedCounts.put(key, totalCounts.get(key));
            }
        }
    }

    public boolean addThumbnail(ThumbnailBean bean) {
        if (allowDuplicates) {

            return selectedThumbnails.add(bean);
        } else {
            if (!selectedThumbnails.contains(bean)) {
                return selectedThumbnails.add(bean);
            } else {
                return false;
            }
        }
    }

    public boolean addSelectedItem(TextItem item) {
        if (allowDuplicates) {
            return selectedItems.add(item);
        } else {
            if (!selectedItems.contains(item)) {
                return selectedItems.add(item);
            } else {
                return false;
            }
        }
    }

    /**
     * Requires position + 1 to be a valid index. Walks the consecutive row lists after the header
     * until a non-list entry or the end. The hidden flag marks a bean as handled, so a bean
     * already marked is skipped and never counted twice. Only selectable types raise
     * selectedCount, but every newly marked bean joins selectedBeans.
     */
    public void selectItemsFrom(int position, TextItem item) {
        int curPosition = position + 1;
        int dataSize = dataList.size();

        Object curItem = dataList.get(curPosition);
        //从当前标签到下一个标签或者最后，遍历所有image
        while (curItem != null && (curItem instanceof ArrayList)) {
            ArrayList<Object> subList = (ArrayList) curItem;
            int itemCount = subList.size();
            for (int i = 0; i < itemCount; i++) {
                Object temp = subList.get(i);
                if (temp instanceof ThumbnailBean) {
                    ThumbnailBean thumbnailBean = (ThumbnailBean) temp;
                    if (!thumbnailBean.isHidden()) {
                        thumbnailBean.setHidden(true);
                        if (MediaTypeUtils.isSelectableType(thumbnailBean.getQuality())) {
                            updateSelectedCount(true);
                        }
                        addSelectedBean(thumbnailBean);
                    }
                }
            }
            // Stops at the last entry instead of reading past the end.
            if (curPosition == dataSize - 1) {
                break;
            } else {
                curPosition++;
                curItem = dataList.get(curPosition);
            }
        }
        setItemSelected(item, true);
        notifyDataSetChanged();
    }


    /**
     * Pixels before a position are the headers before it times separatorHeight plus the rows
     * before it times itemWidth. With headers at 0 and 3, position 4 gives 2 headers and 2 rows,
     * and position 3 gives 1 header and 2 rows.
     */
    public int getPixelOffset(final int position) {
        final int section = getSectionForPosition(position);
        if (section >= 0) {
            final int sectionStart = getPositionForSection(section);
            if (position == sectionStart) {
                return section * separatorHeight + (position - section) * itemWidth;
            } else {
                return (section + 1) * separatorHeight +
                        (position - section - 1) * itemWidth;
            }
        } else {
            return 0;
        }
    }

    public void setSourcePosition(int position) {
        this.sourcePosition = position;
    }

    public ArrayList<ThumbnailBean> getSelectedThumbnails() {
        return selectedThumbnails;
    }

    /**
     * Larger of one header height and one row height.
     */
    public int getMaxSpacing() {
        return (separatorHeight > itemWidth) ? separatorHeight : itemWidth;
    }

    /**
     * Finds the first header whose pixel start is past the given pixel and counts back from it in
     * whole rows. With headers at 0 and 3, separatorHeight 40 and itemWidth 100, the second header
     * starts at 240; pixel 150 gives offset 90, one line back, position 2. Pixel 300 falls past
     * the last header and gives min(3 + 1, 4) = 4.
     */
    public int getPositionForPixel(final int pixel) {
        int count = sectionTitles.length;
        for (int i = 0; i < count; i++) {
            final int sectionPosition = getPositionForSection(i);
            final int sectionPixelStart = getPixelOffset(sectionPosition);

            if (pixel < sectionPixelStart) {
                int key = (i == 0) ? 0 : (i - 1);
                // Uses that previous title's own total from totalCounts, not the merged count
                // buildSections used.
                int subCount = totalCounts.get(sectionTitles[key]);
                int columnCount = this.columnCount;
                int rows = subCount / columnCount;
                if (subCount % columnCount != 0) {
                    rows += 1;
                }
                int offset = sectionPixelStart - pixel;
                int deltaLines = offset / itemWidth + 1;
                // An offset larger than the previous block's rows goes back to the previous
                // header's position.
                if (offset > rows * itemWidth) {
                    return getPositionForSection((i == 0) ? 0 : i - 1);
                } else {
                    return Math.max(0, sectionPosition - deltaLines);
                }
            } else if (i == count - 1) {
                int offset = pixel - sectionPixelStart;
                if (offset > separatorHeight) {
                    // Clamped to the last list index, headers plus rows minus one.
                    return Math.min(sectionPosition + ((offset - separatorHeight) / itemWidth + 1), sectionTitles.length + rowCount - 1);
                } else {
                    return sectionPosition;
                }
            }
        }
        // Reached only when there are no sections, giving -1.
        return sectionTitles.length + rowCount - 1;
    }

    public int getTotalHeight() {
        // Headers, rows at itemWidth each, and the bottom padding that getView adds to the last
        // entry.
        return sectionTitles.length * separatorHeight + rowCount * itemWidth + lastBottomHeight;
    }

    @Override
    public int getCount() {
        return (dataList != null) ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (dataList != null) ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Header entries give 1 and row lists give 2; anything else falls back to BaseAdapter.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);
        if (obj != null) {
            if (obj instanceof ArrayList) {
                return viewTypeGroup;
            } else if (obj instanceof TextItem) {
                return viewTypeItem;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionPositions.get(sectionTitles[sectionIndex]);
    }

    /**
     * Picks the last header at or before the position; with no sections it returns -1, which
     * getPixelOffset turns into 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        int count = sectionTitles.length;
        for (int i = 0; i < count; i++) {
            if (position < getPositionForSection(i)) {
                return Math.max(0, i - 1);
            }
        }
        return count - 1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * A new view is a LinearLayout holding one GalleryRowItem whose listener is set once; a
     * recycled view is emptied and bound again to the entry at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object obj = getItem(position);
        Object nextObj = null;
        if (obj != null) {
            //没有缓存convertView
            GalleryRowItem rowItem;
            if (convertView == null) {
                LinearLayout row = new LinearLayout(activity);
                convertView = row;
                rowItem = new GalleryRowItem(activity, columnCount);
                rowItem.setListener(new GalleryRowItem.RowListener() {
                    @Override
                    public void onRowLoaded(GalleryRowItem rowItem) {

                    }

                    @Override
                    public void onCellChecked(GalleryCellItem cellItem, ThumbnailBean bean, int position) {

                    }

                    @Override
                    public void onSeparatorChecked(GalleryRowItem row, TextItem item, int position) {
                        // Header taps are ignored outside select mode; the item's flag is flipped
                        // before the rows below are marked or unmarked.
                        if (selectMode) {
                            boolean selected = !item.isSelected();
                            item.setSelected(selected);
                            if (selected) {
                                selectItemsFrom(position, item);
                                addSelectedItem(item);
                            } else {
                                deselectItemsFrom(position, item);
                                selectedItems.remove(item);
                            }
                            row.refreshRow();
                        }
                    }

                    /**
                     * bean：点亮的row中item对应的ThumbnailBean
                     * position：点亮的row的位置
                     */
                    @Override
                    public void onThumbnailClicked(final GalleryRowItem rowItem, final ThumbnailBean bean, int position) {
                        // Acts in either mode: records the bean, sets its photo count to 1 so the
                        // refresh shows it picked, then gives the activity the bean, its bitmap
                        // and a callback to undo it.
                        addThumbnail(bean);
                        bean.setPhotoCount(1);
                        rowItem.refreshRow();
                        activity.toggleSelection(bean, true, sourcePosition,
                                rowItem.loadBitmap(bean), Boolean.TRUE,
                                new GalleryActivity.DeselectListener() {
                                    @Override
                                    public void onDeselected() {

                                        // Undoes the tap state when the activity drops the bean:
                                        // count back to 0, cell state refreshed, bean removed from
                                        // selectedThumbnails.
                                        bean.setPhotoCount(0);
                                        rowItem.refreshState();
                                        selectedThumbnails.remove(bean);
                                    }
                                });
                    }

                    @Override
                    public void onThumbnailSelected(GalleryRowItem row, ThumbnailBean bean, int position) {

                    }

                    @Override
                    public void onRowRefreshed(GalleryRowItem rowItem) {

                    }
                });
                row.addView(rowItem);
                RowHolder holder = new RowHolder();
                holder.rowItem = rowItem;
                convertView.setTag(holder);
            } else {
                RowHolder holder = (RowHolder) convertView.getTag();
                rowItem = holder.rowItem;
                // Clears children left from the row's previous binding before binding this
                // position.
                rowItem.removeAllViews();
            }


            // Only the last entry gets bottom padding; every other entry resets it, since recycled
            // views may carry it.
            if (position == getCount() - 1) {
                convertView.setPadding(0, 0, 0, lastBottomHeight);
            } else {
                convertView.setPadding(0, 0, 0, 0);
                nextObj = getItem(position + 1);
            }

            if (obj instanceof ArrayList) {

                ArrayList<Object> beans = (ArrayList<Object>) obj;
                rowItem.setShowNumber(false);
                rowItem.setShowCheck(true);
                rowItem.bindThumbnails(4, beans, selectMode, position, true);
                LinearLayout.LayoutParams thumbParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
                //两行缩略图之间留出间距
                if (nextObj != null && (nextObj instanceof ArrayList)) {
                    thumbParams.bottomMargin = itemPadding;
                }
                rowItem.setLayoutParams(thumbParams);
            } else if (obj instanceof TextItem) {
                TextItem item = (TextItem) obj;
                rowItem.bindSeparator(1, item, selectMode, position);
                LinearLayout.LayoutParams seperatorParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, rowItem.getItemHeight());
                seperatorParams.topMargin = timeTopPadding;
                seperatorParams.bottomMargin = timeBottomPadding;
                rowItem.setLayoutParams(seperatorParams);
            }

        } else {
            // A null entry yields a null view.
            convertView = null;
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers take no clicks outside select mode; other entries keep BaseAdapter's answer.
        if (getItemViewType(position) == viewTypeItem && !selectMode) {
            return false;
        }
        return super.isEnabled(position);
    }

    /**
     * Mode 1 is select mode: rows show their check marks and section headers select their items.
     */
    public void setMode(int mode) {
        // Any other value leaves select mode; the notify rebinds all rows with the new flag.
        selectMode = mode == 1;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }


    /**
     * Goes through MyArrayList.add, so each bean actually added triggers onCheckChanged.
     */
    public boolean addSelectedBean(ThumbnailBean bean) {
        if (allowDuplicates) {
            return selectedBeans.add(bean);
        } else {
            if (!selectedBeans.contains(bean)) {
                return selectedBeans.add(bean);
            } else {
                return false;
            }
        }
    }

    /**
     * Mirror of selectItemsFrom with the same index precondition: only beans marked as handled are
     * cleared, selectable ones lower selectedCount, and each removal from selectedBeans notifies
     * the listener.
     */
    public void deselectItemsFrom(int position, TextItem item) {
        int curPosition = position + 1;
        int dataSize = dataList.size();

        Object curItem = dataList.get(curPosition);

        while (curItem != null && (curItem instanceof ArrayList)) {
            ArrayList<Object> subList = (ArrayList) curItem;
            int itemCount = subList.size();
            for (int i = 0; i < itemCount; i++) {
                Object temp = subList.get(i);
                if (temp instanceof ThumbnailBean) {
                    ThumbnailBean thumbnailBean = (ThumbnailBean) temp;
                    if (thumbnailBean.isHidden()) {
                        thumbnailBean.setHidden(false);
                        if (MediaTypeUtils.isSelectableType(thumbnailBean.getQuality())) {
                            updateSelectedCount(false);
                        }
                        selectedBeans.remove(thumbnailBean);
                    }
                }
            }

            if (curPosition == dataSize - 1) {
                break;
            } else {
                curPosition++;
                curItem = dataList.get(curPosition);
            }
        }
        setItemSelected(item, false);
        notifyDataSetChanged();

    }

    /**
     * Clears the held lists in place before switching, so the new lists must be different objects
     * from the current ones. selectedBeans, selectedItems and selectedCount are left as they are.
     */
    public void updateData(ArrayList<Object> dataList, LinkedHashMap<String, Integer> totalCounts, long groupId) {
        if (this.dataList != null && this.dataList.size() != 0) {
            this.dataList.clear();
        }

        if (this.totalCounts != null) {
            this.totalCounts.clear();
        }

        this.dataList = dataList;
        this.totalCounts = totalCounts;
        groupInfo = new CalendarDate(groupId);
        // Zeroes the selected count for every new title before the sections are rebuilt.
        initSelectedCounts(true);

        buildSections(totalCounts);

        notifyDataSetChanged();
    }

    /**
     * Here ThumbnailBean is only a type parameter name; the class extends a raw ArrayList and
     * takes any object. add, remove(Object) and clear() notify the listener, and clear(false)
     * stays silent.
     */
    class MyArrayList<ThumbnailBean> extends ArrayList {
        @Override
        public boolean add(Object o) {
            boolean add = super.add(o);
            if (listener != null) {
                listener.onCheckChanged(hasSelection, size());
            }
            return add;

        }

        @Override
        public void clear() {
            super.clear();
            if (listener != null) {
                listener.onCheckChanged(hasSelection, size());
            }
        }

        public void clear(boolean notify) {
            super.clear();
            if (notify) {
                if (listener != null) {
                    listener.onCheckChanged(hasSelection, size());
                }
            }

        }

        @Override
        public boolean remove(Object o) {
            boolean remove = super.remove(o);
            if (listener != null) {
                listener.onCheckChanged(hasSelection, size());
            }
            return remove;
        }
    }
}
