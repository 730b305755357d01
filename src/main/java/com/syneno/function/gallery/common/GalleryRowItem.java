/*
 * A gallery list row that shows either a section separator (row type 1) or a horizontal strip of
 * square thumbnail cells (types 2 and 4). Callers bind a row with bindSeparator or bindThumbnails,
 * which record the data and position. refreshRow and refreshState later re-apply that stored data
 * to the children already created. Cell callbacks arrive through the
 * GalleryCellItem.OnItemListener methods and go to a single RowListener along with the row's
 * position. getItemHeight reports the row height from rowType and the stored section data.
 */
package com.syneno.function.gallery.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.absbase.utils.DeviceUtils;
import com.syneno.bean.TextItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapUtils;

public class GalleryRowItem extends LinearLayout implements GalleryCellItem.OnItemListener {

    /**
     * Height for separators that show a description; emptySeparatorHeight below is used when the
     * description is empty.
     */
    private int separatorHeight;
    private int emptySeparatorHeight;
    private RowListener listener;

    /**
     * Defaults to 4 for the XML constructor. The other constructor replaces it before cellSize is
     * computed.
     */
    private int columnCount = 4;
    /**
     * Width and height of every cell, fixed once in initDimensions from the screen width and
     * column count.
     */
    private int cellSize;
    private int cellPadding;
    private int leftMargin;

    // 1: separator row, 2 and 4: thumbnail rows
    private int rowType;
    /**
     * Set only by bindSeparator; bindThumbnails resets it to null.
     */
    private TextItem sectionData;
    /**
     * Controls whether the separator check box is visible, not whether it is selected.
     */
    private boolean checked;
    private int position;
    /**
     * Same list object passed to bindThumbnails, cast to a raw List; null for separator rows, so
     * the refresh methods skip the cell loop.
     */
    private List rowItems;
    private boolean loadImages = false;
    private boolean showNumber = true;
    private boolean showCheck = true;

    /**
     * These three views stay null until the first separator bind inflates the separator layout.
     */
    private ImageView separatorCheckBox;
    private TextView separatorText;
    private TextView separatorYearText;

    /**
     * An abstract class rather than an interface, so onThumbnailLongClicked and
     * onThumbnailSelected can default to doing nothing; this class never calls
     * onThumbnailSelected.
     */
    public abstract static class RowListener {
        public abstract void onRowRefreshed(GalleryRowItem row);

        public void onThumbnailLongClicked(GalleryRowItem row, ThumbnailBean bean, int position) {
        }

        public void onThumbnailSelected(GalleryRowItem row, ThumbnailBean bean, int position) {
        }

        public abstract void onCellChecked(GalleryCellItem cell, ThumbnailBean pic, int position);

        public abstract void onSeparatorChecked(GalleryRowItem row, TextItem section, int position);

        public abstract void onRowLoaded(GalleryRowItem row);

        public abstract void onThumbnailClicked(GalleryRowItem row, ThumbnailBean bean, int position);
    }

    /**
     * columns must be set before initDimensions because cellSize is divided by it; zero columns
     * throws an ArithmeticException in that integer division.
     */
    public GalleryRowItem(Context context, int columns) {
        super(context);
        setWillNotDraw(false);
        columnCount = columns;
        initDimensions();
    }

    public GalleryRowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        initDimensions();
    }

    /**
     * Reports the section and position stored by the last bindSeparator.
     */
    private void onSeparatorCheckClicked() {
        if (listener != null) {
            listener.onSeparatorChecked(this, sectionData, position);
        }
    }

    /**
     * Matches by reference, not equals. childCount is never negative, so the loop returns -1 once
     * every child has been checked.
     */
    private int indexOfThumbnail(ThumbnailBean pic) {
        int i = 0;
        int childCount = getChildCount();
        while (true) {
            if (childCount >= 0 && i >= childCount) {
                return -1;
            }
            if (getChildAt(i) instanceof GalleryCellItem) {
                if (((GalleryCellItem) getChildAt(i)).getData() == pic) {
                    return i;
                }
            }
            i += 1;
        }
    }

    private void initDimensions() {
        Resources resources = getResources();
        cellPadding = resources.getDimensionPixelSize(com.kooky.R.dimen.album_margin_item_padding);
        leftMargin = resources.getDimensionPixelSize(com.kooky.R.dimen.album_margin_left);
        // Splits the screen width left after the gaps between columns and a margin on each side.
        // For example, 1080 px, 4 columns, 4 px padding and a 16 px margin give (1080 - 12 - 32) /
        // 4 = 259. Any remainder is dropped by integer division.
        cellSize = (DeviceUtils.getScreenWidth2() - (columnCount - 1) * cellPadding - leftMargin * 2) / columnCount;
        // getDimensionPixelOffset truncates to whole pixels, while getDimensionPixelSize above
        // rounds.
        separatorHeight = resources.getDimensionPixelOffset(com.kooky.R.dimen.gallery_separator_height);
        emptySeparatorHeight = resources.getDimensionPixelOffset(com.kooky.R.dimen.gallery_separator_height2);
        checked = false;
    }

    @Override
    public void onItemLoaded(GalleryCellItem cell, ThumbnailBean bean) {
        if (this.listener != null) {
            this.listener.onRowLoaded(this);
        }

    }

    /**
     * A non-separator type only records state and leaves the views untouched. Clearing rowItems
     * stops the refresh methods from rebinding cells on a separator row.
     */
    public void bindSeparator(int rowType, TextItem data, boolean checked, int position) {
        this.rowType = rowType;
        this.checked = checked;
        this.position = position;
        this.sectionData = data;
        this.rowItems = null;
        if (rowType == 1) {
            if (data != null) {
                // Inflates into an empty row only; later separator binds reuse the views found
                // here.
                if (getChildCount() == 0) {
                    inflate(getContext(), com.kooky.R.layout.layout_gallery_separator, this);
                    separatorYearText = (TextView) this.findViewById(com.kooky.R.id.separator_text_year);
                    separatorText = (TextView) this.findViewById(com.kooky.R.id.separator_text);
                    separatorCheckBox = (ImageView) this.findViewById(com.kooky.R.id.separator_checkbox);
                    FontUtils.applyFontStyle(separatorText);
                    FontUtils.applyFontStyle(separatorYearText);

                    separatorCheckBox.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSeparatorCheckClicked();
                        }
                    });
                }

                // The selected state comes from the section data, while visibility follows the
                // checked argument.
                separatorCheckBox.setSelected(data.isSelected());
                separatorCheckBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);

                separatorText.setText(data.getTitle());

                String description = data.getDescription();
                // A null or empty description hides the year text with GONE, which matches
                // getItemHeight returning emptySeparatorHeight for that case.
                if (TextUtils.isEmpty(description)) {
                    separatorYearText.setVisibility(View.GONE);
                } else {
                    separatorYearText.setVisibility(View.VISIBLE);
                    separatorYearText.setText(description);
                }
            }
        }
    }

    /**
     * Only types 2 and 4 with non-null data touch the children. Type 4 also turns on each cell's
     * hover flag.
     */
    public void bindThumbnails(int rowType, ArrayList<Object> data, boolean checked, int position, boolean loadImages) {
        this.rowType = rowType;
        this.checked = checked;
        this.position = position;
        this.loadImages = loadImages;
        this.rowItems = ((List) data);
        this.sectionData = null;
        if (((rowType == 2) || (rowType == 4)) && (data != null)) {
            int itemCount = data.size();
            // Cells are created on demand, one per item. Later binds reuse existing cells and
            // add only the ones still missing.
            if (getChildCount() < itemCount) {
                for (int i = getChildCount(); i < itemCount; ++i) {
                    setOrientation(HORIZONTAL);
                    GalleryCellItem item = new GalleryCellItem(getContext());
                    LayoutParams lp = new LayoutParams(cellSize, cellSize);
                    // The first cell of each column cycle gets the outer margin and the others get
                    // the gap. With 4 columns, cells 0 and 4 get leftMargin and cells 1 to 3 get
                    // cellPadding.
                    if (i % columnCount == 0) {
                        lp.leftMargin = leftMargin;
                    } else {
                        lp.leftMargin = cellPadding;
                    }
                    addView(item, lp);
                    item.setOnItemListener(this);
                }
            }

            // Every child is cast to GalleryCellItem, so the row must hold only cells here. Extra
            // cells are made INVISIBLE rather than GONE, so they keep their space. With 4 cells
            // and 3 items, the fourth stays blank but the row width is unchanged.
            for (int i = 0; i < getChildCount(); ++i) {
                GalleryCellItem item = (GalleryCellItem) getChildAt(i);
                item.setShowNumber(showNumber);
                item.setShowCheck(showCheck);
                if (i < itemCount) {
                    boolean hover = (this.rowType == 4);
                    item.setVisibility(View.VISIBLE);
                    item.setData(data.get(i), loadImages, hover);
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Sets the section's selected flag to false and copies it into checked, so a bound separator
     * ends with an unselected, invisible check box. Unlike refreshRow, it rebinds cells without
     * re-applying showNumber and showCheck.
     */
    public void refreshState() {
        if (separatorCheckBox != null && sectionData != null) {
            sectionData.setSelected(false);
            checked = sectionData.isSelected();
            separatorCheckBox.setSelected(sectionData.isSelected());
            separatorCheckBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }

        if (rowItems != null) {
            int itemCount = rowItems.size();
            for (int i = 0; i < getChildCount(); ++i) {
                GalleryCellItem item = (GalleryCellItem) getChildAt(i);
                if (i < itemCount) {
                    item.setVisibility(View.VISIBLE);
                    boolean hover = (rowType == 4);
                    item.setData(rowItems.get(i), loadImages, hover);
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Returns a cell's thumbnail only when the bean is the very object bound to one of this row's
     * cells and that cell has a bitmap; otherwise it returns null.
     */
    public Bitmap loadBitmap(ThumbnailBean item) {
        if ((rowType == 2) || (rowType == 4)) {
            for (int i = 0; i < getChildCount(); ++i) {
                if (getChildAt(i) instanceof GalleryCellItem) {
                    GalleryCellItem cell = (GalleryCellItem) getChildAt(i);
                    if (cell.getData() == item) {
                        Bitmap bitmap = cell.getThumbnail();
                        if (bitmap != null) {
                            return bitmap;
                        }
                        break;
                    }
                }
            }
            BitmapUtils.recycle(BitmapUtils.loadBitmap(item));
        }

        return null;
    }

    /**
     * Thumbnail rows are one square cell high. Before any bind, rowType is 0 and the height is 0.
     */
    public int getItemHeight() {
        if ((rowType == 2) || (rowType == 4)) {
            return cellSize;
        }
        if (rowType == 1) {
            if (sectionData != null && TextUtils.isEmpty(sectionData.getDescription())) {
                return emptySeparatorHeight;
            }
            return separatorHeight;
        }
        return 0;
    }

    public int getType() {
        return rowType;
    }

    @Override
    public void onItemRefreshed(GalleryCellItem cell, ThumbnailBean bean) {
        if (this.listener != null) {
            this.listener.onRowRefreshed(this);
        }

    }

    @Override
    public void onItemLongClick(GalleryCellItem cell, ThumbnailBean sectionData) {

        if ((rowType == 2) || (rowType == 4)) {
            if (listener != null) {
                listener.onThumbnailLongClicked(this, sectionData, position);
            }
        }
    }

    @Override
    public void onItemClick(GalleryCellItem cell, ThumbnailBean sectionData) {
        if ((rowType == 2) || (rowType == 4)) {
            // The click is only passed on if the bean is still bound to a cell here. The listener
            // then gets onThumbnailClicked followed by onCellChecked.
            if (indexOfThumbnail(sectionData) != -1) {
                if (listener != null) {
                    listener.onThumbnailClicked(GalleryRowItem.this, sectionData, position);
                    listener.onCellChecked(cell, sectionData, position);
                }
            }
        }
    }

    /**
     * Re-applies the stored data without changing any selection. It also pushes showNumber and
     * showCheck to every cell, so call it after their setters.
     */
    public void refreshRow() {
        if (separatorCheckBox != null && sectionData != null) {
            separatorCheckBox.setSelected(sectionData.isSelected());
            separatorCheckBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        }
        if (rowItems != null) {
            int itemCount = rowItems.size();
            for (int i = 0; i < getChildCount(); ++i) {
                GalleryCellItem item = (GalleryCellItem) getChildAt(i);
                item.setShowNumber(showNumber);
                item.setShowCheck(showCheck);
                if (i < itemCount) {
                    item.setVisibility(View.VISIBLE);
                    boolean hover = (rowType == 4);
                    item.setData(rowItems.get(i), loadImages, hover);
                } else {
                    item.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Takes effect at the next refreshRow; refreshState replaces it with the section's selection
     * whenever a separator is bound.
     */
    public void setCheckStatus(boolean value) {
        checked = value;
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    /**
     * Stored only; it reaches the cells on the next bindThumbnails or refreshRow.
     */
    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

}
