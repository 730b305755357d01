/*
 * Runs the private vault page of the gallery: a password keypad gates the page, and once it is
 * unlocked the fragment loads the vault's files from PrivateGalleryManager, groups them into year
 * sections and shows them in a sectioned list grid. refreshState picks one of three screens: a
 * new-password prompt, the unlock prompt, or the photo list. The unlock callback, onResume and the
 * cloud listener all feed reloadAlbums, which rebuilds the shared lists and hands them to
 * showThumbnails. Picked photos are encrypted into the vault through DownloadManager, and selected
 * items can be shared, deleted or recovered. Home-key, recent-apps and screen on/off broadcasts
 * bring the password prompt back. onCreate must run before onCreateView, because the views and
 * callbacks use the activity reference it stores.
 */
package com.syneno.function.gallery.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.absbase.utils.ToastUtils;
import com.kooky.R;
import com.syneno.app.AppSettings;
import com.syneno.app.BaseGalleryFragment;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.PhotoInfoBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.billing.Billing;
import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.function.gallery.alumbprivate.MediaFileInfo;
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.DownloadManager;
import com.syneno.function.gallery.utils.LoadCallback;
import com.syneno.function.gallery.utils.PairListCallback;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.share.ui.ShareItemAdapter;
import com.syneno.media.ThumbnailCallback;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.CacheKeys;
import com.syneno.utils.SecretVaultPasswordController;
import com.syneno.utils.ThumbnailBeanUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.NativeAdWrapper;
import unnamed.ShareHelper;

public class SecretVaultFragment extends BaseGalleryFragment {
    private ListView listView;
    private View listLayout;
    private ListGridAdapter gridAdapter;
    private GalleryActivity galleryActivity;
    private View shareLayout;
    private GridView shareGrid;
    private ShareItemAdapter shareAdapter;
    private View shadeView;
    private View contentView;
    private SecretVaultPasswordController keyboardView;
    private LinearLayout keyboardContainer;
    private View panelView, rootView, emptyLayout, pickButton;
    private AlertDialog deleteDialog;
    private ProgressDialog progressDialog;
    /**
     * Read from the "fun_type" argument; the values 9 to 12 hide the pick button and keep only
     * items of quality 0, 2 or 3.
     */
    private int funType;
    private boolean ready = true;
    /**
     * Cells per row, passed both to the section builders and to the adapter so the two agree on
     * the layout.
     */
    private final int gridSpan = 4;
    /**
     * Created lazily the first time sections are built; its timestamp is passed to the adapter on
     * every rebuild.
     */
    private CalendarDate sortConfig;
    /**
     * -1 marks that no index is pending.
     */
    private int pendingIndex = -1;
    /**
     * Thumbnails currently shown after quality filtering; showThumbnails replaces the whole list,
     * and deleteSelected removes from it.
     */
    private ArrayList<ThumbnailBean> thumbnails = new ArrayList<>();
    /**
     * Thumbnail paths already seen in reloadAlbums, used there to skip duplicates.
     */
    ArrayList<String> pathNames = new ArrayList<String>();
    ArrayList<PhotoInfoBean> albumItems = new ArrayList<PhotoInfoBean>();
    /**
     * Despite its name, this holds every thumbnail that reloadAlbums collects from the vault, and
     * it is the list that reloadAlbums passes to showThumbnails.
     */
    ArrayList<ThumbnailBean> selectedThumbnails = new ArrayList<ThumbnailBean>();
    /**
     * Rows built by buildSectionList for the adapter, which mixes section entries with thumbnails.
     */
    private ArrayList<Object> displayItems = new ArrayList<Object>();
    /**
     * Passed to buildSectionList together with the thumbnails on each rebuild.
     */
    private List<NativeAdWrapper> sectionList = new ArrayList<NativeAdWrapper>();
    private TutorialLocalDataBean guideData;
    /**
     * getSelectedUris builds URIs only in modes 2 and 3; onCreateView resets this to 2.
     */
    private int galleryMode = 2;
    /**
     * Reused work buffer, cleared at the start of each addAndEncrypt call.
     */
    private ArrayList<PhotoInfoBean> encryptItems = new ArrayList<>();
    /**
     * Shared by deleteItems and recoverItems; each call clears and refills it, so a second call
     * made while a first is still running overwrites its contents.
     */
    private ArrayList<PhotoInfoBean> decryptList = new ArrayList<>();
    /**
     * Reused by showThumbnails to get the calendar year of each item's date taken.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Added to CloudManager in onCreate and removed in onDestroy and onRefresh.
     */
    private CloudChangeListener cloudListener = new CloudChangeListener();

    /**
     * The bottom private bar is shown only when the activity has a selection and the vault is
     * unlocked; any other combination hides it.
     */
    private void updateGalleryState() {
        if (galleryActivity != null) {
            if (galleryActivity.hasSelection() && AppSettings.INSTANCE.isVaultUnlocked()) {
                galleryActivity.setBottomPrivateVisible(true);
            } else {
                galleryActivity.setBottomPrivateVisible(false);
            }
        }
    }

    /**
     * The keypad's root view is added to the container only on first show, so a non-null panelView
     * also means it is already attached. Hiding does nothing to the select layout if the panel was
     * never shown. The pick button is hidden in both cases.
     */
    private void setPanelVisible(boolean visible) {
        if (keyboardView == null)
            return;

        if (visible) {
            if (panelView == null) {
                panelView = keyboardView.getRootView();
                keyboardContainer.addView(panelView);
            }
            panelView.setVisibility(View.VISIBLE);
            if (galleryActivity != null) {
                galleryActivity.setSelectLayoutVisibility(View.GONE);
            }
        } else {
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
                if (galleryActivity != null) {
                    galleryActivity.setSelectLayoutVisibility(View.GONE);
                }
            }
        }
        if (pickButton != null) {
            pickButton.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the adapter's selected items on the thread pool while a horizontal progress dialog
     * counts files. The result holds only the beans whose deletion succeeded. For example, with 5
     * selected and 4 removed, the fail toast shows and only those 4 leave the list.
     */
    private void deleteSelected() {
        final ArrayList<ThumbnailBean> selected = gridAdapter.getSelectedItems();
        final int count = selected.size();
        if (count == 0) {
            return;
        }

        new AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {
            @Override
            protected ArrayList<ThumbnailBean> doInBackground(Void... params) {
                final ArrayList<ThumbnailBean> removed = new ArrayList<>();
                // The callback publishes progress before checking the result, so failed files also
                // advance the bar and the bar reaches its maximum either way.
                BitmapUtils.deleteFiles(galleryActivity, ThumbnailBeanUtils.toPathList(selected), new ThumbnailCallback<ThumbnailBean>() {
                    @Override
                    public void onThumbnailLoaded(ThumbnailBean data, boolean result) {
                        publishProgress(1);
                        if (result) {
                            removed.add(data);
                        }
                    }

                    @Override
                    public void onLoadComplete(boolean uiCall) {
                    }
                }, true);

                return removed;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is built once and then reused. On reuse it is dismissed first, then
                // given the new title and maximum for this batch before showing again.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(galleryActivity, 3);
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax(selected.size());
                    progressDialog.setTitle(R.string.doing_delete);
                    progressDialog.setProgress(0);
                    progressDialog.show();
                } else {
                    dismissProgress();
                    progressDialog.setTitle(R.string.doing_delete);
                    progressDialog.setMax(selected.size());
                    progressDialog.show();
                    progressDialog.setProgress(0);
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Adds the published step, which is always 1 here, to the current progress.
                progressDialog.setProgress(progressDialog.getProgress() + values[0].intValue());
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(ArrayList<ThumbnailBean> result) {
                dismissProgress();
                // Counts as success only when every selected file was removed.
                if (result.size() == count) {
                    Toast.makeText(galleryActivity, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(galleryActivity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
                }
                if (callback != null) {
                    callback.onPageUnselected(2);
                }
                // removeAll relies on ThumbnailBean equality to match the removed beans against
                // the displayed list.
                thumbnails.removeAll(result);
                if (thumbnails.size() == 0)
                    ensureEmptyView().setVisibility(View.VISIBLE);
                gridAdapter.clearSelectedItems();
                // Access order is false, so the map keeps insertion order; buildSectionListDefault
                // fills it with the section index entries the adapter needs.
                LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<String, Integer>(5, 1, false);
                if (sortConfig == null)
                    sortConfig = new CalendarDate();
                ArrayList<Object> sectionList = galleryActivity.buildSectionListDefault(thumbnails, indexMap, sortConfig, gridSpan);
                gridAdapter.updateData(sectionList, indexMap, sortConfig.getTimestamp());
                // Rebuilds the sections from the shrunken list and leaves selection mode.
                gridAdapter.setSelectionMode(false);
                super.onPostExecute(result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void dismissProgress() {
        // Any Throwable is swallowed, including the one a null dialog would raise, so callers can
        // dismiss without checking state.
        try {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns null for any mode other than 2 or 3. The result is passed as is to
     * ShareHelper.shareToApp.
     */
    private ArrayList<Uri> getSelectedUris() {
        // Builds one Uri per selected item, in the adapter's selection order.
        ArrayList<Uri> uris = null;
        switch (galleryMode) {
            case 2:
            case 3: {
                ArrayList<ThumbnailBean> items = gridAdapter.getSelectedItems();
                int size = items.size();
                uris = new ArrayList<Uri>(size);
                for (int i = 0; i < size; i++) {
                    uris.add(items.get(i).getUri());
                }
                break;
            }
            default:
                break;
        }
        return uris;
    }

    /**
     * Three outcomes. If a vault password is set and no reset is pending, a locked keypad goes
     * back to the unlock prompt and an unlocked one shows the list. Otherwise the reset flag is
     * cleared and the user is asked for a new password.
     */
    private void refreshState() {
        if (keyboardView == null) return;
        updateGalleryState();
        String newKey = CloudManager.INSTANCE.getPrivateAlbumKey();
        AppSettings settings = AppSettings.INSTANCE;
        // When no local password exists, the cloud key is adopted as the password unless it equals
        // "0". An empty local password with a "0" key therefore falls through to the new-password
        // branch.
        if (settings.getVaultPassword().isEmpty() && !newKey.equals("0")) {
            settings.setPasswordResetPending(false);
            settings.setVaultPassword(newKey);
        }
        boolean resetPending = settings.isPasswordResetPending();
        if (!resetPending && !settings.getVaultPassword().isEmpty()) {
            if (!keyboardView.isUnlocked()) {
                resetView(false);
            } else {
                setListVisible(true);
                if (galleryActivity != null) {
                    galleryActivity.setSelectLayoutVisibility(View.GONE);
                }
            }
        } else {
            settings.setPasswordResetPending(false);
            setPanelVisible(true);
            keyboardView.promptNewPassword();
            if (galleryActivity != null) {
                galleryActivity.setSelectLayoutVisibility(View.GONE);
            }
        }

    }

    /**
     * The adapter is created on first use; later calls swap in fresh share items built from the
     * current counts and notify the grid.
     */
    private void showShareGrid(int visibleSelected, int hiddenCount) {
        if (shareAdapter == null) {
            shareAdapter = new ShareItemAdapter(galleryActivity,
                    ShareHelper.getShareItems(galleryActivity, visibleSelected, hiddenCount));
            shareGrid.setAdapter(shareAdapter);
        } else {
            shareAdapter.setItems(ShareHelper.getShareItems(galleryActivity, visibleSelected, hiddenCount));
            shareAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflates the share sheet once. If the stub is already gone because it was inflated earlier,
     * the inflated layout is found by its own id.
     */
    private void initShareView() {
        if (shareLayout == null) {
            ViewStub shareStub = (ViewStub) rootView.findViewById(R.id.share_iamge_viewstub_id);
            if (shareStub == null)
                shareLayout = (View) rootView.findViewById(R.id.share_iamge_layout_id);
            else
                shareLayout = shareStub.inflate();
            shareGrid = (GridView) shareLayout.findViewById(R.id.share_gridview);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareGrid
                    .getLayoutParams();
            // Grid height is two thirds of the screen height minus the title row's height; for
            // example, a 1920 px screen with a 150 px row gives 1280 − 150 = 1130 px.
            params.height = BitmapUtils.screenHeight * 2 / 3 - galleryActivity.getResources().getDimensionPixelSize(R.dimen.share_textview_height);
            shareGrid.setLayoutParams(params);
            shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Only ShareImageItem cells carry share data; taps on other views are ignored.
                    if (view instanceof ShareImageItem) {
                        ShareImageItem.ShareItemInfo info = ((ShareImageItem) view).getItemData();
                        if (ShareHelper.isAppInstalled(galleryActivity, info.getId())) {
                            // If the app is installed, the sheet closes and selection mode ends
                            // whether or not the share succeeded. A false result still shows the
                            // not-installed toast.
                            boolean result = ShareHelper.shareToApp(galleryActivity, info.getId(),
                                    info.getAction(), getSelectedUris(), galleryActivity.getVisibleSelectedCount(), galleryActivity.getHiddenCount());
                            gridAdapter.setSelectionMode(false);
                            shareLayout.setVisibility(View.GONE);
                            shadeView.setVisibility(View.GONE);
                            if (!result) {
                                Toast.makeText(galleryActivity, R.string.not_install, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(galleryActivity, R.string.not_install, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // A touch on the shade closes the sheet and is consumed, so it never reaches the grid
            // below.
            shadeView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    shareLayout.setVisibility(View.GONE);
                    shadeView.setVisibility(View.GONE);
                    return true;
                }
            });
        }
        shareLayout.setVisibility(View.VISIBLE);
        shadeView.setVisibility(View.VISIBLE);
    }

    /**
     * The two arguments are stored under the keys that onCreate reads back.
     */
    public static SecretVaultFragment newInstance(int funType,
                                                  TutorialLocalDataBean data) {
        SecretVaultFragment fragment = new SecretVaultFragment();
        Bundle args = new Bundle();
        args.putInt("fun_type", funType);
        args.putSerializable("guide_data", data);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wraps each picked bean with its file length, date taken and path, then asks DownloadManager
     * to encrypt them into the vault. Both callbacks post to the activity's handler so the UI
     * changes run there. onPairLoaded is the success path, and onDiffReady is handled as failure
     * with a toast.
     */
    private void addAndEncrypt(final ArrayList<ThumbnailBean> beans, final String dirName) {
        if (beans != null && beans.size() > 0) {
            encryptItems.clear();
            for (ThumbnailBean bean : beans) {
                // The empty string fills the PhotoInfoBean's fourth field; the original bean is
                // kept as the fifth.
                encryptItems.add(new PhotoInfoBean(new File(bean.getPath()).length(), bean.getDateTaken(), bean.getPath(), "", bean));
            }

            DownloadManager.instance.encryptFiles(encryptItems, new PairListCallback() {
                @Override
                public void onStart() {
                    galleryActivity.showSavingAnimation();
                }

                @Override
                public void onPairLoaded(List<PhotoInfoBean> left, List<PhotoInfoBean> right) {
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            for (ThumbnailBean bean : beans) {
                                // Beans already shown are skipped. For fun types 9 to 12, only
                                // qualities 0, 2 and 3 are added, the same rule that
                                // showThumbnails applies.
                                if (!thumbnails.contains(bean)) {
                                    int quality = bean.getQuality();
                                    boolean visible = quality == 0 || quality == 3 || quality == 2;
                                    if (funType == 9
                                            || funType == 10
                                            || funType == 11
                                            || funType == 12) {
                                        if (visible) {
                                            thumbnails.add(bean);
                                        }
                                    } else {
                                        thumbnails.add(bean);
                                    }

                                }
                            }
                            // reloadAlbums clears the lists and rebuilds thumbnails from the vault
                            // store before showThumbnails runs on the field again.
                            reloadAlbums();
                            showThumbnails(thumbnails);
                        }
                    });
                }

                @Override
                public void onDiffReady(List<PhotoInfoBean> uploadItems, List<PhotoInfoBean> downloadItems) {
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            reloadAlbums();
                            ToastUtils.INSTANCE.showToast(getString(R.string.album_select_secret_vault_encryption_failed));
                        }
                    });
                }
            }, dirName);
        }
    }

    /**
     * Inflates the list stub on first show and falls back to the layout id if the stub was already
     * consumed. Showing the list also shows the pick button except for fun types 9 to 12; hiding
     * the list leaves the button as it is.
     */
    private void setListVisible(boolean visible) {
        if (visible) {
            if (listView == null) {
                ViewStub stub = (ViewStub) rootView.findViewById(R.id.photo_list_viewstub_id);
                if (stub == null)
                    listLayout = (View) rootView.findViewById(R.id.photo_list_layout_id);
                else
                    listLayout = stub.inflate();
                listView = (ListView) listLayout.findViewById(R.id.list);
            }
            listLayout.setVisibility(View.VISIBLE);
        } else {
            if (listLayout != null)
                listLayout.setVisibility(View.GONE);
        }
        if (pickButton != null) {
            if (funType != 9
                    && funType != 10
                    && funType != 11
                    && funType != 12) {
                pickButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Inflates the empty-state layout once and fills its title, content text and button. Later
     * calls return the same view.
     */
    private View ensureEmptyView() {
        if (emptyLayout == null) {
            ViewStub emptyStub = (ViewStub) rootView.findViewById(R.id.empty_gallery_viewstub_id);
            if (emptyStub != null)
                emptyLayout = emptyStub.inflate();
            else
                emptyLayout = (View) rootView.findViewById(R.id.empty_gallery_layout_id);
            if (emptyLayout != null) {
                TextView title = (TextView) emptyLayout.findViewById(R.id.empty_title);
                TextView content = (TextView) emptyLayout.findViewById(R.id.empty_content);
                View bt = (View) emptyLayout.findViewById(R.id.empty_bt);
                title.setText(R.string.gallery_empty_title);
                content.setText(R.string.album_select_secret_vault_gallery_empty_content);
                bt.setVisibility(View.VISIBLE);
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
        return emptyLayout;
    }

    /**
     * Listens for system-dialog close, screen on, screen off and user present; the receiver is
     * unregistered in onDestroy.
     */
    private void registerSystemReceiver() {
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        systemFilter.addAction(Intent.ACTION_SCREEN_ON);
        systemFilter.addAction(Intent.ACTION_SCREEN_OFF);
        systemFilter.addAction(Intent.ACTION_USER_PRESENT);
        if (galleryActivity != null)
            galleryActivity.registerReceiver(systemReceiver, systemFilter);
    }

    /**
     * The pick button starts the picker with request code 10001, which onActivityResult handles.
     * refreshState then decides which screen to show.
     */
    private void initViews(View rootView) {
        this.rootView = rootView;
        shadeView = (View) rootView.findViewById(R.id.shade);
        pickButton = rootView.findViewById(R.id.iv_pick);
        pickButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                PickGalleryActivity.launchForResult(getActivity(), 10001);
            }
        });
        refreshState();
    }

    /**
     * A null or empty list only shows the empty view and keeps the previous adapter data.
     * Otherwise the list is sorted, sections are rebuilt, and the adapter is created or updated.
     */
    private void showThumbnails(ArrayList<ThumbnailBean> thumbnails) {
        if (thumbnails == null || thumbnails.size() == 0) {
            View emptyView = ensureEmptyView();
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Sorting comes first so that the first bean met for each calendar year is the one given
        // that year as its title.
        Collections.sort(thumbnails);
        HashMap<Integer, ThumbnailBean> albumMap = new HashMap<Integer, ThumbnailBean>();
        for (ThumbnailBean data : thumbnails) {
            calendar.setTime(new Date(data.getDateTaken()));
            int year = calendar.get(Calendar.YEAR);
            if (!albumMap.containsKey(year)) {
                data.setTitle(year + "");
                albumMap.put(year, data);
            }
        }

        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);

        // For fun types 9 to 12 only items of quality 0, 2 or 3 are listed
        ArrayList<ThumbnailBean> items = new ArrayList<>();
        for (ThumbnailBean bean : thumbnails) {
            int quality = bean.getQuality();
            boolean visible = quality == 0 || quality == 3 || quality == 2;
            if (funType == 9
                    || funType == 10
                    || funType == 11
                    || funType == 12) {
                if (visible) {
                    items.add(bean);
                }
            } else {
                items.add(bean);
            }
        }
        // The field is replaced by the filtered list, so the caller's list and this field can
        // differ after the call.
        this.thumbnails = items;
        for (ThumbnailBean data : this.thumbnails) {
            data.setFrameCount(1);
        }
        LinkedHashMap<String, Integer> indexMap = new LinkedHashMap<String, Integer>(5, 1, false);
        if (sortConfig == null)
            sortConfig = new CalendarDate();
        // indexMap is filled by buildSectionList and passed to the adapter with the rows.
        ArrayList<Object> data = galleryActivity.buildSectionList(this.thumbnails, indexMap, sortConfig, gridSpan, sectionList);
        displayItems = data;
        // The adapter is built once, with select mode 2, the fun type, the tutorial data and the
        // selection listener; later calls only push new data.
        if (gridAdapter == null) {
            gridAdapter = new ListGridAdapter(displayItems, indexMap, gridSpan, galleryActivity, sortConfig.getTimestamp());
            gridAdapter.setSelectMode(2);
            gridAdapter.setSourceType(funType);
            gridAdapter.setTutorialData(guideData);
            gridAdapter.setStateListener(this.gallery);
        } else
            gridAdapter.updateData(data, indexMap, sortConfig.getTimestamp());
        gridAdapter.setItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(GalleryCellItem view, ThumbnailBean data, int position) {
            }
        });

        // If the list view has not been inflated yet, the adapter is not attached here; it is
        // attached on a later call once the list exists.
        if (listView != null)
            listView.setAdapter(gridAdapter);
    }

    /**
     * Stores the listeners used by the adapter and by the page callbacks (onPageSelected /
     * onPageUnselected).
     */
    public void setCallbacks(SelectionListener gallery, PageListener callback) {
        this.gallery = gallery;
        this.callback = callback;
    }

    @Override
    public void setSelectionMode(boolean mode) {
        selectionMode = mode;
    }

    @Override
    public void onViewClick(View view) {
        // Inflates or shows the share sheet, then fills it with items based on the activity's
        // visible selected count and hidden count.
        initShareView();
        showShareGrid(galleryActivity.getVisibleSelectedCount(), galleryActivity.getHiddenCount());
    }

    public void refreshAdapter() {
        if (gridAdapter != null) {
            galleryActivity.resetAdapterSelection(gridAdapter);
        }
    }

    @Override
    public void onStartLoading() {
    }

    @Override
    public ListGridAdapter createAdapter() {
        return gridAdapter;
    }

    @Override
    public void onPageLoaded() {
        // Skips the hook when the fragment is not attached.
        if (isAdded())
            onBackPressedHook();
    }

    @Override
    public void onBackPressedHook() {
    }

    @Override
    public boolean onViewLongClick(View view) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open share sheet, then leaves selection mode. Returning false
        // passes the key on to the activity.
        if (isAdded() && keyCode == KeyEvent.KEYCODE_BACK && (shareLayout != null &&
                shareLayout.getVisibility() == View.VISIBLE)) {
            shareLayout.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
            return true;
        } else {
            if (isAdded() && keyCode == KeyEvent.KEYCODE_BACK
                    && gridAdapter != null && gridAdapter.isSelectionMode()) {
                galleryActivity.resetAdapterSelection(gridAdapter);
                return true;
            }
            return false;
        }
    }

    @Override
    public int getSpanCount() {
        return 1000003;
    }

    public void setEditMode(boolean isSelectAll) {
        // Does nothing before the adapter exists, which is before the first non-empty
        // showThumbnails.
        if (gridAdapter != null)
            gridAdapter.selectAll(isSelectAll);
    }

    @Override
    public int getItemLimit() {
        // The number of thumbnails currently shown after filtering.
        return thumbnails.size();
    }

    /**
     * Shows the unlock prompt. With isClearText true, which is what the system receiver passes,
     * the select layout is hidden only when the title text equals the vault title string; with
     * false it is always hidden.
     */
    public void resetView(boolean isClearText) {

        if (keyboardView == null) return;
        keyboardView.promptPassword();
        setPanelVisible(true);
        if (galleryActivity != null) {
            if (isClearText) {
                if (galleryActivity.mTitleText.getText().equals(getString(R.string.album_select_secret_vault))) {
                    galleryActivity.setSelectLayoutVisibility(View.GONE);
                }
            } else {
                galleryActivity.setSelectLayoutVisibility(View.GONE);
            }
        }
    }

    /**
     * The key "PERSONAL_SPACE" builds the entries with fillPersonalBean, and any other key uses
     * fillBean. onSuccess reloads the vault, while onLoaded reloads it and shows the delete-failed
     * toast.
     */
    public void deleteItems(ArrayList<BitmapBean> fileList, final String key) {
        if (fileList != null && fileList.size() > 0) {
            decryptList.clear();
            for (final BitmapBean bean : fileList) {
                PhotoInfoBean info = new PhotoInfoBean();
                if ("PERSONAL_SPACE".equals(key)) {
                    PrivateGalleryManager.INSTANCE.fillPersonalBean(info, null, bean.displayName);
                } else {
                    PrivateGalleryManager.INSTANCE.fillBean(info, null, bean.displayName);
                }
                decryptList.add(info);
            }
            // Empties the caller's list once its names have been copied into decryptList.
            fileList.clear();

            DownloadManager.instance.deleteFiles(decryptList, new LoadCallback() {
                @Override
                public void onStart() {
                    galleryActivity.showSavingAnimation();
                }

                @Override
                public void onSuccess() {
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            reloadAlbums();
                        }
                    });
                }

                @Override
                public void onLoaded(List<PhotoInfoBean> decryptList) {
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            reloadAlbums();
                            ToastUtils.INSTANCE.showToast(getString(R.string.album_select_secret_vault_delete_failed));
                        }
                    });
                }
            }, key);
        }
    }

    /**
     * The dialog is built once and reused. Confirm starts deleteSelected before dismissing, and
     * the back key can cancel it, but a touch outside cannot.
     */
    public void showDeleteConfirm() {
        if (deleteDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(galleryActivity);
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
                    deleteSelected();
                    deleteDialog.dismiss();
                }
            });
            deleteDialog = builder.create();
            deleteDialog.setCancelable(true);
            deleteDialog.setCanceledOnTouchOutside(false);
            deleteDialog.show();
        } else
            deleteDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 101 carries a need_refresh extra; values 1, 4 and 5 all set selection mode and call
        // the hook, and 4 and 5 also report page 2 unselected. Code 10001 is the picker result
        // started from the pick button.
        switch (requestCode) {
            case 101:
                if (intent != null) {
                    int need_refresh = intent.getIntExtra("need_refresh", 0);
                    if (need_refresh == 1) {
                        setSelectionMode(true);
                        onBackPressedHook();
                    } else if (need_refresh == 5) {
                        setSelectionMode(true);
                        onBackPressedHook();
                        if (callback != null) {
                            callback.onPageUnselected(2);
                        }
                    } else if (need_refresh == 4) {
                        setSelectionMode(true);
                        onBackPressedHook();
                        if (callback != null) {
                            callback.onPageUnselected(2);
                        }
                    }
                }
                break;
            case 10001:
                if (resultCode == Activity.RESULT_OK) {
                    if (intent != null) {
                        // Each picked bean gets a frame count of 1 and a name made of the storage
                        // directory plus the MD5 of its original path, then the whole list is
                        // encrypted with a null directory name.
                        ArrayList<ThumbnailBean> result = (ArrayList<ThumbnailBean>) intent.getExtras().get("pick_data");
                        for (int i = 0; i < result.size(); i++) {
                            result.get(i).setFrameCount(1);
                            result.get(i).setName(new File(DownloadManager.instance.getStorageDir(), CacheKeys.md5(result.get(i).getPath())).getPath());
                        }
                        addAndEncrypt(result, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the host activity, which the rest of the fragment uses for dialogs, handlers and
        // section building.
        galleryActivity = (GalleryActivity) getActivity();
        if (getArguments() != null) {
            funType = getArguments().getInt("fun_type");
            guideData = (TutorialLocalDataBean) getArguments().getSerializable("guide_data");
        }
        CloudManager.INSTANCE.addListener(cloudListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation. It is detached from its old parent
        // before being returned again, because a view cannot have two parents.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
        } else {
            contentView = inflater.inflate(R.layout.fragment_secret_vault, container, false);
        }
        keyboardContainer = (LinearLayout) contentView.findViewById(R.id.id_pwd_keyboard_view_container);
        // The keypad controller is created once and posts on the activity's handler. A correct
        // password hides the panel, marks the vault unlocked, shows the list and reloads it.
        if (keyboardView == null) {
            keyboardView = new SecretVaultPasswordController(galleryActivity.getHandler(), new SecretVaultPasswordController.UnlockCallback() {
                @Override
                public void onPasswordSuccess() {
                    setPanelVisible(false);
                    galleryActivity.setSelectLayoutVisibility(View.GONE);
                    AppSettings.INSTANCE.setVaultUnlocked(true);
                    setListVisible(true);
                    reloadAlbums();
                    // Paging is turned off when Billing reports splash enabled and no active
                    // subscription; otherwise paging is turned on.
                    if (Billing.INSTANCE.isSplashEnabled() && !Billing.INSTANCE.isSubscribedNow()) {
                        galleryActivity.viewPager.setCanScroll(false);
                    } else {
                        galleryActivity.viewPager.setCanScroll(true);
                    }
                }
            });
            keyboardView.initialize();
        }
        initViews(contentView);
        // Registration happens on every onCreateView; onDestroy does the matching unregister.
        registerSystemReceiver();
        setFlag(true);
        galleryMode = 2;
        setSelectionMode(true);
        if (callback != null) {
            callback.onPageSelected(2);
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Resets the keypad controller before the cloud listener and the receiver are removed.
        keyboardView.reset();
        CloudManager.INSTANCE.removeListener(cloudListener);
        if (galleryActivity != null)
            galleryActivity.unregisterReceiver(systemReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // reloadAlbums clears the changed flag, so each change causes only one reload here.
        if (AppSettings.INSTANCE.isVaultChanged()) {
            reloadAlbums();
        }
        // Fun types 9 to 12 never show the pick button, even after setListVisible showed it.
        if (funType == 9
                || funType == 10
                || funType == 11
                || funType == 12) {
            pickButton.setVisibility(View.GONE);
        }
    }

    public void clearLists() {
        // Empties all five working lists; reloadAlbums calls this before rebuilding them.
        pathNames.clear();
        thumbnails.clear();
        albumItems.clear();
        displayItems.clear();
        selectedThumbnails.clear();
    }

    @Override
    public void onThumbnailSelected(ThumbnailBean bean, int selected) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity reference is refreshed on every visibility change, and becoming visible
        // re-runs refreshState.
        galleryActivity = (GalleryActivity) getActivity();
        if (isVisibleToUser) {
            refreshState();
            updateGalleryState();
        }

    }

    @Override
    public void onRefresh() {
        // The cloud listener is removed before the base refresh runs.
        CloudManager.INSTANCE.removeListener(cloudListener);
        super.onRefresh();
    }

    /**
     * The key check is the reverse of deleteItems: an empty or null key uses fillBean, and any
     * other key uses fillPersonalBean. Callbacks mirror deleteItems but show the recover-failed
     * toast.
     */
    public void recoverItems(ArrayList<BitmapBean> fileList, final String key) {
        if (fileList != null && fileList.size() > 0) {
            decryptList.clear();
            for (BitmapBean bean : fileList) {
                PhotoInfoBean info = new PhotoInfoBean();
                if (TextUtils.isEmpty(key)) {
                    PrivateGalleryManager.INSTANCE.fillBean(info, null, bean.displayName);
                } else {
                    PrivateGalleryManager.INSTANCE.fillPersonalBean(info, null, bean.displayName);
                }
                decryptList.add(info);
            }
            fileList.clear();

            DownloadManager.instance.recoverFiles(decryptList, new LoadCallback() {
                @Override
                public void onStart() {
                    galleryActivity.showSavingAnimation();
                }

                @Override
                public void onSuccess() {
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            reloadAlbums();
                        }
                    });
                }

                @Override
                public void onLoaded(List<PhotoInfoBean> decryptList) {
                    galleryActivity.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            galleryActivity.hideSavingAnimation();
                            reloadAlbums();
                            ToastUtils.INSTANCE.showToast(getString(R.string.album_select_secret_vault_recover_failed));
                        }
                    });
                }
            }, key);
        }
    }

    @Override
    public void onSelectionChanged() {
        // A selection change re-runs the full screen decision, including the bottom bar update.
        refreshState();
    }

    public void reloadAlbums() {
        // Clears finished cloud tasks and the vault-changed flag before rebuilding from the
        // current private file list.
        CloudManager.INSTANCE.removeFinishedTasks();
        AppSettings.INSTANCE.setVaultChanged(false);
        clearLists();
        List<MediaFileInfo> fileInfos = PrivateGalleryManager.INSTANCE.getPrivateFiles();
        // clearLists has just emptied selectedThumbnails, so this test passes only when the file
        // list is non-null and non-empty. For example, 0 < 3 passes, while an empty list gives 0 <
        // 0 and falls through to the empty view.
        if (fileInfos != null && selectedThumbnails.size() < fileInfos.size()) {
            for (MediaFileInfo fileInfo : fileInfos) {
                PhotoInfoBean data = new PhotoInfoBean();
                String thumbPath = fileInfo.getThumbPath();
                // Entries without a thumbnail path are skipped entirely. A repeated path adds no
                // second PhotoInfoBean to albumItems.
                if (!TextUtils.isEmpty(thumbPath)) {
                    if (!pathNames.contains(thumbPath)) {
                        pathNames.add(thumbPath);

                        PrivateGalleryManager.INSTANCE.fillBean(data, fileInfo, thumbPath);
                        albumItems.add(data);
                    }
                    ThumbnailBean bean = data.getThumbnail();
                    if (bean != null && !selectedThumbnails.contains(bean)) {
                        selectedThumbnails.add(bean);
                    }
                }
            }
        }
        showThumbnails(selectedThumbnails);
    }

    @Override
    public void onCheckClick(View view) {
        // Closes the share sheet if it is open, then leaves selection mode, or finishes the
        // activity when there is no adapter or no selection mode.
        if (shareLayout != null && shareLayout.getVisibility() == View.VISIBLE) {
            shareLayout.setVisibility(View.GONE);
            shadeView.setVisibility(View.GONE);
        }
        if (gridAdapter != null) {
            if (gridAdapter.isSelectionMode()) {
                galleryActivity.resetAdapterSelection(gridAdapter);
            } else {
                galleryActivity.finish();
            }
        } else {
            galleryActivity.finish();
        }
    }

    public int getGalleryMode() {
        return galleryMode;
    }

    @Override
    public void onPreviewClick(View view) {
        // The preview action of this page opens the delete confirmation.
        showDeleteConfirm();
    }

    public void hideShadeAndShare() {
        // Does nothing unless the shade is showing.
        if (shadeView != null && shadeView.getVisibility() == View.VISIBLE) {
            if (shareLayout != null) {
                shareLayout.setVisibility(View.GONE);
            }
            if (shadeView != null) {
                shadeView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The home-key and recent-apps reasons of a system-dialog close, and screen on or off, all
     * bring back the unlock prompt, refresh the activity's vault state and clear its hide flag.
     * User present is registered but has no branch here.
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (reason.equals("homekey")) {
                        resetView(true);
                        galleryActivity.refreshSecretVaultState();
                        galleryActivity.mSecretVaultNeedHide = false;
                    } else if (reason.equals("recentapps")) {
                        resetView(true);
                        galleryActivity.refreshSecretVaultState();
                        galleryActivity.mSecretVaultNeedHide = false;
                    }
                }
            }
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                resetView(true);
                galleryActivity.refreshSecretVaultState();
                galleryActivity.mSecretVaultNeedHide = false;
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                resetView(true);
                galleryActivity.refreshSecretVaultState();
                galleryActivity.mSecretVaultNeedHide = false;
            }

        }
    };

    /**
     * Reloads the vault on a cloud broadcast only while the uploaded count is zero; on start it
     * just redraws the current adapter.
     */
    private class CloudChangeListener implements CloudManager.BroadcastListener {
        @Override
        public void onBroadcast(Intent intent) {
            if (CloudManager.INSTANCE.getUploadedCount() == 0) {
                reloadAlbums();
            }
        }

        @Override
        public void onStart() {
            BaseAdapter adapter = createAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
