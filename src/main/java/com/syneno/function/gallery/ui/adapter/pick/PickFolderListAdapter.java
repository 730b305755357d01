/*
 * Binds Album folders into grid cells with a cover, a name and a bare count, for any Activity, and
 * runs a multi-select mode. A long press on a cell's image picks that folder and switches
 * selection mode on whenever the adapter is not already selecting. After that, clicks move folders
 * into or out of selectedFolders, and clicks outside the mode go to the GridSizeListener with
 * listType and the position. Selection lives both in selectedFolders, a MyArrayList that reports
 * every change to the SelectionListener, and in each Album's own state, written with
 * setCoverHidden and read with isSelected.
 */
package com.syneno.function.gallery.ui.adapter.pick;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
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
import com.syneno.function.gallery.ui.GridSizeListener;
import com.syneno.function.gallery.ui.SelectionListener;
import com.syneno.glide.GlideManagers;
import com.syneno.media.MediaUtils;
import com.syneno.utils.FontUtils;

import java.util.ArrayList;

public class PickFolderListAdapter extends ArrayAdapter<Album> {

    /**
     * Read by getCount, getItem and getView in place of the list given to ArrayAdapter, so
     * setFolders can replace it.
     */
    private ArrayList<Album> folders;
    /**
     * Picked folders in pick order; every change to this list reaches selectionListener.
     */
    private ArrayList<Album> selectedFolders;
    private LayoutInflater inflater;
    private Activity activity;
    private Drawable background;
    private int columnCount;
    private int spacing;
    private int margin;
    private int itemWidth;
    private int itemHeight;
    private boolean selectionMode;
    private int listType = 0;

    public PickFolderListAdapter(Activity context, ArrayList<Album> folders, int mColumnCount, int listType) {
        super(context, 0, folders);
        activity = context;
        this.folders = folders;
        inflater = LayoutInflater.from(activity);
        selectedFolders = new MyArrayList<>();
        selectionMode = false;
        columnCount = mColumnCount;
        Resources res = context.getResources();
        spacing = res.getDimensionPixelSize(R.dimen.new_gallery_distance);
        margin = res.getDimensionPixelSize(R.dimen.default_margin);
        int screenWidth = DeviceUtils.getScreenWidth2();
        // For a 720 px screen with 4 columns, 8 px spacing and 16 px margins: (720 - 24 - 32) / 4
        // = 166 px, rounded down. Zero columns throws ArithmeticException.
        itemWidth = (screenWidth  - (columnCount - 1) * spacing - margin * 2) / columnCount;
        // 40.5 dp in pixels; getView adds itemWidth to it for the cell height.
        itemHeight = DeviceUtils.dpToPxInt(activity, 40.5f);
        background = res.getDrawable(R.drawable.gallery_floder_bg_shape);
        this.listType = listType;
    }

    /**
     * Does nothing unless the mode changes; switching off clears the selection before
     * onSelectAllChanged reports the new mode and the list redraws.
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

    public void setFolders(ArrayList<Album> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    private SelectionListener selectionListener;

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    private GridSizeListener itemClickListener;

    public void setItemClickListener(GridSizeListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Album getItem(int position) {
        // Gives null for any position at or beyond the end of folders.
        return position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {

        PickFolderItemHolder holder = null;

        // A new cell is inflated only without a recycled view; the tag holder keeps its child
        // views.
        if (v == null) {
            holder = new PickFolderItemHolder();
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
            holder = (PickFolderItemHolder) v.getTag();
        }

        final Album folder = folders.get(pos);

        // Rebound each time, since the listeners hold this binding's folder and pos.
        holder.imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only the adapter's own mode is checked here. The add comes before the switch, so
                // the count of 1 is reported before onSelectAllChanged(true); returning true stops
                // a click from also firing.
                if (!selectionMode) {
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
                // The negation of isSelected goes to setCoverHidden; isSelected is read again to
                // show or hide this cell's mask and to add or remove the folder.
                if (selectionMode) {
                    folder.setCoverHidden(!folder.isSelected());
                    view.findViewById(R.id.mask).setVisibility(folder.isSelected() ? View.VISIBLE : View.GONE);
                    if (folder.isSelected()) {
                        selectedFolders.add(folder);
                    } else {
                        selectedFolders.remove(folder);
                    }
                } else {
                    // Outside selection mode the click goes on with listType and the position.
                    itemClickListener.onSizeChanged(listType, pos);
                }
            }
        });
        // A recycled cell must have its mask hidden explicitly when not selecting.
        if (selectionMode) {
            boolean selected = folder.isSelected();
            holder.maskView.setVisibility(selected ? View.VISIBLE : View.GONE);
        } else {
            holder.maskView.setVisibility(View.GONE);
        }
        // A null or empty name shows an empty label, so a reused cell never keeps the last
        // folder's name.
        if (!TextUtils.isEmpty(folder.getFileName())) {
            holder.nameView.setText(folder.getFileName());
        } else {
            holder.nameView.setText("");
        }
        String position = folder.getPosition() + "";
        if (!TextUtils.isEmpty(position)) {
            // Shows the bare getPosition value, with no parentheses.
            holder.numView.setText(folder.getPosition() + "");
        } else {
            holder.numView.setText("0");

        }
        // Background applied on every bind, under whatever image Glide loads.
        holder.imageView.setBackgroundResource(R.drawable.shape_album_load_failed);
        String url = folder.getCover().getPath();

        // Local files resolved by MediaUtils load by path; other covers load as a bitmap from the
        // URI string. The constructor's Activity is what getContext returns, so the cast holds.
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
     * Calls setCoverHidden(false) on each entry before the clear empties the list, which then
     * reports 0.
     */
    public void clearSelection() {
        for (int i = 0, l = selectedFolders.size(); i < l; i++) {
            selectedFolders.get(i).setCoverHidden(false);
        }
        selectedFolders.clear();
    }

    // Reports every change of the selection to the selection listener.
    class MyArrayList<ImageFolder> extends ArrayList<ImageFolder> {

        @Override
        public boolean add(ImageFolder item) {
            // Reports the new size after each add, and fires onEditModeChanged(true) once the size
            // equals folders.size(), e.g. at the third add with three folders.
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
         * Passing false empties the list without notifying.
         */
        public void clear(boolean allowOnCheckedChanged) {
            super.clear();
            if (allowOnCheckedChanged && selectionListener != null) {
                selectionListener.onCheckChanged(false, size());
            }
        }


        @Override
        public boolean remove(Object item) {
            // Reports after every remove call, whether or not the item was present.
            boolean result = super.remove(item);
            if (selectionListener != null) {
                selectionListener.onCheckChanged(false, size());
            }
            return result;
        }

    }

    /**
     * Child views of one cell, stored in its tag after inflation.
     */
    public static class PickFolderItemHolder {
        View imageLayout;
        ImageView imageView;
        ImageView maskView;
        TextView nameView;
        TextView numView;
    }

}
