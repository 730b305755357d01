/*
 * Runs a media picker and gallery screen. A ViewPager shows two of four fragments at a time:
 * timeline and gallery while albumMode is 0, secret vault and private cloud while it is 1. Static
 * launch helpers set an intent action, and parseIntent turns that action into entryMode. entryMode
 * then decides the select layout, the media filter code and where the Next button goes. Picked
 * items collect in selectedBitmaps, mirrored by a strip of thumbnail views, or by the private
 * action panel in albumMode 1. buildSectionList groups thumbnails into date sections with ads for
 * the fragments. onCreate must parse the intent before initViews runs, and the receivers it
 * registers are released in onDestroy.
 */
package com.syneno.function.gallery.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.absbase.receiver.ScreenStatusBroadcastReceiver;
import com.android.absbase.ui.widget.RippleTextView;
import com.android.absbase.utils.AdaptiveRunnable;
import com.android.absbase.utils.DeviceUtils;
import com.android.absbase.utils.ResourceUtils;
import com.android.absbase.utils.SharedPrefs;
import com.android.absbase.utils.ToastUtils;
import com.android.account.AccountManager;
import com.android.account.LoginActivity;
import com.android.permissions.compat.PermissionCallback;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionManager;
import com.kooky.R;
import com.syneno.app.AppSettings;
import com.syneno.app.Base2Activity;
import com.syneno.app.BaseGalleryFragment;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.CalendarDate;
import com.syneno.bean.TextItem;
import com.syneno.bean.ThumbnailBean;
import com.syneno.bean.TutorialLocalDataBean;
import com.syneno.function.location.CameraLauncher;
import com.syneno.function.ar.ui.widget.AlbumSelectPopupWindow;
import com.syneno.function.ar.ui.widget.LayoutPopupWindow;
import com.syneno.function.billing.Billing;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.edit.ui.SavingVideoAnimationView;
import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.function.gallery.common.GalleryRowItem;
import com.syneno.function.gallery.common.RadiusImageView;
import com.syneno.function.gallery.ui.adapter.FolderListAdapter;
import com.syneno.function.gallery.ui.adapter.GalleryPagerAdapter;
import com.syneno.function.gallery.ui.adapter.ListGridAdapter;
import com.syneno.function.gallery.utils.DownloadManager;
import com.syneno.function.gallery.utils.MemoryUtil;
import com.syneno.function.store.StoreManager;
import com.syneno.glide.ImageLoader;
import com.syneno.media.MediaUtils;
import com.syneno.ui.VideoGuideDialog;
import com.syneno.ui.activity.SettingsActivity;
import com.syneno.ui.view.AlertDialogHelper;
import com.syneno.ui.view.ScrollCursorListView;
import com.syneno.ui.view.SecretVaultGuideView;
import com.syneno.ui.view.camera.ViewClickThrottle;
import com.syneno.utils.AccountLauncher;
import com.syneno.utils.ClickFilter;
import com.syneno.utils.FontUtils;
import com.syneno.utils.NotchHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdPlacement;
import unnamed.Analytics;
import unnamed.AppHelper;
import unnamed.NativeAdWrapper;
import unnamed.NativeApiManager;
import unnamed.ScrollDefaults;
import unnamed.SecretVaultGuideHelper;
import unnamed.ShareContinueEvent;
import unnamed.TutorialGuides;

/**
 * Acts as the PermissionCallback for the storage request, and as the click listener for the tab
 * labels, title layout, popup items, camera card and private-panel buttons routed through onClick.
 */
public class GalleryActivity extends Base2Activity
    implements PermissionCallback, View.OnClickListener {
  private static final String TAG = GalleryActivity.class.getSimpleName();
  /**
   * Read once from the application context when the class loads. onStart overwrites all three so
   * they follow the current locale, and buildSectionList uses them both as header text and as
   * sectionMap keys.
   */
  public static String sTodayLabel = AppHelper.getContext().getString(R.string.today);
  public static String sYesterdayLabel = AppHelper.getContext().getString(R.string.yesterday);
  public static String sThisMonthLabel = AppHelper.getContext().getString(R.string.this_month);
  /**
   * Suffixes for sectionMap keys: SPONSORED_KEY + "_" + adIndex marks a standalone ad with value
   * 0, and label + "_" + AD_KEY holds the number of inline ads placed inside that section.
   */
  public static String SPONSORED_KEY = "sponsored";
  public static String AD_KEY = "ad";
  private int mNormalTextColor;
  public SavingVideoAnimationView mSavingVideoAnimView;
  private ImageView crownFive3;
  private View mCheckedTopPanel;
  private ImageView btnSettings;
  private LinearLayout mLl_album;
  private String collageImageScale;
  private String mEntranceMain;
  private int mDefalutFilterColor;
  /**
   * One entry per thumbnail added to the selection strip; onSelectDeleteAllBtnClick walks it to
   * reset each source thumbnail's photo count to 0.
   */
  private List<SelectedItem> selectedItems;
  private androidx.appcompat.app.AlertDialog dialog;
  private AlbumSelectPopupWindow albumPopupWin;
  private TextView mNumView;
  private String enterScene;
  private ImageView crownSix3;
  private TextView mtv_private_cloud_tv;
  private TextView mtv_other_album;
  private TextView mSelectCount;
  private String collageBackgroundPath;
  private ImageView mBack;
  private AlbumPageChangeListener pagerListener;
  private ViewGroup vipBannerLayout;
  private TextView mAlbum_Layout_title_bg;
  private SecretVaultGuideView secretVaultGuide;
  private int padding;
  private HorizontalScrollView mHsvLayout;
  private String collagePath;
  private ImageView mAlbumTitleArrow;
  private RippleTextView mSelectDeleteAll;
  private RippleTextView mSelectNext;
  private int mSelectedTextColor;
  private View mSelectBanner;
  private View mLine_layout;
  private ImageView crownFour3;
  private TextView mtv_secret_vault;
  private View mTopPanel;
  private SharedPrefs prefs;
  private SecretVaultFragment secretVaultFragment;
  private CardView mCameraCard;
  private AccountLoginReceiver accountLoginReceiver;
  private View redDot;
  public TextView mTitleText;
  private VideoGuideDialog mVideoGuideDialog;
  private Boolean toPrivateAlbum;
  private LinearLayout selectLayout;
  private androidx.appcompat.app.AlertDialog secondaryDialog;
  private CloudFragment privateCloudFragment;
  private TextView mtv_my_album;
  private ImageView deleteBtn;
  private TextView startAlbum;
  /**
   * Shows the fragments in mVisibleFragments, so its position is 0 or 1; add 2 while albumMode is
   * 1 to get the mFragments index.
   */
  public GalleryViewPager viewPager;
  /**
   * When collagePath is set and fewer items than this are picked, Next pads the list by repeating
   * the last pick up to this size.
   */
  private int maxCollageSelected;
  private ScreenStateReceiver mScreenStateReceiver;
  /**
   * Always four fragments, in a fixed order: 0 TimelineFragment, 1 GalleryFragment, 2
   * SecretVaultFragment, 3 CloudFragment. The casts throughout rely on this order.
   */
  private ArrayList<BaseGalleryFragment> mFragments;
  private ArrayList<ThumbnailBean> mThumbnails;
  private TextView mSelectTips;
  private GalleryPagerAdapter mPager;
  private TextView endAlbum;
  private NativeApiManager mNativeApiManager;
  private RelativeLayout mRl_guide;
  private ImageView mSuperscript;
  private ImageView iv_secret_vault_crown;
  private ImageView mCancel;
  private ImageView mUpgradeCrown;
  private ImageView crownOne3;
  private boolean mWithData;
  private ContentObserver mContentObserver;
  /**
   * Left margin of the tab labels, subtracted from window positions when the underline indicator
   * is scrolled under a label.
   */
  private float startAlbumDistance;
  private View numLayout;
  private View mLine_bottom;
  private ImageView shareBtn;
  private ViewGroup ll_private_cloud;
  private Unbinder butterUnbinder;
  private RelativeLayout rl_content;
  /**
   * The two fragments the pager adapter currently shows: indices 0 and 1 of mFragments in
   * albumMode 0, indices 2 and 3 in albumMode 1; switchAlbumMode rebuilds it.
   */
  private ArrayList<BaseGalleryFragment> mVisibleFragments;
  /**
   * Cached slide animations, index 0 sliding in and index 1 sliding out, filled lazily by
   * getSlideAnimation.
   */
  private Animation[] mSlideAnims;
  private LinearLayout scrollLayout;
  private FrameLayout mCl_album;
  /**
   * Index into mFragments (0 to 3), not a pager position; most casts and title logic key off this
   * value.
   */
  private int mCurrentTabIndex = 0;
  /**
   * Default cap of 30 picks; parseIntent lowers it by funType (13 gives 9, 3 gives 1, 2 gives 20),
   * and the tips text and toasts print it.
   */
  public int maxSelectLimited = 30;
  /**
   * Overwritten in onCreate: 4 on devices with more than 3 GB of memory, otherwise 2.
   */
  public int mMaxVideoSelectSize = 4;
  /**
   * Bottom padding for the pager while the selection strip is shown (169dp) versus hidden (70dp);
   * setBottomPanelVisible copies one of them into padding.
   */
  private int bottomNavPadding = DeviceUtils.dpToPxInt(169.0F);
  private int emptyAreaPadding = DeviceUtils.dpToPxInt(70.0F);
  public boolean mGridChooseVideo = false;
  public boolean mSecretVaultNeedHide = false;
  public boolean mIsTitleClicked = false;
  private String today_string = GalleryActivity.sTodayLabel;
  private String yesterday_string = GalleryActivity.sYesterdayLabel;
  private String this_month_string = GalleryActivity.sThisMonthLabel;
  private boolean allSelected = false;
  private boolean vipBannerVisible = true;
  private boolean guideShowing = false;
  /**
   * Mode code chosen by parseIntent from the intent action; every isXxxMode predicate compares
   * against it, and 0 means a plain gallery with no pick flow.
   */
  private int entryMode = 0;
  private String mimeType = null;
  private int lastPos = -1;
  /**
   * count comes from onCheckChanged and hiddenCount from onItemChecked; getVisibleSelectedCount
   * returns count minus hiddenCount.
   */
  private int hiddenCount = 0;
  private int count = 0;
  /**
   * The picked media in tap order. Outside albumMode 1, each entry has a strip view at the same
   * index in scrollLayout, and removeMissingBitmaps relies on that.
   */
  private ArrayList<BitmapBean> selectedBitmaps = new ArrayList<>();
  private boolean canSelectVideo = true;
  /**
   * Once parseIntent sets this false for a pick-for-result mode, only setBackEnabled can turn it
   * back on; isBackEnabled reads it.
   */
  private boolean backPressedEnabled = true;
  private String searchKey = "";
  private boolean formSecretVault = false;
  /**
   * Keeps the secret vault guide to one showing per activity instance, even though
   * handleSecretVaultIntent runs on every onStart.
   */
  private boolean secretVaultGuideShown = false;
  private PermissionHelper mEasyPermission = PermissionManager.INSTANCE.getHelper();
  private String[] mStorateEasyPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  private int funType = 0;
  private boolean vipEnabled = false;
  /**
   * Set just before the login screen is launched. It stops repeated login prompts while that login
   * is pending, and onResume uses it to fall back to albumMode 0 when the user returns still
   * without an account.
   */
  private boolean loginRequested = false;
  /**
   * Set by the vault and private-cloud buttons right before they switch tabs, so the pager
   * callback skips onGuideFinished once; that callback clears it after each page selection.
   */
  private boolean fromSecretVault = false;
  // 0: gallery albums, 1: secret vault and private cloud
  private int albumMode = 0;
  /**
   * Mirrors whether the private action panel is shown, so setBottomPrivateVisible only acts when
   * the requested state differs.
   */
  private boolean showPrivateCloud = false;
  private int[] mTitle_location = new int[2];
  /**
   * True when the active tab is the start label (index 0 or 2); adjustTabIndicator sizes and
   * slides the highlight from it.
   */
  private boolean tabIsLeft = true;
  private boolean mEnabled = true;
  /**
   * Handed to every fragment. onPageSelected re-applies switchTab only when the reported position
   * is already the current tab; onPageUnselected drops a fragment out of selection state.
   */
  private PageListener pageListener = new PageListener() {
    @Override
    public void onPageSelected(int position) {
      if (position == mCurrentTabIndex) {
        switchTab(position);
      }
    }

    @Override
    public void onPageUnselected(int position) {
      // Position 1 also falls into the final else branch below, so the gallery fragment receives
      // setSelectionMode(true) in either mode; mode 1 additionally marks its folder refreshed.
      if (position == 1) {
        GalleryFragment fragm = (GalleryFragment) mFragments.get(1);
        if (1 == fragm.getMode()) {
          fragm.markFolderRefreshed(true);
        } else {
          fragm.setSelectionMode(true);
        }
      }

      if (position == 2) {
        SecretVaultFragment fragm = (SecretVaultFragment) mFragments.get(2);
        // Gallery mode 3 of the vault keeps its selection state when the page is left; the other
        // vault modes leave selection.
        if (fragm.getGalleryMode() != 3) {
          fragm.setSelectionMode(true);
        }
      } else {
        mFragments.get(position).setSelectionMode(true);
      }
    }
  };
  /**
   * Receives selection events from all four fragments and keeps the count label, share/delete
   * buttons and top panels in step with them.
   */
  private SelectionListener selectionListener = new SelectionListener() {
    @Override
    public void onCheckChanged(boolean selected, int count) {
      GalleryActivity.this.count = count;
      // The label shows picks against the current fragment's limit, for example 3 picks with a
      // limit of 30 reads "3/30".
      mNumView.setText(
          count + "/" + mFragments.get(mCurrentTabIndex).getItemLimit());
      if (mCurrentTabIndex == 0) {
        if (count == 0) {
          // Alpha 0.6 together with setEnabled(false) is the disabled look for share and delete
          // whenever nothing is checked.
          shareBtn.setAlpha(0.6f);
          shareBtn.setEnabled(false);
          deleteBtn.setAlpha(0.6f);
          deleteBtn.setEnabled(false);
          ListGridAdapter adapter = mFragments.get(mCurrentTabIndex).createAdapter();
          if (adapter != null) {
            // With nothing left checked on the timeline, the adapter also leaves selection mode
            // and allSelected is cleared.
            resetAdapterSelection(adapter);
          }
        } else {
          shareBtn.setAlpha(1f);
          deleteBtn.setAlpha(1f);
          shareBtn.setEnabled(true);
          deleteBtn.setEnabled(true);
        }
      } else if (mCurrentTabIndex == 1) {
        GalleryFragment fragm = (GalleryFragment) mFragments.get(mCurrentTabIndex);
        if (1 == fragm.getMode()) {
          if (count == 0) {
            shareBtn.setAlpha(0.6f);
            shareBtn.setEnabled(false);
            deleteBtn.setAlpha(0.6f);
            deleteBtn.setEnabled(false);
            fragm.showCurrentAdapter();
          } else {
            shareBtn.setAlpha(1f);
            deleteBtn.setAlpha(1f);
            shareBtn.setEnabled(true);
            deleteBtn.setEnabled(true);
          }
        } else {
          // Only delete is touched here because updateTitleForTab hides the share button for the
          // gallery's mode 0; the same holds for the vault's non-3 modes below.
          if (count == 0) {
            deleteBtn.setAlpha(0.6f);
            deleteBtn.setEnabled(false);
            fragm.showCurrentAdapter();
          } else {
            deleteBtn.setAlpha(1f);
            deleteBtn.setEnabled(true);
          }
        }
      } else if (mCurrentTabIndex == 2) {
        SecretVaultFragment fragm = (SecretVaultFragment) mFragments.get(mCurrentTabIndex);
        if (fragm.getGalleryMode() == 3) {
          if (count == 0) {
            shareBtn.setAlpha(0.6f);
            shareBtn.setEnabled(false);
            deleteBtn.setAlpha(0.6f);
            deleteBtn.setEnabled(false);
            fragm.refreshAdapter();
          } else {
            shareBtn.setAlpha(1f);
            deleteBtn.setAlpha(1f);
            shareBtn.setEnabled(true);
            deleteBtn.setEnabled(true);
          }
        } else {
          if (count == 0) {
            deleteBtn.setAlpha(0.6f);
            deleteBtn.setEnabled(false);
            fragm.refreshAdapter();
          } else {
            deleteBtn.setAlpha(1f);
            deleteBtn.setEnabled(true);
          }
        }
      }
    }

    @Override
    public void onEditModeChanged(boolean enabled) {
      // Keeps allSelected in step with the fragment, so the next tap on the number layout inverts
      // the fragment's real state.
      allSelected = enabled;
    }

    @Override
    public void onItemChecked(boolean selected, int count) {
      GalleryActivity.this.hiddenCount = count;
    }

    @Override
    public void onSelectAllChanged(boolean checked) {
      if (checked) {
        // INVISIBLE rather than GONE keeps the normal top panel's space, so the checked panel
        // swaps in without the layout shifting.
        mTopPanel.setVisibility(View.INVISIBLE);
        mCheckedTopPanel.setVisibility(View.VISIBLE);
      } else {
        mTopPanel.setVisibility(View.VISIBLE);
        mCheckedTopPanel.setVisibility(View.GONE);
      }
    }
  };
  /**
   * Registered in onCreate for the screen-on action and "action_refresh_gallery"; only the refresh
   * action has an effect.
   */
  private BroadcastReceiver mRefreshGalleryData = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(ScreenStatusBroadcastReceiver.getScreenOnAction())) {
      } else if (intent.getAction().equals("action_refresh_gallery")) {
        /** 重新加载所有数据 **/
        pageListener.onPageUnselected(0);
        // Runs the same per-page reset as a page change for all four positions, whichever
        // fragments the pager currently shows.
        pageListener.onPageUnselected(1);
        pageListener.onPageUnselected(2);
        pageListener.onPageUnselected(3);
      }
    }
  };
  private boolean bottomNavVisible = true;

  /**
   * Only the first session of a non-VIP user reaches the billing query.
   */
  private void checkBilling() {
    System.currentTimeMillis();
    final int thired_start_up_or_more = AppSettings.INSTANCE.getSessionCount();
    if (thired_start_up_or_more == 1) {
      Billing billing = Billing.INSTANCE;
      if (!billing.isVip()) {
        billing.isBillingEnabled();
      }
    }
  }

  /**
   * Maps an mFragments index plus the fragment's own mode onto title text, popup text, share
   * visibility and tab colours. It then passes the mode on to updateSettingsIcon, with -1 for tabs
   * 0 and 3 so they get the default settings icon.
   */
  private void updateTitleForTab(int position) {
    int mode;
    if (position == 0) {
      mTitleText.setText(R.string.gallery);
      if (albumPopupWin != null) {
        albumPopupWin.setItemText(R.id.title1, R.string.gallery);
      }
      shareBtn.setVisibility(View.VISIBLE);
      mtv_my_album.setTextColor(mSelectedTextColor);
      mtv_other_album.setTextColor(mNormalTextColor);
      mtv_secret_vault.setTextColor(mNormalTextColor);
      mtv_private_cloud_tv.setTextColor(mNormalTextColor);
      mode = -1;
    } else if (position == 1) {
      GalleryFragment fragm = (GalleryFragment) mFragments.get(1);
      mode = fragm.getMode();
      if (mode == 0) {
        mTitleText.setText(R.string.other_gallery);
        if (albumPopupWin != null) {
          albumPopupWin.setItemText(R.id.title1, R.string.other_gallery);
        }
        shareBtn.setVisibility(View.GONE);
        mtv_my_album.setTextColor(mNormalTextColor);
        mtv_other_album.setTextColor(mSelectedTextColor);
        mtv_secret_vault.setTextColor(mNormalTextColor);
        mtv_private_cloud_tv.setTextColor(mNormalTextColor);
      } else if (mode == 1) {
        // Folder mode (mode 1) titles the screen with the open folder's name instead of a fixed
        // string.
        String title = fragm.getFolderName(fragm.getSelectedFolder());
        mTitleText.setText(title);
        if (albumPopupWin != null) {
          albumPopupWin.setItemText(R.id.title1, title);
        }
        shareBtn.setVisibility(View.VISIBLE);
        mtv_my_album.setTextColor(mNormalTextColor);
        mtv_other_album.setTextColor(mSelectedTextColor);
        mtv_secret_vault.setTextColor(mNormalTextColor);
        mtv_private_cloud_tv.setTextColor(mNormalTextColor);
      }
    } else if (position == 2) {
      mode = ((SecretVaultFragment) mFragments.get(2)).getGalleryMode();
      if (mode == 2) {
        mTitleText.setText(R.string.secret_vault);
        shareBtn.setVisibility(View.GONE);
        mtv_my_album.setTextColor(mNormalTextColor);
        mtv_other_album.setTextColor(mNormalTextColor);
        mtv_secret_vault.setTextColor(mSelectedTextColor);
        mtv_private_cloud_tv.setTextColor(mNormalTextColor);
      } else if (mode == 3) {
        shareBtn.setVisibility(View.VISIBLE);
        mtv_my_album.setTextColor(mNormalTextColor);
        mtv_other_album.setTextColor(mNormalTextColor);
        mtv_secret_vault.setTextColor(mSelectedTextColor);
        mtv_private_cloud_tv.setTextColor(mNormalTextColor);
      }
      if (albumPopupWin != null) {
        albumPopupWin.setItemText(R.id.title1, R.string.gallery);
      }
    } else {
      if (position == 3) {
        CloudFragment fragm = (CloudFragment) mFragments.get(3);
        mTitleText.setText(R.string.album_private_cloud);
        shareBtn.setVisibility(View.GONE);
        mtv_my_album.setTextColor(mNormalTextColor);
        mtv_other_album.setTextColor(mNormalTextColor);
        mtv_secret_vault.setTextColor(mNormalTextColor);
        mtv_private_cloud_tv.setTextColor(mSelectedTextColor);
        if (albumPopupWin != null) {
          albumPopupWin.setItemText(R.id.title1, R.string.gallery);
        }
      }
      mode = -1;
    }
    updateSettingsIcon(position, mode);
    updateTabTexts(position);
  }

  /**
   * Sizes the tab container and highlight pill once the labels have a measured size, then slides
   * the pill to the active label. It is re-run whenever label text changes through updateTabTexts.
   */
  private void adjustTabIndicator() {
    tabIsLeft = mCurrentTabIndex == 0 || mCurrentTabIndex == 2;
    final TextView tabView = tabIsLeft ? startAlbum : endAlbum;
    tabView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        int width = tabView.getWidth();
        int height = tabView.getHeight();

        // Returning true lets this frame draw and keeps the listener, so sizing waits for a later
        // pass in which the label has been measured.
        if (width == 0 || height == 0) {
          return true;
        }

        tabView.getViewTreeObserver().removeOnPreDrawListener(this);

        float space = getResources().getDimension(R.dimen.gallery_tab_title_padding);
        float sep = DeviceUtils.dpToPxInt(3.0F);

        ViewGroup.LayoutParams lps = mCl_album.getLayoutParams();
        int pW = mCl_album.getWidth();
        int startWidth = startAlbum.getWidth();
        int endWidth = endAlbum.getWidth();

        // The container fits both labels plus four paddings. For example, labels of 100px and
        // 120px with 10px padding give 260px.
        lps.width = (int) (startWidth + endWidth + 4.0F * space);
        mCl_album.setLayoutParams(lps);
        int bgWidth = mAlbum_Layout_title_bg.getWidth();
        // The pill covers the active label, its two paddings and a 3dp margin on each side; with a
        // 100px label and 10px padding that is 120px plus 6dp.
        int tw = (int) (startWidth + 2 * space + 2 * sep);

        if (!tabIsLeft) {
          tw = (int) (endWidth + 2 * space + 2 * sep);
        }

        // the indicator slides from start to end
        float start;
        float end = 0.0F;
        if (tabIsLeft) {
          // For the left tab the pill slides from the far right back to 0; for the right tab it
          // slides from 0 to the right edge minus its own width.
          start = pW + 2 * sep - bgWidth;
        } else {
          end = pW + 2 * sep - tw;
          start = 0.0F;
        }

        float tx = mAlbum_Layout_title_bg.getTranslationX();
        lps = mAlbum_Layout_title_bg.getLayoutParams();
        lps.width = tw;
        mAlbum_Layout_title_bg.setLayoutParams(lps);

        // The animation is skipped when the pill already sits at its target, so repeated calls do
        // not replay it.
        if (tx != end) {
          ObjectAnimator.ofFloat(mAlbum_Layout_title_bg, "translationX", start, end)
              .setDuration(300L)
              .start();
        }
        // Returning false cancels this frame's draw so the new sizes show up in the next frame
        // instead of flashing the old layout.
        return false;
      }
    });
  }

  /**
   * Moves only the underline indicator; the pager page and mCurrentTabIndex are unchanged.
   */
  private void scrollToPrivateCloud() {
    pagerListener.updateIndicatorForPage(3);
  }

  public static void launchVideoPicker(Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.putExtra("grid_choose_video", true);
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("video/*");
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * The collage action gives entryMode 4; without a fun_type extra, funType stays 0 and
   * getMediaTypeCode returns "0".
   */
  public static void launchCollageSelect(Context context, String entranceMain, boolean fromSecretVault) {
    Intent intent = new Intent("intent_action_select_image_to_collage");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    intent.putExtra("form_secret_vault_setting", fromSecretVault);
    intent.putExtra("entrance_main", entranceMain);
    context.startActivity(intent);
  }

  /**
   * Swaps between the public albums (0) and the private space (1). It clears both selection UIs,
   * rebuilds the visible fragment pair and reattaches the pager adapter so the pager drops the old
   * pages.
   */
  private void switchAlbumMode(int newAlbumMode) {
    if (albumMode == newAlbumMode) return;
    if (newAlbumMode == 1) {
      Billing billing = Billing.INSTANCE;
      // In private mode a non-VIP user with billing enabled cannot swipe between vault and cloud;
      // onResume and onRowTouchReleased apply the same rule again.
      if (billing.isBillingEnabled() && !billing.isVip()) {
        viewPager.setCanScroll(false);
      } else {
        viewPager.setCanScroll(true);
      }
    }
    setBottomPanelVisible(false);
    setBottomPrivateVisible(Boolean.FALSE);
    selectedBitmaps.clear();
    scrollLayout.removeAllViews();
    albumMode = newAlbumMode;

    mVisibleFragments.clear();
    // Called before mCurrentTabIndex is reassigned, so the fragment being left gets the same
    // back-step call the back button sends.
    mFragments.get(mCurrentTabIndex).onViewLongClick(mBack);
    endAlbum.setVisibility(View.VISIBLE);
    if (newAlbumMode == 0) {//大家相册模式
      mCurrentTabIndex = 0;
      mtv_my_album.setVisibility(View.VISIBLE);
      mtv_other_album.setVisibility(View.VISIBLE);
      mtv_secret_vault.setVisibility(View.GONE);
      mtv_private_cloud_tv.setVisibility(View.GONE);
      mVisibleFragments.add(mFragments.get(0));
      mVisibleFragments.add(mFragments.get(1));
    } else {//私密空间模式
      mCurrentTabIndex = 2;
      mtv_secret_vault.setVisibility(View.VISIBLE);
      mtv_private_cloud_tv.setVisibility(View.VISIBLE);
      mtv_my_album.setVisibility(View.GONE);
      mtv_other_album.setVisibility(View.GONE);
      if (secretVaultFragment != null) {
        secretVaultFragment.resetView(true);
      }

      mVisibleFragments.add(mFragments.get(2));
      mVisibleFragments.add(mFragments.get(3));
    }
    // setAdapter is called again, not only notifyDataSetChanged, so the pager rebuilds its pages
    // from the new pair.
    mPager.setFragments(mVisibleFragments);
    viewPager.setAdapter(mPager);
    mPager.notifyDataSetChanged();
    updateCrownVisibility();
  }

  /**
   * Sets secretVaultNeedHide. With a combined MIME string, getMediaTypeCode falls through to
   * MediaUtils parsing for the filter code.
   */
  public static void launchSecretVaultPicker(Activity activity, int requestCode) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("video/*;image/*");
    intent.putExtra("secretVaultNeedHide", true);
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * 功能跳转入口，专门用来做选择图片跳转
   */
  public static void launchFunctionSelect(Context context, String entranceMain, boolean fromSecretVault, int funType, String action) {
    // The action must be one that parseIntent recognises, otherwise entryMode stays 0.
    Intent intent = new Intent(action);
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    intent.putExtra("form_secret_vault_setting", fromSecretVault);
    intent.putExtra("entrance_main", entranceMain);
    intent.putExtra("fun_type", funType);
    context.startActivity(intent);
  }

  /**
   * Both entry points forward unchanged to launchFunctionSelect.
   */
  public static void start(Context context, String entranceMain, boolean fromSecretVault, int funType, String action) {
    launchFunctionSelect(context, entranceMain, fromSecretVault, funType, action);
  }

  public static void startGalleryForAction(Context context, String entranceMain, boolean fromSecretVault, int funType, String action) {
    launchFunctionSelect(context, entranceMain, fromSecretVault, funType, action);
  }

  /**
   * Goes through the collage action, so entryMode becomes 4 and funType decides the limit and
   * filter code.
   */
  public static void startGallery(Context context, String entranceMain, boolean fromSecretVault, int funType) {
    launchCollageSelectWithType(context, entranceMain, fromSecretVault, funType);
  }

  /**
   * The confirm dialog was cancelled: nothing in the gallery changes.
   */
  static void resetActivity() {
  }

  /**
   * 更换Collage里面的图片
   */
  public static void launchChangeCollageImage(Activity activity, int requestCode) {
    // The change-collage action gives entryMode 5, which disables back in parseIntent and sets
    // filter code "4".
    Intent c = new Intent("intent_action_change_image_to_collage");
    c.setComponent(new ComponentName(activity, GalleryActivity.class));
    c.setType("image/*");
    activity.startActivityForResult(c, requestCode);
  }

  private void initViews() {
    mCl_album = (FrameLayout) findViewById(R.id.new_album_layout);
    mAlbum_Layout_title_bg = (TextView) findViewById(R.id.album_layout_title_bg);
    startAlbum = (TextView) findViewById(R.id.start_album);
    endAlbum = (TextView) findViewById(R.id.end_album);
    iv_secret_vault_crown = (ImageView) findViewById(R.id.iv_secret_vault_crown);
    // Tab label taps go through a 1000 ms throttle so a double tap cannot run two tab switches.
    ViewClickThrottle.INSTANCE.setThrottledClickListener(startAlbum, this, true, 1000);
    ViewClickThrottle.INSTANCE.setThrottledClickListener(endAlbum, this, true, 1000);
    mAlbumTitleArrow = (ImageView) findViewById(R.id.album_title_click);
    // The dismiss callback restores the collapsed arrow icon that toggleAlbumPopup swapped out
    // when the popup opened.
    albumPopupWin = new AlbumSelectPopupWindow(this, R.layout.pop_album, this,
        new LayoutPopupWindow.DismissListener() {
          @Override
          public void call() {
            mAlbumTitleArrow.setImageResource(R.drawable.icon_album_more);
          }
        });
    mLl_album = (LinearLayout) findViewById(R.id.album_title_layout);
    mLl_album.setOnClickListener(this);
    mLl_album.getLocationInWindow(mTitle_location);
    mSavingVideoAnimView = (SavingVideoAnimationView) findViewById(R.id.saving_video_anim_view);
    mSavingVideoAnimView.setCancelClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hideSavingAnimation();
      }
    });
    prefs = SharedPrefs.getCommon();
    mVideoGuideDialog = new VideoGuideDialog(this);
    redDot = findViewById(R.id.red_dot);
    // The red dot shows only while the album_new_tag pref is unset or true and the user counts as
    // new; the vault and cloud buttons hide it again.
    if (prefs.readBoolean("album_new_tag", true) && AppSettings.INSTANCE.getNewUser()) {
      redDot.setVisibility(View.VISIBLE);
    } else {
      redDot.setVisibility(View.GONE);
    }
    mDefalutFilterColor = getResources().getColor(
        R.color.default_btn_color_filter);
    startAlbumDistance = getResources().getDimension(R.dimen.album_margin_left);
    rl_content = (RelativeLayout) findViewById(R.id.content);
    viewPager = (GalleryViewPager) findViewById(R.id.viewpager);
    mTitleText = (TextView) findViewById(R.id.title);
    // While the album switch is locked, a multi-click unlocks it for this activity by setting
    // mIsTitleClicked. After that, each single click opens the popup, exactly as when no lock is
    // set.
    mTitleText.setOnClickListener(new MultiClickListener() {
      @Override
      public void onMultiClick(View view) {
        if (AppSettings.INSTANCE.isAlbumSwitchLocked()) {
          mIsTitleClicked = true;
          if (mAlbumTitleArrow != null) {
            mAlbumTitleArrow.setVisibility(View.VISIBLE);
          }
          toggleAlbumPopup(Boolean.TRUE);
        }
      }

      @Override
      public void onEachClick(View view) {
        if (!AppSettings.INSTANCE.isAlbumSwitchLocked() || mIsTitleClicked) {
          toggleAlbumPopup(Boolean.TRUE);
        }
      }
    });
    mBack = (ImageView) findViewById(R.id.back);

    //相机
    mCameraCard = (CardView) findViewById(R.id.cv_camera);
    // parseIntent has already run, so the camera card shows only for the change-background flow
    // (entryMode 23).
    mCameraCard.setVisibility(isChangeBgMode() ? View.VISIBLE : View.GONE);
    mCameraCard.setOnClickListener(this);

    int filterColor = ResourceUtils.getColor(R.color.default_btn_color_filter);
    mBack.setColorFilter(filterColor);
    mRl_guide = (RelativeLayout) findViewById(R.id.guide_layout);
    mTopPanel = findViewById(R.id.top_panel);
    mSelectBanner = findViewById(R.id.select_banner);
    mCheckedTopPanel = findViewById(R.id.checked_top_panel);
    mCancel = (ImageView) findViewById(R.id.cancel);
    btnSettings = (ImageView) findViewById(R.id.btn_settings);
    mUpgradeCrown = (ImageView) findViewById(R.id.btn_crown);
    Billing billing;
    // The upgrade crown needs vipEnabled, no purchase and billing enabled all at once; otherwise
    // it is hidden.
    if (vipEnabled && !(billing = Billing.INSTANCE).isPurchased() && billing.isBillingEnabled()) {
      mUpgradeCrown.setVisibility(View.VISIBLE);
    } else {
      mUpgradeCrown.setVisibility(View.GONE);
    }
    numLayout = findViewById(R.id.num_layout);
    mNumView = (TextView) findViewById(R.id.num);
    mSuperscript = (ImageView) findViewById(R.id.superscript);
    shareBtn = (ImageView) findViewById(R.id.share);
    deleteBtn = (ImageView) findViewById(R.id.delete);
    selectLayout = (LinearLayout) findViewById(R.id.select_layout);
    ll_private_cloud = (LinearLayout) findViewById(R.id.private_cloud_ic);
    ViewClickThrottle.INSTANCE.setThrottledClickListener(ll_private_cloud.findViewById(R.id.secret_vault_upload), this, true, 1000);
    ViewClickThrottle.INSTANCE.setThrottledClickListener(ll_private_cloud.findViewById(R.id.secret_vault_edit), this, true, 1000);
    ViewClickThrottle.INSTANCE.setThrottledClickListener(ll_private_cloud.findViewById(R.id.secret_vault_export), this, true, 1000);
    ViewClickThrottle.INSTANCE.setThrottledClickListener(ll_private_cloud.findViewById(R.id.secret_vault_delete), this, true, 1000);
    crownOne3 = (ImageView) ll_private_cloud.findViewById(R.id.iv_unload_crown);
    crownFour3 = (ImageView) ll_private_cloud.findViewById(R.id.iv_export_crown);
    crownFive3 = (ImageView) ll_private_cloud.findViewById(R.id.iv_edit_crown);
    crownSix3 = (ImageView) ll_private_cloud.findViewById(R.id.iv_delete_crown);
    mLine_bottom = findViewById(R.id.line_bottom);
    mHsvLayout = (HorizontalScrollView) findViewById(R.id.scrollView);
    scrollLayout = (LinearLayout) findViewById(R.id.scrollView_layout);
    mSelectTips = (TextView) findViewById(R.id.select_tips);
    mSelectNext = (RippleTextView) findViewById(R.id.select_next);
    mSelectCount = (TextView) findViewById(R.id.select_count);
    FontUtils.applyFontStyle(mSelectNext);
    // Uses maxSelectLimited after parseIntent has adjusted it, so funType 13 prints a limit of 9.
    mSelectTips.setText(
        getString(R.string.album_select_photos_tips, Integer.valueOf(maxSelectLimited)));

    // Collage select (4) and lock background (8) are tested first because isSelectableMode is also
    // true for them; the third branch would otherwise hide their select layout.
    if (isCollageSelectMode() || isLockBackgroundMode()) {
      selectLayout.setVisibility(View.VISIBLE);
      if (isLockBackgroundMode()) {
        mSelectNext.setText(R.string.set_custom_lock_background);
      }
    } else if (isModeFourteen() || isCustomBackgroundMode() || isSelectMultipleMode()) {
      selectLayout.setVisibility(View.VISIBLE);
      if (isCustomBackgroundMode()) {
        mSelectNext.setText(R.string.set_custom_lock_background);
      }
    } else if (isSelectableMode() || isRetouchMode() || isAnimateMode() || isCutoutMode() || isBeautyMode() || isMakeupMode() || isChangeBgMode()) {
      selectLayout.setVisibility(View.GONE);
      mBack.setVisibility(View.VISIBLE);
      mBack.setColorFilter(mDefalutFilterColor);
      btnSettings.setVisibility(View.GONE);
    }
    mSelectDeleteAll = (RippleTextView) findViewById(R.id.select_delete_all);
    FontUtils.applyFont(mSelectDeleteAll);
    mtv_my_album = (TextView) findViewById(R.id.my_album);
    mtv_other_album = (TextView) findViewById(R.id.other_album);
    mtv_secret_vault = (TextView) findViewById(R.id.secret_vault);
    mtv_private_cloud_tv = (TextView) findViewById(R.id.private_cloud_tv);
    mLine_layout = findViewById(R.id.line_layout);

    pagerListener = new AlbumPageChangeListener();
    viewPager.setOnPageChangeListener(pagerListener);

    mSelectedTextColor = getResources().getColor(R.color.gallery_select_banner_selected_text_color);
    mNormalTextColor = getResources().getColor(R.color.gallery_select_banner_text_color);

    TutorialGuides guides = TutorialGuides.INSTANCE;
    TutorialLocalDataBean tutorial = guides.findById("203");
    // All four fragments receive the same funType and the same tutorial record.
    TimelineFragment album = TimelineFragment.newInstance(funType, tutorial);
    GalleryFragment allAlbum = GalleryFragment.newInstance(funType, tutorial);
    secretVaultFragment = SecretVaultFragment.newInstance(funType, tutorial);
    privateCloudFragment = CloudFragment.Companion.newInstance(funType, tutorial);
    // Each fragment is handed both listeners so its selection and page events reach this activity.
    album.setListeners(selectionListener, pageListener);
    allAlbum.setListeners(selectionListener, pageListener);
    secretVaultFragment.setCallbacks(selectionListener, pageListener);
    privateCloudFragment.setCallback(selectionListener, pageListener);
    // The order added here is the fixed index order every cast in this class depends on.
    mFragments = new ArrayList<>();
    mFragments.add(album);
    mFragments.add(allAlbum);
    mFragments.add(secretVaultFragment);
    mFragments.add(privateCloudFragment);

    mVisibleFragments = new ArrayList<>();
    mVisibleFragments.add(album);
    mVisibleFragments.add(allAlbum);
    mPager = new GalleryPagerAdapter(getSupportFragmentManager(), mVisibleFragments);
    // Count minus one keeps the other visible page alive offscreen, so swiping back does not
    // rebuild it.
    viewPager.setOffscreenPageLimit(mPager.getCount() - 1);
    viewPager.setAdapter(mPager);
    viewPager.setCanScroll(true);
    viewPager.setPadding(0, 0, 0, emptyAreaPadding);

    Intent intent = getIntent();
    // Used directly as an mFragments index by later calls, so the extra must lie in 0 to 3.
    mCurrentTabIndex = intent.getIntExtra("type", 0);
    mWithData = intent.getBooleanExtra("with_data", false);
    // A single item passed with with_data becomes a one-element thumbnail list; a missing bean
    // clears the flag and the list.
    if (mWithData) {
      mThumbnails = new ArrayList<ThumbnailBean>(1);
      BitmapBean bitmap = (BitmapBean) intent.getParcelableExtra("data");
      if (bitmap != null) {
        ThumbnailBean drr = new ThumbnailBean();
        drr.setUri(bitmap.uri);
        drr.setQuality(bitmap.mediaType);
        drr.setDateTaken(bitmap.lastModified);
        drr.setOrientation(bitmap.orientation);
        drr.setPath(bitmap.displayName);
        mThumbnails.add(drr);
      } else {
        mWithData = false;
        mThumbnails = null;
      }
    }
    // Runs with an empty selection, so the bottom panel takes its hidden state and the pager
    // padding becomes emptyAreaPadding.
    updateSelectionUi();
    FontUtils.applyFontStyles(mtv_my_album, mtv_other_album, mtv_secret_vault, mtv_private_cloud_tv, mTitleText);
    FontUtils.applyFonts(mNumView, mSelectTips);
    refreshTabs();
    // Each guide dialog shows until its close listener writes its pref to false. All three share
    // one dialog, but entryMode holds a single mode, so at most one of them applies.
    if (SharedPrefs.getCommon().readBoolean("guide_animate", true) && isAnimateMode()) {
      mVideoGuideDialog.bind(guides.findById("208"));
      mVideoGuideDialog.show();
      mVideoGuideDialog.setCloseListener(() -> disableAnimateGuide());
    }
    if (SharedPrefs.getCommon().readBoolean("guide_cutout", true) && isCutoutMode()) {
      mVideoGuideDialog.bind(guides.findById("209"));
      mVideoGuideDialog.show();
      mVideoGuideDialog.setCloseListener(() -> disableCutoutGuide());
    }
    if (SharedPrefs.getCommon().readBoolean("guide_makeup", true) && isBeautyMode()) {
      TutorialLocalDataBean bean = guides.findById("214");
      if (bean != null) {
        mVideoGuideDialog.bind(bean);
        mVideoGuideDialog.show();
        mVideoGuideDialog.setCloseListener(() -> disableMakeupGuide());
      }
    }

    // A second page listener, next to the AlbumPageChangeListener set above; this one keeps the
    // title in step with swipes.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageScrolled(int position, float positionOffset,
                                 int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // In private mode, pager positions 0 and 1 are converted to mFragments indices before the
        // title is chosen.
        if (albumMode == 1) {
          // the secret album pages sit at index 2 and 3 of mFragments
          position += 2;
          // Arriving at the vault page by swipe calls onGuideFinished; a button press that set
          // fromSecretVault skips it once.
          if (position == 2 && !fromSecretVault) {
            onGuideFinished();
          }
        }
        updateTitleForTab(position);
        fromSecretVault = false;
      }
    });
    adjustTabIndicator();
  }

  private void requestStoragePermission() {
    // Request code 1; the result comes back through onRequestPermissionsResult to
    // onPermissionsGranted or onPermissionsDenied.
    mEasyPermission.requestPermissions(this, getResources().getString(R.string.tips_ration_storate), 1, mStorateEasyPermission);
  }

  /**
   * Recomputes the strip count, hides "delete all" below two picks and shows the bottom panel only
   * when something is picked. For example, one pick shows the panel without "delete all".
   */
  private void updateSelectionUi() {
    ArrayList<BitmapBean> bitmaps = selectedBitmaps;
    if (bitmaps == null) return;
    if (mSelectCount != null) {
      mSelectCount.setText("" + bitmaps.size());
    }
    if (bitmaps.size() < 2) {
      if (mSelectDeleteAll != null && mSelectDeleteAll.getVisibility() == View.VISIBLE) {
        mSelectDeleteAll.setVisibility(View.GONE);
      }
    }
    if (bitmaps.size() > 0) {
      setBottomPanelVisible(true);
    } else {
      setBottomPanelVisible(false);
    }
  }

  private void updateSettingsIcon(int tab, int mode) {
    // A back arrow replaces the settings icon while a fragment is one level down (gallery folder
    // mode 1, vault mode 3); onAlbumBtnSettins tests the same states to step back instead of
    // opening settings.
    if (tab == 1 && mode == 1) {
      btnSettings.setImageResource(R.drawable.guide_icon_black_back);
      btnSettings.setColorFilter(mDefalutFilterColor);
    } else if (tab == 1 && mode == 0) {
      btnSettings.setImageResource(R.drawable.icon_setting);
      btnSettings.setColorFilter(mDefalutFilterColor);
    } else if (tab == 2 && mode == 3) {
      btnSettings.setImageResource(R.drawable.guide_icon_black_back);
      btnSettings.setColorFilter(mDefalutFilterColor);
    } else {
      btnSettings.setImageResource(R.drawable.icon_setting);
      btnSettings.setColorFilter(mDefalutFilterColor);
    }
  }

  /**
   * Drops picks whose file no longer exists, such as one deleted while the activity was stopped,
   * and removes the matching strip view and photo count. It runs from onStart.
   */
  private void removeMissingBitmaps() {
    ArrayList<BitmapBean> bitmaps = selectedBitmaps;
    for (Iterator<BitmapBean> iterator = bitmaps.iterator(); iterator.hasNext(); ) {
      BitmapBean next = iterator.next();
      if (next != null) {
        // displayName holds the thumbnail's path, or its name when the sort order is 1, and is
        // treated as a file path here.
        File f = new File(next.displayName);
        if (!f.exists()) {
          // indexOf is taken before the iterator removes the entry, so it still matches the child
          // index of the strip view.
          int position = bitmaps.indexOf(next);
          View viewAt = scrollLayout.getChildAt(position);
          SelectedItem item = viewAt != null ? (SelectedItem) viewAt.getTag() : null;
          if (item != null) {
            item.thumbnail.setPhotoCount(item.thumbnail.getPhotoCount() - 1);
            scrollLayout.removeViewAt(position);
            // Removing through the iterator avoids a ConcurrentModificationException on
            // selectedBitmaps; an entry with no strip view is kept.
            iterator.remove();
            updateSelectionUi();
          }
        }
      }
    }
  }

  /**
   * force skips the account check, which onShareContinueEvent uses to send the user to login even
   * when an account exists.
   */
  private void requestLogin(boolean force) {
    if (!AccountManager.INSTANCE.isAvailable() || force) {
      loginRequested = true;
      AccountLauncher.INSTANCE.launchAccountLogin(this);
    }
  }

  /**
   * Swipe-driven counterpart of switchTab: it resets selection state and updates the title but
   * does not move the pager, which has already moved.
   */
  private void switchToTab(int position) {
    ListGridAdapter sa = mFragments.get(mCurrentTabIndex).createAdapter();
    if (sa != null) {
      resetAdapterSelection(sa);
    }
    ((GalleryFragment) mFragments.get(1)).showCurrentAdapter();
    ((SecretVaultFragment) mFragments.get(2)).refreshAdapter();

    if (position == 0) {
      mCurrentTabIndex = 0;
      mFragments.get(0).onBackPressedHook();
      updateTitleForTab(position);
    } else if (position == 1) {
      mCurrentTabIndex = 1;
      mFragments.get(1).onBackPressedHook();
      updateTitleForTab(position);
    } else if (position == 2) {
      mCurrentTabIndex = 2;
      mFragments.get(2).onBackPressedHook();
      updateTitleForTab(position);
    } else if (position == 3) {
      // Without an account the pager goes back to position 0, which in private mode is the vault
      // page, and mCurrentTabIndex keeps its old value. While a login is pending, the cloud tab
      // opens without this check.
      if (!loginRequested && !AccountManager.INSTANCE.isAvailable()) {
        requestLogin(false);
        viewPager.setCurrentItem(0);
      } else {
        mCurrentTabIndex = 3;
        mFragments.get(3).onBackPressedHook();
        updateTitleForTab(position);
      }
    }
  }

  private void changePaddding() {
    // Posted from setBottomPrivateVisible so the padding is applied after the panel becomes
    // visible.
    viewPager.setPadding(0, 0, 0, (int) ResourceUtils.getDimension(R.dimen.album_private_cloud_height));
  }

  private void disableCutoutGuide() {
    // Writing false means the cutout guide is not shown on later launches; the animate and makeup
    // variants below work the same way.
    prefs.putBoolean2("guide_cutout", false);
  }

  public static void launchCameraPicker(Activity activity, int requestCode) {
    // The camera action gives entryMode 19 and filter code "4"; back stays enabled.
    Intent intent = new Intent("intent_action_select_image_to_camera");
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("image/*");
    activity.startActivityForResult(intent, requestCode);
  }

  private void dismissAlbumNewTag() {
    prefs.putBoolean2("album_new_tag", false);
    onGuideFinished();
  }

  /**
   * Shown at most until the user taps or closes it, since either tap sets vipBannerVisible to
   * false for this activity. It never shows for VIP users and is triggered by the timeline scroll
   * listener set in switchTab.
   */
  private void showVipBanner() {
    if (!vipBannerVisible) return;
    if (Billing.INSTANCE.isVip()) return;

    // Views and listeners are looked up and wired only on the first call; later calls reuse
    // vipBannerLayout.
    if (vipBannerLayout == null) {
      vipBannerLayout =
          (ViewGroup) findViewById(R.id.vip_banner_layout);

      TextView tv_banner_title = (TextView) vipBannerLayout.findViewById(R.id.banner_title);
      if (AppSettings.INSTANCE.getTrialTime() > 0L) {
        tv_banner_title.setText(R.string.gallery_vip_banner_title_tried);
      } else {
        tv_banner_title.setText(R.string.gallery_vip_banner_title_no_tried);
      }

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getId() == R.id.vip_banner_layout) {
            Billing.launchBillingWithFlag(GalleryActivity.this, "gallery_banner", true);
            Analytics analytics = Analytics.INSTANCE;
            analytics.logEvent("gallery_vip_banner", "action", "click");
            analytics.logEvent("gallery_vip_banner_click");
          } else if (v.getId() == R.id.banner_close) {
            Analytics analytics = Analytics.INSTANCE;
            analytics.logEvent("gallery_vip_banner", "action", "close");
            analytics.logEvent("gallery_vip_banner_close");
          }
          vipBannerLayout.setVisibility(View.GONE);
          vipBannerVisible = false;
        }
      };
      vipBannerLayout.setOnClickListener(listener);

      ImageView ig_banner_close = (ImageView) vipBannerLayout.findViewById(R.id.banner_close);
      ig_banner_close.setOnClickListener(listener);
    }

    // Analytics events fire only on a GONE-to-VISIBLE change, so repeated scroll callbacks do not
    // log repeated shows.
    if (vipBannerLayout.getVisibility() == View.GONE) {
      vipBannerLayout.setVisibility(View.VISIBLE);
      vipBannerLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
      Analytics analytics = Analytics.INSTANCE;
      analytics.logEvent("gallery_vip_banner", "action", "show");
      analytics.logEvent("gallery_vip_banner_show");
    }
  }

  /**
   * Lock crowns on the private panel show only to non-VIP users with billing enabled; the vault
   * crown additionally needs albumMode 1.
   */
  private void updateCrownVisibility() {
    Billing billing = Billing.INSTANCE;
    if (billing.isBillingEnabled() && !billing.isVip()) {
      crownOne3.setVisibility(View.VISIBLE);
      crownFour3.setVisibility(View.VISIBLE);
      crownSix3.setVisibility(View.VISIBLE);
      if (albumMode == 1) {
        iv_secret_vault_crown.setVisibility(View.VISIBLE);
      } else {
        iv_secret_vault_crown.setVisibility(View.GONE);
      }
    } else {
      crownOne3.setVisibility(View.GONE);
      crownFour3.setVisibility(View.GONE);
      crownSix3.setVisibility(View.GONE);
      iv_secret_vault_crown.setVisibility(View.GONE);
    }
  }

  /**
   * Fills the rows of one date section, placing inline ads at their positions.
   * Returns {next index, item count, next ad index, ad count}.
   */
  private int[] appendSectionItems(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer> sectionMap,
      CalendarDate sectionDate, int columns, List<NativeAdWrapper> ads, ArrayList<Object> result, int section,
      int index, int adIndex, int compareMode) {
    // The caller has just added a row holding the section's first thumbnail, so result's last
    // element is that row. column and itemCount therefore start at 1.
    NativeAdWrapper ad = getAdItem(ads, adIndex);
    Object last = result.get(result.size() - 1);
    ArrayList row = last instanceof ArrayList ? (ArrayList) last : new ArrayList<>();
    int size = thumbnails.size();
    int column = 1;
    int itemCount = 1;
    int adCount = 0;
    for (; index < size; index++) {
      AdPlacement.Position position;
      // An inline ad for this section is placed once its index is at most the cells placed so far.
      // For example, with index 2: after the first thumbnail, 2 <= 1 fails; after the second, 2 <=
      // 2 places the ad as the third cell.
      if (ad != null && ad.isInline() && (position = ad.getPosition()).getSection() == section
          && position.getIndex() <= itemCount + adCount) {
        if (column < columns) {
          row.add(ad);
        } else {
          row = new ArrayList<>();
          result.add(row);
          row.add(ad);
          // Resetting to 0 before the shared increment leaves column at 1 for a new row holding
          // one cell.
          column = 0;
        }
        column++;
        adCount++;
        // Undoes the loop increment so the thumbnail at this index is placed on the next pass
        // instead of being skipped.
        index--;
        adIndex++;
        ad = getAdItem(ads, adIndex);
      } else {
        CalendarDate date = new CalendarDate(thumbnails.get(index).getDateTaken());
        // compareMode 1 closes the section at the first thumbnail from another day, compareMode 2
        // at the first from another month.
        if ((compareMode != 1 || !date.isSameDay(sectionDate)) && (compareMode != 2 || !date.isSameMonth(sectionDate))) {
          if (ad != null && ad.isInline()) {
            if (ad.getPosition().getSection() == section) {
              // A pending inline ad of this section is appended at the end unless the last cell is
              // already an ad.
              if (!(row.get(column - 1) instanceof NativeAdWrapper)) {
                if (column < columns) {
                  row.add(ad);
                } else {
                  ArrayList nextRow = new ArrayList<>();
                  result.add(nextRow);
                  nextRow.add(ad);
                }
              }
              adIndex++;
              ad = getAdItem(ads, adIndex);
            }
            // Ads meant for earlier sections can no longer be placed, so adIndex is advanced past
            // them.
            for (; ad != null && ad.getPosition().getSection() < section; ad = getAdItem(ads, adIndex)) {
              adIndex++;
            }
          }
          // A standalone ad whose section minus one equals this section follows the section as its
          // own result entry and is recorded in sectionMap with 0.
          if (ad != null && ad.isStandalone() && ad.getPosition().getSection() - 1 == section) {
            result.add(ad);
            sectionMap.put(SPONSORED_KEY + "_" + adIndex, 0);
            adIndex++;
            getAdItem(ads, adIndex);
          }
          // break leaves index on the first thumbnail of the next section, which the caller reads
          // to choose the next header.
          break;
        }
        if (column < columns) {
          row.add(thumbnails.get(index));
        } else {
          row = new ArrayList<>();
          result.add(row);
          row.add(thumbnails.get(index));
          column = 0;
        }
        column++;
        itemCount++;
      }
    }
    // index equals size when the thumbnails ran out; itemCount includes the first thumbnail the
    // caller placed before the call.
    return new int[]{index, itemCount, adIndex, adCount};
  }

  /**
   * Label text depends only on albumMode; the indicator is re-measured because the label widths
   * change.
   */
  private void updateTabTexts(int position) {
    if (albumMode == 0) {
      startAlbum.setText(R.string.gallery);
      endAlbum.setText(R.string.other_gallery);
    } else {
      startAlbum.setText(R.string.secret_vault);
      endAlbum.setText(R.string.album_private_cloud);
    }
    adjustTabIndicator();
  }

  /**
   * Moves only the underline indicator; the pager page is unchanged.
   */
  private void scrollToSecretVault() {
    pagerListener.updateIndicatorForPage(2);
  }

  /**
   * Same as launchCollageSelect plus fun_type; funType 13 lowers the limit to 9 and makes
   * getMediaTypeCode return "4".
   */
  public static void launchCollageSelectWithType(Context context, String entranceMain, boolean fromSecretVault, int funType) {
    Intent intent = new Intent("intent_action_select_image_to_collage");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    intent.putExtra("form_secret_vault_setting", fromSecretVault);
    intent.putExtra("entrance_main", entranceMain);
    intent.putExtra("fun_type", funType);
    context.startActivity(intent);
  }

  /**
   * The change-collage action gives entryMode 5, so back is disabled until setBackEnabled
   * re-enables it.
   */
  public static void startForResult(Activity activity, String entranceMain, boolean fromSecretVault, int funType, int requestCode) {
    Intent intent = new Intent("intent_action_change_image_to_collage");
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("image/*");
    intent.putExtra("form_secret_vault_setting", fromSecretVault);
    intent.putExtra("entrance_main", entranceMain);
    intent.putExtra("fun_type", funType);
    activity.startActivityForResult(intent, requestCode);
  }

  private boolean canReadExternalStorage() {
    // Any throwable while resolving the directory counts as unreadable.
    try {
      String path = Environment.getExternalStorageDirectory().getAbsolutePath();
      return new File(path).canRead();
    } catch (Throwable th) {
      return false;
    }
  }

  /**
   * Returns null for a null list or an index past its end, which ends the ad-placing loops in the
   * section builders.
   */
  private NativeAdWrapper getAdItem(List<NativeAdWrapper> ads, int index) {
    if (ads != null && ads.size() > index) {
      return ads.get(index);
    }
    return null;
  }

  /**
   * Hands the picks to the vault fragment's recoverItems and hides the private panel; null is
   * returned as Unit for Kotlin callers. onRecoverConfirmed reaches it.
   */
  Unit onSecretVaultSelected() {
    if (selectedBitmaps != null && selectedBitmaps.size() > 0) {
      ((SecretVaultFragment) mFragments.get(2)).recoverItems(selectedBitmaps, null);
      setBottomPrivateVisible(Boolean.FALSE);
    }
    return null;
  }

  private void disableAnimateGuide() {
    prefs.putBoolean2("guide_animate", false);
  }

  private void disableMakeupGuide() {
    prefs.putBoolean2("guide_makeup", false);
  }

  public static void launchBackgroundPicker(Activity activity, int requestCode) {
    // The background action gives entryMode 22, which getMediaTypeCode checks first and maps to
    // "4".
    Intent intent = new Intent("intent_action_select_image_to_background");
    intent.setComponent(new ComponentName(activity, GalleryActivity.class));
    intent.setType("image/*");
    activity.startActivityForResult(intent, requestCode);
  }

  /**
   * Does nothing when the panel is already in the requested state. Showing sets pager padding to
   * bottomNavPadding and slides the strip in; hiding resets the count text to "0" and uses
   * emptyAreaPadding.
   */
  private void setBottomPanelVisible(boolean show) {
    if (show) {
      if (!bottomNavVisible) {
        padding = bottomNavPadding;
        bottomNavVisible = true;
        mHsvLayout.setVisibility(View.VISIBLE);
        mSelectNext.setBackgroundResource(R.drawable.new_default_button_bg);
        mSelectCount.setBackgroundResource(R.drawable.circle_button_bg);
        mHsvLayout.startAnimation(getSlideAnimation(true));
        if (selectLayout != null) {
          selectLayout.setVisibility(View.VISIBLE);
        }
        viewPager.setPadding(0, 0, 0, padding);
      }
    } else if (bottomNavVisible) {
      padding = emptyAreaPadding;
      bottomNavVisible = false;
      mSelectNext.setBackgroundResource(R.drawable.new_default_button_notselect_bg);
      mSelectCount.setBackgroundResource(R.drawable.circle_button_noselect_bg);
      mSelectCount.setText("0");
      mHsvLayout.startAnimation(getSlideAnimation(false));
      mHsvLayout.setVisibility(View.GONE);
      viewPager.setPadding(0, 0, 0, padding);
    }
  }

  /**
   * Closes share panels on the three fragments that have one, before a tab change, a delete or a
   * select-all toggle.
   */
  private void resetFragmentStates() {
    ((TimelineFragment) mFragments.get(0)).hideSharePanel();
    ((GalleryFragment) mFragments.get(1)).hideShareView();
    ((SecretVaultFragment) mFragments.get(2)).hideShadeAndShare();
  }

  private void showSecretVaultTab(boolean switchToVault) {
    mtv_secret_vault.setVisibility(View.VISIBLE);
    if (switchToVault) {
      switchTab(2);
    }
  }

  /**
   * Hands the picks to the vault fragment's deleteItems and hides the private panel;
   * onDeleteConfirmed reaches it.
   */
  Unit onPrivateCloudSelected() {
    if (selectedBitmaps != null && selectedBitmaps.size() > 0) {
      ((SecretVaultFragment) mFragments.get(2)).deleteItems(selectedBitmaps, null);
      setBottomPrivateVisible(Boolean.FALSE);
    }
    return null;
  }

  private void toggleAlbumPopup(Boolean show) {
    // The Boolean is unboxed, so a null argument would throw. The popup opens 66dp below the top
    // panel, plus the notch height when there is a notch.
    if (show) {
      mAlbumTitleArrow.setImageResource(R.drawable.icon_album_more2);
      NotchHelper notch = NotchHelper.INSTANCE;
      if (notch.getHasNotch()) {
        albumPopupWin.showInPlace(mTopPanel, 0, 0, DeviceUtils.dpToPxInt(66.0F) + notch.getNotchHeight());
      } else {
        albumPopupWin.showInPlace(mTopPanel, 0, 0, DeviceUtils.dpToPxInt(66.0F));
      }
    } else {
      albumPopupWin.dismiss();
    }
  }

  // nothing to do once the secret vault guide is closed
  private void onGuideFinished() {
  }

  /**
   * Logs the enter event before starting; onAttachedToWindow reads toPrivateAlbum after
   * parseIntent has stored it.
   */
  public static void launchPrivateAlbumSelect(Context context, String entranceMain, boolean fromSecretVault, boolean toPrivateAlbum, String enterScene) {
    Intent intent = new Intent("intent_action_select_image_to_collage");
    intent.setComponent(new ComponentName(context, GalleryActivity.class));
    intent.setType("image/*");
    intent.putExtra("form_secret_vault_setting", fromSecretVault);
    intent.putExtra("entrance_main", entranceMain);
    intent.putExtra("toPrivateAlbum", toPrivateAlbum);
    intent.putExtra("enterScene", enterScene);
    Analytics.INSTANCE.logEvent("private_alumb", enterScene, "enter");
    context.startActivity(intent);
  }

  private void setSelectAll(boolean checked) {
    // Tab 1 also reaches the else branch below, because the tab 2 test is a separate if, so the
    // gallery adapter's selectAll runs too.
    if (mCurrentTabIndex == 1) {
      ((GalleryFragment) mFragments.get(1)).setSelectMode(checked);
    }
    if (mCurrentTabIndex == 2) {
      ((SecretVaultFragment) mFragments.get(2)).setEditMode(checked);
    } else {
      ListGridAdapter adapter = mFragments.get(mCurrentTabIndex).createAdapter();
      if (adapter != null) {
        adapter.selectAll(checked);
      }
    }
  }

  private void parseIntent(Intent intent) {
    String action = intent.getAction();
    // These extras are read again on every intent, so a new intent without them resets them to
    // their defaults.
    mGridChooseVideo = intent.getBooleanExtra("grid_choose_video", false);
    mSecretVaultNeedHide = intent.getBooleanExtra("secretVaultNeedHide", false);
    toPrivateAlbum = intent.getBooleanExtra("toPrivateAlbum", false);
    enterScene = intent.getStringExtra("enterScene");
    if (Intent.ACTION_GET_CONTENT.equals(action)) {
      entryMode = 2;
      mimeType = intent.getType();
      // The filter code is computed here but not stored; callers ask getMediaTypeCode again when
      // they need it.
      getMediaTypeCode();
    } else if (Intent.ACTION_PICK.equals(action)) {
      entryMode = 1;
      mimeType = intent.getType();
      getMediaTypeCode();
    } else if ("intent_action_select_image_to_collage".equals(action)) {
      entryMode = 4;
      mimeType = intent.getType();
    } else if ("intent_action_change_image_to_collage".equals(action)) {
      entryMode = 5;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_edit".equals(action)) {
      entryMode = 6;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_change_bg".equals(action)) {
      entryMode = 23;
      mimeType = intent.getType();
      // Only the change-background flow shows the camera card; on first launch initViews shows it.
      if (mCameraCard != null) {
        mCameraCard.setVisibility(View.VISIBLE);
      }
    } else if ("intent_action_select_image_to_animate".equals(action)) {
      entryMode = 17;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_beauty".equals(action)) {
      entryMode = 20;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_makeup".equals(action)) {
      entryMode = 21;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_background".equals(action)) {
      entryMode = 22;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_cutout".equals(action)) {
      entryMode = 18;
      mimeType = intent.getType();
    } else if ("intent_action_select_image_to_camera".equals(action)) {
      entryMode = 19;
      mimeType = intent.getType();
    } else {
      entryMode = 0;
      mimeType = null;
    }
    mEntranceMain = intent.getStringExtra("entrance_main");
    formSecretVault = intent.getBooleanExtra("form_secret_vault_setting", false);
    funType = intent.getIntExtra("fun_type", 0);
    // Any other funType, including a missing extra (0), keeps the current limit, so a later intent
    // without fun_type keeps the earlier cap.
    if (funType == 13) {
      maxSelectLimited = 9;
    } else if (funType == 3) {
      maxSelectLimited = 1;
    } else if (funType == 2) {
      maxSelectLimited = 20;
    }

    // Pick-for-result modes disable back; nothing in parseIntent turns it back on.
    if (entryMode == 1 || entryMode == 2 || entryMode == 15 || entryMode == 5 || entryMode == 16) {
      backPressedEnabled = false;
    }
  }

  private void uploadSelectedToCloud() {
    // The login gate runs first; while a login is pending the upload goes ahead.
    if (!loginRequested && !AccountManager.INSTANCE.isAvailable()) {
      requestLogin(false);
      return;
    }
    if (selectedBitmaps != null && selectedBitmaps.size() > 0) {
      CloudManager manager = CloudManager.INSTANCE;
      manager.uploadBitmaps(selectedBitmaps, true, null);
      // A zero uploaded count from the manager triggers a reload of the vault albums before the
      // panel is hidden.
      if (manager.getUploadedCount() == 0) {
        if (secretVaultFragment != null) {
          secretVaultFragment.reloadAlbums();
        }
      }
      setBottomPrivateVisible(Boolean.FALSE);
    }
  }

  private void initPlaceholder() {
  }

  private void resetSelection() {
    // Same as tapping "delete all", used when a new intent comes from the main entrance.
    onSelectDeleteAllBtnClick();
  }

  private void handleSecretVaultIntent(Intent mIntent) {
    // getAction() is dereferenced, so this expects an intent that carries an action; the guided
    // modes and the change-collage and camera actions skip the guide entirely.
    if (!isAnimateMode() && !isCutoutMode() && !isBeautyMode() && !isMakeupMode()
        && !mIntent.getAction().equals("intent_action_change_image_to_collage")
        && !mIntent.getAction().equals("intent_action_select_image_to_camera")) {
      formSecretVault = mIntent.getBooleanExtra("form_secret_vault_setting", false);
      // The guide shows only for launches from the vault settings and only once per instance;
      // every other case hides it.
      if (formSecretVault && !secretVaultGuideShown) {
        secretVaultGuideShown = true;
        secretVaultGuide = SecretVaultGuideHelper.showGuide(this, mRl_guide);
      } else {
        SecretVaultGuideHelper.hideGuide(this, mRl_guide);
      }
    }
  }

  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    // Only a permanent denial opens the app settings dialog; an ordinary denial leaves the screen
    // as it is.
    if (mEasyPermission.somePermissionPermanentlyDenied(this, mStorateEasyPermission)) {
      mEasyPermission.showAppSettingsDialog(this);
    }
  }

  public boolean isChangeCollageMode() {
    return entryMode == 5;
  }

  public void setSelectLayoutVisibility(int visibility) {
    if (viewPager == null || selectLayout == null) return;
    // The select layout is forced hidden in albumMode 1, in any selectable mode other than collage
    // select, and in the four guided modes. Since every code except 0 is selectable, it can only
    // show for entryMode 0 or 4 in albumMode 0.
    if (albumMode == 1 || !isCollageSelectMode() && isSelectableMode() || isAnimateMode() || isCutoutMode() || isBeautyMode() || isMakeupMode()) {
      visibility = View.GONE;
    }
    // GONE always drops the pager padding to 0, even when the layout is already hidden.
    if (visibility == View.GONE) {
      viewPager.setPadding(0, 0, 0, 0);
    }
    if (selectLayout.getVisibility() == visibility) return;

    if (visibility == View.VISIBLE) {
      selectLayout.setTranslationY(0.0F);
      // Showing restores whatever padding setBottomPanelVisible last stored, for example 169dp
      // while the strip is open.
      viewPager.setPadding(0, 0, 0, padding);
    } else {
      viewPager.setPadding(0, 0, 0, 0);
    }
    selectLayout.setVisibility(visibility);
  }

  public boolean isModeTwelve() {
    return entryMode == 12;
  }

  public boolean isModeTen() {
    return entryMode == 10;
  }

  public void resetAdapterSelection(ListGridAdapter adapter) {
    // Clearing allSelected keeps the number-layout toggle in step with an adapter that has just
    // left selection mode.
    allSelected = false;
    adapter.setSelectionMode(false);
  }

  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    // The current fragment reloads once storage access is granted; the store data loads only if
    // write permission is present.
    mFragments.get(mCurrentTabIndex).onPageLoaded();
    if (mEasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      StoreManager.getInstance().loadData();
    }
  }

  @Override
  protected boolean isBackEnabled() {
    if (!backPressedEnabled) return false;
    return super.isBackEnabled();
  }

  public boolean isCameraMode() {
    return entryMode == 19;
  }

  public String getMimeType() {
    return mimeType;
  }

  public int countVideoSelections() {
    ArrayList<BitmapBean> bitmaps = selectedBitmaps;
    int videoCount = 0;
    if (bitmaps != null) {
      for (BitmapBean bean : bitmaps) {
        int type = bean.mediaType;
        // Media types 4 and 1 both count toward the video cap.
        if (type != 4 && type != 1) {
          continue;
        }
        videoCount++;
      }
    }
    return videoCount;
  }

  public boolean isModeFourteen() {
    return entryMode == 14;
  }

  public Unit onDeleteConfirmed() {
    onPrivateCloudSelected();
    return null;
  }

  public boolean isGridChooseVideo() {
    return mGridChooseVideo;
  }

  public void updateCurrentItem(ThumbnailBean bean) {
    // Uses request code 101, the same code onActivityResult forwards back to the current fragment.
    mFragments.get(mCurrentTabIndex).onThumbnailSelected(bean, 101);
  }

  public void runAfterAd(AdaptiveRunnable runnable) {
    // When there is no ad manager, or it does not show an interstitial, the runnable starts at
    // once.
    if (mNativeApiManager == null || !mNativeApiManager.showInterstitial(this, runnable, "gallery")) {
      runnable.start();
    }
  }

  public void showSavingAnimation() {
    mSavingVideoAnimView.setVisibility(View.VISIBLE);
    mSavingVideoAnimView.playAnimation();
    // guideShowing makes the next back press hide this animation instead of leaving the screen.
    mSavingVideoAnimView.setTimeout(6000L);
    guideShowing = true;
  }

  public int getVisibleSelectedCount() {
    // For example, 5 checked with 2 hidden gives 3.
    return count - hiddenCount;
  }

  public void resetFolderSelection(FolderListAdapter adapter) {
    allSelected = false;
    adapter.setAllSelected(false);
  }

  public Animation getSlideAnimation(boolean in) {
    if (mSlideAnims == null) {
      mSlideAnims = new Animation[]{null, null};
    }
    Animation animation;
    if (in) {
      // Each animation is loaded once; a cached one is reset so it replays from its first frame.
      if (mSlideAnims[0] == null) {
        mSlideAnims[0] = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
      } else {
        mSlideAnims[0].reset();
      }
      animation = mSlideAnims[0];
    } else {
      if (mSlideAnims[1] == null) {
        mSlideAnims[1] = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
      } else {
        mSlideAnims[1].reset();
      }
      animation = mSlideAnims[1];
    }
    return animation;
  }

  public boolean isEditMode() {
    return entryMode == 6;
  }

  public void onThumbnailSelected(ThumbnailBean thumbnail, boolean needCheckDuplicate, int thePositionOfViewGroup, Bitmap bitmap, Boolean needDeleteDuplicate, DeselectListener listener) {
    // Limits are checked first and may toast. Private mode (albumMode 1) continues past a refusal
    // but never adds the item.
    boolean canSelect = canSelectMore(thumbnail.getQuality());
    if (canSelect || albumMode == 1) {
      BitmapBean bitmapBean = new BitmapBean();
      bitmapBean.uri = thumbnail.getUri();
      bitmapBean.mediaType = thumbnail.getQuality();
      bitmapBean.orientation = thumbnail.getOrientation();
      bitmapBean.lastModified = thumbnail.getLastAccess();
      bitmapBean.caption = thumbnail.getName();
      bitmapBean.setSortOrder(thumbnail.getFrameCount());
      // A sort order of 1 stores the name in displayName, otherwise the path; removeMissingBitmaps
      // later treats displayName as a file path.
      if (bitmapBean.getSortOrder() == 1) {
        bitmapBean.displayName = thumbnail.getName();
      } else {
        bitmapBean.displayName = thumbnail.getPath();
      }
      // contains relies on BitmapBean equality. With needDeleteDuplicate a second tap deselects,
      // notifying the listener before removal; otherwise a toast reports the duplicate.
      if (needCheckDuplicate && selectedBitmaps.contains(bitmapBean)) {
        if (needDeleteDuplicate) {
          if (listener != null) {
            listener.onDeselected();
          }
          selectedBitmaps.remove(bitmapBean);
          if (selectedBitmaps.size() == 0) {
            setBottomPrivateVisible(Boolean.FALSE);
          }
        } else {
          ToastUtils.INSTANCE.showToast(getString(R.string.slecet_duplicate_picture));
        }
        // Returning here also skips the final updateSelectionUi.
        return;
      }

      if (canSelect) {
        selectedBitmaps.add(bitmapBean);
      } else {
        // Reached only in albumMode 1 with a refused item: it shows the limit toasts that
        // canSelectMore suppresses in that mode.
        int size = selectedBitmaps.size();
        if (size >= maxSelectLimited) {
          ToastUtils.INSTANCE.showToast(getString(R.string.album_select_photos_toast,
              Integer.valueOf(maxSelectLimited)));
        } else if (thumbnail.getQuality() == 4) {
          if (countVideoSelections() >= mMaxVideoSelectSize) {
            ToastUtils.INSTANCE.showToast(getString(R.string.album_select_videos_toast,
                Integer.valueOf(mMaxVideoSelectSize)));
          }
        }
      }

      // In private mode picks show the private action panel instead of a strip thumbnail.
      if (albumMode == 1) {
        setBottomPrivateVisible(Boolean.TRUE);
        return;
      }
      if (maxSelectLimited != 1 && !isModeFourteen() && !isCustomBackgroundMode()) {
        isSelectMultipleMode();
      }

      if (selectedItems == null) selectedItems = new ArrayList<>();

      // The strip view is tagged with its SelectedItem so the close listener can find the bean,
      // the source thumbnail and the fragment index.
      SelectedItem selectedItem = new SelectedItem(bitmapBean, thumbnail, thePositionOfViewGroup);
      selectedItems.add(selectedItem);
      RelativeLayout f = new RelativeLayout(this);
      f.setTag(selectedItem);
      int bitmapSize = getResources().getDimensionPixelSize(R.dimen.album_select_bitmap_size);
      int closeSize = getResources().getDimensionPixelSize(R.dimen.album_select_close_size);
      RelativeLayout.LayoutParams flps = new RelativeLayout.LayoutParams(bitmapSize, bitmapSize);
      RadiusImageView imageView = new RadiusImageView(this);
      imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // The image is offset by half the close icon so the icon overlaps its corner. For example, a
      // 60px image with a 20px icon gets 10px margins in a 70px cell.
      int halfClose = closeSize / 2;
      flps.topMargin = halfClose;
      flps.rightMargin = halfClose;
      imageView.setRadius(ResourceUtils.getDimension(R.dimen.new_album_radius));
      f.addView(imageView, flps);
      if (bitmap == null) {
        ImageLoader.loadImageSimple(this, bitmapBean.uri.toString(), R.drawable.shape_album_load_failed, imageView);
      } else {
        imageView.setImageBitmap(bitmap);
      }
      ImageView deletionMark = new ImageView(this);
      deletionMark.setTag("close");
      deletionMark.setImageResource(R.drawable.icon_album_delete);
      RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(closeSize, closeSize);
      lps.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
      lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      f.addView(deletionMark, lps);
      View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          RelativeLayout selectedLayout = (RelativeLayout) v.getParent();
          SelectedItem selectedItem = (SelectedItem) selectedLayout.getTag();

          selectedBitmaps.remove(selectedItem.bitmap);
          scrollLayout.removeView(selectedLayout);
          ThumbnailBean thumbnail = selectedItem.thumbnail;
          thumbnail.setPhotoCount(thumbnail.getPhotoCount() - 1);
          // selectedItem.position is used as an mFragments index, so callers must pass a fragment
          // index (0 to 3) as thePositionOfViewGroup.
          BaseAdapter adapter = mFragments.get(selectedItem.position).createAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
          updateSelectionUi();
        }
      };
      imageView.setOnClickListener(l);
      deletionMark.setOnClickListener(l);
      int itemSize = bitmapSize + halfClose;
      LinearLayout.LayoutParams fps = new LinearLayout.LayoutParams(itemSize, itemSize);
      scrollLayout.addView(f, fps);
      // Scrolling is posted so it runs after the new child is laid out, keeping the newest pick in
      // view.
      scrollLayout.post(new Runnable() {
        @Override
        public void run() {
          mHsvLayout.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
      });
    }
    updateSelectionUi();
  }

  public void refreshSecretVaultState() {
    // Only private mode re-shows the vault label; it does not switch tabs.
    if (albumMode == 0) {
      return;
    }
    showSecretVaultTab(false);
  }

  public boolean isCustomBackgroundMode() {
    return entryMode == 15;
  }

  public boolean isLockBackgroundMode() {
    return entryMode == 8;
  }

  public boolean isChangeBgMode() {
    return entryMode == 23;
  }

  public boolean isModeNine() {
    return entryMode == 9;
  }

  public void hideSavingAnimation() {
    mSavingVideoAnimView.stopAnimation();
    guideShowing = false;
  }

  public boolean isModeThree() {
    return entryMode == 3;
  }

  /**
   * Media filter for the current mode: 0 none, 1 images, 2 videos, 4 special handling.
   */
  public String getMediaTypeCode() {
    // Outside a selectable mode (entryMode 0) the result is "0". Collage select gives "4" only for
    // funType 13 and "0" otherwise.
    boolean selectable = isSelectableMode();
    int code = 0;
    if (selectable) {
      // Order matters: background (22) is tested first, and collage select is tested before the
      // multi-select and guided checks.
      if (isBackgroundMode()) {
        code = 4;
      } else if (isModeTen()) {
        code = 1;
      } else if (isChangeCollageMode()) {
        code = 4;
      } else if (isModeSixteen() || isCustomBackgroundMode()) {
        // For modes 16 and 15, code 1 while canSelectVideo is true and code 4 otherwise.
        if (!canSelectVideo) {
          code = 4;
        } else {
          code = 1;
        }
      } else if (isEditMode() || isModeSeven()) {
        code = 4;
      } else if (isModeEleven()) {
        code = 1;
      } else if (isCollageSelectMode()) {
        if (funType == 13) {
          code = 4;
        }
      } else if (isModeFourteen() || isSelectMultipleMode()) {
        code = 1;
      } else if (isAnimateMode() || isCutoutMode() || isCameraMode() || isBeautyMode() || isMakeupMode()) {
        code = 4;
      } else {
        String type = getMimeType();
        if (!TextUtils.isEmpty(type)) {
          if (type.equalsIgnoreCase("image/*")
              || MediaUtils.isImageType(MediaUtils.parseMimeType(type))) {
            code = 1;
          } else if (type.equalsIgnoreCase("video/*")
              || MediaUtils.isVideoType(MediaUtils.parseMimeType(type))) {
            code = 2;
          }
        }
      }
    }
    return String.valueOf(code);
  }

  public boolean isBeautyMode() {
    return entryMode == 20;
  }

  public boolean isBackgroundMode() {
    return entryMode == 22;
  }

  public boolean isModeEleven() {
    return entryMode == 11;
  }

  /**
   * Variant driven by a fragment's own mode: modes 0 and 1 belong to tab 1 and modes 2 and 3 to
   * tab 2. folderIndex is read only in mode 1, and mode 3 leaves the title text unchanged.
   */
  public void updateTitleForTabAlt(int mode, int folderIndex) {
    if (mode == 0) {
      mTitleText.setText(R.string.other_gallery);
      if (albumPopupWin != null) {
        albumPopupWin.setItemText(R.id.title1, R.string.other_gallery);
      }
      shareBtn.setVisibility(View.GONE);
      updateSettingsIcon(1, mode);
    } else if (mode == 1) {
      shareBtn.setVisibility(View.VISIBLE);
      GalleryFragment fragment = (GalleryFragment) mFragments.get(1);
      String title = fragment.getFolderName(folderIndex);
      mTitleText.setText(title);
      if (albumPopupWin != null) {
        albumPopupWin.setItemText(R.id.title1, title);
      }
      updateSettingsIcon(1, mode);
    } else if (mode == 2) {
      mTitleText.setText(R.string.secret_vault);
      if (albumPopupWin != null) {
        albumPopupWin.setItemText(R.id.title1, R.string.gallery);
      }
      shareBtn.setVisibility(View.GONE);
      updateSettingsIcon(2, mode);
    } else if (mode == 3) {
      shareBtn.setVisibility(View.VISIBLE);
      SecretVaultFragment fragment = (SecretVaultFragment) mFragments.get(2);
      updateSettingsIcon(2, mode);
    }
  }

  public int getHiddenCount() {
    return hiddenCount;
  }

  @Override
  public void finish() {
    super.finish();
  }

  public void setBackEnabled(boolean enabled) {
    backPressedEnabled = enabled;
  }

  public boolean canSelectMore(int bitmapQuality) {
    // The total cap is checked before the video cap. For example, with 30 picks and a limit of 30
    // any item is refused.
    if (selectedBitmaps.size() >= maxSelectLimited) {
      if (albumMode != 1) {
        ToastUtils.INSTANCE.showToast(getString(R.string.album_select_photos_toast, Integer.valueOf(maxSelectLimited)));
      }
      return false;
    }
    // Only quality 4 triggers the video cap; with a cap of 2 on a device with 3 GB or less, a
    // third video is refused.
    if (bitmapQuality == 4) {
      int videoSelectCnt = countVideoSelections();
      if (videoSelectCnt >= mMaxVideoSelectSize) {
        if (albumMode != 1) {
          ToastUtils.INSTANCE.showToast(getString(R.string.album_select_videos_toast, Integer.valueOf(mMaxVideoSelectSize)));
        }
        return false;
      }
    }
    return true;
  }

  /**
   * Groups thumbnails into date sections (today, yesterday, this week, this month, older)
   * with rows of {@code columns} items, inserting ads where they are placed.
   */
  public ArrayList<Object> buildSectionList(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer> sectionMap,
      CalendarDate today, int columns, List<NativeAdWrapper> ads) {
    // result mixes TextItem headers, row lists of up to columns cells (thumbnails or inline ads)
    // and standalone ad entries. sectionMap maps each header key to its item count.
    ArrayList<Object> result = new ArrayList<>();
    int size = thumbnails.size();
    if (size == 0) {
      return result;
    }
    ThumbnailBean first = thumbnails.get(0);
    CalendarDate date = new CalendarDate(first.getDateTaken());
    // The caller's today object is set to the current time; yesterday is 86400000 ms (24 hours)
    // before it.
    today.setTimestamp(System.currentTimeMillis());
    CalendarDate yesterday = new CalendarDate(today.getTimestamp() - 86400000L);
    NativeAdWrapper ad = getAdItem(ads, 0);
    int adIndex;
    // A standalone ad for section 1 goes before the first header, and the next ad index becomes 1.
    if (ad != null && ad.isStandalone() && ad.getPosition().getSection() - 1 == 0) {
      result.add(ad);
      sectionMap.put(SPONSORED_KEY + "_0", 0);
      adIndex = 1;
    } else {
      adIndex = 0;
    }
    boolean hasToday;
    boolean inWeek;
    // The first header is picked in this order: today, within the last 7 days (its own date), this
    // month, else its year-month. Only the today and 7-day cases set the flags that steer the passes
    // below.
    if (date.isSameDay(today)) {
      result.add(new TextItem(today_string, sTodayLabel, first.getSectionKey()));
      hasToday = true;
      inWeek = false;
    } else if (date.isWithinNextWeek(today, 7)) {
      result.add(new TextItem(date.formatMonthDay(), date.formatMonthDay(), first.getSectionKey()));
      hasToday = false;
      inWeek = true;
    } else {
      if (date.isSameMonth(today)) {
        result.add(new TextItem(this_month_string, sThisMonthLabel, first.getSectionKey()));
      } else {
        result.add(new TextItem(date.formatYearMonth(), date.formatYearMonth(), first.getSectionKey()));
      }
      hasToday = false;
      inWeek = false;
    }
    // The first row already holds the first thumbnail, which is why each section pass starts at
    // index 1 with an item count of 1.
    ArrayList firstRow = new ArrayList<>();
    result.add(firstRow);
    firstRow.add(first);
    boolean hasYesterday;
    boolean todayFinished;
    int section;
    int index;
    if (hasToday) {
      // Today's pass compares by day against the first thumbnail's date; its counts are stored
      // under the today label and the today label plus the ad suffix.
      int[] is = appendSectionItems(thumbnails, sectionMap, date, columns, ads, result, 1, 1, adIndex, 1);
      index = is[0];
      adIndex = is[2];
      sectionMap.put(sTodayLabel, is[1]);
      sectionMap.put(sTodayLabel + "_" + AD_KEY, is[3]);
      if (index < size) {
        ThumbnailBean bean = thumbnails.get(index);
        date = new CalendarDate(bean.getDateTaken());
        if (date.isSameDay(yesterday)) {
          result.add(new TextItem(yesterday_string, sYesterdayLabel, bean.getSectionKey()));
          hasYesterday = true;
        } else if (date.isWithinNextWeek(today, 7)) {
          result.add(new TextItem(date.formatMonthDay(), date.formatMonthDay(), bean.getSectionKey()));
          hasYesterday = false;
          inWeek = true;
        } else {
          if (date.isSameMonth(today)) {
            result.add(new TextItem(this_month_string, sThisMonthLabel, bean.getSectionKey()));
          } else {
            result.add(new TextItem(date.formatYearMonth(), date.formatYearMonth(), bean.getSectionKey()));
          }
          hasYesterday = false;
        }
        ArrayList row = new ArrayList<>();
        result.add(row);
        row.add(thumbnails.get(index));
        index++;
        todayFinished = false;
        section = 2;
      } else {
        hasYesterday = false;
        todayFinished = true;
        section = 1;
      }
    } else {
      // Without a today section, the first header's section is filled by the week or month pass,
      // starting at index 1 as section 1.
      hasYesterday = false;
      index = 1;
      todayFinished = false;
      section = 1;
    }
    boolean yesterdayFinished;
    if (hasYesterday) {
      int[] is = appendSectionItems(thumbnails, sectionMap, date, columns, ads, result, section, index, adIndex, 1);
      index = is[0];
      adIndex = is[2];
      sectionMap.put(sYesterdayLabel, is[1]);
      sectionMap.put(sYesterdayLabel + "_" + AD_KEY, is[3]);
      if (index >= size) {
        yesterdayFinished = true;
      } else {
        ThumbnailBean bean = thumbnails.get(index);
        date = new CalendarDate(bean.getDateTaken());
        if (date.isWithinNextWeek(today, 7)) {
          result.add(new TextItem(date.formatMonthDay(), date.formatMonthDay(), bean.getSectionKey()));
          inWeek = true;
        } else if (date.isSameMonth(today)) {
          result.add(new TextItem(this_month_string, sThisMonthLabel, bean.getSectionKey()));
        } else {
          result.add(new TextItem(date.formatYearMonth(), date.formatYearMonth(), bean.getSectionKey()));
        }
        ArrayList row = new ArrayList<>();
        result.add(row);
        row.add(thumbnails.get(index));
        index++;
        // Each newly opened section raises section, so ads are matched against the section they
        // were placed for.
        section++;
        yesterdayFinished = false;
      }
    } else {
      yesterdayFinished = false;
    }
    boolean weekFinished = false;
    if (!yesterdayFinished && inWeek) {
      // stays true only when the loop runs out of thumbnails inside this week
      weekFinished = true;
      for (; index < size; index++) {
        int[] is = appendSectionItems(thumbnails, sectionMap, date, columns, ads, result, section, index, adIndex, 1);
        index = is[0];
        adIndex = is[2];
        sectionMap.put(date.formatMonthDay(), is[1]);
        sectionMap.put(date.formatMonthDay() + "_" + AD_KEY, is[3]);
        if (index < size) {
          ThumbnailBean bean = thumbnails.get(index);
          date = new CalendarDate(bean.getDateTaken());
          if (!date.isWithinNextWeek(today, 7)) {
            if (date.isSameMonth(today)) {
              result.add(new TextItem(this_month_string, sThisMonthLabel, bean.getSectionKey()));
            } else {
              result.add(new TextItem(date.formatYearMonth(), date.formatYearMonth(), bean.getSectionKey()));
            }
            ArrayList row = new ArrayList<>();
            result.add(row);
            row.add(thumbnails.get(index));
            // Here index is bumped by hand because break skips the loop's increment.
            index++;
            section++;
            weekFinished = false;
            break;
          }
          // The loop's index++ steps past the thumbnail just placed as the new day's first cell,
          // so index is not bumped here.
          result.add(new TextItem(date.formatMonthDay(), date.formatMonthDay(), bean.getSectionKey()));
          ArrayList row = new ArrayList<>();
          result.add(row);
          row.add(thumbnails.get(index));
          section++;
        }
      }
      // A day opened by the last thumbnail ends the loop before its count is stored.
      if (weekFinished && index == size) {
        sectionMap.put(date.formatMonthDay(), 1);
      }
    }
    // Older thumbnails are grouped by month (compareMode 2). A section in the current month is
    // keyed by the this-month label; others are keyed by their year-month, as the adapter looks them up.
    if (!todayFinished && !yesterdayFinished && !weekFinished) {
      for (; index < size; index++) {
        int[] is = appendSectionItems(thumbnails, sectionMap, date, columns, ads, result, section, index, adIndex, 2);
        index = is[0];
        adIndex = is[2];
        String key;
        if (date.isSameMonth(today)) {
          key = sThisMonthLabel;
        } else {
          key = date.formatYearMonth();
        }
        sectionMap.put(key, is[1]);
        sectionMap.put(key + "_" + AD_KEY, is[3]);
        if (index < size) {
          ThumbnailBean bean = thumbnails.get(index);
          date = new CalendarDate(bean.getDateTaken());
          // The header text is always the year-month form here, while the key below still uses the
          // this-month label when the month is current.
          result.add(new TextItem(date.formatYearMonth(), date.formatYearMonth(), bean.getSectionKey()));
          ArrayList row = new ArrayList<>();
          result.add(row);
          row.add(thumbnails.get(index));
          section++;
        }
      }
      // Only a month opened by the last thumbnail (index not past size) is still without its count.
      if (index == size) {
        sectionMap.put(date.isSameMonth(today) ? sThisMonthLabel : date.formatYearMonth(), 1);
      }
    }
    // When the first ad was never placed anywhere, it is appended at the end if it is standalone.
    if (result.size() != 0 && adIndex == 0) {
      NativeAdWrapper lastAd = getAdItem(ads, adIndex);
      if (lastAd != null && lastAd.isStandalone()) {
        result.add(lastAd);
        sectionMap.put(SPONSORED_KEY + "_" + adIndex, 0);
      }
    }
    return result;
  }

  public boolean isMakeupMode() {
    return entryMode == 21;
  }

  public boolean isCollageSelectMode() {
    return entryMode == 4;
  }

  public boolean isModeSixteen() {
    return entryMode == 16;
  }

  public boolean isAnimateMode() {
    return entryMode == 17;
  }

  public boolean isCutoutMode() {
    return entryMode == 18;
  }

  public Unit onRecoverConfirmed() {
    onSecretVaultSelected();
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Codes 101 and 10001 go to the current fragment; 106 and 108 are the collage launches from
    // Next, and their OK result closes the picker, as does 107.
    if (requestCode == 101) {
      mFragments.get(mCurrentTabIndex).onActivityResult(requestCode, resultCode, data);
    } else if (requestCode == 10001) {
      mFragments.get(mCurrentTabIndex).onActivityResult(requestCode, resultCode, data);
    } else if ((requestCode == 106 || requestCode == 108) && resultCode == RESULT_OK) {
      finish();
    } else if (requestCode == 107 && resultCode == RESULT_OK) {
      finish();
    }
  }

  @OnClick(2131297318)
  void onAlbumBtnClicked() {
    if (mCurrentTabIndex != 0) {
      switchTab(0);
    }
  }

  @OnClick(2131296551)
  void onAlbumBtnCrown() {
    Billing.launchBilling(this, "gallery-crown");
  }

  /**
   * When the icon shows the back arrow (gallery folder mode 1 or vault mode 3), the tap steps back
   * inside the fragment instead of opening settings.
   */
  @OnClick(2131296579)
  void onAlbumBtnSettins() {
    if (mCurrentTabIndex == 1 && ((GalleryFragment) mFragments.get(1)).getMode() == 1) {
      mFragments.get(mCurrentTabIndex).onViewLongClick(mBack);
      return;
    }
    if (mCurrentTabIndex == 2 && ((SecretVaultFragment) mFragments.get(2)).getGalleryMode() == 3) {
      mFragments.get(mCurrentTabIndex).onViewLongClick(mBack);
      return;
    }
    SettingsActivity.start(this);
    overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_no_animation);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // toPrivateAlbum has been unboxed from parseIntent's value. Without an account and no pending
    // login, the user is sent to log in first.
    if (toPrivateAlbum) {
      if (!loginRequested && !AccountManager.INSTANCE.isAvailable()) {
        requestLogin(false);
      } else {
        switchAlbumMode(1);
        redDot.setVisibility(View.GONE);
        SharedPrefs.getCommon().putBoolean2("album_new_tag", false);
        // Both indicator moves are posted to run after layout, in posting order, so the private
        // cloud position is applied last.
        mtv_secret_vault.post(() -> scrollToSecretVault());
        mtv_private_cloud_tv.post(() -> scrollToPrivateCloud());
      }
    }
  }

  @OnClick(2131296409)
  void onBackBtnClicked() {
    // The fragment returns true when it consumed the back step, for example leaving a folder;
    // otherwise the activity closes.
    if (!mFragments.get(mCurrentTabIndex).onViewLongClick(mBack)) {
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    // While the saving animation is showing, back only hides it and cancels any vault guide; it
    // does not leave the screen.
    if (guideShowing) {
      hideSavingAnimation();
      if (secretVaultGuide != null) {
        secretVaultGuide.cancelAll();
        secretVaultGuide = null;
      }
    } else {
      Intent intent = getIntent();
      if (intent == null || !TextUtils.equals(intent.getAction(), "intent_action_change_image_to_collage")) {
        super.onBackPressed();
      } else {
        super.onBackPressed();
      }
    }
  }

  @OnClick(2131296604)
  void onCancelBtnClicked() {
    mFragments.get(mCurrentTabIndex).onCheckClick(mCancel);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.album_title_layout:
        // Same lock rule as the title: a locked switch opens the popup only after the title has
        // been unlocked.
        if (AppSettings.INSTANCE.isAlbumSwitchLocked() && !mIsTitleClicked) {
          break;
        }
        toggleAlbumPopup(Boolean.TRUE);
        break;
      case R.id.cv_camera:
        // Starts the camera flow from the application context and closes the picker.
        CameraLauncher.INSTANCE.launch(AppHelper.getContext(), 291, "my_account_camera", false);
        finish();
        break;
      case R.id.end_album:
        if (albumMode == 0) {
          /*当前为大家相册模式*/
          if (mCurrentTabIndex != 1) {
            resetFragmentStates();
            switchTab(1);
          }
          break;
        }
        // In private mode the right label opens the cloud tab, but non-VIP users with billing
        // enabled go to billing instead.
        if (mCurrentTabIndex != 3) {
          Billing billing = Billing.INSTANCE;
          if (billing.isBillingEnabled() && !billing.isVip()) {
            Billing.launchBilling(this, "secret_private_cloud");
            break;
          }
          switchTab(3);
        }
        break;
      case R.id.ll_album:
        toggleAlbumPopup(Boolean.FALSE);
        switchAlbumMode(0);
        viewPager.setCanScroll(true);
        break;
      case R.id.ll_secret:
        toggleAlbumPopup(Boolean.FALSE);
        // The private space needs an account; without one and with no pending login, login is
        // requested and the mode is left as it is.
        if (!loginRequested && !AccountManager.INSTANCE.isAvailable()) {
          requestLogin(false);
          break;
        }
        switchAlbumMode(1);
        break;
      case R.id.secret_vault_delete: {
        Billing billing = Billing.INSTANCE;
        if (billing.isBillingEnabled() && !billing.isVip()) {
          Billing.launchBilling(this, "secret_vault_delete");
          break;
        }
        // Deletion waits for the confirm dialog; the confirm invoker is built with this activity
        // and the cancel action is a shared instance.
        AlertDialogHelper.INSTANCE.show2(this, R.string.camera_age_detect_diolag_title_tip,
            R.string.album_select_secret_vault_delete, R.string.cancel,
            R.string.album_private_cloud_pop_delete,
            new ActivityOpInvoker(this), ActivityResetInvoker.INSTANCE);
        break;
      }
      case R.id.secret_vault_edit:
        // Edit goes through the same path as the Next button, including its rapid-click filter and
        // ad step.
        onSelectNextBtnClicked(view);
        break;
      case R.id.secret_vault_export: {
        Billing billing = Billing.INSTANCE;
        if (billing.isBillingEnabled() && !billing.isVip()) {
          Analytics.INSTANCE.logEvent("private_alumb", enterScene, "export");
          Billing.launchBilling(this, enterScene + "export");
          break;
        }
        AlertDialogHelper.INSTANCE.show2(this, R.string.camera_age_detect_diolag_title_tip,
            R.string.create_widget_content_recover_private_album, R.string.cancel,
            R.string.start_secret_recover, new ActivityOnInvoker(this), ActivityResetAction.INSTANCE);
        break;
      }
      case R.id.secret_vault_upload: {
        Billing billing = Billing.INSTANCE;
        if (billing.isBillingEnabled() && !billing.isVip()) {
          Analytics.INSTANCE.logEvent("private_alumb", enterScene, "upload");
          Billing.launchBilling(this, enterScene + "upload");
          break;
        }
        uploadSelectedToCloud();
        break;
      }
      case R.id.start_album:
        if (albumMode == 0) {
          /*当前为大家相册模式*/
          if (mCurrentTabIndex != 0) {
            switchTab(0);
          }
          break;
        }
        if (mCurrentTabIndex != 2) {
          switchTab(2);
        }
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of the saved state means nothing is restored from it.
    super.onCreate(null);
    setContentView(R.layout.activity_gallery);
    if (MemoryUtil.INSTANCE.getTotalMemoryGb(this) > 3.0) {
      mMaxVideoSelectSize = 4;
    } else {
      mMaxVideoSelectSize = 2;
    }
    butterUnbinder = ButterKnife.bind(this);
    AppSettings.INSTANCE.setSelectLayoutFixed(false);
    // parseIntent runs first so initViews sees the mode and funType.
    parseIntent(getIntent());
    initViews();
    initPlaceholder();
    IntentFilter filter = new IntentFilter();
    filter.addAction(ScreenStatusBroadcastReceiver.getScreenOnAction());
    filter.addAction("action_refresh_gallery");
    // Paired with the guarded unregisterReceiver in onDestroy; the screen receiver and account
    // receiver below are released there too.
    registerReceiver(mRefreshGalleryData, filter);
    refreshSecretVaultState();
    if (mEasyPermission.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      StoreManager.getInstance().loadData();
    }
    mScreenStateReceiver = new ScreenStateReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    intentFilter.addAction(Intent.ACTION_USER_PRESENT);
    registerReceiver(mScreenStateReceiver, intentFilter);
    accountLoginReceiver = new AccountLoginReceiver();
    AccountManager.INSTANCE.registerReceiver(this, accountLoginReceiver);
    EventBus.getDefault().register(this);
  }

  @OnClick(2131296705)
  void onDeleteBtnClicked() {
    // Share panels close first; the delete button is then routed to the current fragment's
    // onPreviewClick.
    resetFragmentStates();
    mFragments.get(mCurrentTabIndex).onPreviewClick(deleteBtn);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mIsTitleClicked = false;
    // The content observer is created and registered in onResume.
    getContentResolver().unregisterContentObserver(mContentObserver);
    try {
      unregisterReceiver(mRefreshGalleryData);
    } catch (Throwable th) {
      th.printStackTrace();
    }
    if (butterUnbinder != null) {
      butterUnbinder.unbind();
    }
    if (mNativeApiManager != null) {
      mNativeApiManager.destroy();
    }
    if (selectLayout != null) {
      selectLayout.animate().cancel();
    }
    DownloadManager.INSTANCE.release();
    // Unregistering from the event bus at the end pairs with the register call at the end of
    // onCreate.
    mPager.refreshAll();
    unregisterReceiver(mScreenStateReceiver);
    AccountManager.INSTANCE.unregisterReceiver(this, accountLoginReceiver);
    EventBus.getDefault().unregister(this);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // An open guide overlay takes the back key first, then the current fragment; only then does
      // the default handling run.
      if (mRl_guide != null && mRl_guide.getChildCount() > 0) {
        mRl_guide.removeAllViews();
        return true;
      }
      if (mFragments.get(mCurrentTabIndex).onKeyDown(keyCode, event)) {
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    mEntranceMain = intent.getStringExtra("entrance_main");
    // A relaunch from the main entrance clears the previous selection before the new intent is
    // parsed.
    if (TextUtils.equals(mEntranceMain, "main")) {
      resetSelection();
    }
    parseIntent(intent);
    // setIntent is not called, so getIntent() in onStart still returns the original launch intent.
    handleSecretVaultIntent(intent);
  }

  @OnClick(2131297357)
  void onNumLayoutClicked() {
    resetFragmentStates();
    // Toggling from allSelected lets one button both select and clear all on the current tab.
    allSelected = !allSelected;
    setSelectAll(allSelected);
  }

  @OnClick(2131297369)
  void onOtherAlbumBtnClicked() {
    if (mCurrentTabIndex != 1) {
      resetFragmentStates();
      switchTab(1);
    }
  }

  @OnClick(2131297433)
  void onPrivateCloudBtnClicked() {
    if (!loginRequested && !AccountManager.INSTANCE.isAvailable()) {
      requestLogin(false);
      return;
    }
    // Marks the switch as button-driven so the pager callback skips onGuideFinished once.
    fromSecretVault = true;
    redDot.setVisibility(View.GONE);
    if (mCurrentTabIndex != 3) {
      switchTab(3);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    mEasyPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The observer is created and registered once, for both image and video media; any change
    // makes every fragment reload.
    if (mContentObserver == null) {
      mContentObserver = new ContentObserver(getHandler()) {
        @Override
        public void onChange(boolean selfChange) {
          if (mFragments != null) {
            for (BaseGalleryFragment fragment : mFragments) {
              fragment.onStartLoading();
            }
          }
        }
      };
      ContentResolver resolver = getContentResolver();
      resolver.registerContentObserver(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
          mContentObserver);
      resolver.registerContentObserver(
          MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true,
          mContentObserver);
    }

    AppSettings settings = AppSettings.INSTANCE;
    // A pending refresh flag is consumed once: the gallery returns to its folder list and the
    // vault state is re-applied.
    if (settings.isGalleryRefreshPending()) {
      settings.setGalleryRefreshPending(false);
      ((GalleryFragment) mFragments.get(1)).resetToFolders();
      mSecretVaultNeedHide = false;
      refreshSecretVaultState();
    }

    if (settings.isAlbumSwitchLocked() && !mIsTitleClicked) {
      if (mAlbumTitleArrow != null) {
        mAlbumTitleArrow.setVisibility(View.GONE);
      }
    } else {
      if (mAlbumTitleArrow != null) {
        mAlbumTitleArrow.setVisibility(View.VISIBLE);
      }
    }

    if (mFragments != null) {
      // setSelectLayoutVisibility forces GONE for private mode and the guided modes whatever is
      // requested here.
      setSelectLayoutVisibility(View.VISIBLE);
      mFragments.get(mCurrentTabIndex).onSelectionChanged();
    }
    if (!isAnimateMode() && !isCutoutMode() && !isBeautyMode() && !isMakeupMode()) {
      setSelectLayoutVisibility(View.VISIBLE);
      mSelectTips.setVisibility(View.VISIBLE);
      mSelectCount.setVisibility(View.VISIBLE);
      mSelectNext.setVisibility(View.VISIBLE);
    } else {
      setSelectLayoutVisibility(View.GONE);
      mSelectTips.setVisibility(View.GONE);
      mSelectCount.setVisibility(View.GONE);
      mSelectNext.setVisibility(View.GONE);
    }

    if (albumMode == 1) {
      Billing billing = Billing.INSTANCE;
      if (billing.isBillingEnabled() && !billing.isVip()) {
        viewPager.setCanScroll(false);
      }
    }

    // Coming back from a login screen still without an account returns to the public albums and
    // clears the pending flag.
    if (!AccountManager.INSTANCE.isAvailable() && loginRequested) {
      viewPager.setCurrentItem(0);
      switchAlbumMode(0);
      loginRequested = false;
    }
    if (crownOne3 != null) {
      crownOne3.invalidate();
    }
    if (crownFour3 != null) {
      crownFour3.invalidate();
    }
    if (crownFive3 != null) {
      crownFive3.invalidate();
    }
    if (crownSix3 != null) {
      crownSix3.invalidate();
    }
  }

  @OnClick(2131297588)
  void onSecretVaultBtnClicked() {
    fromSecretVault = true;
    // While album_new_tag is unset or true, the guide dialog is shown and its close listener
    // clears the tag.
    if (SharedPrefs.getCommon().readBoolean("album_new_tag", true)) {
      mVideoGuideDialog.bind(TutorialGuides.INSTANCE.findById("204"));
      mVideoGuideDialog.show();
      mVideoGuideDialog.setCloseListener(() -> dismissAlbumNewTag());
    } else {
      onGuideFinished();
    }
    redDot.setVisibility(View.GONE);
    if (mCurrentTabIndex != 2) {
      switchTab(2);
    }
  }

  @OnClick(2131297609)
  void onSelectDeleteAllBtnClick() {
    // Photo counts reset to 0 for every recorded item; the adapters of fragments 0 to 2 are
    // refreshed so their badges clear.
    if (selectedBitmaps != null && selectedBitmaps.size() > 0) {
      selectedBitmaps.clear();
      scrollLayout.removeAllViews();
      mSelectDeleteAll.setVisibility(View.GONE);
      if (selectedItems != null) {
        for (SelectedItem item : selectedItems) {
          item.thumbnail.setPhotoCount(0);
        }
      }
    }
    if (mFragments != null) {
      if (mFragments.get(0) != null && mFragments.get(0).createAdapter() != null) {
        mFragments.get(0).createAdapter().notifyDataSetChanged();
      }
      if (mFragments.get(1) != null && mFragments.get(1).createAdapter() != null) {
        mFragments.get(1).createAdapter().notifyDataSetChanged();
      }
      if (mFragments.get(2) != null && mFragments.get(2).createAdapter() != null) {
        mFragments.get(2).createAdapter().notifyDataSetChanged();
      }
    }
    updateSelectionUi();
  }

  @OnClick(2131297612)
  void onSelectNextBtnClicked(View view) {
    // A rapid second tap is ignored, so Next cannot launch the collage screen twice.
    if (ClickFilter.INSTANCE.isRapidClickWithDefault(view)) {
      return;
    }
    if (selectedBitmaps != null && selectedBitmaps.size() > 0) {
      runAfterAd(new AdaptiveRunnable(1) {
        @Override
        public void run() {
          if (isSelectMultipleMode()) {
            if (TextUtils.isEmpty(collagePath)) {
              CollageActivity.startWithEntrance(GalleryActivity.this, selectedBitmaps, 108, mEntranceMain, funType);
            } else {
              // Padding repeats the last pick. For example, with maxCollageSelected 4 and picks a
              // and b, the list becomes a, b, b, b.
              if (selectedBitmaps.size() == maxCollageSelected) {
                CollageActivity.launch(GalleryActivity.this, selectedBitmaps, collagePath, 108, mEntranceMain, funType);
              } else {
                // repeat the last picture until the collage is full
                BitmapBean bitmap = selectedBitmaps.get(selectedBitmaps.size() - 1);
                ArrayList<BitmapBean> copy = new ArrayList<>(maxCollageSelected);
                copy.addAll(selectedBitmaps);
                for (int i = selectedBitmaps.size(); i < maxCollageSelected; i++) {
                  copy.add(bitmap);
                }
                CollageActivity.launch(GalleryActivity.this, copy, collagePath, 108, mEntranceMain, funType);
              }
            }
          } else if (!isModeFourteen()) {
            if (isCustomBackgroundMode()) {
              Intent intent1 = getIntent();
              Bundle bundle = new Bundle();
              // The picks travel back in a Bundle under "images" inside the launch intent,
              // returned with RESULT_OK.
              bundle.putParcelableArrayList("images", selectedBitmaps);
              intent1.putExtra("images", bundle);
              setResult(RESULT_OK, intent1);
              finish();
            } else if (collageBackgroundPath != null) {
              CollageActivity.launchWithBackground(GalleryActivity.this, selectedBitmaps, collageBackgroundPath, collageImageScale, 106, funType);
            } else {
              CollageActivity.startWithEntrance(GalleryActivity.this, selectedBitmaps, 106, mEntranceMain, funType);
            }
          }
        }
      });
    } else {
      ToastUtils.INSTANCE.showToast(getResources().getString(R.string.at_least_one_photo));
    }
  }

  @OnClick(2131297645)
  void onShareBtnClicked() {
    mFragments.get(mCurrentTabIndex).onViewClick(shareBtn);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShareContinueEvent(ShareContinueEvent event) {
    // The event is acted on only once the activity is resumed; a login target forces the login
    // screen before the picker closes.
    runOnResumed(new Runnable() {
      @Override
      public void run() {
        if (event.getTargetActivity() == LoginActivity.class) {
          requestLogin(true);
        }
        finish();
      }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Picks whose files vanished while the activity was stopped are dropped before anything else.
    removeMissingBitmaps();
    if (!mEasyPermission.hasPermissions(this, mStorateEasyPermission)) {
      requestStoragePermission();
    } else if (Build.VERSION.SDK_INT <= 23 && !canReadExternalStorage()) {
      mEasyPermission.showAppSettingsDialog(this);
    }
    // The labels are read again so a locale change since class load is picked up. The static
    // copies serve buildSectionList as headers and sectionMap keys.
    today_string = getString(R.string.today);
    yesterday_string = getString(R.string.yesterday);
    this_month_string = getString(R.string.this_month);
    sTodayLabel = today_string;
    sYesterdayLabel = yesterday_string;
    sThisMonthLabel = this_month_string;
    mFragments.get(mCurrentTabIndex).onPageLoaded();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    if (secondaryDialog != null && secondaryDialog.isShowing()) {
      secondaryDialog.dismiss();
    }
    checkBilling();
    handleSecretVaultIntent(getIntent());
  }

  public boolean isRetouchMode() {
    // Same code (6) as isEditMode.
    return entryMode == 6;
  }

  public ArrayList<Object> buildSectionListDefault(ArrayList<ThumbnailBean> thumbnails, HashMap<String, Integer> sectionMap,
      CalendarDate today, int columns) {
    // An empty ad list means no ads are placed and no sponsored keys are written.
    return buildSectionList(thumbnails, sectionMap, today, columns, new ArrayList<>());
  }

  public boolean isSelectMultipleMode() {
    return entryMode == 13;
  }

  public Boolean hasSelection() {
    return selectedBitmaps.size() != 0;
  }

  public String getEntranceMain() {
    return mEntranceMain;
  }

  public void setBottomPrivateVisible(Boolean isShow) {
    // The Boolean is unboxed, so null would throw; an unchanged state returns at once.
    if (isShow.booleanValue() == showPrivateCloud) return;
    showPrivateCloud = isShow;
    if (isShow) {
      ll_private_cloud.setVisibility(View.VISIBLE);
      viewPager.post(() -> changePaddding());
    } else {
      ll_private_cloud.setVisibility(View.GONE);
      viewPager.setPadding(0, 0, 0, 0);
    }
  }

  public boolean isModeSeven() {
    return entryMode == 7;
  }

  public void onRowTouchReleased(GalleryRowItem item) {
    ViewParent parent = item.getParent();
    if (parent != null) {
      // Lets the pager intercept touches again after a row released them.
      parent.requestDisallowInterceptTouchEvent(false);
    }
    // Swipe is re-enabled first, then locked again for private mode when the user is not VIP and
    // billing is enabled.
    viewPager.setCanScroll(true);
    if (albumMode == 1) {
      Billing billing = Billing.INSTANCE;
      if (billing.isBillingEnabled() && !billing.isVip()) {
        viewPager.setCanScroll(false);
      }
    }
  }

  public void refreshTabs() {
    int count = scrollLayout.getChildCount();
    for (int i = 0; i < count; i++) {
    }
    // Re-applies the title and tab colours for the current tab.
    updateTitleForTab(mCurrentTabIndex);
  }

  /**
   * Programmatic tab change: it resets selection state, moves the indicator, then sets the pager
   * without animation.
   */
  public void switchTab(int position) {
    ListGridAdapter sa = mFragments.get(mCurrentTabIndex).createAdapter();
    if (sa != null) {
      resetAdapterSelection(sa);
    }

    ((GalleryFragment) mFragments.get(1)).showCurrentAdapter();
    ((SecretVaultFragment) mFragments.get(2)).refreshAdapter();
    pagerListener.updateIndicatorForPage(position);
    if (position == 0) {
      // mCurrentTabIndex is set before setCurrentItem, so the pager's onPageSelected sees an equal
      // position and does not call switchToTab again.
      mCurrentTabIndex = 0;
      viewPager.setCurrentItem(0, false);
    } else if (position == 1) {
      mCurrentTabIndex = 1;
      viewPager.setCurrentItem(1, false);
    } else if (position == 2) {
      mCurrentTabIndex = 2;
      // Tabs 2 and 3 map to pager positions 0 and 1, which show them only while albumMode is 1.
      viewPager.setCurrentItem(2 - 2, false);
    } else if (position == 3) {
      mCurrentTabIndex = 3;
      viewPager.setCurrentItem(3 - 2, false);
    }
    BaseGalleryFragment item = null;
    try {
      item = mFragments.get(mCurrentTabIndex);
    } catch (Exception e) {
    }
    if (item != null) {
      if (item instanceof TimelineFragment) {
        ((TimelineFragment) item).setScrollStateListener(new ScrollCursorListView.ScrollPositionListener() {
          @Override
          public void onScrollPosition(int position) {
            if (position > 0) {
              showVipBanner();
            }
          }
        });
      }
      item.onBackPressedHook();
      updateTitleForTab(position);
    }
  }

  public boolean isSelectableMode() {
    // Covers each code from 1 through 23.
    int type = entryMode;
    return type == 2 || type == 1 || type == 3 || type == 4 || type == 14 || type == 5 || type == 6 || type == 7 || type == 8
        || type == 9 || type == 12 || type == 10 || type == 11 || type == 13 || type == 15 || type == 16 || type == 17
        || type == 18 || type == 19 || type == 20 || type == 21 || type == 22 || type == 23;
  }

  /**
   * Pauses StoreManager when the screen turns off and resumes it when the user unlocks.
   */
  private class ScreenStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        StoreManager.getInstance().pause();
      } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
        StoreManager.getInstance().resume();
      }
    }
  }

  private class AccountLoginReceiver extends AccountManager.AccountBroadcastReceiver {
    @Override
    public void onAccountReceived(Context context, Intent intent) {
      // An account broadcast resets the vault view and clears secretVaultNeedHide.
      secretVaultFragment.resetView(true);
      refreshSecretVaultState();
      mSecretVaultNeedHide = false;
    }
  }

  /**
   * Drives the underline indicator during swipes and converts settled pages into tab switches. The
   * -1 offset marks a fresh snap, so the next scroll callback only records its offset.
   */
  class AlbumPageChangeListener implements ViewPager.OnPageChangeListener {
    /**
     * Read when the listener is built in initViews, before the "type" extra is applied, so these
     * start from tab 0.
     */
    int mCurrentPosition = mCurrentTabIndex;
    boolean mIsDrag;
    boolean mIsForward;
    int mPreOffset;

    AlbumPageChangeListener() {
      mIsDrag = false;
      mIsForward = mCurrentTabIndex == 0;
      mPreOffset = !mIsForward ? ScrollDefaults.INITIAL_OFFSET : 0;
    }

    public void updateIndicatorForPage(int position) {
      if (position == 0) {
        mCurrentPosition = 0;
        // scrollTo with a negative x moves the underline right, under the label's window position
        // minus the left margin.
        mLine_layout.scrollTo(0, 0);
        mPreOffset = -1;
      } else if (position == 1) {
        mCurrentPosition = 1;
        int[] location = new int[2];
        mtv_other_album.getLocationInWindow(location);
        mLine_layout.scrollTo(-location[0] + (int) startAlbumDistance, 0);
        mPreOffset = -1;
      } else if (position == 2) {
        mCurrentPosition = 2;
        int[] location = new int[2];
        mtv_secret_vault.getLocationInWindow(location);
        mLine_layout.scrollTo(-location[0] + (int) startAlbumDistance, 0);
        mPreOffset = -1;
      } else if (position == 3) {
        mCurrentPosition = 3;
        int[] location = new int[2];
        mtv_private_cloud_tv.getLocationInWindow(location);
        mLine_layout.scrollTo(-location[0] + (int) startAlbumDistance, 0);
        mPreOffset = -1;
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        mIsDrag = true;
      } else {
        mIsDrag = false;
      }
      // When the pager settles, the indicator snaps under the current tab.
      if (state == ViewPager.SCROLL_STATE_IDLE) {
        updateIndicatorForPage(mCurrentTabIndex);
      }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      if (mIsDrag) {
        int preOffset = mPreOffset;
        if (preOffset != -1) {
          if (preOffset > positionOffsetPixels) { //往左移动
            mIsForward = false;
          } else if (preOffset < positionOffsetPixels) { //往右移动
            mIsForward = true;
          }
        }
      }
      if (mPreOffset != -1) {
        int[] location = new int[2];
        mtv_other_album.getLocationInWindow(location);
        // Fraction of the screen the underline travels per page. For example, a label at 300px
        // with a 20px margin on a 1080px screen gives about 0.26, so a 540px drag scrolls it by
        // about 140px.
        float scale = (location[0] - startAlbumDistance) / DeviceUtils.getScreenWidth();
        if (positionOffsetPixels != 0) {
          if (position == 0) {
            mLine_layout.scrollTo((int) (-positionOffsetPixels * scale), 0);
          } else if (position == 1) {
            mLine_layout.scrollTo(-location[0] + (int) (-positionOffsetPixels * scale), 0);
            if (!AppSettings.INSTANCE.isSelectLayoutFixed()) {
              // On page 1 the select layout slides down in step with the swipe unless the select
              // layout is fixed.
              selectLayout.setTranslationY(selectLayout.getHeight() * positionOffset);
              viewPager.setPadding(0, 0, 0, 0);
            }
          } else if (position == 2) {
            mtv_secret_vault.getLocationInWindow(location);
            mLine_layout.scrollTo(-location[0] + (int) (-positionOffsetPixels * scale), 0);
          }
        }
      }
      mPreOffset = positionOffsetPixels;
    }

    @Override
    public void onPageSelected(int position) {
      if (albumMode == 1) {
        // In private mode pager positions 0 and 1 become tab indices 2 and 3.
        position += 2;
      }
      if (position != mCurrentTabIndex) {
        mCurrentPosition = position;
        switchToTab(position);
      }
    }
  }

  /**
   * Links a strip view, through its tag, to the picked bean, the source thumbnail whose photo
   * count it holds, and the mFragments index whose adapter is refreshed on removal.
   */
  static class SelectedItem {
    BitmapBean bitmap;
    ThumbnailBean thumbnail;
    int position;

    public SelectedItem(BitmapBean bitmap, ThumbnailBean thumbnail, int position) {
      this.bitmap = bitmap;
      this.thumbnail = thumbnail;
      this.position = position;
    }
  }

  /**
   * Called just before a duplicate pick is removed from selectedBitmaps.
   */
  public interface DeselectListener {
    void onDeselected();
  }
}
