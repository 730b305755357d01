/*
 * Shows media thumbnails as a sectioned list with year titles and optional native ads, and lets
 * the user multi-select items to share or delete. createThumbnailLoader queries media in the
 * background by a numeric type code and titles the first item of each year. It then builds
 * sections through GalleryActivity and creates or refreshes one shared ListGridAdapter. Loading
 * runs from onStartLoading, or from onBackPressedHook when the inherited flag and the fragment's
 * selectionMode are both set; onCreateView sets both, so the first onPageLoaded loads. Deletion,
 * the share panel and back handling all act on the adapter's selected items and end by leaving its
 * selection mode.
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

import androidx.appcompat.app.AlertDialog;

import com.kooky.R;
import com.syneno.app.BaseGalleryFragment;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.share.ui.ShareImageItem;
import com.syneno.function.share.ui.ShareItemAdapter;
import com.syneno.media.ThumbnailCallback;
import com.syneno.ui.view.ScrollCursorListView;
import com.syneno.utils.AsyncTask;
import com.syneno.utils.ThumbnailBeanUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.BitmapUtils;
import unnamed.GalleryAdController;
import unnamed.NativeAdWrapper;
import unnamed.ShareHelper;

/**
 * Image selection grid
 */
public class TimelineFragment extends BaseGalleryFragment {
	/**
	 * Inflated layout root; the empty view and the share panel are looked up from it lazily.
	 */
	private View rootView;
	private ListView listView;
	private GridView gridView;

	/**
	 * Starts empty, so section building gets no ads until loadAdData fills it; releaseResources
	 * releases and clears it.
	 */
	private List<NativeAdWrapper> adList = new ArrayList<>();
	private GalleryActivity activity;
	/**
	 * Last non-empty result of the thumbnail loader; deleteSelected removes deleted beans from it,
	 * and getItemLimit reads its size.
	 */
	private ArrayList<ThumbnailBean> thumbnails;
	/**
	 * Created lazily on the first section build and then reused; its timestamp is handed to the
	 * adapter.
	 */
	private CalendarDate viewConfig;
	private ArrayList<Object> items;
	private ListGridAdapter adapter;

	private AlertDialog deleteDialog;
	/**
	 * Read from the arguments in onCreate and handed to the adapter only when it is first created,
	 * together with tutorialData.
	 */
	private int sourceType;
	private TutorialLocalDataBean tutorialData;
	private View emptyView;
	private View shareLayout;
	private ShareItemAdapter shareAdapter;
	/**
	 * Built on the first delete and reused for later deletes.
	 */
	private ProgressDialog progressDialog;
	private View shade;
	/**
	 * Created once by loadAdData and nulled by releaseResources.
	 */
	private GalleryAdController adLoader;

	/**
	 * Releases every loaded ad before clearing the list, then drops the controller so a later
	 * loadAdData builds a new one.
	 */
	private void releaseResources() {
		if (adList != null) {
			for (NativeAdWrapper nativeAd : adList) {
				nativeAd.release();
			}
			adList.clear();
		}
		if (adLoader != null) {
			adLoader.release();
			adLoader = null;
		}
	}

	/**
	 * Maps the adapter's selected beans to their URIs in selection order; the share action uses
	 * the result.
	 */
	private ArrayList<Uri> getThumbnailUris() {
		ArrayList<ThumbnailBean> list = adapter.getSelectedItems();
		int count = list.size();
		ArrayList<Uri> uriList = new ArrayList<>(count);
		for (int i = 0; i < count; i++) {
			uriList.add(list.get(i).getUri());
		}
		return uriList;
	}

	/**
	 * Load native ad data - only when enabled and available
	 */
	private void loadAdData() {
		// The controller is made only once; later calls reuse it.
		if (adLoader == null) {
			adLoader = GalleryAdController.create(
					"galleryflow", "ad4", "", 0);
		}
		// When ads can't be shown, adList is left as it was, so sections are built without new
		// ads.
		if (!adLoader.canShowAds()) return;
		adList = adLoader.buildItems();
	}

	private void bindViews(View view) {
		rootView = view;
		listView = (ListView) view.findViewById(R.id.list);
		shade = view.findViewById(R.id.shade);
	}

	private void dismissProgress() {
		// Swallows any Throwable, so a null dialog or a failing dismiss makes this a no-op rather
		// than a crash.
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable ignored) {
		}
	}

	private void deleteSelected() {
		// Nothing happens when nothing is selected. Otherwise the selection list is captured once
		// and used for the progress maximum, the file deletion and the success check.
		ArrayList<ThumbnailBean> selected = adapter.getSelectedItems();
		final int count = selected.size();
		if (count == 0) return;

		AsyncTask<Void, Integer, ArrayList<ThumbnailBean>> delTask = new
				AsyncTask<Void, Integer, ArrayList<ThumbnailBean>>() {

					@Override
					protected ArrayList<ThumbnailBean> doInBackground(Void... voids) {
						final ArrayList<ThumbnailBean> deleteList = new ArrayList<>();
						// Each file reported publishes one progress step whether or not it was
						// deleted; only successful ones are collected and returned.
						BitmapUtils.deleteFiles(activity, ThumbnailBeanUtils.toPathList(selected), new ThumbnailCallback<ThumbnailBean>() {
							@Override
							public void onThumbnailLoaded(ThumbnailBean bean, boolean ok) {

								publishProgress(1);
								if (ok) {
									deleteList.add(bean);
								}
							}

							@Override
							public void onLoadComplete(boolean cancelled) {

							}
						}, true);
						return deleteList;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The dialog is built on the first delete; later deletes reuse it and
						// reset its title, maximum and progress.
						if (progressDialog == null) {
							progressDialog = new ProgressDialog(activity, 3);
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
						// Adds the published step to the current progress; with 3 selected files
						// and one step per reported file, the bar goes 0, 1, 2, 3.
						int current = progressDialog.getProgress();
						progressDialog.setProgress(current+values[0]);
						super.onProgressUpdate(values);
					}

					@Override
					protected void onCancelled(ArrayList<ThumbnailBean> objects) {
						dismissProgress();
						// Success is shown only when every selected file was deleted, e.g. 3 of 3;
						// 2 of 3 shows the failure toast.
						if (objects.size() == count) {
							Toast.makeText(activity, R.string.delete_success, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(activity, R.string.delete_fail, Toast.LENGTH_SHORT).show();
						}
						if (callback != null) {
							callback.onPageUnselected(1);
						}
						// Only deleted beans leave the list, so files that failed to delete stay
						// shown.
						thumbnails.removeAll(objects);
						if (thumbnails.size() == 0) {
							getEmptyView().setVisibility(View.VISIBLE);
						}
						adapter.clearSelectedItems();
						// Sections are rebuilt through buildSectionListDefault, which takes no ad
						// list, and are pushed into the existing adapter.
						LinkedHashMap<String, Integer> stickyHeaders = new
								LinkedHashMap<String, Integer>(5, 1, false);
						if (viewConfig == null) viewConfig = new CalendarDate();
						ArrayList<Object> sections = activity.buildSectionListDefault(thumbnails, stickyHeaders, viewConfig, 4);
						adapter.updateData(sections, stickyHeaders, viewConfig.getTimestamp());

						adapter.setSelectionMode(false);
						super.onCancelled(objects);
					}

				};
		delTask.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR);
	}

	/**
	 * gridView is set only by showSharePanel, which must run first. onViewClick keeps that order.
	 */
	private void refreshShareList(int selectCount, int hiddenCount){
		// The first call creates the adapter and attaches it to gridView; later calls rebuild the
		// items for the new counts and notify the same adapter.
		if(shareAdapter == null){
			shareAdapter = new ShareItemAdapter(activity, ShareHelper.buildShareList(activity, selectCount, hiddenCount));
			gridView.setAdapter(shareAdapter);
		}else{
			shareAdapter.setItems(ShareHelper.buildShareList(activity, selectCount, hiddenCount));
			shareAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * The argument keys here must match the ones onCreate reads back.
	 */
	public static TimelineFragment newInstance(int sourceType, TutorialLocalDataBean tutorialData) {
		TimelineFragment fragment = new TimelineFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fun_type", sourceType);
		bundle.putSerializable("guide_data", tutorialData);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onViewClick(View view) {
		showSharePanel();
		// Passes the activity's visible selected count and hidden count, so the share options
		// match the current selection.
		refreshShareList(activity.getVisibleSelectedCount(), activity.getHiddenCount());
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// Stores only the fragment's field that gates reloads in onBackPressedHook; the adapter's
		// own selection mode is separate.
		this.selectionMode = selectionMode;
	}

	@Override
	public void onStartLoading() {
		// activity is set in onCreate, so no load can start before it.
		if (activity == null) return;
		this.setSelectionMode(false);
		// The loader gets a null path and the media type code as its two string parameters;
		// doInBackground parses the second as an integer.
		createThumbnailLoader().executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, null, activity.getMediaTypeCode());
	}

	@Override
	public ListGridAdapter createAdapter() {
		// May return null until the first non-empty load has created the adapter.
		return adapter;
	}

	private View getEmptyView() {
		// Built once: the stub is inflated on the first call, or, when the stub is no longer
		// found, the inflated layout is looked up by its id.
		if (emptyView == null) {
			ViewStub emptyVS = (ViewStub) rootView.findViewById(R.id.empty_gallery_viewstub_id);
			if (emptyVS != null) {
				emptyView = emptyVS.inflate();
			} else {
				emptyView = rootView.findViewById(R.id.empty_gallery_layout_id);
			}
			if (emptyView != null) {
				TextView emptyTitle = (TextView) emptyView.findViewById(R.id.empty_title);
				TextView emptyContent = (TextView) emptyView.findViewById(R.id.empty_content);
				View emptyBt = emptyView.findViewById(R.id.empty_bt);
				emptyTitle.setText(R.string.gallery_empty_title);
				emptyContent.setText(R.string.gallery_empty_content);
				emptyBt.setVisibility(View.VISIBLE);
				emptyBt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
		return emptyView;
	}

	@Override
	public void onPageLoaded() {
		// Only runs while attached, since a reload uses the hosting activity.
		if (isAdded()) {
			onBackPressedHook();
		}
	}

	@Override
	public void onBackPressedHook() {
		// Reloads only when there is no adapter yet or selectionMode is set, and the inherited
		// flag allows it. Clearing selectionMode before loading means a second call does nothing
		// once an adapter exists.
		if (adapter == null || selectionMode) {
			if (getFlag()) {
				this.setSelectionMode(false);
				createThumbnailLoader().executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, null, activity.getMediaTypeCode());
			}
		}
	}

	@Override
	public boolean onViewLongClick(View view) {
		// do nothing
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the share panel first, then ends a selection; with neither open it returns
		// false so the activity handles back. When not attached, or for other keys, it also
		// returns false.
		if (isAdded()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(shareLayout != null && shareLayout.getVisibility() == View.VISIBLE){
					shareLayout.setVisibility(View.GONE);
					shade.setVisibility(View.GONE);
					return true;
				}else if (adapter != null && adapter.isSelectionMode()) {
					activity.resetAdapterSelection(adapter);
				} else {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public int getSpanCount() {
		return 10001;
	}

	@Override
	public int getItemLimit() {
		// Needs a completed non-empty load, since thumbnails stays null until then.
		return thumbnails.size();
	}

	public void setScrollStateListener(ScrollCursorListView.OnScrollStateListener listener) {
		// Ignored unless the list view is a ScrollCursorListView.
		if (listView instanceof ScrollCursorListView) {
			((ScrollCursorListView) listView).setOnScrollStateListener(listener);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 101, need_refresh values 1, 4 and 5 force a reload by setting selectionMode
		// before calling the hook; 4 and 5 also report page 1 as unselected. Other values, or no
		// data, do nothing.
		if (requestCode == 101) {
			if (data != null) {
				int needRefresh = data.getIntExtra("need_refresh", 0);
				if (needRefresh == 1) {
					setSelectionMode(true);
					onBackPressedHook();
				} else if (needRefresh == 5) {
					setSelectionMode(true);
					onBackPressedHook();
					if (callback != null) {
						callback.onPageUnselected(1);
					}
				} else if (needRefresh == 4) {
					setSelectionMode(true);
					onBackPressedHook();
					if (callback != null) {
						callback.onPageUnselected(1);
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a GalleryActivity, or this cast fails.
		activity = (GalleryActivity) getActivity();
		if(getArguments() != null){
			sourceType = getArguments().getInt("fun_type");
			tutorialData = (TutorialLocalDataBean) getArguments().getSerializable("guide_data");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gallery, container, false);
		bindViews(view);

		// With the flag and selectionMode both true, the first onBackPressedHook after creation
		// triggers a load.
		setFlag(true);
		this.setSelectionMode(true);
		// Ads are fetched before the first load, so buildSectionList receives them.
		loadAdData();

		if (callback != null) {
			callback.onPageSelected(0);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ad resources are released after the base teardown.
		this.releaseResources();
	}

	public void hideSharePanel(){
		// Acts only while the shade is showing, and then hides the panel and the shade together.
		if (shade != null && shade.getVisibility() == View.VISIBLE){
			if (shareLayout != null) {
				shareLayout.setVisibility(View.GONE);
			}
			if (shade != null) {
				shade.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onThumbnailSelected(ThumbnailBean bean, int position) {
	}

	private void showSharePanel(){

		// Set up once; later calls only show the panel again.
		if(shareLayout == null){
			ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.share_iamge_viewstub_id);
			if (viewStub == null){
				shareLayout = rootView.findViewById(R.id.share_iamge_layout_id);
			} else {
				shareLayout = viewStub.inflate();
			}
			gridView = (GridView)shareLayout.findViewById(R.id.share_gridview);
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)params;
			// Grid height is two thirds of the screen height minus the share label height; e.g. a
			// 1920 px screen and a 120 px label give 1280 - 120 = 1160 px. The cast needs the
			// grid's layout params to be LinearLayout params.
			layoutParams.height = BitmapUtils.screenHeight * 2 / 3 - activity.getResources().getDimensionPixelSize(R.dimen.share_textview_height);
			gridView.setLayoutParams(layoutParams);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if(view instanceof ShareImageItem){
						ShareImageItem item = (ShareImageItem)view;
						ShareImageItem.ShareItemInfo shareItemInfo = item.getItemData();
						// A share is tried only for an installed target. Afterwards selection mode
						// ends and the panel closes, and a failed share shows the same not_install
						// toast as a missing target.
						if(ShareHelper.isInstalled(activity,shareItemInfo.getId())){
							boolean isShareSuccess = ShareHelper.shareTo(activity,shareItemInfo.getId(), shareItemInfo.getAction(), getThumbnailUris(), activity.getVisibleSelectedCount(), activity.getHiddenCount());
							adapter.setSelectionMode(false);
							shareLayout.setVisibility(View.GONE);
							shade.setVisibility(View.GONE);
							if(!isShareSuccess){
								Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(activity, R.string.not_install, Toast.LENGTH_SHORT).show();
						}
						item.getItemData().getAction();

					}
				}
			});

			// Any touch on the shade closes the panel and is consumed.
			shade.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					shareLayout.setVisibility(View.GONE);
					shade.setVisibility(View.GONE);
					return true;
				}
			});
		}

		shareLayout.setVisibility(View.VISIBLE);
		shade.setVisibility(View.VISIBLE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Acts only when becoming visible, and only after onCreate has set activity.
		if (isVisibleToUser) {
			if (activity != null) {
				activity.setSelectLayoutVisibility(View.VISIBLE);
			}
		}
	}

	public void showDeleteDialog() {
		// Built once and reused; back cancels it, but touches outside it do not.
		if (deleteDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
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
		} else {
			deleteDialog.show();
		}
	}

	@Override
	public void onCheckClick(View view) {
		// Closes an open share panel, then either ends the selection or, when not selecting,
		// finishes the activity.
		if(shareLayout != null && shareLayout.getVisibility() == View.VISIBLE){
			shareLayout.setVisibility(View.GONE);
			shade.setVisibility(View.GONE);
		}
		if (adapter != null) {
			if (adapter.isSelectionMode()) {
				activity.resetAdapterSelection(adapter);
			} else {
				activity.finish();
			}
		} else {
			activity.finish();
		}
	}

	@Override
	public void onPreviewClick(View view) {
		showDeleteDialog();
	}

	public void setListeners(SelectionListener listener, PageListener pageListener) {
		// gallery is handed to the adapter only when the adapter is first created, so it must be
		// set before the first load finishes.
		gallery = listener;
		callback = pageListener;
	}

	public AsyncTask<String, Integer, ArrayList<ThumbnailBean>> createThumbnailLoader() {
		return new AsyncTask<String, Integer, ArrayList<ThumbnailBean>>() {
			@Override
			protected void onCancelled(ArrayList<ThumbnailBean> thumbnailBeans) {
				// A null or empty result shows the empty view and leaves the previous thumbnails
				// and adapter unchanged.
				if (thumbnailBeans == null || thumbnailBeans.size() == 0) {
					getEmptyView().setVisibility(View.VISIBLE);
					return;
				} else {
					if (emptyView != null) {
						emptyView.setVisibility(View.GONE);
					}
				}
				// Otherwise the result replaces thumbnails, and sections are rebuilt with the
				// current ads.
				thumbnails = thumbnailBeans;
				// accessOrder false keeps the header map in insertion order; buildSectionList
				// fills it.
				LinkedHashMap<String, Integer> stickyHeaders = new
						LinkedHashMap<>(5, 1, false);
				if (viewConfig == null) viewConfig = new CalendarDate();
				items = activity.buildSectionList(thumbnails, stickyHeaders, viewConfig, 4, adList);

				// The adapter is created and configured only once, and later loads swap its data;
				// it is reattached to the list each time.
				if (adapter == null) {
					adapter = new ListGridAdapter(items, stickyHeaders, 4, activity, viewConfig.getTimestamp());
					adapter.setSelectMode(0);
					adapter.setSourceType(sourceType);
					adapter.setTutorialData(tutorialData);
					adapter.setStateListener(gallery);
				} else {
					adapter.updateData(items, stickyHeaders, viewConfig.getTimestamp());
				}
				if (listView != null) {
					listView.setAdapter(adapter);
				}
			}

			@Override
			protected ArrayList<ThumbnailBean> doInBackground(String... uri) {
				// Codes 0 to 4 call queryAll, queryImages, queryVideos, queryRecent or queryFolder
				// with uri[0]. Any other code leaves list null, and a non-numeric code throws.
				int param = Integer.valueOf(uri[1]);
				ArrayList<ThumbnailBean> list = null;
				if (param == 0) {
					list = BitmapUtils.queryAll(activity, uri[0]);
				} else if (param == 1) {
					list = BitmapUtils.queryImages(activity, uri[0]);
				} else if (param == 2) {
					list = BitmapUtils.queryVideos(activity, uri[0]);
				} else if (param == 3) {
					list = BitmapUtils.queryRecent(activity, uri[0]);
				} else if (param == 4) {
					list = BitmapUtils.queryFolder(activity, uri[0]);
				}

				// update image titles by their taken year
				Calendar calendar = Calendar.getInstance();
				// Only the first bean of each year, in list order, gets the year as its title;
				// e.g. beans from years A, A, B give titles to the first and third. The map only
				// records which years have been seen, and the year comes from the default time
				// zone.
				if (list != null) {
					HashMap<Integer, ThumbnailBean> temp = new HashMap<>();
					for (ThumbnailBean bean : list) {
						calendar.setTime(new Date(bean.getDateTaken()));
						int y = calendar.get(Calendar.YEAR);
						if (!temp.containsKey(y)) {
							bean.setTitle(y + "");
							temp.put(y, bean);
						}
					}
				}
				return list;
			}
		};
	}
}
