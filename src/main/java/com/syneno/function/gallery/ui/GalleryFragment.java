/*
 * Shows the device's media either as a grid of albums (mode 0) or, once an album is picked, as a
 * sectioned list of that album's items (mode 1), and shares or deletes the current selection.
 * Album lists and album contents load on background tasks keyed by the host activity's media type
 * code, and the results fill the folders list and feed FolderListAdapter or ListGridAdapter.
 * modeListener switches between the modes: it changes mode, swaps the two views and then either
 * runs onBackPressedHook or loads the chosen album. The inherited selectionMode field works here
 * as a reload flag: view creation, photo deletion and markFolderRefreshed set it, and
 * onBackPressedHook reloads only while it is true or before the folder adapter exists.
 */
package com.syneno.function.gallery.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kooky.R;
import com.syneno.app.BaseGalleryFragment;
import com.syneno.bean.Album;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.gallery.ui.adapter.FolderListAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.share.ui.ShareItemAdapter;
import com.syneno.media.ThumbnailCallback;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.ThumbnailBeanUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.BitmapUtils;
import unnamed.SaveCounter;
import unnamed.ShareHelper;

public class GalleryFragment extends BaseGalleryFragment {
    //view
    private View rootView;
    /**
     * folderGrid is bound in bindViews; shareGrid stays null until showShareView has inflated the
     * share panel.
     */
    private GridView folderGrid, shareGrid;
    /**
     * Container of the photo list, found or inflated the first time mode 1 is shown; until then it
     * is null, which is why hiding it checks for null.
     */
    private View photoListLayout;
    private ListView photoList;

    /**
     * Built by the first non-empty folder load in createFolderLoader and reused afterwards through
     * setFolders.
     */
    private FolderListAdapter folderAdapter;
    /**
     * Built by the first non-empty album load in loadFolderPhotos; later loads only swap its data,
     * so its listener and settings are set once.
     */
    private ListGridAdapter photoAdapter;
    private ShareItemAdapter shareAdapter;
    /**
     * Date handed to buildSectionListDefault, whose timestamp also goes to the adapter; a reload
     * in loadFolderPhotos resets it to the current time, while other paths create a default one
     * only when it is null.
     */
    private CalendarDate sortOptions;

    /**
     * Host activity, cast in onCreate; loaders, dialogs and toasts use it as their Context, and
     * onStartLoading and onBackPressedHook skip the folder load while it is null.
     */
    private GalleryActivity activity;
    /**
     * Read from the arguments and passed to the photo adapter as its source type.
     */
    private int funType;
    /**
     * 0 shows the folder grid, 1 the photo list of one album; branches that test only these two
     * values do nothing for any other value.
     */
    private int mode = 0;
    /**
     * Columns per row, passed both to buildSectionListDefault and to the adapter so rows are built
     * and laid out with the same width.
     */
    private final int columnCount = 4;
    /**
     * Index into folders of the album open in mode 1, -1 in folder mode; getItemLimit and the item
     * deletion path call folders.get with it while mode is 1.
     */
    private int selectedFolder = -1;
    /**
     * Album list from the latest non-empty folder load; a load replaces it as a whole, while
     * folder deletion trims it in place.
     */
    private ArrayList<Album> folders;

    /**
     * One progress dialog shared by both deletion paths; each run resets its title, max and
     * progress before showing it.
     */
    private ProgressDialog progressDialog;
    private View shade, shareLayout;
    private TutorialLocalDataBean guideData;
    /**
     * Built once in showDeleteDialog and shown again on later calls.
     */
    private androidx.appcompat.app.AlertDialog deleteDialog;
    /**
     * Empty-state view, resolved on first use by showEmptyView.
     */
    private View emptyView;

    /**
     * Switches the mode; the first argument is the target mode and state is the folder index for
     * mode 1, with callers that return to the grid passing -1. A call with the current mode is
     * ignored, so a second tap does not reload. Example: onSizeChanged(1, 3) from the grid updates
     * the title, sets selectedFolder to 3, shows the list, hides the grid and loads
     * folders.get(3).
     */
    public GridSizeListener modeListener = new GridSizeListener() {
        @Override
        public void onSizeChanged(int mode, int state) {
            if (mode != GalleryFragment.this.mode) {
                GalleryFragment.this.mode = mode;
                activity.updateTitleForTabAlt(GalleryFragment.this.mode, state);
                if (GalleryFragment.this.mode == 0) {
                    // The index is cleared before the hook runs, so nothing that runs afterwards
                    // can use the old album index while in folder mode.
                    selectedFolder = -1;
                    setPhotoListVisible(false);
                    setFolderGridVisible(true);
                    onBackPressedHook();
                } else if (GalleryFragment.this.mode == 1) {
                    selectedFolder = state;
                    setPhotoListVisible(true);
                    setFolderGridVisible(false);
                    loadFolderPhotos(selectedFolder);
                }
            }
        }
    };

    /**
     * Only the grid and the shade are looked up here; the other panels sit behind ViewStubs and
     * are inflated on demand. It runs on every onCreateView, including when the root view is
     * reused.
     */
    private void bindViews(View view) {
        this.rootView = view;
        this.folderGrid = (GridView) view.findViewById(R.id.folder_gridview);
        this.shade = view.findViewById(R.id.shade);
    }

    /**
     * An inflated ViewStub removes itself from the hierarchy, so once inflated the stub id finds
     * nothing and the layout is found by its own id instead. Texts are set only the first time.
     * Callers call setVisibility on the result directly, so one of the two lookups must succeed.
     */
    private View showEmptyView() {
        if (emptyView == null) {
            ViewStub emptyViewStub = (ViewStub) rootView.findViewById(R.id.empty_gallery_viewstub_id);
            if (emptyViewStub != null) {
                emptyView = emptyViewStub.inflate();
            } else {
                emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
            }

            if (emptyView != null) {
                TextView title = (TextView) emptyView.findViewById(R.id.empty_title);
                TextView content = (TextView) emptyView.findViewById(R.id.empty_content);
                View btn = emptyView.findViewById(R.id.empty_bt);
                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.gallery_empty_content);
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return emptyView;
    }

    /**
     * Stores the type and the tutorial bean as arguments; onCreate reads them back under the same
     * keys, so a key must change in both places. putSerializable requires the bean to be
     * Serializable.
     */
    public static GalleryFragment newInstance(int type, TutorialLocalDataBean dataBean) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fun_type", type);
        bundle.putSerializable("guide_data", dataBean);
        fragment.setArguments(bundle);

        return fragment;
    }


    //----------------------share-------------------
    // show the share panel and the shade behind it
    private void showShareView() {
        // Same stub-or-inflated lookup as showEmptyView; the grid height, click handler and shade
        // handler are set up once, because shareLayout is kept afterwards.
        if (shareLayout == null) {
            ViewStub shareStub = (ViewStub) rootView.findViewById(R.id.share_iamge_viewstub_id);
            if (shareStub == null) {
                shareLayout = rootView.findViewById(R.id.share_iamge_layout_id);
            } else {
                shareLayout = shareStub.inflate();
            }
            shareGrid = (GridView) this.shareLayout.findViewById(R.id.share_gridview);

            // The cast needs the grid's parent to be a LinearLayout. Height is two thirds of the
            // screen minus the share text height; with a screen height of 1920 and a dimension of
            // 120, 2*1920/3 = 1280 and 1280 - 120 = 1160 px.
            LinearLayout.LayoutParams shareLp = (LinearLayout.LayoutParams) shareGrid.getLayoutParams();
            shareLp.height = 2 * BitmapUtils.screenHeight / 3 - activity.getResources()
                    .getDimensionPixelSize(R.dimen.share_textview_height);
            shareGrid.setLayoutParams(shareLp);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Only ShareImageItem cells react; a click on any other view type is ignored.
                    if (view instanceof ShareImageItem) {
                        ShareImageItem item = (ShareImageItem) view;
                        ShareImageItem.ShareItemInfo shareItemInfo = item.getItemData();
                        // When the target is not installed, the panel stays open and the selection
                        // is kept; only a toast is shown.
                        boolean isInstallApk = ShareHelper.isInstalled(activity, shareItemInfo.getId());
                        if (isInstallApk) {
                            // The selected URIs go with the visible and hidden counts; in folder
                            // mode collectShareUris gives null.
                            boolean haveShared = ShareHelper.shareTo(activity, shareItemInfo.getId(),
                                    shareItemInfo.getAction(), collectShareUris(),
                                    activity.getVisibleSelectedCount(), activity.getHiddenCount());
                            // After any share attempt the current adapter leaves selection mode
                            // and the panel closes; the result of shareTo only decides whether the
                            // toast appears.
                            if (mode == 1) {
                                photoAdapter.setSelectionMode(false);
                            } else if (folderAdapter != null) {
                                folderAdapter.setSelectionMode(false);
                            }
                            shareLayout.setVisibility(View.GONE);
                            shade.setVisibility(View.GONE);
                            if (!haveShared) {
                                Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            });
            // A touch on the shade closes the panel; returning true consumes the touch so it does
            // not reach the views beneath.
            shade.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    shareLayout.setVisibility(View.GONE);
                    shade.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        // Runs on every call, so a panel that was set up earlier is simply shown again.
        shareLayout.setVisibility(View.VISIBLE);
        shade.setVisibility(View.VISIBLE);
    }

    //update grid item info according to select item count and hidden file count
    private void updateShareGrid(int selectCount, int hiddenCount) {
        // shareGrid is assigned only in showShareView, so that must run first; onViewClick calls
        // them in that order. The first call creates the adapter, later calls swap its items and
        // notify.
        if (shareAdapter == null) {
            shareAdapter = new ShareItemAdapter(activity, ShareHelper.getShareItems(activity, selectCount, hiddenCount));
            shareGrid.setAdapter(shareAdapter);
        } else {
            shareAdapter.setItems(ShareHelper.getShareItems(activity, selectCount, hiddenCount));
            shareAdapter.notifyDataSetChanged();
        }
    }


    /**
     * type is the mode read when the delete dialog is confirmed: 1 deletes the selected items of
     * the open album, 0 deletes whole selected albums, any other value does nothing. An empty
     * selection returns before any dialog or task starts.
     */
    private void deleteSelected(final int type) {
        switch (type) {
            case 1: {
                final ArrayList<ThumbnailBean> selectedItems = photoAdapter.getSelectedItems();
                if (selectedItems.size() == 0) {
                    return;
                }

                // Relies on selectedFolder indexing folders, which modeListener sets when mode 1
                // is entered.
                final Album currentAlbum = folders.get(selectedFolder);
                final ArrayList<ThumbnailBean> data = currentAlbum.getThumbnails();
                if (data == null) {
                    return;
                }

                // For an album under the secret directory path, the page callback gets page 0
                // before the deletion starts.
                if (currentAlbum.getPath().startsWith(SaveCounter.getSecretDirPath())) {
                    if (callback != null) {
                        callback.onPageSelected(0);
                    }
                }

                new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {

                    @Override
                    protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                        // Only items whose callback reports success are collected, so failed
                        // deletions stay in the album's list.
                        final ArrayList<ThumbnailBean> removedBeans = new ArrayList<ThumbnailBean>();

                        BitmapUtils.deleteFiles(activity, ThumbnailBeanUtils.toPathList(selectedItems),
                                new ThumbnailCallback<ThumbnailBean>() {
                                    @Override
                                    public void onThumbnailLoaded(ThumbnailBean item,
                                                                  boolean result) {
                                        // Progress advances by one for each reported item,
                                        // successful or not, so the bar counts attempts.
                                        publishProgress(1);
                                        if (result) {
                                            removedBeans.add(item);
                                        }
                                    }

                                    @Override
                                    public void onLoadComplete(boolean finished) {

                                    }
                                }, false);
                        return removedBeans;
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // The first deletion builds the dialog; later ones dismiss it if it is
                        // still showing and reset max and progress. Example: 7 selected items give
                        // max 7, and each callback adds 1.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                            // Neither back nor an outside touch can dismiss it while files are
                            // being deleted.
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setMax(selectedItems.size());
                            progressDialog.setTitle(R.string.doing_delete);
                            progressDialog.setProgress(0);
                            progressDialog.show();
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog.setTitle(R.string.doing_delete);
                            progressDialog.setMax(selectedItems.size());
                            progressDialog.show();
                            progressDialog.setProgress(0);
                        }
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        // values[0] is an increment, not a position, so the progress adds up
                        // across updates.
                        progressDialog.setProgress(progressDialog.getProgress() + values[0]);
                        super.onProgressUpdate(values);
                    }

                    @Override
                    protected void onCancelled(ArrayList<ThumbnailBean> removedBeans) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        data.removeAll(removedBeans);
                        if (data.size() == 0) {
                            showEmptyView().setVisibility(View.VISIBLE);
                        }
                        setSelectionMode(true);
                        photoAdapter.clearSelectedItems();
                        // Capacity 5, load factor 1.0 and insertion order, so sections keep the
                        // order they are put in.
                        LinkedHashMap<String, Integer> sections = new LinkedHashMap<String, Integer>(5, 1.0f,
                                false);
                        if (sortOptions == null) {
                            sortOptions = new CalendarDate();
                        }
                        ArrayList<Object> displaydatas = activity.buildSectionListDefault(data,
                                sections, sortOptions, columnCount);

                        photoAdapter.updateData(displaydatas, sections,
                                sortOptions.getTimestamp());
                        photoAdapter.setSelectionMode(false);
                        super.onCancelled(removedBeans);
                    }

                }.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR);
            }
            break;

            // Album deletion; each selected album is deleted as a whole through deleteAlbum.
            case 0: {
                final ArrayList<Album> selectedFolders = folderAdapter.getSelectedFolders();
                final int len = selectedFolders.size();
                if (len == 0) {
                    return;
                }

                // Sums each album's position, which loadFolderPhotos keeps equal to the number of
                // items it loaded; albums at 3 and 5 give a dialog max of 8.
                int max = 0;
                boolean needHide = false;
                for (int i = 0; i < len; i++) {
                    Album folder = selectedFolders.get(i);
                    if (folder.getPath().startsWith(SaveCounter.getSecretDirPath())) {
                        needHide = true;
                    }
                    max += folder.getPosition();
                }
                // One album under the secret directory path is enough to send page 0 to the
                // callback once.
                if (needHide) {
                    if (callback != null) {
                        callback.onPageSelected(0);
                    }
                }
                // The selection is cleared before the task starts; the task works on the captured
                // selectedFolders list.
                folderAdapter.clearSelection();
                folderAdapter.setSelectionMode(false);
                final int totalCount = max;
                new AsyncTask<Void, Integer, ArrayList<Album>>() {
                    @Override
                    protected ArrayList<Album> doInBackground(Void... params) {
                        final int len = selectedFolders.size();
                        // Collects only fully deleted albums; these are the ones removed from the
                        // fragment's list.
                        final ArrayList<Album> folders = new ArrayList<Album>(len);
                        for (int i = 0; i < len; i++) {
                            final Album folder = selectedFolders.get(i);
                            final int position = folder.getPosition();
                            // A one-element array lets the anonymous callback increment a counter,
                            // since captured locals must be effectively final.
                            final int[] reported = new int[1];
                            final int deleted = BitmapUtils.deleteAlbum(activity, folder,
                                    new ThumbnailCallback<ThumbnailBean>() {
                                        @Override
                                        public void onThumbnailLoaded(ThumbnailBean item,
                                                                      boolean result) {
                                            reported[0]++;
                                            publishProgress(1);
                                        }

                                        @Override
                                        public void onLoadComplete(boolean finished) {
                                            // On completion the part of the folder's position
                                            // value not yet reported is added to the progress.
                                            publishProgress(Math.max(0, position - reported[0]));
                                        }
                                    });
                            // An album counts as deleted when the deleted count reaches its
                            // position. Otherwise position drops by the deleted count and the
                            // album is marked expanded so the next loadFolderPhotos reloads it
                            // instead of using cached thumbnails. Example: position 5 with 3
                            // deleted leaves position 2 and keeps the album.
                            if (deleted >= position) {
                                folders.add(folder);
                            } else {
                                folder.setPosition(position - deleted);
                                folder.setExpanded(true);
                            }
                        }
                        return folders;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... progress) {
                        // Like the item path, the value is added to the current progress rather
                        // than set.
                        progressDialog.setProgress(progressDialog.getProgress() + progress[0]);
                        super.onProgressUpdate(progress);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setProgress(0);
                            progressDialog.setMax(totalCount);
                            progressDialog.setTitle(R.string.doing_delete);
                            progressDialog.show();
                        } else {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog.setTitle(R.string.doing_delete);
                            progressDialog.setMax(totalCount);
                            progressDialog.show();
                            progressDialog.setProgress(0);
                        }
                    }

                    @Override
                    protected void onCancelled(ArrayList<Album> folders) {
                        super.onCancelled(folders);
                        // The parameter shadows the field, hence the qualified name; partly
                        // deleted albums stay in the list with their reduced positions.
                        GalleryFragment.this.folders.removeAll(folders);
                        if (GalleryFragment.this.folders.size() == 0) {
                            showEmptyView().setVisibility(View.VISIBLE);
                        }
                        folderAdapter.setFolders(GalleryFragment.this.folders);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The success toast needs every selected album fully deleted; one partial
                        // album gives the failure toast.
                        if (folders.size() == selectedFolders.size()) {
                            Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                }.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR);
            }
            break;

            default:
                break;
        }
    }

    /**
     * Returns the URIs of the selected photos in selection order; folder mode yields null.
     */
    private ArrayList<Uri> collectShareUris() {
        if (mode == 1) {
            ArrayList<ThumbnailBean> beans = photoAdapter.getSelectedItems();
            final int len = beans.size();
            ArrayList<Uri> uris = new ArrayList<Uri>(len);
            for (int i = 0; i < len; i++) {
                final ThumbnailBean item = beans.get(i);
                uris.add(item.getUri());
            }
            return uris;
        }
        return null;
    }

    /**
     * Null-safe, so it can run before bindViews has found the grid.
     */
    private void setFolderGridVisible(boolean visible) {
        if (folderGrid != null) {
            if (visible) {
                folderGrid.setVisibility(View.VISIBLE);
            } else {
                folderGrid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing finds or inflates the list the first time and only toggles it later; hiding before
     * the list exists does nothing.
     */
    private void setPhotoListVisible(boolean visible) {
        if (visible) {
            if (photoList == null) {
                ViewStub photoListStub = (ViewStub) rootView.findViewById(R.id.photo_list_viewstub_id);
                if (photoListStub == null) {
                    photoListLayout = rootView.findViewById(R.id.photo_list_layout_id);
                } else {
                    photoListLayout = photoListStub.inflate();
                }
                photoList = (ListView) photoListLayout.findViewById(R.id.list);
            }
            photoListLayout.setVisibility(View.VISIBLE);
        } else if (photoListLayout != null) {
            photoListLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Stores the flag only; adapters keep their own selection state, which onKeyDown and
     * onCheckClick read through isSelectionMode.
     */
    @Override
    public void setSelectionMode(boolean isSelectionMode) {
        this.selectionMode = isSelectionMode;
    }

    /**
     * showShareView must come first because updateShareGrid uses the grid it creates.
     */
    @Override
    public void onViewClick(View view) {
        showShareView();
        updateShareGrid(activity.getVisibleSelectedCount(), activity.getHiddenCount());
    }

    public void hideShareView() {
        // The panel and shade are shown and hidden together throughout this class, so a hidden
        // shade means there is nothing to close.
        if (shade == null || shade.getVisibility() != View.VISIBLE) {
            return;
        }
        if (shareLayout != null) {
            shareLayout.setVisibility(View.GONE);
        }
        if (shade != null) {
            shade.setVisibility(View.GONE);
        }
    }

    /**
     * folderName is used as an index into folders. Without a loaded list it returns at once. An
     * album with no cached thumbnails, or one marked expanded, is reloaded in the background;
     * otherwise its cached thumbnails are grouped into sections right away.
     */
    public void loadFolderPhotos(int folderName) {
        if (folders == null) {
            return;
        }

        final Album album = folders.get(folderName);
        final ArrayList<ThumbnailBean> beans = album.getThumbnails();
        if (beans == null || beans.size() == 0 || album.isExpanded()) {
            if (photoAdapter != null) {
                // With an adapter present, the list is cleared first so the previous album's items
                // are not shown while loading, and sortOptions is reset to the current time.
                if (album.getPath().startsWith(SaveCounter.getSecretDirPath())) {
                    if (callback != null) {
                        callback.onPageSelected(0);
                    }
                }
                LinkedHashMap<String, Integer> sections = new LinkedHashMap<String, Integer>(5, 1.0f, false);
                ArrayList<Object> emptyData = new ArrayList<Object>();
                sortOptions = new CalendarDate(System.currentTimeMillis());
                photoAdapter.updateData(emptyData, sections, sortOptions.getTimestamp());
            }

            // The task argument is the activity's media type code as a string, parsed with
            // Integer.valueOf; a code outside 0 to 4 leaves the result null, which shows the empty
            // view.
            new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {

                @Override
                protected ArrayList<ThumbnailBean> doInBackground(String... args) {
                    final int albumType = Integer.valueOf(args[0]);
                    ArrayList<ThumbnailBean> albums = null;
                    switch (albumType) {
                        case 1:
                            albums = BitmapUtils.loadAllImages(activity, album.getTitle());
                            break;

                        case 2:
                            albums = BitmapUtils.loadAllVideos(activity, album.getTitle());
                            break;

                        case 0:
                            albums = BitmapUtils.loadAllMedia(activity, album.getTitle());
                            break;
                        case 3:
                            // Code 3 also passes the album path; code 4 loads by title with a
                            // false flag.
                            albums = BitmapUtils.loadAlbumMedia(activity, album.getTitle(), album.getPath());
                            break;

                        case 4:
                            albums = BitmapUtils.loadAlbumByPath(activity, album.getTitle(), false);
                            break;

                        default:
                            break;
                    }
                    return albums;
                }

                @Override
                protected void onCancelled(ArrayList<ThumbnailBean> result) {
                    if (result == null || result.size() == 0) {
                        showEmptyView().setVisibility(View.VISIBLE);
                        setSelectionMode(true);
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        album.setThumbnails(result);
                        if (album.getPosition() != result.size()) {
                            album.setPosition(result.size());
                        }
                        LinkedHashMap<String, Integer> sections = new LinkedHashMap<String, Integer>(5, 1.0f,
                                false);
                        if (sortOptions == null) {
                            sortOptions = new CalendarDate();
                        }
                        ArrayList<Object> displaydatas = activity.buildSectionListDefault(result,
                                sections, sortOptions, columnCount);

                        // The adapter is created on the first non-empty load with select mode 1,
                        // funType, guideData and the gallery listener; after that only its data
                        // changes. setAdapter runs each time so a list inflated later still gets
                        // bound.
                        if (photoAdapter == null) {
                            photoAdapter = new ListGridAdapter(displaydatas, sections,
                                    columnCount, activity, sortOptions.getTimestamp());
                            photoAdapter.setSelectMode(1);
                            photoAdapter.setSourceType(funType);
                            photoAdapter.setTutorialData(guideData);
                            photoAdapter.setStateListener(gallery);
                        } else {
                            photoAdapter.updateData(displaydatas, sections,
                                    sortOptions.getTimestamp());
                        }
                        if (photoList != null) {
                            photoList.setAdapter(photoAdapter);
                        }
                    }
                    return;
                }
            }.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, activity.getMediaTypeCode());
        } else {
            // Cached path: same sectioning as the reload path, but on the calling thread with no
            // loading step.
            LinkedHashMap<String, Integer> sections = new LinkedHashMap<String, Integer>(5, 1.0f,
                    false);
            if (sortOptions == null) {
                sortOptions = new CalendarDate();
            }
            ArrayList<Object> displaydata = activity.buildSectionListDefault(beans, sections,
                    sortOptions, columnCount);

            if (photoAdapter == null) {
                photoAdapter = new ListGridAdapter(displaydata, sections,
                        columnCount, activity, sortOptions.getTimestamp());
                photoAdapter.setSelectMode(1);
                photoAdapter.setSourceType(funType);
                photoAdapter.setTutorialData(guideData);
                photoAdapter.setStateListener(gallery);
            } else {
                photoAdapter.updateData(displaydata, sections,
                        sortOptions.getTimestamp());
            }
            if (photoList != null) {
                photoList.setAdapter(photoAdapter);
            }
        }
    }

    /**
     * Returns to the folder grid in folder mode. The hook reloads folders only if the
     * reload flag is set.
     */
    public void resetToFolders() {
        // Same steps as the mode 0 branch of modeListener, but without the title update and even
        // when already in folder mode.
        mode = 0;
        selectedFolder = -1;
        setPhotoListVisible(false);
        setFolderGridVisible(true);
        onBackPressedHook();
    }

    @Override
    public void onStartLoading() {

        // In folder mode the reload flag is cleared and a fresh folder loader starts; in album
        // mode the open album is loaded again.
        if (mode == 0) {
            selectionMode = false;
            if (activity == null) {
                return;
            }
            createFolderLoader().executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, activity.getMediaTypeCode());
        } else if (mode == 1) {
            loadFolderPhotos(selectedFolder);
        }
    }

    /**
     * Returns null until the first album load has created the adapter.
     */
    @Override
    public ListGridAdapter createAdapter() {
        return photoAdapter;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public void onPageLoaded() {
        // Runs the hook only while attached, since the loads it can start use the activity.
        if (isAdded()) {
            onBackPressedHook();
        }
    }

    @Override
    public void onBackPressedHook() {
        // Skips reloading once folders have been shown and no reload was requested. The flag is set
        // only after the view exists.
        if (folderAdapter != null && !selectionMode) {
            return;
        }
        // getFlag must also be true; the mode then picks a folder reload or an album reload, as in
        // onStartLoading.
        if (getFlag()) {
            if (mode == 0) {
                selectionMode = false;
                if (activity == null) {
                    return;
                }
                createFolderLoader().executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, activity.getMediaTypeCode());
            } else if (mode == 1) {
                loadFolderPhotos(selectedFolder);
            }
        }
    }


    @Override
    public boolean onViewLongClick(View view) {
        // In album mode a long click returns to the folder grid and consumes the event; in folder
        // mode it is not consumed.
        if (mode == 1) {
            modeListener.onSizeChanged(0, -1);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isAdded()) {
            return false;
        }

        // Back is handled in order: close the share panel, then leave selection in the current
        // adapter, then in album mode return to the grid. Example: in album mode with items
        // selected, the first back clears the selection and the second shows the folders. Folder
        // mode without a selection returns false so the activity handles back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.setVisibility(View.GONE);
                shade.setVisibility(View.GONE);
                return true;
            }
            if (mode == 0) {
                if (folderAdapter == null) {
                    return false;
                }
                if (folderAdapter.isSelectionMode()) {
                    activity.resetFolderSelection(folderAdapter);
                    return true;
                }
            } else if (mode == 1) {
                if (photoAdapter == null) {
                    return false;
                }
                if (photoAdapter.isSelectionMode()) {
                    activity.resetAdapterSelection(photoAdapter);
                } else {
                    modeListener.onSizeChanged(0, -1);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public int getSpanCount() {
        return 102;
    }

    @Override
    public int getItemLimit() {
        int count = 0;
        // Folder mode counts albums, 0 before the first load; album mode counts the open album's
        // cached thumbnails, 0 if none are loaded.
        if (mode == 0) {
            count = folders != null ? folders.size() : 0;
        } else if (mode == 1) {
            Album album = folders.get(selectedFolder);
            count = album.getThumbnails() != null ? album.getThumbnails().size() : 0;
        }
        return count;
    }

    @Override
    public void onThumbnailSelected(ThumbnailBean item, int position) {

    }

    public void showCurrentAdapter() {
        // Resets selection in the current mode's adapter through the activity; nothing happens
        // before that adapter exists.
        if (mode == 0) {
            if (folderAdapter != null) {
                activity.resetFolderSelection(folderAdapter);
            }
        } else if (mode == 1) {
            if (photoAdapter != null) {
                activity.resetAdapterSelection(photoAdapter);
            }
        }
    }

    public int getSelectedFolder() {
        return selectedFolder;
    }

    /**
     * In album mode the open album's expanded flag is set to refresh, and true makes the next
     * loadFolderPhotos reload it; the reload flag is set in both modes so the hook goes ahead.
     */
    public void markFolderRefreshed(boolean refresh) {
        if (selectedFolder != -1) {
            folders.get(selectedFolder).setExpanded(refresh);
        }
        setSelectionMode(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // activity is null before onCreate, so an early hint only reaches the superclass.
        if (isVisibleToUser && activity != null) {
            activity.setSelectLayoutVisibility(View.VISIBLE);
        }
    }

    /**
     * gallery is handed to each adapter when that adapter is built, so setting it later does not
     * reach adapters already built; callback is null-checked at every use.
     */
    public void setListeners(SelectionListener gallery, PageListener callback) {
        this.gallery = gallery;
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 is handled. need_refresh 1 marks a refresh and runs the hook; 3 does
        // the same and then sends page 0 to the callback; a missing extra defaults to 0 and does
        // nothing.
        if (requestCode == 101) {
            if (data != null) {
                int needRefresh = data.getIntExtra("need_refresh", 0);
                switch (needRefresh) {
                    case 1:
                        markFolderRefreshed(true);
                        onBackPressedHook();
                        break;
                    case 3:
                        markFolderRefreshed(true);
                        onBackPressedHook();
                        if (callback != null) {
                            callback.onPageSelected(0);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a GalleryActivity, or this cast throws ClassCastException.
        activity = (GalleryActivity) getActivity();
        if (getArguments() != null) {
            this.funType = getArguments().getInt("fun_type");
            this.guideData = (TutorialLocalDataBean) getArguments().getSerializable("guide_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is kept across view recreation and detached from its old parent first,
        // since a view that still has a parent cannot be added to another. Each creation then
        // resets to folder mode and sets both flags so the next hook loads folders, and the
        // callback gets page 1.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_other_gallery, container, false);
        }
        bindViews(rootView);
        setFlag(true);
        mode = 0;
        selectedFolder = -1;
        setPhotoListVisible(false);
        setFolderGridVisible(true);
        setSelectionMode(true);
        if (callback != null) {
            callback.onPageSelected(1);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns a new loader on each call; callers start it with the media type code, which is
     * parsed with Integer.valueOf. Codes 0 and 3 both load all albums, and an unknown code yields
     * null.
     */
    public AsyncTask<String, Integer, ArrayList<Album>> createFolderLoader() {
        return new AsyncTask<String, Integer, ArrayList<Album>>() {
            @Override
            protected ArrayList<Album> doInBackground(String... arg0) {
                int albumType = Integer.valueOf(arg0[0]);
                ArrayList<Album> albums = null;
                switch (albumType) {
                    case 0:
                        albums = BitmapUtils.loadAlbumsAll(activity);
                        break;

                    case 2:
                        albums = BitmapUtils.loadAlbumsVideo(activity);
                        break;

                    case 1:
                        albums = BitmapUtils.loadAlbumsImage(activity);
                        break;

                    case 3:
                        albums = BitmapUtils.loadAlbumsAll(activity);
                        break;

                    case 4:
                        albums = BitmapUtils.loadAlbumsFiltered(activity, false);
                        break;

                    default:
                        break;
                }
                return albums;
            }

            @Override
            protected void onCancelled(ArrayList<Album> result) {
                if (result == null || result.size() == 0) {
                    showEmptyView().setVisibility(View.VISIBLE);
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    folders = result;
                    if (folderAdapter == null) {
                        folderAdapter = new FolderListAdapter(activity, folders,
                                folderGrid.getNumColumns(), 1);
                        folderAdapter.setSelectionListener(gallery);
                        folderAdapter.setItemClickListener(modeListener);
                    } else {
                        folderAdapter.setFolders(folders);
                    }
                    if (folderGrid != null) {
                        folderGrid.setAdapter(folderAdapter);
                    }
                }
                return;
            }
        };
    }

    public void showDeleteDialog() {
        // Built once and reused; the confirm button reads mode when clicked, so a dialog built in
        // one mode deletes in the mode current at that moment. Back can cancel it, an outside
        // touch cannot.
        if (deleteDialog == null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            builder.setTitle(R.string.tip);
            builder.setMessage(R.string.gallery_delete_dialog_message);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteSelected(mode);
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else {
            deleteDialog.show();
        }
    }

    @Override
    public void onCheckClick(View view) {
        // The share panel closes first; then the current mode's adapter leaves selection, or the
        // activity finishes when there is no adapter or no selection.
        if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            shade.setVisibility(View.GONE);
        }
        if (mode == 0) {
            if (folderAdapter != null) {
                if (folderAdapter.isSelectionMode()) {
                    activity.resetFolderSelection(folderAdapter);
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }

        } else if (mode == 1) {
            if (photoAdapter != null) {
                if (photoAdapter.isSelectionMode()) {
                    activity.resetAdapterSelection(photoAdapter);
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }
    }

    public void setSelectMode(boolean isAll) {
        // Selects or clears all items in the current mode's adapter; ignored before that adapter
        // exists.
        if (mode == 0) {
            if(folderAdapter != null){
                folderAdapter.setAllSelected(isAll);
            }
        } else if (mode == 1) {
            if(photoAdapter != null){
                photoAdapter.selectAll(isAll);
            }
        }
    }

    @Override
    public void onPreviewClick(View view) {
        // A preview click asks for confirmation before any deletion.
        showDeleteDialog();
    }

    public String getFolderName(int position) {
        // Returns the file name of the album at position, or null when position is not below the
        // list size.
        if (folders.size() > position) {

            return folders.get(position).getFileName();
        }

        return null;
    }
}
