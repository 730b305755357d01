/*
 * Binds a list of Album folders into grid cells that show a cover image, a name and a count, and
 * runs a multi-select mode over them. A long press on a cell's image marks that folder and enters
 * selection mode, but only when neither the hosting GalleryActivity nor the adapter is already
 * selecting. While selecting, clicks add folders to the selection or take them out of it; outside
 * that mode, clicks go to the GridSizeListener with this adapter's listType and the position.
 * Selection state has two parts that must change together: the selectedFolders list, whose
 * MyArrayList type reports every change, and each Album's own state, which the code writes with
 * setCoverHidden and reads with isSelected.
 */
package com.syneno.function.gallery.ui.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.syneno.bean.Album;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.GridSizeListener;
import com.syneno.function.gallery.ui.SelectionListener;
import com.syneno.glide.GlideManagers;
import com.syneno.media.MediaUtils;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;

public class FolderListAdapter extends ArrayAdapter<Album> {

    /**
     * getCount, getItem and getView read this field rather than the list ArrayAdapter holds, so
     * setFolders can swap it.
     */
    private ArrayList<Album> folders;
    /**
     * Folders picked in selection mode, in the order they were picked; it is a MyArrayList so each
     * add, remove or clear reaches selectionListener.
     */
    private ArrayList<Album> selectedFolders;
    private LayoutInflater inflater;
    private GalleryActivity activity;
    private Drawable background;
    private int columnCount;
    private int spacing;
    private int margin;
    private int itemWidth;
    private int itemHeight;
    private boolean selectionMode;
    private int listType = 0;

    public FolderListAdapter(GalleryActivity context, ArrayList<Album> folders, int mColumnCount, int listType) {
        super(context, 0, folders);
        activity = context;
        this.folders = folders;
        inflater = LayoutInflater.from(activity);
        selectedFolders = new MyArrayList<>();
        selectionMode = false;
        columnCount = mColumnCount;
        Resources res = context.getResources();
        spacing = res.getDimensionPixelSize(R.dimen.gallery_distance);
        margin = res.getDimensionPixelSize(R.dimen.default_margin);
        int screenWidth = DeviceUtils.getScreenWidth2();
        // Shares out the screen width left after the two outer margins and columnCount - 1 gaps,
        // rounding down; a 1080 px screen with 3 columns, 10 px spacing and 20 px margins gives
        // (1080 - 20 - 40) / 3 = 340 px. A columnCount of zero throws ArithmeticException.
        itemWidth = (screenWidth - (columnCount - 1) * spacing - margin * 2) / columnCount;
        // 40.5 dp in pixels, added to itemWidth in getView to give each cell's height.
        itemHeight = DeviceUtils.dpToPxInt(activity, 40.5f);
        background = res.getDrawable(R.drawable.gallery_floder_bg_shape);
        this.listType = listType;
    }

    /**
     * Builds a new list in selection order, so callers can change it without firing MyArrayList
     * callbacks or altering selectedFolders.
     */
    public ArrayList<Album> getSelectedFolders() {
        ArrayList<Album> result = new ArrayList<>();
        for (int i = 0, l = selectedFolders.size(); i < l; i++) {
            result.add(selectedFolders.get(i));
        }
        return result;
    }

    @Override
    public Album getItem(int position) {
        // Returns null instead of throwing for a position at or past the end of folders.
        return position < folders.size() ? folders.get(position) : null;
    }

    public void setFolders(ArrayList<Album> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Resets each selected folder with setCoverHidden(false) before emptying the list, because the
     * loop needs the entries; the clear then reports a count of 0 through MyArrayList.
     */
    public void clearSelection() {
        for (int i = 0, l = selectedFolders.size(); i < l; i++) {
            selectedFolders.get(i).setCoverHidden(false);
        }
        selectedFolders.clear();
    }


    /**
     * Acts only when the mode actually changes. On leaving the mode, the selection is cleared
     * first, then the listener gets the new mode through onSelectAllChanged, and the redraw
     * updates every mask.
     */
    public void setSelectionMode(boolean selectionMode) {
        if (selectionMode != this.selectionMode) {
            this.selectionMode = selectionMode;
            if (!selectionMode) {
                clearSelection();
            }
            if (selectionListener != null) {
                selectionListener.onSelectAllChanged(this.selectionMode);
            }
            notifyDataSetChanged();
        }
    }

    private GridSizeListener itemClickListener;

    public void setItemClickListener(GridSizeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {

        FolderItemHolder holder = null;

        // Inflates and wires a cell only when no recycled view is given; the holder kept in the
        // tag avoids repeating the findViewById lookups on reuse.
        if (v == null) {
            holder = new FolderItemHolder();
            v = inflater.inflate(R.layout.folder_item, null);
            v.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight + itemWidth));
            holder.imageLayout = v.findViewById(R.id.image_layout);
            holder.imageView = v.findViewById(R.id.iv);
            holder.maskView = v.findViewById(R.id.mask);
            holder.nameView = v.findViewById(R.id.name);
            holder.numView = v.findViewById(R.id.num);
            FontUtils.applyFonts(holder.nameView, holder.numView);
            v.setTag(holder);
        } else {
            holder = (FolderItemHolder) v.getTag();
        }
        final Album folder = folders.get(pos);
        // Listeners are set again on every bind because they capture this binding's folder and
        // pos; without that, a recycled view would act on the folder it showed before.
        holder.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                // Here selectionMode is false, so setCoverHidden gets true. The folder is added
                // before the mode switch, so the listener sees a count of 1 before
                // onSelectAllChanged(true). Returning true consumes the press, so no click follows
                // it.
                if (!activity.isSelectableMode() && !selectionMode) {
                    folder.setCoverHidden(!selectionMode);
                    selectedFolders.add(folder);
                    setSelectionMode(!selectionMode);
                }
                return true;
            }
        });

        holder.imageLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the negation of isSelected to setCoverHidden, then reads isSelected again
                // to set the mask and to add or remove the folder; only the clicked cell is
                // updated, with no full redraw.
                if (selectionMode) {
                    folder.setCoverHidden(!folder.isSelected());
                    view.findViewById(R.id.mask).setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);
                    if (folder.isSelected()) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                } else {
                    // Outside selection mode the click is handed on with this adapter's listType
                    // and the cell position.
                    itemClickListener.onSizeChanged(listType, pos);
                }
            }
        });
        // Masks show only for selected folders while selecting; recycled views need the explicit
        // GONE.
        if (selectionMode) {
            final boolean selected = folder.isSelected();
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
        holder.nameView.setText(folder.getFileName());
        // Shows getPosition in parentheses, so 12 becomes "(12)".
        holder.numView.setText("(" + folder.getPosition() + ")");
        // Set on every bind, so a recycled cell starts from the default background.
        holder.imageView.setBackgroundResource(R.drawable.album_icon_default);
        String url = folder.getCover().getPath();

        // A cover whose media info resolves to a local file loads by its path; any other cover,
        // including one MediaUtils cannot resolve, loads as a bitmap from its URI string.
        // getContext is the GalleryActivity passed to the constructor, so the cast holds.
        if (MediaUtils.getMediaInfo(url) != null && MediaUtils.isLocalFile(MediaUtils.getMediaInfo(url).path)) {
            GlideManagers.with((Activity) getContext()).load(url).into(holder.imageView);
        } else {
            GlideManagers.with((Activity) getContext()).asBitmap().load(Uri.parse(url).toString()).into(holder.imageView);
        }

        return v;
    }

    @Override
    public boolean isEmpty() {
        return folders == null || folders.size() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Selecting all adds only folders whose isSelected is false, so folders already picked are not
     * added twice; the add that brings the count up to folders.size() also fires
     * onEditModeChanged(true). Deselecting goes through clearSelection, and either way the grid is
     * redrawn.
     */
    public void setAllSelected(boolean isAllSelected) {
        if (folders == null) {
            return;
        }
        if (isAllSelected) {
            for (int i = 0, l = folders.size(); i < l; i++) {
                Album folder = folders.get(i);
                if (!folder.isSelected()) {
                    folder.setCoverHidden(true);
                    selectedFolders.add(folder);
                }
            }
        } else {
            clearSelection();
        }
        notifyDataSetChanged();
    }

    // Reports every change of the selection to the selection listener.
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {

        @Override
        public boolean add(ImageFolder item) {
            // Each add reports the new count with onCheckChanged(false, size); when the count
            // reaches the number of folders (for example the fifth add with five folders),
            // onEditModeChanged(true) follows. Nothing is reported when there is no
            // selectionListener.
            boolean result = super.add(item);
            if (selectionListener != null) {
                selectionListener.onCheckChanged(false, size());
                if (size() == folders.size()) {
                    selectionListener.onEditModeChanged(true);
                }
            }
            return result;
        }

        @Override
        public void clear() {
            super.clear();
            if (selectionListener != null) {
                selectionListener.onCheckChanged(false, size());
            }
        }

        /**
         * Works like clear, but passing false skips the count report.
         */
        public void clear(boolean allowOnCheckedChanged) {
            super.clear();
            if (allowOnCheckedChanged && selectionListener != null) {
                selectionListener.onCheckChanged(false, size());
            }
        }


        @Override
        public boolean remove(Object item) {
            // Reports the count after every remove call, even when the item was absent and nothing
            // changed.
            boolean result = super.remove(item);
            if (selectionListener != null) {
                selectionListener.onCheckChanged(false, size());
            }
            return result;
        }

    }

    /**
     * Views of one cell, found once at inflation and kept in the cell's tag for reuse.
     */
    public static class FolderItemHolder {
        View imageLayout;
        ImageView imageView;
        ImageView maskView;
        TextView nameView;
        TextView numView;
    }

}
