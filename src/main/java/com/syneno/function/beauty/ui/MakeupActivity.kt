/*
 * Runs a makeup editor on one picked image: it reads a BitmapBean from the launching intent,
 * decodes the image, finds face landmarks and then lets the user apply looks themes, per-category
 * colour items, hair and foundation brush strokes, and accessory stickers placed with those
 * landmarks. The integer currentId names the category that the shared controls act on: the seek
 * bar, the filter and makeup adapters, the tag list, and the Done and Cancel buttons. Confirmed
 * choices live per category in positionMap, progressMap and pathMap, and Cancel restores from
 * them. Each re-render of MainEditView runs through nested ThreadUtils tasks under a loading cover
 * that blocks touches. Saving draws the edit view and the sticker container into one bitmap,
 * writes it as a PNG, scans it into the media store and then hands the result to a
 * SaveResultListener.
 */
package com.syneno.function.beauty.ui

import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ThreadUtils
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.app.GuideSettings
import com.syneno.bean.BitmapBean
import com.syneno.bean.ResourceConfig
import com.syneno.bean.Dimensions
import com.syneno.bean.StickerPack
import com.syneno.function.beauty.AccessoryDrawer
import com.syneno.function.beauty.StripeBitmapCache
import com.syneno.function.beauty.BeautyCallback
import com.syneno.function.beauty.FilterAdapter
import com.syneno.function.beauty.MakeupAdapter
import com.syneno.function.beauty.TagAdapter
import com.syneno.function.beauty.ThemeAdapter
import com.syneno.function.billing.Billing
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.collage.ui.CollageSeekBar
import com.syneno.function.di.widget.EnlargeImageView
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.edit.ui.FilterCoverView
import com.syneno.function.edit.ui.MediaContainerView
import com.syneno.function.effect.EffectBean
import com.syneno.function.effect.ImageEffectBean
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.sticker.StickerConfig
import com.syneno.function.sticker.emoji.ui.StickerViewListener
import com.syneno.ui.VideoGuideDialog
import com.syneno.ui.view.BottomTabView
import com.syneno.ui.view.CustomNumSeekBar
import com.syneno.ui.view.DialogHelper
import com.syneno.ui.view.GuideVideoView
import com.syneno.ui.view.HorizontalRecyclerView
import com.syneno.ui.view.IndicativeHorizontalScrollView
import com.syneno.ui.view.OnNumSeekBarChangeListener
import com.syneno.ui.view.SaveButton
import com.syneno.utils.AsyncTask
import com.syneno.utils.DensityUtils
import com.syneno.utils.EventTracker
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.FontUtils
import com.syneno.utils.MediaStoreHelper
import com.syneno.utils.NotchHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.AdHelper
import unnamed.Analytics
import unnamed.BitmapUtils
import unnamed.CacheMap
import unnamed.EditTabConfig
import unnamed.FaceDetector
import unnamed.MakeItem as MakeupItem
import unnamed.ShareContinueEvent
import unnamed.StickerItem
import unnamed.StickerLoader
import unnamed.StickerManager
import unnamed.DynamicItem as TagItem
import unnamed.TutorialDataManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The makeup editor: looks, mouth, face, eye, hair and accessory tools applied
 * on the detected face of the picked image.
 */
class MakeupActivity : Base2Activity(), View.OnClickListener, BeautyCallback.OnBeautyListener,
    MediaContainerView.ContainerListener, ThemeAdapter.OnThemeClickListener {

    /**
     * Bottom tab handles are created in initBottomTabs and stay null before it runs, so every
     * later use goes through a null-safe call; refreshTabBadges reads their container views.
     */
    private var tabLooks: CollageActivity.BottomTab? = null
    private var tabMouth: CollageActivity.BottomTab? = null

    /** Theme picked in the looks panel and not yet confirmed. */
    private var themeBeanOrNull: StickerPack? = null
    private var tabHair: CollageActivity.BottomTab? = null
    /**
     * Inflated from a ViewStub the first time showAccessoryBar(true) runs; it stays null if the
     * inflated view is not an EmojiBarView.
     */
    private var accessoryBar: EmojiBarView? = null
    private var tabFace: CollageActivity.BottomTab? = null

    /** True while the strength seek bar of an already selected item is shown. */
    private var isSubMenuOpen: Boolean = false
    private var tabEye: CollageActivity.BottomTab? = null
    /**
     * Created and loaded in onCreate, handed to the accessory bar when that bar is inflated, and
     * released in onDestroy.
     */
    private var stickerManager: StickerLoader? = null
    /**
     * Set by runReadIntent when the bean's sortOrder is 1; outside code reads it through
     * isSingleModeOf.
     */
    private var useAlternatePath: Boolean = false
    /**
     * Tag list shown in the sub menu; its data is replaced with the base, eye, colour or
     * colour/eraser tool set depending on which category is open.
     */
    private var subListAdapter: TagAdapter? = null
    /**
     * Data array of the item last picked for the current category; it is passed to applyEffect
     * when the seek bar moves, when a stroke ends and when the strength panel closes without Done.
     */
    private var pendingAccessories: Array<String>? = null
    /**
     * Holds the last bitmap that SaveTask wrote successfully, or whatever setPreviewBitmap stored.
     */
    private var savedBitmap: Bitmap? = null

    /** Theme currently applied to the image. */
    private var selectedThemeBeanOrNull: StickerPack? = null
    /**
     * Face points from the last detection that found a face; null until then, and addAccessory
     * passes them to AccessoryDrawer to place stickers.
     */
    private var pendingLandmarkPoints: IntArray? = null
    private var bitmapBean: BitmapBean? = null
    private var tabAccessories: CollageActivity.BottomTab? = null
    private var filterAdapter: FilterAdapter? = null
    /**
     * Decoded source image; it stays null when the intent had no bean or decoding failed, and
     * computeLandmarkPoints then returns null.
     */
    private var sourceBitmapLoaded: Bitmap? = null
    private var guideVideoView: GuideVideoView? = null
    /**
     * Built on the first showExitDialog call and shown again on later calls.
     */
    private var exitDialog: AlertDialog? = null
    private var themeAdapter: ThemeAdapter? = null
    /**
     * Path of the last scanned save; onShareContinueEvent acts only when an event carries this
     * same path.
     */
    private var savedImagePath: String? = null
    private var makeupAdapter: MakeupAdapter? = null
    private var adHelper: AdHelper? = null
    /**
     * Keyed by a tab container's view id; an entry becomes true once that tab was seen fully
     * inside the scroll view and is never set back to false here.
     */
    private val tabShownMap: HashMap<Int, Boolean> = HashMap()
    /**
     * Scratch rectangle reused by isTabVisible so that no Rect is allocated on each scroll.
     */
    private val visibleRect: Rect = Rect()
    private val mainEditView: MainEditView by lazy { findViewById(R.id.main_edit) }
    /**
     * Category that the shared controls act on; it starts at 14 (looks). The code also uses 15
     * mouth, 16 and 17 for the face and eye tag lists, 18 hair, 19 accessories, 101 after leaving
     * foundation, and 106 to 109 for the item lists.
     */
    private var currentId: Int = 14
    /**
     * Confirmed item index per category, written on Done; a missing entry or -1 means the none
     * item.
     */
    private var positionMap: HashMap<Int, Int> = HashMap()
    /**
     * Confirmed seek bar progress per category, written on Done while the strength panel is open
     * and read with 50 as the default.
     */
    private var progressMap: HashMap<Int, Int> = HashMap()
    /**
     * Confirmed brush strokes per category; only 18 and 106 are written, and an empty stroke list
     * is stored as null.
     */
    private val pathMap: CacheMap<Int, ArrayList<PathBean>?> = CacheMap()
    /**
     * Maximum strength per category, scaled by progress / 100 before use; for example 0.8 at
     * progress 50 gives 0.4.
     */
    private var strengthMap: HashMap<Int, Float> = EditTabConfig.instance.alphaDefaults()
    /**
     * Snapshot of the category's stored progress taken by loadEffectOf when a list opens; Cancel
     * writes it back into progressMap.
     */
    private var lastProgress: Int = 50
    /**
     * Snapshot of the category's stored position taken by loadEffectOf; Cancel on looks restores
     * it when no confirmed theme position exists.
     */
    private var lastPosition: Int = -1
    private var defaultAccessoryId: Int = -1
    private var pendingText: String = ""
    private val backView: ImageView by lazy { findViewById(R.id.iv_back) }
    private val crownView: ImageView by lazy { findViewById(R.id.edit_iv_crown) }
    private val noneThemeView: ImageView by lazy { findViewById(R.id.theme_select_none) }
    private val saveButton: SaveButton by lazy { findViewById(R.id.save) }
    private val compareView: ImageView by lazy { findViewById(R.id.iv_compare) }
    private val subRecycler: HorizontalRecyclerView by lazy { findViewById(R.id.makeup_recycler_view) }
    private val noneFilterLayout: FrameLayout by lazy { findViewById(R.id.none_item_filter) }
    private val filterItemText: TextView by lazy { findViewById(R.id.filter_item_text) }
    private val spaceView: View by lazy { findViewById(R.id.view_space) }
    private val filterCover: FilterCoverView by lazy { findViewById(R.id.rl_filter_select) }
    private val themeRecycler: HorizontalRecyclerView by lazy { findViewById(R.id.theme_recycler_view) }
    private val editLayout: RelativeLayout by lazy { findViewById(R.id.rl_edit) }
    private val editToolLayout: RelativeLayout by lazy { findViewById(R.id.rl_edit_tool) }
    private val bottomTabLayout: RelativeLayout by lazy { findViewById(R.id.bottom_tab) }
    private val topLayout: RelativeLayout by lazy { findViewById(R.id.rl_top_layout) }
    private val bottomMainLayout: LinearLayout by lazy { findViewById(R.id.bottom_main) }
    private val menuLayout: LinearLayout by lazy { findViewById(R.id.bottom_menu) }
    private val cancelButton: RippleImageView by lazy { findViewById(R.id.bottom_operation_cancel) }
    private val operationNameText: TextView by lazy { findViewById(R.id.edit_operation_name) }
    private val doneButton: RippleImageView by lazy { findViewById(R.id.bottom_operation_done) }
    private val subMenuLayout: RelativeLayout by lazy { findViewById(R.id.sub_menu) }
    private val sub2Recycler: HorizontalRecyclerView by lazy { findViewById(R.id.sub_recycler_view) }
    private val loadingAnim: LottieAnimationView by lazy { findViewById(R.id.animator_view) }
    /**
     * Tutorial dialog created on first use in full-screen form and shown by the little guide
     * button.
     */
    private val guideDialog: VideoGuideDialog by lazy {
        val dialog = VideoGuideDialog(this@MakeupActivity, false)
        dialog.setFullScreen(true)
        dialog
    }
    /**
     * The visibility is chosen once, on first access, from GuideSettings: 0 is View.VISIBLE and 8
     * is View.GONE.
     */
    private val guideView: View by lazy {
        val view = findViewById<View>(R.id.guide)
        view.setVisibility(if (GuideSettings.isGuideVisible()) 0 else 8)
        view
    }
    private val littleGuideView: View by lazy { findViewById(R.id.little_guide) }
    private var sourceList: ArrayList<ResourceConfig> = ArrayList()
    private val loadingCoverView: View by lazy { findViewById(R.id.loading_cover) }
    private val seekBar: CollageSeekBar by lazy { findViewById(R.id.seekbar) }
    private val menuTab: BottomTabView by lazy { findViewById(R.id.menu_tab) }
    private val zoomImage: EnlargeImageView by lazy { findViewById(R.id.imageZoom) }
    private val bottomScroll: IndicativeHorizontalScrollView by lazy { findViewById(R.id.bottom_scroll_view) }
    /**
     * Item lists per category are loaded once when the activity is built; the indexes that
     * positionMap stores point into these lists.
     */
    private val mouthItems: ArrayList<MakeupItem<Array<String>>> = EditTabConfig.instance.lipstickColors()
    private val faceItems: ArrayList<MakeupItem<Array<String>>> = EditTabConfig.instance.blushColors()
    private val foundationItems: ArrayList<MakeupItem<Array<String>>> = EditTabConfig.instance.foundationColors()
    private val eyeItems: ArrayList<MakeupItem<Array<String>>> = EditTabConfig.instance.eyeshadowColors()
    private val eyeDetailItems: ArrayList<MakeupItem<Array<String>>> = EditTabConfig.instance.eyelashColors()
    private val hairItems: ArrayList<MakeupItem<Array<String>>> = EditTabConfig.instance.hairColors()
    private val mainTags: ArrayList<TagItem> = EditTabConfig.instance.makeupBaseTools()
    /**
     * Face and eye tag lists that showTags loads into the sub menu when the face or eye tab is
     * tapped.
     */
    private val faceTags: ArrayList<TagItem> = EditTabConfig.instance.makeupBaseTools()
    private val eyeTags: ArrayList<TagItem> = EditTabConfig.instance.makeupEyeTools()
    private val bottomOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.bottom_out) }
    private val topInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.top_in) }
    private val bottomInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.bottom_in) }
    private val topOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.top_out) }
    private val makeupLayout: LinearLayout by lazy { findViewById(R.id.makeup_layout) }
    private val themeLayout: LinearLayout by lazy { findViewById(R.id.theme_layout) }
    /**
     * Moves the edit layout, the tool layout and the sticker container by the same amount over 300
     * ms so the three stay aligned; switchModeOf and showBrushMode set the from and to values
     * before each start.
     */
    private val slideAnimator: ValueAnimator = ValueAnimator().apply {
        duration = 300L
        addUpdateListener {
            val y = it.animatedValue as Float
            editLayout.translationY = y
            editToolLayout.translationY = y
            mediaContainer.translationY = y
        }
    }
    /**
     * Slide distance for slideAnimator; with a height of 120 px the content moves from 0 to -120
     * on entering a panel and back on leaving it.
     */
    private val topTabHeight: Int by lazy { resources.getDimensionPixelSize(R.dimen.image_eidt_top_height) }
    private var selectedName: String = ""
    private var selectedTag: String = ""
    private var selectedIndex: Int = -1
    private var selectedType: Int = -1
    private var pendingPairs: ArrayList<Pair<String, Int>> = ArrayList()
    private val mediaContainer: MediaContainerView by lazy { findViewById(R.id.collage_container_view) }
    private var pathList: ArrayList<String> = ArrayList()

    /**
     * Retry action for the no-face dialog: it shows the cover, runs detection again in one task
     * and applies the points in a nested task, and applyLandmarkPoints hides the cover or shows
     * the dialog again.
     */
    private val okListener: () -> Unit = {
        hideLoading()
        ThreadUtils.runTask({
            val points = computeLandmarkPoints()
            ThreadUtils.runTask({ applyLandmarkPoints(points) }, 0L, 1)
        }, 0L, 3)
        showLoading()
    }

    /**
     * Giving up on detection removes the cover and closes the screen.
     */
    private val cancelListener: () -> Unit = {
        hideLoading()
        finish()
    }

    /**
     * Records the path first so that a later ShareContinueEvent with the same path can be matched,
     * then hands the save result to a SaveResultListener in a posted runnable.
     */
    private fun shareImage(uri: Uri?, path: String, type: Int) {
        ThreadUtils.postRunnable(Runnable {
            savedImagePath = path
            SaveResultListener(this).onMediaSaved(path, uri, type)
        }, 0L)
    }

    /**
     * Re-applies the theme at an adapter position; Cancel uses it to return to the confirmed look.
     * Only the first effect bean is used, and nothing happens when the item has no effect beans or
     * the bean lacks extra or resources. Unlike onItemClick, it leaves themeBeanOrNull unset.
     */
    private fun applyThemeItem(position: Int) {
        themeAdapter?.setSelectedIndex(position)
        themeAdapter?.notifyDataSetChanged()
        val bean: ImageEffectBean? = themeAdapter?.getItem(position)?.getEffectBeans()?.getOrNull(0)
        if (bean != null) {
            val themeBean = bean.extra
            if (themeBean != null) {
                val packResources = bean.resources
                if (packResources != null) {
                    noneThemeView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_makeup_select_none_item_bg))
                    val shadows = themeBean.tags
                    // With no tags, three default eye shadow drawables are set on the pack, and
                    // with an empty name a default lash drawable is set, before the pack is
                    // rendered.
                    if (shadows == null || shadows.isEmpty()) {
                        themeBean.resIds = arrayOf(R.drawable.eye_shadow_011, R.drawable.eye_shadow_012,
                                R.drawable.eye_shadow_013)
                    }
                    val lash = themeBean.name
                    if (lash == null || lash.length == 0) {
                        themeBean.pageIndex = R.drawable.eye_lash_04
                    }
                    // The confirmed hair (18) and foundation (106) strokes are passed with the
                    // theme so that brush work survives a theme change; the nested task refreshes
                    // and removes the cover after a 10 ms delay.
                    showLoading()
                    ThreadUtils.runTask({
                        selectedThemeBeanOrNull = themeBean
                        mainEditView.setCurrentId(14)
                        val hairPaths = pathMap.get(18)
                        val foundationPaths = pathMap.get(106)
                        mainEditView.applyMakeup(themeBean, hairPaths, foundationPaths, packResources)
                        ThreadUtils.runTask({
                            mainEditView.refresh()
                            hideLoading()
                        }, 10L, 1)
                    }, 0L, 3)
                }
            }
        }
    }

    private fun hideLoading() {
        loadingAnim.cancelAnimation()
        loadingAnim.setVisibility(8)
        loadingCoverView.setVisibility(8)
    }

    /**
     * With an AdHelper present, it shows type 2 for "makeup" and passes the callback along.
     * Without one, it posts the callback at once, and a null callback then does nothing. onCreate
     * always creates the helper, so the fallback only covers calls made before that.
     */
    private fun runWithAd(callback: Runnable?) {
        if (adHelper != null) {
            adHelper?.setShowType(2)
            adHelper?.show(this, callback, "makeup")
        } else if (callback != null) {
            ThreadUtils.postRunnable(callback, 0L)
        }
    }

    /**
     * Only the path is used; MediaStoreHelper scans that file and reports a path, uri and type,
     * which go on to shareImage.
     */
    private fun scanSavedImage(uri: Uri?, path: String, type: Int) {
        MediaStoreHelper.scanAndNotify(this, File(path), true, false, 0) { savedPath: String, savedUri: Uri?, savedType: Int ->
            shareImage(savedUri, savedPath, savedType)
        }
    }

    private fun showLoading() {
        loadingCoverView.setVisibility(0)
        loadingAnim.setVisibility(0)
        loadingAnim.playAnimation()
    }

    /**
     * A purchase is needed only when billing is enabled and the user is not VIP.
     */
    private fun needsPurchase(): Boolean = Billing.isBillingEnabled() && !Billing.isVip()

    /**
     * False only for the brush categories 18 (hair) and 106 (foundation); Done and Cancel use it
     * to decide whether markChanged runs, and tag 100 uses it to pick between leaving the sub menu
     * and resetting brush mode.
     */
    private fun isNotOtherMode(): Boolean {
        val id = currentId
        return id != 18 && id != 106
    }

    /**
     * Null points mean no face was found, so a confirm dialog offers a retry (okListener) or
     * closing the screen (cancelListener); otherwise the points are kept for accessories and given
     * to the edit view. The cover is hidden in both cases.
     */
    private fun applyLandmarkPoints(points: IntArray?) {
        if (points == null) {
            DialogHelper.showConfirmDialog(this,
                    R.string.camera_age_detect_diolag_title_tip,
                    R.string.amera_age_detect_diolag_tip,
                    R.string.camera_age_detect_success_cancel_tip,
                    R.string.camera_age_detect_failed_retry_tip, okListener, cancelListener)
        } else {
            pendingLandmarkPoints = points
            mainEditView.setPoints(points)
        }
        hideLoading()
    }

    /**
     * The guide video is inflated from its stub on the first show only, with a top margin equal to
     * the status bar height; its cancel button leaves full screen and hides it. Hiding before the
     * first inflation does nothing.
     */
    private fun showVideoGuide(show: Boolean) {
        if (guideVideoView == null && show) {
            val stub = findViewById<ViewStub>(R.id.guide_video_view)
            val videoView = stub?.inflate() as GuideVideoView
            val params = videoView.mFLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = NotchHelper.getStatusBarHeight()
            videoView.mFLayout.layoutParams = params
            videoView.setCancelClickListener(View.OnClickListener {
                NotchHelper.exitFullScreen(window)
                showVideoGuide(false)
            })
            guideVideoView = videoView
        }
        val videoView = guideVideoView
        if (videoView != null) {
            if (show) {
                videoView.setVisibility(0)
                guideVideoView?.reset()
            } else {
                videoView.setVisibility(8)
                guideVideoView?.refreshAdapter()
            }
        }
    }

    /**
     * Reads sourceBitmapLoaded, so runReadIntent must run first, as FaceDetectTask does; it
     * returns null when there is no bitmap or FaceDetector reports no face.
     */
    private fun computeLandmarkPoints(): IntArray? {
        val bitmap = sourceBitmapLoaded
        var points: IntArray? = null
        if (bitmap != null) {
            val detector = FaceDetector()
            detector.detect(bitmap)
            if (detector.hasFace()) {
                points = detector.points
            }
        }
        return points
    }

    /** Marks the bottom tabs that are fully visible in the scroll view. */
    private fun refreshTabBadges() {
        // Each check is posted to the tab's own view so it runs after pending layout, when the
        // local visible rect matches the current scroll position.
        tabLooks?.getContainer()?.let { group ->
            group.post {
                if (isTabVisible(group)) tabShownMap[group.id] = true
            }
        }
        tabMouth?.getContainer()?.let { group ->
            group.post {
                if (isTabVisible(group)) tabShownMap[group.id] = true
            }
        }
        tabFace?.getContainer()?.let { group ->
            group.post {
                if (isTabVisible(group)) tabShownMap[group.id] = true
            }
        }
        tabEye?.getContainer()?.let { group ->
            group.post {
                if (isTabVisible(group)) tabShownMap[group.id] = true
            }
        }
        tabHair?.getContainer()?.let { group ->
            group.post {
                if (isTabVisible(group)) tabShownMap[group.id] = true
            }
        }
        tabAccessories?.getContainer()?.let { group ->
            group.post {
                if (isTabVisible(group)) tabShownMap[group.id] = true
            }
        }
    }

    /**
     * Runs from FaceDetectTask.doInBackground before detection; a missing "images" extra finishes
     * the screen without decoding anything.
     */
    private fun runReadIntent() {
        val extras = intent?.extras
        if (extras != null) {
            bitmapBean = extras.getParcelable<BitmapBean>("images")
        }
        val bean = bitmapBean
        if (bean == null) {
            finish()
        } else {
            // Sort order 1 (a vault item) starts from caption, any other from displayName. If the
            // file cannot be decoded the screen finishes.
            useAlternatePath = bean.sortOrder == 1
            val path = if (bean.sortOrder == 1) bean.caption else bean.displayName
            sourceBitmapLoaded = BitmapUtils.decodeFile(path)
            if (sourceBitmapLoaded == null) {
                finish()
            }
        }
    }

    /**
     * Returns the current category to its none item: the clear button gets the main tone tint,
     * both adapters lose their selection, the brush is turned off, the confirmed strokes are
     * restored, and the effect is re-applied with null data at zero strength.
     */
    private fun resetFilterSelection() {
        filterCover.getMRelativeClear()?.background?.setColorFilter(resources.getColor(R.color.main_color_tone),
                PorterDuff.Mode.DST_ATOP)
        filterCover.applyState(3)
        val id = currentId
        filterAdapter?.clearSelection()
        makeupAdapter?.clearSelection()
        mainEditView.setMakeupIndex(id)
        mainEditView.setBrushEnabled(false, id)
        val paths = pathMap.get(id)
        if (paths != null) {
            mainEditView.setPaths(paths)
        }
        runFaceDetection(null, 0.0f)
        mainEditView.markChanged(true)
    }

    /**
     * Builds the six bottom tabs and wires every listener, adapter and the seek bar; it must run
     * after setContentView because each lazy view comes from findViewById.
     */
    private fun initBottomTabs() {
        val looks = CollageActivity.BottomTab.create(this, R.id.bottom_tab_looks)
        looks.setTitle(R.string.makeup_tab_looks)
        looks.setIcon(R.drawable.icon_makeup_looks)
        looks.setClickListener(this)
        tabLooks = looks

        val mouth = CollageActivity.BottomTab.create(this, R.id.bottom_tab_mouth)
        mouth.setTitle(R.string.makeup_tab_mouth)
        mouth.setIcon(R.drawable.icon_retouch_sculpt_lip)
        mouth.setClickListener(this)
        tabMouth = mouth

        val face = CollageActivity.BottomTab.create(this, R.id.bottom_tab_face)
        face.setTitle(R.string.makeup_tab_face)
        face.setIcon(R.drawable.icon_retouch_sculpt_face)
        face.setClickListener(this)
        tabFace = face

        val eye = CollageActivity.BottomTab.create(this, R.id.bottom_tab_eye)
        eye.setTitle(R.string.makeup_tab_eye)
        eye.setIcon(R.drawable.icon_retouch_sculpt_eye)
        eye.setClickListener(this)
        tabEye = eye

        val hair = CollageActivity.BottomTab.create(this, R.id.bottom_tab_hair)
        hair.setTitle(R.string.makeup_tab_hair)
        hair.setIcon(R.drawable.icon_makeup_hair)
        hair.setClickListener(this)
        tabHair = hair

        val accessories = CollageActivity.BottomTab.create(this, R.id.bottom_tab_accessories)
        accessories.setTitle(R.string.makeup_tab_accessories)
        accessories.setIcon(R.drawable.icon_makeup_accessories)
        accessories.setClickListener(this)
        tabAccessories = accessories

        FontUtils.applyFonts(
                tabLooks?.getTitleView(), tabMouth?.getTitleView(), tabFace?.getTitleView(),
                tabEye?.getTitleView(), tabHair?.getTitleView(), tabAccessories?.getTitleView()
        )
        mainEditView.setContentView(MakeupView(this))
        mainEditView.setOnBeautyListener(this)
        guideView.setOnClickListener(this)
        littleGuideView.setOnClickListener(this)
        doneButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        backView.setOnClickListener(this)
        noneThemeView.setOnClickListener(this)
        noneFilterLayout.setOnClickListener(this)
        val cover = filterCover
        cover.getMRelativeClear()?.background = ResourceUtils.getDrawable(R.drawable.shape_makeup_select_none_item_bg)
        cover.getMRelativeClear()?.background?.setColorFilter(resources.getColor(R.color.main_color_tone),
                PorterDuff.Mode.DST_ATOP)
        cover.setSettingVisibility(8)
        cover.setIconResource(R.drawable.icon_camera_filter_none, 3)
        cover.applyState(3)
        // Every scroll of the bottom bar re-checks which tabs are fully visible.
        bottomScroll.setOnScrollListener(object : IndicativeHorizontalScrollView.OnScrollListener {
            override fun onScrolled() {
                refreshTabBadges()
            }
        })
        // The loading cover swallows all touches while it is shown.
        loadingCoverView.setOnTouchListener(View.OnTouchListener { _, _ -> true })
        // ACTION_DOWN (0) shows the original image in both the edit view and the sticker
        // container, and ACTION_UP (1) shows the edit again; other actions change nothing.
        // Returning true keeps the rest of the gesture coming to this listener.
        compareView.setOnTouchListener { _, event ->
            when (event.action) {
                0 -> {
                    compareView.setBackgroundResource(R.drawable.circle_beauty_compare)
                    mainEditView.setCompare(true)
                    mediaContainer.setCompareMode(true)
                }
                1 -> {
                    compareView.setBackgroundResource(R.drawable.circle_beauty_uncompare)
                    mainEditView.setCompare(false)
                    mediaContainer.setCompareMode(false)
                }
            }
            true
        }
        // On this adapter a cover click opens the strength seek bar for the already selected item,
        // and an item click applies that item.
        val filter = FilterAdapter(this)
        filter.setOnItemClickListener(object : FilterAdapter.OnFilterItemListener {
            override fun onItemCoverClick(position: Int, item: MakeupItem<Array<String>>) {
                // Opening the strength panel hides the item list and the none item, and sets the
                // bar to the category's stored progress (50 when none is stored); onClick later
                // closes the panel.
                isSubMenuOpen = true
                noneFilterLayout.setVisibility(8)
                spaceView.setVisibility(8)
                currentId = item.getCategoryId()
                pendingAccessories = item.getData()
                seekBar.setProgress(progressMap[currentId] ?: 50)
                seekBar.setVisibility(0)
                makeupLayout.setVisibility(8)
            }

            override fun onItemClick(position: Int, item: MakeupItem<Array<String>>) {
                onItemChanged()
                filterCover.getMRelativeClear()?.background?.setColorFilter(
                        resources.getColor(R.color.new_camera_filter_original_bg), PorterDuff.Mode.DST_ATOP)
                filterCover.applyState(3)
                currentId = item.getCategoryId()
                pendingAccessories = item.getData()
                mainEditView.setCurrentId(item.getCategoryId())
                // Brush categories 18 and 106 turn the brush on and apply the item at zero
                // strength. List categories 15 and 107 to 109 apply at strength times progress /
                // 100; for example 0.5 at progress 80 gives 0.4. Other ids apply nothing.
                val progress = progressMap[currentId] ?: 50
                when (item.getCategoryId()) {
                    18, 106 -> {
                        mainEditView.setBrushEnabled(true, currentId)
                        runFaceDetection(pendingAccessories, 0.0f)
                    }
                    15, 107, 108, 109 -> {
                        runFaceDetection(pendingAccessories, (strengthMap[currentId] ?: 0.0f) * progress / 100.0f)
                    }
                }
            }
        })
        filterAdapter = filter
        // Serves the eye shadow category 108, for which showBottomById swaps this adapter into the
        // list.
        val makeup = MakeupAdapter(this)
        makeup.setData(eyeItems)
        makeup.setOnItemClickListener(object : MakeupAdapter.OnItemClickListener {
            override fun onCoverSelected(position: Int, item: MakeupItem<Array<String>>) {
                isSubMenuOpen = true
                noneFilterLayout.setVisibility(8)
                spaceView.setVisibility(8)
                currentId = item.getCategoryId()
                pendingAccessories = item.getData()
                seekBar.setProgress(progressMap[currentId] ?: 50)
                seekBar.setVisibility(0)
                makeupLayout.setVisibility(8)
            }

            override fun onItemClick(position: Int, item: MakeupItem<Array<String>>) {
                onItemChanged()
                filterCover.getMRelativeClear()?.background?.setColorFilter(
                        resources.getColor(R.color.new_camera_filter_original_bg), PorterDuff.Mode.DST_ATOP)
                filterCover.applyState(3)
                currentId = item.getCategoryId()
                pendingAccessories = item.getData()
                mainEditView.setCurrentId(item.getCategoryId())
                val progress = progressMap[currentId] ?: 50
                // Unlike the filter adapter's handler, this one applies the item for any category
                // id.
                runFaceDetection(item.getData(), (strengthMap[currentId] ?: 0.0f) * progress / 100.0f)
            }
        })
        makeupAdapter = makeup
        // For brush categories a circle preview of the brush is shown only while the thumb is
        // held. A drag changes the brush width for 18 and 106, re-applies the effect at live
        // strength for 15 and 107 to 109, and only refreshes for anything else.
        seekBar.setOnSeekBarChangeListener(object : OnNumSeekBarChangeListener {
            override fun onStartTrackingTouch(bar: CustomNumSeekBar?) {
                val id = currentId
                if (id == 18 || id == 106) {
                    mainEditView.setIsShowCircle(true)
                }
            }

            override fun onProgressChanged(bar: CustomNumSeekBar?, progress: Int, fromUser: Boolean) {
                when (currentId) {
                    18, 106 -> {
                        mainEditView.setBrushWidthProgress(progress)
                        mainEditView.refresh()
                    }
                    15, 107, 108, 109 -> {
                        // Example: strength 0.8 and progress 25 apply 0.2. The value reaches
                        // progressMap only when Done closes the strength panel.
                        mainEditView.applyEffect(false, pendingAccessories,
                                (strengthMap[currentId] ?: 0.0f) * (progress / 100.0f))
                        mainEditView.refresh()
                    }
                    else -> mainEditView.refresh()
                }
            }

            override fun onStopTrackingTouch(bar: CustomNumSeekBar?) {
                val id = currentId
                if (id == 18 || id == 106) {
                    mainEditView.setIsShowCircle(false)
                }
            }
        })
        // 4 is View.INVISIBLE and 2 is View.LAYER_TYPE_HARDWARE; the zoom view draws from the main
        // edit view.
        zoomImage.setVisibility(4)
        zoomImage.setLayerType(2, null)
        zoomImage.setMainEditView(mainEditView)
        menuTab.setItemLayoutId(R.layout.item_bottom_tab)
        menuTab.setShowTextView(true)
        menuTab.setImageViewHighlight(true)
        menuTab.setDividerVisibility(0)
        // Position 0 is the brush and shows the item list; any other position is the eraser and
        // shows the seek bar in place of the list.
        menuTab.setOnItemClickListener(object : BottomTabView.OnItemClickListener {
            override fun onItemClick(position: Int, item: BottomTabView.TabItem?) {
                if (position == 0) {
                    makeupLayout.setVisibility(0)
                    seekBar.setVisibility(8)
                    mainEditView.setBrushMode("edit_mode_brush")
                } else {
                    makeupLayout.setVisibility(8)
                    seekBar.setVisibility(0)
                    mainEditView.setBrushMode("edit_mode_eraser")
                }
            }
        })
        menuTab.setData(EditTabConfig.instance.brushEraserTabs())
        menuTab.setChecked(0)
        // The list starts on the filter adapter with no bottom margin; category 108 later swaps in
        // the makeup adapter with a 16 dp margin.
        subRecycler.setAdapter(filterAdapter)
        val layoutParams = subRecycler.getLayoutParams() as ViewGroup.MarginLayoutParams
        layoutParams.bottomMargin = 0
        subRecycler.setLayoutParams(layoutParams)
        // The sticker manager is cleared and defaultMode set to 3 before buildPages runs for the
        // themes; the accessory bar switches defaultMode to 2 later.
        val adapter = ThemeAdapter(this)
        StickerManager.getInstance().clear()
        val map = LinkedHashMap<String, Dimensions>()
        StickerConfig.defaultMode = 3
        adapter.setData(StickerManager.getInstance().buildPages(false, map, false))
        adapter.setOnItemClickListener(this)
        themeAdapter = adapter
        themeRecycler.setAdapter(themeAdapter)
        val tags = TagAdapter(this)
        tags.setData(EditTabConfig.instance.makeupBaseTools())
        tags.setOnTagClickListener(object : TagAdapter.OnTagClickListener {
            override fun onTagClick(tagId: Int, position: Int) {
                when (tagId) {
                    // Tag 100 leaves the sub menu for the tabs when a list category is current. In
                    // brush categories it goes through switchMode instead, which for 106 swaps
                    // back to the base tools and sets currentId to 101, then shows the none item.
                    100 -> {
                        if (isNotOtherMode()) {
                            switchToCategory(false)
                        } else {
                            switchMode(true)
                            mainEditView.markChanged(false)
                            mainEditView.refresh()
                            noneFilterLayout.setVisibility(0)
                            spaceView.setVisibility(0)
                            updateMenuState()
                        }
                    }
                    106 -> showBottomById(tagId, foundationItems)
                    107 -> showBottomById(tagId, faceItems)
                    108 -> showBottomById(tagId, eyeItems)
                    109 -> showBottomById(tagId, eyeDetailItems)
                    // Tag 6001 enters foundation brush mode. It restores the confirmed selection
                    // or shows the none cover, turns the brush off only when item 0 is selected,
                    // and takes the item data from the confirmed index. With no stored index it
                    // uses 1, so foundationItems[1] if the list has two entries; a stored -1 fails
                    // the range check and leaves pendingAccessories unchanged.
                    6001 -> {
                        val selected = positionMap[106]
                        if (selected != null && selected != -1) {
                            filterAdapter?.selectedPosition = selected
                        } else {
                            filterCover.applyState(3)
                            filterCover.mode = 3
                        }
                        switchMode(false)
                        showBrushMode(true)
                        menuTab.setChecked(0)
                        mainEditView.setBrushMode("edit_mode_brush")
                        seekBar.setVisibility(8)
                        menuTab.setVisibility(8)
                        updateMenuState()
                        noneFilterLayout.setVisibility(0)
                        spaceView.setVisibility(0)
                        makeupLayout.setVisibility(0)
                        val filterList = filterAdapter
                        if (filterList != null && filterList.selectedPosition == 0) {
                            mainEditView.setBrushEnabled(false, 106)
                        } else {
                            mainEditView.setBrushEnabled(true, 106)
                        }
                        val index = positionMap[106] ?: 1
                        if (index >= 0 && index < foundationItems.size) {
                            pendingAccessories = foundationItems[index].getData()
                        }
                    }
                    // Tag 6002 is the foundation eraser: the item list is hidden and the seek bar
                    // shown so that the eraser width can be set, and the brush stays off while
                    // item 0 is selected.
                    6002 -> {
                        switchMode(false)
                        showBrushMode(true)
                        menuTab.setChecked(1)
                        mainEditView.setBrushMode("edit_mode_eraser")
                        noneFilterLayout.setVisibility(8)
                        spaceView.setVisibility(8)
                        menuTab.setVisibility(8)
                        seekBar.setVisibility(0)
                        makeupLayout.setVisibility(8)
                        val filterList = filterAdapter
                        if (filterList != null && filterList.selectedPosition == 0) {
                            mainEditView.setBrushEnabled(false, 106)
                        } else {
                            mainEditView.setBrushEnabled(true, 106)
                        }
                    }
                    // Tag 6003 slides the sub menu out for the tabs and hides the small hair
                    // guide.
                    6003 -> {
                        switchToCategory(false)
                        mainEditView.markChanged(false)
                        mainEditView.refresh()
                        noneFilterLayout.setVisibility(0)
                        spaceView.setVisibility(0)
                        littleGuideView.setVisibility(8)
                        updateMenuState()
                    }
                    // Tag 6004 is the hair counterpart of 6001, for category 18 with hairItems. It
                    // hides the sub menu and enters through switchModeOf, which also moves the top
                    // bar and the content.
                    6004 -> {
                        val selected = positionMap[18]
                        if (selected != null && selected != -1) {
                            filterAdapter?.selectedPosition = selected
                        } else {
                            filterCover.applyState(3)
                            filterCover.mode = 3
                        }
                        showSubMenu(false)
                        switchModeOf(true, 18)
                        menuTab.setChecked(0)
                        mainEditView.setBrushMode("edit_mode_brush")
                        seekBar.setVisibility(8)
                        menuTab.setVisibility(8)
                        updateMenuState()
                        noneFilterLayout.setVisibility(0)
                        spaceView.setVisibility(0)
                        makeupLayout.setVisibility(0)
                        val filterList = filterAdapter
                        if (filterList != null && filterList.selectedPosition == 0) {
                            mainEditView.setBrushEnabled(false, 18)
                        } else {
                            mainEditView.setBrushEnabled(true, 18)
                        }
                        val index = positionMap[18] ?: 1
                        if (index >= 0 && index < hairItems.size) {
                            pendingAccessories = hairItems[index].getData()
                        }
                    }
                    // Tag 6005 is the hair eraser: the brush mode becomes eraser and the seek bar
                    // replaces the item list.
                    6005 -> {
                        showSubMenu(false)
                        switchModeOf(true, 18)
                        menuTab.setChecked(1)
                        mainEditView.setBrushMode("edit_mode_eraser")
                        noneFilterLayout.setVisibility(8)
                        spaceView.setVisibility(8)
                        menuTab.setVisibility(8)
                        seekBar.setVisibility(0)
                        makeupLayout.setVisibility(8)
                        val filterList = filterAdapter
                        if (filterList != null && filterList.selectedPosition == 0) {
                            mainEditView.setBrushEnabled(false, 18)
                        } else {
                            mainEditView.setBrushEnabled(true, 18)
                        }
                    }
                }
            }
        })
        subListAdapter = tags
        sub2Recycler.setAdapter(subListAdapter)
        sub2Recycler.setPadding(DensityUtils.dip2px(this, 32.0f))
        // Marks the sticker container as holding accessories and routes its touch and edit
        // callbacks to this activity.
        mediaContainer.setIsAccessory(true)
        mediaContainer.setContainerListener(this)
    }

    /**
     * While the bar is shown the whole container takes touches. The first show sets defaultMode to
     * 2, inflates the stub and turns each tapped sticker with a catalog into an accessory;
     * collapsing and expanding the panel toggle full touch. Later shows only make the bar visible
     * again.
     */
    private fun showAccessoryBar(show: Boolean) {
        mediaContainer.setFullTouchable(show)
        if (show) {
            if (accessoryBar == null) {
                StickerConfig.defaultMode = 2
                val stub = findViewById<View>(R.id.accessory_bar_stub) as ViewStub
                val inflated = stub.inflate()
                var bar: EmojiBarView? = null
                val emojiBar = inflated as? EmojiBarView
                if (emojiBar != null) {
                    emojiBar.setVisibility(0)
                    emojiBar.setManager(stickerManager)
                    emojiBar.setStickerViewListener(object : StickerViewListener {
                        override fun onStickerClick(bean: EffectBean) {
                            if (bean is ImageEffectBean) {
                                val accessory = bean.getCatalog()
                                if (accessory != null) {
                                    addAccessory(accessory)
                                }
                            }
                        }

                        override fun onCollapse() {
                            mediaContainer.setFullTouchable(false)
                        }

                        override fun onExpand() {
                            mediaContainer.setFullTouchable(true)
                        }
                    })
                    emojiBar.reload()
                    mediaContainer.setFullTouchable(true)
                    bar = emojiBar
                }
                accessoryBar = bar
            } else {
                accessoryBar?.setVisibility(0)
            }
            accessoryBar?.setPanelVisible(true, false)
        } else {
            accessoryBar?.setVisibility(8)
            accessoryBar?.setPanelVisible(false, false)
        }
    }

    /**
     * Both animations are reset before use because the same Animation instances are shared by
     * several layouts in this class.
     */
    private fun showSubMenu(show: Boolean) {
        val layout = subMenuLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        layout.setVisibility(if (show) 0 else 8)
        layout.startAnimation(if (show) bottomInAnim else bottomOutAnim)
    }

    /** Renders the edit view and its stickers into a bitmap and returns the task that saves it. */
    private fun captureSnapshot(): AsyncTask<Any, Int, Boolean> {
        // The bitmap has the size of the edit layout; the edit view is drawn first and the sticker
        // container over it, so accessories sit above the makeup.
        val bitmap = Bitmap.createBitmap(editLayout.getWidth(), editLayout.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        mainEditView.draw(canvas)
        mediaContainer.draw(canvas)
        return SaveTask(bitmap)
    }

    /**
     * Face (16) and eye (17) tabs load their tag list, hide the accessory bar and the theme list,
     * and slide the sub menu in over the tabs.
     */
    private fun showTags(id: Int, tags: ArrayList<TagItem>) {
        currentId = id
        subListAdapter?.setData(tags)
        showAccessoryBar(false)
        menuLayout.setVisibility(0)
        themeLayout.setVisibility(8)
        switchToCategory(true)
    }

    /**
     * Takes the category's stored progress and position for Cancel and rebuilds its confirmed
     * effect together with the confirmed hair and foundation strokes. currentId already equals id
     * here because showBottomById sets it first. Example: position 2, progress 80 and strength 0.5
     * for 15 give mouthItems[2] at 0.4; a missing position or -1 gives null data.
     */
    private fun loadEffectOf(id: Int) {
        lastProgress = progressMap[id] ?: 50
        lastPosition = positionMap[id] ?: -1
        val strength = (strengthMap[currentId] ?: 0.0f) * (lastProgress / 100.0f)
        var paths: Array<String>? = null
        val list: ArrayList<MakeupItem<Array<String>>>? = when (id) {
            15 -> mouthItems
            18 -> hairItems
            106 -> foundationItems
            107 -> faceItems
            108 -> eyeItems
            109 -> eyeDetailItems
            else -> null
        }
        if ((positionMap[id] ?: -1) >= 0 && list != null) {
            val index = positionMap[id] ?: 0
            paths = list[index].getData()
        }
        val hairPaths = pathMap.get(18)
        val foundationPaths = pathMap.get(106)
        mainEditView.applyMakeupPaths(paths, strength, hairPaths, foundationPaths)
    }

    /**
     * Example: with a scroll width of 1080, a visible rect from 0 to 1080 counts as visible and
     * one whose right edge is past 1080 does not.
     */
    private fun isTabVisible(view: View): Boolean {
        visibleRect.setEmpty()
        view.getLocalVisibleRect(visibleRect)
        val rect = visibleRect
        return rect.left >= 0 && rect.right <= bottomScroll.getWidth()
    }

    /**
     * Acts only when refresh is true: foundation (106) swaps the tag list back to the base tools
     * and sets currentId to 101, and any other id only redraws the list.
     */
    private fun switchMode(refresh: Boolean) {
        if (refresh) {
            if (currentId == 106) {
                subListAdapter?.setData(EditTabConfig.instance.makeupBaseTools())
                // Back on the face tag list.
                currentId = 101
            }
            subListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Applies the given data at the given strength to the edit view in one task while the cover is
     * shown, then refreshes and removes the cover in a nested task; null data with zero strength
     * is how resetFilterSelection clears.
     */
    private fun runFaceDetection(paths: Array<String>?, strength: Float) {
        showLoading()
        ThreadUtils.runTask({
            mainEditView.applyEffect(false, paths, strength)
            ThreadUtils.runTask({
                mainEditView.refresh()
                hideLoading()
            }, 0L, 1)
        }, 0L, 3)
    }

    private fun onItemChanged() {}

    /**
     * With show true, the bottom tabs and the top bar leave, the main bottom panel enters, and the
     * content slides up by topTabHeight. With show false all of this reverses and the brush for
     * the current category is turned off. Looks (14) shows the theme list, accessories (19) the
     * sticker bar, and any other id the tag menu.
     */
    private fun switchModeOf(show: Boolean, id: Int) {
        currentId = id
        val tabLayout = bottomTabLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        tabLayout.setVisibility(if (show) 8 else 0)
        tabLayout.startAnimation(if (show) bottomOutAnim else bottomInAnim)
        val mainLayout = bottomMainLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        mainLayout.setVisibility(if (show) 0 else 8)
        mainLayout.startAnimation(if (show) bottomInAnim else bottomOutAnim)
        val top = topLayout
        topOutAnim.reset()
        topInAnim.reset()
        top.setVisibility(if (show) 8 else 0)
        top.startAnimation(if (show) topOutAnim else topInAnim)
        crownView.setVisibility(8)
        when (id) {
            14 -> {
                StickerManager.getInstance().invalidate()
                StickerConfig.defaultMode = 3
                themeLayout.setVisibility(0)
                menuLayout.setVisibility(8)
                showAccessoryBar(false)
            }
            19 -> {
                StickerManager.getInstance().invalidate()
                StickerConfig.defaultMode = 2
                StickerManager.getInstance()
                themeLayout.setVisibility(8)
                menuLayout.setVisibility(8)
                showAccessoryBar(show)
            }
            else -> {
                themeLayout.setVisibility(8)
                menuLayout.setVisibility(0)
                showAccessoryBar(false)
            }
        }
        if (show) {
            // Example: topTabHeight 120 animates from 0 to -120 on entering; leaving animates from
            // -120 back to 0.
            slideAnimator.setFloatValues(0.0f, -topTabHeight.toFloat())
        } else {
            slideAnimator.setFloatValues(-topTabHeight.toFloat(), 0.0f)
            mainEditView.setBrushEnabled(false, currentId)
        }
        slideAnimator.start()
    }

    /**
     * Swaps the bottom tabs and the sub menu: show true slides the sub menu in and the tabs out,
     * and false does the reverse.
     */
    private fun switchToCategory(show: Boolean) {
        val tabLayout = bottomTabLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        tabLayout.setVisibility(if (show) 8 else 0)
        tabLayout.startAnimation(if (show) bottomOutAnim else bottomInAnim)
        val subMenu = subMenuLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        subMenu.setVisibility(if (show) 0 else 8)
        subMenu.startAnimation(if (show) bottomInAnim else bottomOutAnim)
    }

    /**
     * The dialog is shown before its window content is replaced, since the dialog window is set up
     * when it is first shown. The cancel button dismisses it, and the save-labelled button
     * finishes the screen. Later calls show the same dialog again.
     */
    private fun showExitDialog() {
        val dialog = exitDialog
        if (dialog == null) {
            val created = AlertDialog.Builder(this).create()
            exitDialog = created
            created?.show()
            val dialogWindow = exitDialog?.window
            dialogWindow?.setContentView(R.layout.layout_alert_dialog)
            dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
            val titleView: TextView? = dialogWindow?.findViewById(R.id.title)
            val detailView: TextView? = dialogWindow?.findViewById(R.id.detail)
            val cancel: Button? = dialogWindow?.findViewById<RippleButton>(R.id.btn_cancel)
            val ok: Button? = dialogWindow?.findViewById<RippleButton>(R.id.btn_ok)
            titleView?.setText(R.string.edit_exit_dialog_title)
            detailView?.setText(R.string.edit_exit_dialog_message)
            cancel?.setText(R.string.edit_exit_dialog_cancel)
            cancel?.setOnClickListener {
                exitDialog?.dismiss()
            }
            ok?.setText(R.string.edit_exit_dialog_save)
            ok?.setOnClickListener {
                finish()
            }
            exitDialog?.setCancelable(true)
            exitDialog?.setCanceledOnTouchOutside(false)
            FontUtils.initWith(exitDialog)
            FontUtils.applyFonts(titleView, detailView, cancel, ok)
        } else {
            dialog.show()
        }
    }

    /**
     * show true hides the sub menu, shows the main bottom panel, hides the top bar and slides the
     * content up; false reverses all four.
     */
    private fun showBrushMode(show: Boolean) {
        updateMenuState()
        val subMenu = subMenuLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        subMenu.setVisibility(if (show) 8 else 0)
        subMenu.startAnimation(if (show) bottomOutAnim else bottomInAnim)
        val mainLayout = bottomMainLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        mainLayout.setVisibility(if (show) 0 else 8)
        mainLayout.startAnimation(if (show) bottomInAnim else bottomOutAnim)
        val top = topLayout
        topOutAnim.reset()
        topInAnim.reset()
        top.setVisibility(if (!show) 0 else 8)
        top.startAnimation(if (show) topOutAnim else topInAnim)
        if (show) {
            slideAnimator.setFloatValues(0.0f, -topTabHeight.toFloat())
        } else {
            slideAnimator.setFloatValues(-topTabHeight.toFloat(), 0.0f)
        }
        slideAnimator.start()
    }

    /**
     * After each brush stroke the current item data is applied again at zero strength so that the
     * new stroke takes the colour.
     */
    override fun onDrawEnd(path: PathBean?, point: Point?) {
        runFaceDetection(pendingAccessories, 0.0f)
    }

    override fun onItemDeleted(bean: StickerItem) {}

    override fun onRefresh() {
        mainEditView.invalidate()
    }

    /**
     * Editing a placed sticker reopens the accessory panel.
     */
    override fun onItemEdit(type: Int, item: StickerItem?) {
        accessoryBar?.setPanelVisible(true, true)
    }

    /**
     * Opens the item list for a category: it points the list at the filter adapter, sets
     * currentId, rebuilds the stored effect under the cover, marks the stored position, and then
     * shows the panel that fits the category.
     */
    fun showBottomById(id: Int, data: ArrayList<MakeupItem<Array<String>>>) {
        val list = subRecycler
        list.setAdapter(filterAdapter)
        val params = list.getLayoutParams() as ViewGroup.MarginLayoutParams
        params.bottomMargin = 0
        list.setLayoutParams(params)
        currentId = id
        mainEditView.setCurrentId(id)
        // The stored effect for this category is rebuilt in a task while the panel updates, under
        // the loading cover, so that no item is picked into the picture while it is rebuilt. A
        // stored position of -1 or none shows the none item.
        showLoading()
        ThreadUtils.runTask({
            loadEffectOf(id)
            ThreadUtils.runTask({ hideLoading() }, 0L, 1)
        }, 0L, 3)
        // The adapter data changes at once, while the effect task is still running behind the
        // cover.
        filterAdapter?.setData(data)
        makeupLayout.setVisibility(0)
        val position = positionMap[currentId]
        if (position != null && position != -1) {
            filterAdapter?.selectedPosition = position
        } else {
            filterCover.applyState(3)
            filterCover.mode = 3
        }
        updateMenuState()
        when (id) {
            14 -> {
                menuLayout.setVisibility(8)
                showAccessoryBar(false)
                themeLayout.setVisibility(0)
                // The theme list marks the stored looks position, or 0 when none is stored.
                themeAdapter?.setSelectedIndex(positionMap[currentId] ?: 0)
            }
            15 -> {
                menuTab.setVisibility(8)
                seekBar.setVisibility(8)
                switchModeOf(true, id)
            }
            // Hair opens the sub menu with colour and eraser tools but does not call switchModeOf;
            // the tools 6004 and 6005 do that.
            18 -> {
                showSubMenu(true)
                subListAdapter?.setData(EditTabConfig.instance.colorEraserTools())
                subListAdapter?.notifyDataSetChanged()
            }
            19 -> {
                menuLayout.setVisibility(8)
                themeLayout.setVisibility(8)
                switchModeOf(true, id)
            }
            106 -> {
                subListAdapter?.setData(EditTabConfig.instance.colorTools())
                subListAdapter?.notifyDataSetChanged()
            }
            // Eye shadow (108) swaps in the makeup adapter with a 16 dp bottom margin and marks
            // its stored position, or -1 when none is stored.
            108 -> {
                menuTab.setVisibility(8)
                seekBar.setVisibility(8)
                val makeupList = subRecycler
                makeupList.setAdapter(makeupAdapter)
                val makeupParams = makeupList.getLayoutParams() as ViewGroup.MarginLayoutParams
                makeupParams.bottomMargin = DimenUtils.dp2px(16.0f)
                makeupList.setLayoutParams(makeupParams)
                makeupAdapter?.selectedPosition = positionMap[currentId] ?: -1
                showBrushMode(true)
            }
            else -> {
                menuTab.setVisibility(8)
                seekBar.setVisibility(8)
                showBrushMode(true)
            }
        }
    }

    override fun onItemSelected(bean: StickerItem) {}

    /**
     * Clears the theme but passes the confirmed hair and foundation strokes again so they stay;
     * the outer task is run with mode 2, unlike the other render tasks.
     */
    override fun onThemDefault() {
        mainEditView.setCurrentId(14)
        showLoading()
        ThreadUtils.runTask({
            val hairPaths = pathMap.get(18)
            val foundationPaths = pathMap.get(106)
            mainEditView.applyMakeup(null, hairPaths, foundationPaths, null)
            ThreadUtils.runTask({
                mainEditView.refresh()
                hideLoading()
            }, 10L, 1)
        }, 0L, 2)
    }

    fun updateMenuState() {}

    /**
     * A tap on an empty area deselects the sticker and lets touches pass back to the edit view.
     */
    override fun onEmptyTouch() {
        mediaContainer.clearSelection()
        mediaContainer.setFullTouchable(false)
    }

    override fun onDrawMove(x: Float, y: Float) {}

    override fun onDrawStart() {}

    /**
     * While the strength panel is open any click only closes it and returns. Done stores the bar's
     * progress; any other click re-applies the stored progress, so a preview at 80 over a stored
     * 50 with strength 0.6 drops back to 0.3.
     */
    override fun onClick(view: View?) {
        if (isSubMenuOpen) {
            seekBar.setVisibility(8)
            makeupLayout.setVisibility(0)
            noneFilterLayout.setVisibility(0)
            spaceView.setVisibility(0)
            isSubMenuOpen = false
            if (view != null && view.getId() == R.id.bottom_operation_done) {
                progressMap[currentId] = seekBar.getProgress()
            } else {
                val strength = strengthMap[currentId] ?: 0.0f
                runFaceDetection(pendingAccessories, strength * ((progressMap[currentId] ?: 50) / 100.0f))
            }
            return
        }
        if (view != null) {
            when (view.getId()) {
                // Cancel restores the category's progress first. Looks and mouth re-apply the
                // confirmed theme or clear it, accessories remove every sticker added since the
                // panel opened, and other categories reset to the none item and leave brush mode.
                R.id.bottom_operation_cancel -> {
                    progressMap[currentId] = lastProgress
                    mainEditView.setBrushEnabled(false, currentId)
                    val id = currentId
                    if (id != 14 && id != 15) {
                        if (id != 19) {
                            resetFilterSelection()
                            showBrushMode(false)
                        } else {
                            // sourceList holds the accessories added in this session; each label
                            // of an accessory is the id of one sticker to remove from the
                            // container.
                            for (accessory in sourceList) {
                                accessory.labels?.forEach { mediaContainer.removeEmojiById(it) }
                            }
                            sourceList.clear()
                            switchModeOf(false, currentId)
                            mediaContainer.invalidate()
                        }
                    } else {
                        if (themeBeanOrNull != null) {
                            val position = positionMap[id] ?: -1
                            if (position != -1) {
                                applyThemeItem(position)
                            } else {
                                selectedThemeBeanOrNull = null
                                mainEditView.resetMakeup()
                                positionMap[currentId] = lastPosition
                                themeAdapter?.clearSelection()
                            }
                        }
                        switchModeOf(false, currentId)
                        themeBeanOrNull = null
                        resetFilterSelection()
                    }
                    if (isNotOtherMode()) {
                        mainEditView.markChanged(true)
                    }
                    mainEditView.setMakeupIndex(currentId)
                    mainEditView.refresh()
                    filterCover.applyState(3)
                    filterCover.mode = 3
                }
                // Done turns the brush off, records the selected position from the adapter that
                // lists this category, and then closes the panel per category.
                R.id.bottom_operation_done -> {
                    mainEditView.setBrushEnabled(false, currentId)
                    val id = currentId
                    if (id == 108) {
                        // Eye items (108) are listed by the makeup adapter, so their position must
                        // come from it. Looks (14) use the theme adapter below, and all other
                        // categories use the filter adapter.
                        positionMap[id] = makeupAdapter?.selectedPosition ?: 0
                    } else if (id != 14) {
                        positionMap[id] = filterAdapter?.selectedPosition ?: 0
                    }
                    when (currentId) {
                        14 -> {
                            Analytics.logEvent("makeup_save", "click", "1", "button", "makeup_looks")
                            // When a purchase is needed and the pending theme is enabled, the
                            // purchase flow opens and the method returns, leaving the panel open
                            // and positionMap unchanged for looks.
                            if (needsPurchase()) {
                                val pending = themeBeanOrNull
                                if (pending != null && pending.enabled) {
                                    EventTracker.trackEventWithAttribute("makeup_buy_show", "looks", "show",
                                            Billing.getSubscribeType().toString())
                                    Billing.startPurchase(this, "makeup-done looks")
                                    return
                                }
                            }
                            val selected = selectedThemeBeanOrNull
                            if (selected != null) {
                                mainEditView.applyTheme(selected)
                            }
                            // For looks the position is taken from the theme adapter.
                            positionMap[currentId] = themeAdapter?.getSelectedIndex() ?: 0
                            switchModeOf(false, currentId)
                            themeBeanOrNull = null
                        }
                        15 -> {
                            Analytics.logEvent("makeup_save", "click", "1", "button", "makeup_mouth")
                            switchModeOf(false, currentId)
                        }
                        18 -> {
                            Analytics.logEvent("makeup_save", "click", "1", "button", "makeup_hair")
                            // An empty stroke list is stored as null and any other result from
                            // getPaths is stored as it is; loadEffectOf and the theme calls read
                            // these entries back.
                            val paths = mainEditView.getPaths()
                            pathMap.put(currentId,
                                    if (paths != null && paths.size == 0) null else mainEditView.getPaths())
                            showBrushMode(false)
                        }
                        19 -> {
                            Analytics.logEvent("makeup_save", "click", "1", "button", "makeup_accessories")
                            sourceList.clear()
                            switchModeOf(false, currentId)
                        }
                        106 -> {
                            Analytics.logEvent("makeup_save", "click", "1", "button", "makeup_face")
                            val paths = mainEditView.getPaths()
                            pathMap.put(currentId,
                                    if (paths != null && paths.size == 0) null else mainEditView.getPaths())
                            showBrushMode(false)
                        }
                        else -> {
                            Analytics.logEvent("makeup_save", "click", "1", "button", "makeup_eye")
                            showBrushMode(false)
                        }
                    }
                    if (isNotOtherMode()) {
                        mainEditView.markChanged(false)
                    }
                    mainEditView.refresh()
                    filterCover.applyState(3)
                    filterCover.mode = 3
                }
                R.id.bottom_tab_accessories -> {
                    EventTracker.trackEvent("makeup_click", "makeup_accessories")
                    Analytics.logEvent("makeup_click", "click", "1", "button", "makeup_accessories")
                    // Accessories open through showBottomById with id 19, whose switchModeOf call
                    // shows the sticker bar.
                    showBottomById(19, hairItems)
                    operationNameText.setText(ResourceUtils.getString(R.string.makeup_tab_accessories))
                }
                R.id.bottom_tab_eye -> {
                    EventTracker.trackEvent("makeup_click", "makeup_eye")
                    Analytics.logEvent("makeup_click", "click", "1", "button", "makeup_eye")
                    showTags(17, eyeTags)
                    operationNameText.setText(ResourceUtils.getString(R.string.makeup_tab_eye))
                }
                R.id.bottom_tab_face -> {
                    EventTracker.trackEvent("makeup_click", "makeup_face")
                    Analytics.logEvent("makeup_click", "click", "1", "button", "makeup_face")
                    showTags(16, faceTags)
                    operationNameText.setText(ResourceUtils.getString(R.string.makeup_tab_face))
                }
                R.id.bottom_tab_hair -> {
                    EventTracker.trackEvent("makeup_click", "makeup_hair")
                    Analytics.logEvent("makeup_click", "click", "1", "button", "makeup_hair")
                    showBottomById(18, hairItems)
                    operationNameText.setText(ResourceUtils.getString(R.string.makeup_tab_hair))
                    littleGuideView.setVisibility(0)
                }
                R.id.bottom_tab_looks -> {
                    EventTracker.trackEvent("makeup_click", "makeup_looks")
                    Analytics.logEvent("makeup_click", "click", "1", "button", "makeup_looks")
                    switchModeOf(true, 14)
                    operationNameText.setText(ResourceUtils.getString(R.string.makeup_tab_looks))
                }
                R.id.bottom_tab_mouth -> {
                    EventTracker.trackEvent("makeup_click", "makeup_mouth")
                    Analytics.logEvent("makeup_click", "click", "1", "button", "makeup_mouth")
                    showBottomById(15, mouthItems)
                    operationNameText.setText(ResourceUtils.getString(R.string.makeup_tab_mouth))
                }
                R.id.guide -> {
                    NotchHelper.enterFullScreen(window)
                    showVideoGuide(true)
                }
                R.id.iv_back -> {
                    showExitDialog()
                }
                R.id.little_guide -> {
                    guideDialog.bind(TutorialDataManager.findById("408"))
                    guideDialog.show()
                }
                R.id.none_item_filter -> {
                    resetFilterSelection()
                }
                // The sticker selection is hidden first so that no selection frame is drawn into
                // the snapshot. The file goes to the save folder as the prefix plus the formatted
                // current time plus ".png".
                R.id.save -> {
                    mediaContainer.hideSelection()
                    val dir = MediaStoreHelper.getSaveDirPath()
                    val name = LocalFileUtils.NAME_PREFIX + BitmapUtils.formatTime(System.currentTimeMillis()) + ".png"
                    captureSnapshot().execute(dir, name)
                    Analytics.logEvent("makeup_save", "click", "1", "button", "makeup")
                }
                // Choosing no theme tints the none item, clears the theme selection and removes
                // the look while keeping the brush strokes.
                R.id.theme_select_none -> {
                    noneThemeView.getBackground().setColorFilter(resources.getColor(R.color.main_color_tone),
                            PorterDuff.Mode.DST_ATOP)
                    themeAdapter?.clearSelection()
                    onThemDefault()
                }
            }
        }
    }

    /**
     * Order matters: the layout must exist before initBottomTabs looks up views, and
     * FaceDetectTask reads the intent and detects the face before the edit view gets its bitmap.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_makeup)
        initBottomTabs()
        EventBus.getDefault().register(this)
        val ad = AdHelper()
        adHelper = ad
        ad.load()
        FaceDetectTask().execute()
        // Accessory mode (2) is set here after initBottomTabs built the theme pages under mode 3.
        StickerConfig.defaultMode = 2
        val manager = StickerLoader(this)
        stickerManager = manager
        manager.load {}
    }

    /**
     * Releases the ad helper, the dialog, the EventBus registration, the shared sticker manager,
     * the container, the stripe bitmap cache and the sticker loader.
     */
    override fun onDestroy() {
        super.onDestroy()
        adHelper?.destroy()
        exitDialog?.dismiss()
        EventBus.getDefault().unregister(this)
        StickerManager.getInstance().clear()
        mediaContainer.release()
        StripeBitmapCache.recycleAll()
        stickerManager?.release()
    }

    /**
     * Back shows the exit dialog and consumes the key in place of closing the screen.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Tabs may have scrolled or been laid out again while paused, so the visibility marks are
     * checked again.
     */
    override fun onResume() {
        super.onResume()
        refreshTabBadges()
    }

    /**
     * Only the event for this screen's own saved file opens the gallery to pick a new image for
     * makeup and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        if (TextUtils.equals(savedImagePath, event.getPath())) {
            GalleryActivity.start(this, "main", false, 12, "intent_action_select_image_to_makeup")
            finish()
        }
    }

    override fun onItemTouch(item: StickerItem?, down: Boolean) {}

    override fun onTouchStart() {}

    override fun onTouchEnd() {}

    /**
     * A tapped theme becomes both the pending theme, which Done checks for a purchase, and the
     * applied one, and it is rendered at once with the confirmed hair and foundation strokes.
     */
    override fun onItemClick(position: Int, themeBean: StickerPack, packResources: Resources?) {
        noneThemeView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_makeup_select_none_item_bg))
        val shadows = themeBean.tags
        if (shadows == null || shadows.isEmpty()) {
            themeBean.resIds = arrayOf(R.drawable.eye_shadow_011, R.drawable.eye_shadow_012,
                    R.drawable.eye_shadow_013)
        }
        val lash = themeBean.name
        if (lash == null || lash.length == 0) {
            themeBean.pageIndex = R.drawable.eye_lash_04
        }
        showLoading()
        ThreadUtils.runTask({
            themeBeanOrNull = themeBean
            selectedThemeBeanOrNull = themeBean
            mainEditView.setCurrentId(14)
            val hairPaths = pathMap.get(18)
            val foundationPaths = pathMap.get(106)
            mainEditView.applyMakeup(themeBean, hairPaths, foundationPaths, packResources)
            ThreadUtils.runTask({
                mainEditView.refresh()
                hideLoading()
            }, 10L, 1)
        }, 0L, 3)
    }

    /**
     * sourceList takes each accessory only once so that Cancel removes it once, but the accessory
     * is drawn again on every call, placed with the last landmark points.
     */
    fun addAccessory(accessoryBean: ResourceConfig) {
        if (!sourceList.contains(accessoryBean)) {
            sourceList.add(accessoryBean)
        }
        AccessoryDrawer.drawAccessory(accessoryBean, mediaContainer, pendingLandmarkPoints, mainEditView)
    }

    /** Writes the rendered bitmap to the given folder and file name. */
    private inner class SaveTask(private val bitmap: Bitmap) : AsyncTask<Any, Int, Boolean>() {
        /**
         * Set in doInBackground before the write so that onPostExecute can scan the file.
         */
        private var savedPath: String? = null

        /**
         * The first execute argument is the folder and the second the file name. Missing folders
         * are created, use closes the stream, and the result is whatever compress returns; PNG is
         * lossless, so the quality of 100 has no effect. An IOException gives false.
         */
        override fun doInBackground(vararg params: Any): Boolean {
            val file = File(params[0] as String, params[1] as String)
            savedPath = file.absolutePath
            return try {
                file.parentFile?.mkdirs()
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            } catch (e: IOException) {
                false
            }
        }

        /**
         * Only a successful write with a known path keeps the bitmap and starts the media scan; a
         * failure changes nothing.
         */
        override fun onPostExecute(result: Boolean) {
            val path = savedPath
            if (result && path != null) {
                savedBitmap = bitmap
                scanSavedImage(null, path, 0)
            }
        }
    }

    /** Loads the picked image and detects the face landmarks in the background. */
    private inner class FaceDetectTask : AsyncTask<String, String, IntArray?>() {

        /**
         * Work is posted to the edit view so it runs after layout. The container's bounds are read
         * in a second post, after setBitmap, because they come from the edit view's bitmapRect;
         * the points are applied even when no bitmap was decoded.
         */
        override fun onPostExecute(points: IntArray?) {
            mainEditView.post {
                val bitmap = sourceBitmapLoaded
                if (bitmap != null) {
                    mainEditView.setBitmap(bitmap)
                    mainEditView.post {
                        mediaContainer.setBoundRect(mainEditView.bitmapRect)
                        mediaContainer.setMakeup(true)
                    }
                }
                applyLandmarkPoints(points)
            }
        }

        /**
         * The cover goes up before the intent is read, and applyLandmarkPoints removes it.
         */
        override fun onPreExecute() {
            showLoading()
        }

        /**
         * Reads and decodes the image from the intent, then returns its landmark points, or null
         * when there is no bitmap or no face.
         */
        override fun doInBackground(vararg params: String): IntArray? {
            runReadIntent()
            return computeLandmarkPoints()
        }
    }

    /** Accessors the save, share and exposure helpers of this screen call. */
    companion object {
        fun hideLoadingOf(activity: MakeupActivity) = activity.hideLoading()
        fun showLoadingOf(activity: MakeupActivity) = activity.showLoading()
        fun isSingleModeOf(activity: MakeupActivity): Boolean = activity.useAlternatePath
        fun copyToGalleryOf(activity: MakeupActivity, uri: Uri?, path: String, type: Int) = activity.scanSavedImage(uri, path, type)
        fun setPreviewBitmap(activity: MakeupActivity, bitmap: Bitmap?) { activity.savedBitmap = bitmap }
        fun peekPreviewBitmap(activity: MakeupActivity): Bitmap? = activity.savedBitmap
        fun peekMainEditView(activity: MakeupActivity): MainEditView = activity.mainEditView
        fun setShareId(activity: MakeupActivity, id: String?) { activity.savedImagePath = id }
        fun peekShareId(activity: MakeupActivity): String? = activity.savedImagePath
        fun runWithAdOf(activity: MakeupActivity, callback: Runnable?) = activity.runWithAd(callback)
        fun isViewVisible(activity: MakeupActivity, view: View): Boolean = activity.isTabVisible(view)
        /**
         * Returns the live map itself, so changes made by the caller show up in this activity.
         */
        fun peekFlagMap(activity: MakeupActivity): HashMap<Int, Boolean> = activity.tabShownMap
    }
}
