/*
 * Runs a face retouching screen: a picture passed in the intent is decoded and checked for face
 * landmarks in a background step, then the user applies sculpt sliders, acne points, or brush and
 * eraser strokes through MainEditView. The chosen tool is held in currentMode, currentId and
 * currentCategory. Sculpt strength is held in currentProgress plus the per-id progress maps, which
 * the seek bar listener, the tab handlers and the history replay all read and write. Each
 * committed edit becomes an Action in ActionHistory, whose listener callbacks rebuild the picture
 * on undo and redo. Some tools send locked users to billing before their result is recorded.
 */
package com.syneno.function.beauty.ui

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.collection.SimpleArrayMap
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.SharedPrefs
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.beauty.FaceReshaper
import com.syneno.function.beauty.SculptAdapter
import com.syneno.function.billing.Billing
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.collage.ui.CollageSeekBar
import com.syneno.function.di.widget.EnlargeImageView
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.GuideDialog
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.view.AlertDialogHelper
import com.syneno.ui.view.BottomTabView
import com.syneno.ui.view.CustomNumSeekBar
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
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import unnamed.Action
import unnamed.ActionHistory
import unnamed.SaveInterstitialManager
import unnamed.BitmapUtils
import unnamed.FaceLandmarkDetector
import unnamed.EditTabConfig
import unnamed.Result
import unnamed.SculptValue
import unnamed.ShareContinueEvent
import unnamed.SubTabAdapter
import unnamed.TutorialDataManager

/**
 * Acts as the click listener for its own views, as the listener for brush moves and strokes from
 * the edit view, and as the ActionHistory listener for undo and redo. onCreate must set the layout
 * before any lazy view field below is read, because each one calls findViewById on first access.
 */
class Beauty2Activity : Base2Activity(),
    View.OnClickListener,
    FaceReshaper.BeautyActionListener,
    ActionHistory.ActionListener {

    private val mainEditView by lazy { findViewById<MainEditView>(R.id.main_edit) }
    private val littleGuideView by lazy { findViewById<View>(R.id.little_guide) }

    // Tool in use: 7 sculpt, 8 acne, 9 firm, 10 whiten, 11 brighten, 12 concealer, 13 smooth
    private var currentMode = 0
    private val backView by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val saveButton by lazy { findViewById<SaveButton>(R.id.save) }
    private val compareView by lazy { findViewById<ImageView>(R.id.iv_compare) }

    private val bottomMainLayout by lazy { findViewById<LinearLayout>(R.id.bottom_main) }

    /**
     * The acne tool shows this menu in place of bottomMenuLayout. selectTool, exitSculptMode and
     * the cancel handler switch the two menus together with the seek bar.
     */
    private val bottomMenuAcneLayout by lazy { findViewById<LinearLayout>(R.id.bottom_menu_acne) }
    private val bottomMenuLayout by lazy { findViewById<LinearLayout>(R.id.bottom_menu) }

    private val bottomTabLayout by lazy { findViewById<RelativeLayout>(R.id.bottom_tab) }

    private val topLayout by lazy { findViewById<RelativeLayout>(R.id.rl_top_layout) }
    private val editLayout by lazy { findViewById<RelativeLayout>(R.id.rl_edit) }

    private val editToolLayout by lazy { findViewById<RelativeLayout>(R.id.rl_edit_tool) }

    private val sculptMenuLayout by lazy { findViewById<RelativeLayout>(R.id.sculpt_menu) }
    private val sculptRecyclerView by lazy { findViewById<HorizontalRecyclerView>(R.id.sculpt_recycler_view) }

    private val seekBar by lazy { findViewById<CollageSeekBar>(R.id.seekbar) }

    private val menuTabView by lazy { findViewById<BottomTabView>(R.id.menu_tab) }

    private val cancelButton by lazy { findViewById<RippleImageView>(R.id.bottom_operation_cancel) }
    private val editTipView by lazy { findViewById<TextView>(R.id.edit_operation_name) }
    private val doneButton by lazy { findViewById<RippleImageView>(R.id.bottom_operation_done) }

    private val imageZoomView by lazy {
        findViewById<EnlargeImageView>(R.id.imageZoom)
    }

    private val loadingAnimationView by lazy { findViewById<LottieAnimationView>(R.id.animator_view) }

    private val loadingCoverView by lazy { findViewById<View>(R.id.loading_cover) }

    /**
     * Compared with ShareContinueEvent.source in onShareContinueEvent, and only a matching event
     * moves on to the gallery.
     */
    internal var pendingShareTag: String? = null

    private val restoreView by lazy<ImageView> { findViewById(R.id.iv_restore) }
    private val revertView by lazy<ImageView> { findViewById(R.id.iv_revert) }

    private val bottomScrollView by lazy {
        findViewById<IndicativeHorizontalScrollView>(R.id.bottom_scroll_view)
    }

    /**
     * Its visibility is fixed from AppSettings.isEnabled on first access, which happens in
     * setupTabs when its click listener is set.
     */
    private val guideView by lazy { findViewById<View>(R.id.guide).apply { visibility = if (AppSettings.isEnabled) View.VISIBLE else View.GONE } }
    private val crownView by lazy { findViewById<ImageView>(R.id.edit_iv_crown) }

    /**
     * The same four Animation objects are shared by every panel toggle, so each toggle calls
     * reset() before startAnimation to restart them from the beginning.
     */
    private val bottomOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.bottom_out) }
    private val topInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.top_in) }
    private val bottomInAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.bottom_in) }
    private val topOutAnim: Animation by lazy { AnimationUtils.loadAnimation(this, R.anim.top_out) }

    internal var isSingleImage: Boolean = false

    private var exitDialog: AlertDialog? = null

    private val subMenuLayout by lazy { findViewById<RelativeLayout>(R.id.sub_menu) }
    private val subRecyclerView by lazy { findViewById<HorizontalRecyclerView>(R.id.sub_recycler_view) }

    /**
     * Distance the edit area slides up when a tool panel opens and back down when it closes.
     */
    private val topTabHeight by lazy { resources.getDimensionPixelSize(R.dimen.image_eidt_top_height) }
    /**
     * Moves editLayout and editToolLayout by the same offset over 300 ms. Callers set the from and
     * to values before each start, for example 0 to -topTabHeight when a panel opens.
     */
    private val slideAnimator = ValueAnimator().apply {
        duration = 300
        addUpdateListener {
            val offset = it.animatedValue as Float
            editLayout.translationY = offset
            editToolLayout.translationY = offset
        }
    }

    /**
     * Tab items built in setupTabs. Only sculpt, acne, whiten and smooth get the paid style, and
     * those four are the ones refreshed in onResume.
     */
    private var sculptTab: CollageActivity.BottomTabItem? = null
    private var acneTab: CollageActivity.BottomTabItem? = null
    private var firmTab: CollageActivity.BottomTabItem? = null
    private var whitenTab: CollageActivity.BottomTabItem? = null
    private var brightenTab: CollageActivity.BottomTabItem? = null
    private var concealerTab: CollageActivity.BottomTabItem? = null
    private var smoothTab: CollageActivity.BottomTabItem? = null
    private var autoTab: CollageActivity.BottomTabItem? = null
    private var manualTab: CollageActivity.BottomTabItem? = null

    internal var resultBitmap: Bitmap? = null

    private lateinit var makeUpGuideView: ImageView

    private var menuPresenter: SculptAdapter? = null
    /**
     * Holds either a sculpt group (101 to 105, chosen in the sculpt menu) or a tool id set by
     * selectTool (8 to 13). isCategoryMode and refreshSubTabs branch on it, and 9 to 13 are the
     * only values that do not count as category mode.
     */
    private var currentCategory = 101
    /**
     * Sub tab lists for the sculpt groups 101 to 105, in that order. The sculpt menu and
     * refreshSubTabs map each group to one of them.
     */
    private val categoryOneItems = EditTabConfig.instance.chinSculptTabs()
    private val categoryTwoItems = EditTabConfig.instance.eyeSculptTabs()
    private val categoryThreeItems = EditTabConfig.instance.noseSculptTabs()
    private val categoryFourItems = EditTabConfig.instance.eyebrowTabs()
    private val categoryFiveItems = EditTabConfig.instance.lipSculptTabs()
    /**
     * Snapshot of the edit view's points and paths, taken when the eraser is picked. The cancel
     * handler replays it to take back the erasing.
     */
    private var savedPoints: ArrayList<Point>? = null
    private var savedPathBeans: ArrayList<PathBean>? = null
    /**
     * Turned on by the automatic acne pass or by replaying it. It is recorded with the acne points
     * on done and passed to runDetector when a stroke is made or history is replayed in mode 8.
     */
    private var autoDetect = false

    /**
     * Tab list handed to selectTool by every tool button. skinTabItems comes from the same call
     * and is used by refreshSubTabs for tools 9 to 13.
     */
    private val retouchTabItems = EditTabConfig.instance.brushEraserTabs()

    /**
     * Set by the guide and makeup guide buttons before showGuideVideo, which passes it to the
     * video view.
     */
    private var tutorialType = 0

    /**
     * Created and loaded in onCreate and destroyed in onDestroy. When it is null,
     * trackRetouchAction starts its task directly.
     */
    private var retouchTracker: SaveInterstitialManager? = null
    private val skinTabItems = EditTabConfig.instance.brushEraserTabs()
    private val eyeTabItems = EditTabConfig.instance.brushTabs()

    /**
     * Reused by isViewFullyVisible, so the repeated scroll checks do not allocate a Rect each
     * time.
     */
    private val tempRect = Rect()

    /**
     * Calls toggleGuideVideo(false) when the screen goes off. When the screen comes on while the
     * keyguard is locked, nothing happens until onUserPresent, so toggleGuideVideo(true) runs only
     * once the device is unlocked.
     */
    private var screenStatusReceiver = object : ScreenStatusBroadcastReceiver.ScreenStatusListener {
        override fun onScreenOn(context: Context, intent: Intent) {
            super.onScreenOn(context, intent)
            if (!ScreenStatusBroadcastReceiver.isKeyguardLocked(this@Beauty2Activity)) {
                toggleGuideVideo(true)
            }
        }

        override fun onScreenOff(context: Context, intent: Intent) {
            super.onScreenOff(context, intent)
            toggleGuideVideo(false)
        }

        override fun onUserPresent(context: Context, intent: Intent) {
            super.onUserPresent(context, intent)
            toggleGuideVideo(true)
        }
    }

    /**
     * Both are filled by loadBitmapFromIntent in the background step of onCreate. facePoints reads
     * bitmap in that same step, so it sees either the decoded picture or null.
     */
    private var bitmapBean: BitmapBean? = null
    private var bitmap: Bitmap? = null
    /**
     * Id that the seek bar and brush act on. It is a sculpt item (1001 to 1020), a brush or eraser
     * tab (3, 4) or a tool id (8 to 13). It starts at 1019, whose sculpt factor is -0.4.
     */
    private var currentId = 1019
    /**
     * Passed to setBeautyLevel with every sculpt change. It is set true when the user starts
     * dragging or leaves sculpt mode, and false while history is replayed.
     */
    private var canUndo = true
    /**
     * Bar position each sculpt id had when it was picked. Cancel and the history replay move an id
     * back to this value, or to 50 if the id is absent.
     */
    private val startProgressMap: HashMap<Int, Int> = HashMap()
    /**
     * Last bar position already applied to the picture. onProgressChanged sends only the
     * difference from it.
     */
    private var currentProgress = 50
    /**
     * Latest bar position per sculpt id. It is replaced with the configured defaults in onCreate
     * and updated on every sculpt change.
     */
    private var sculptIdProgress = HashMap<Int, Int>()
    /**
     * Ids changed during the current sculpt session with their latest positions. Done records a
     * copy as one history action, cancel rolls each id back, and both then clear the map.
     */
    private val sculptValues = HashMap<Int, Int>()

    /**
     * Used by the little guide button. The first-time tool tutorials use tutorialDialog instead.
     */
    private val guideDialog by lazy { GuideDialog(this, false).apply { setFullScreen(true) } }

    /**
     * Keyed by tab container id. An entry turns true the first time that tab is fully visible and
     * is never set back.
     */
    private val pointCache = HashMap<Int, Boolean>()

    private var guideVideoView: GuideVideoView? = null

    internal var historyManager: ActionHistory? = null

    /**
     * Backing list for the sub tab adapter. refreshSubTabs refills it in place, and the sub tab
     * click handler indexes into it by position.
     */
    private var subTabItems = ArrayList<BottomTabView.TabItem>()
    private lateinit var tutorialDialog: GuideDialog

    private var subTabAdapter: SubTabAdapter? = null

    /**
     * Retry action for the failed detection dialog. hideLoading comes first so the animation is
     * cancelled and then restarted by showLoading. Detection runs under threadType 3 and hands its
     * result to onFacesDetected under threadType 1, which can show the dialog again.
     */
    private val okAction: () -> Unit = {
        hideLoading()
        showLoading()
        AdaptiveRunnable.launcher.postFunction({
            val points = facePoints()
            AdaptiveRunnable.launcher.postFunction({
                onFacesDetected(points)
            }, threadType = 1)
        }, threadType = 3)
    }

    /**
     * Leaves the screen when the user declines to retry detection.
     */
    private val cancelAction: () -> Unit = {
        hideLoading()
        finish()
    }

    /**
     * Builds the dialog once and reuses it on later calls. show() runs before the window's content
     * is replaced, so the custom layout is not overwritten when the dialog sets itself up. The
     * positive button calls setScene(8) on the tracker, if there is one, and then finishes.
     */
    private fun showExitDialog() {
        if (exitDialog == null) {
            exitDialog = AlertDialog.Builder(this).create()
            exitDialog?.show()
            val window = exitDialog?.window
            window?.setContentView(R.layout.layout_alert_dialog)
            window?.setBackgroundDrawableResource(R.color.transparent)
            val title = window?.findViewById<TextView>(R.id.title)
            val detail = window?.findViewById<TextView>(R.id.detail)
            val cancelButton = window?.findViewById<RippleButton>(R.id.btn_cancel)
            val okButton = window?.findViewById<RippleButton>(R.id.btn_ok)
            title?.setText(R.string.edit_exit_dialog_title)
            detail?.setText(R.string.edit_exit_dialog_message)

            cancelButton?.setText(R.string.edit_exit_dialog_cancel)
            cancelButton?.setOnClickListener {
                exitDialog?.dismiss()
            }
            okButton?.setText(R.string.edit_exit_dialog_save)
            okButton?.setOnClickListener {
                if (retouchTracker != null) {
                    retouchTracker?.setScene(8)
                }
                finish()
            }
            // The back key and the cancel button dismiss it, but a tap outside does not.
            exitDialog?.setCancelable(true)
            exitDialog?.setCanceledOnTouchOutside(false)
            FontUtils.initWith(exitDialog)
            FontUtils.applyFonts(title, detail, okButton)
        } else {
            exitDialog?.show()
        }
    }

    /**
     * Greys out and disables a button only when the history reports that step as impossible. When
     * historyManager is null, the comparison with true fails, so both buttons stay enabled. It is
     * called after every history change and every panel switch.
     */
    private fun updateUndoRedoIcons() {
        restoreView.apply {
            val drawable = ResourceUtils.getDrawable(R.drawable.icon_redo)
            if (historyManager?.canRedo()?.not() == true) {
                drawable?.setColorFilter(ResourceUtils.getColor(R.color.edit_font_item_bg_normal), PorterDuff.Mode.SRC_IN)
                isEnabled = false
            } else {
                drawable?.setColorFilter(null)
                isEnabled = true
            }
            setImageDrawable(drawable)
        }
        revertView.apply {
            val drawable = ResourceUtils.getDrawable(R.drawable.icon_undo)
            if (historyManager?.canUndo()?.not() == true) {
                drawable?.setColorFilter(ResourceUtils.getColor(R.color.edit_font_item_bg_normal), PorterDuff.Mode.SRC_IN)
                isEnabled = false
            } else {
                drawable?.setColorFilter(null)
                isEnabled = true
            }
            setImageDrawable(drawable)
        }
    }

    /**
     * Both undo and redo rebuild the picture from the action list they receive, through
     * handleActionsWithRefresh.
     */
    override fun onReverted(actions: List<Action<Any>>, index: Int) {
        updateUndoRedoIcons()
        handleActionsWithRefresh(actions, index)
    }

    /**
     * A newly added action is already on screen, so only the button states change.
     */
    override fun onAdded(actions: List<Action<Any>>, index: Int) {
        updateUndoRedoIcons()
    }

    override fun onRestored(actions: List<Action<Any>>, index: Int) {
        updateUndoRedoIcons()
        handleActionsWithRefresh(actions, index)
    }

    /**
     * Shows the cover that swallows touches and starts the animation. hideLoading undoes both in
     * reverse order.
     */
    private fun showLoading() {
        loadingCoverView.visibility = View.VISIBLE
        loadingAnimationView.visibility = View.VISIBLE
        loadingAnimationView.playAnimation()
    }

    private fun hideLoading() {
        loadingAnimationView.cancelAnimation()
        loadingAnimationView.visibility = View.GONE
        loadingCoverView.visibility = View.GONE
    }

    /**
     * Maps the companion tool ids 1 to 7, sent by the guide video's try button, to the same steps
     * as the bottom tab clicks, without the first-time tutorial and tip text. Sculpt only opens
     * the sculpt menu. The other tools switch through selectTool, then toggleRetouchPanel(false)
     * sets the bottom tab row visible and hides the sculpt menu.
     */
    private fun selectRetouchTool(toolId: Int) {
        when (toolId) {
            SCULPT_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_sculpt")
                currentMode = 7
                toggleRetouchPanel(true)
            }

            ACNE_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_acne")
                selectTool(8, retouchTabItems)
                toggleRetouchPanel(false)
            }

            WRINKLE_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_firm")
                selectTool(9, retouchTabItems)
                toggleRetouchPanel(false)
            }

            WHITEN_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_whiten")
                selectTool(10, retouchTabItems)
                toggleRetouchPanel(false)
            }

            BRIGHTEN_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_brighten")
                selectTool(11, retouchTabItems)
                toggleRetouchPanel(false)
            }

            CONCEALER_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_concealer")
                selectTool(12, retouchTabItems)
                toggleRetouchPanel(false)
            }

            SMOOTH_ID -> {
                EventTracker.trackEvent("retouch_click", "retouch_smooth")
                selectTool(13, retouchTabItems)
                toggleRetouchPanel(false)
            }
        }
    }

    /**
     * Picks the tutorial for the tool in currentMode. Any other mode binds null to the dialog.
     */
    private fun showTutorial() {
        val bean: TutorialLocalDataBean? = when (currentMode) {
            7 -> TutorialDataManager.findById("401")
            8 -> TutorialDataManager.findById("403")
            9 -> TutorialDataManager.findById("404")
            10 -> TutorialDataManager.findById("405")
            11 -> TutorialDataManager.findById("406")
            12 -> TutorialDataManager.findById("407")
            13 -> TutorialDataManager.findById("402")
            else -> null
        }
        guideDialog.bind(bean)
        guideDialog.show()
    }

    /**
     * Resets the video only when asked to show it and the view is already visible. A hidden view
     * or a hide request gets refreshAdapter instead. Nothing happens before the view has been
     * inflated.
     */
    private fun toggleGuideVideo(visible: Boolean) {
        guideVideoView?.apply {
            if (visibility == View.VISIBLE && visible) {
                reset()
            } else {
                refreshAdapter()
            }
        }
    }

    /**
     * Tools 9 to 13 are brush tools with their own sub tabs. Everything else, including acne (8)
     * and the sculpt groups 101 to 105, counts as category mode. selectTool, the cancel and done
     * handlers and the sub tab clicks branch on this.
     */
    private fun isCategoryMode(): Boolean {
        return when (currentCategory) {
            9, 10, 11, 12, 13 -> false
            else -> true
        }
    }

    /**
     * Builds a new detector for each call and returns its faces array. It returns null when no
     * picture is loaded or when detect() reports failure. It runs inside the threadType 3 step of
     * onCreate and of okAction.
     */
    fun facePoints(): IntArray? {
        val b = bitmap
        if (b != null) {
            val detector = FaceLandmarkDetector()
            detector.load(b)
            if (detector.detect()) {
                return detector.faces
            }
        }
        return null
    }

    /**
     * Mode 2 is set by switchToolPanel(false) and exitSculptMode(false), when no tool panel is
     * open. In that mode the whole picture is rebuilt from history under threadType 3 behind the
     * loading cover, then refreshed under threadType 1. In any other mode only the open tool's
     * actions are reapplied.
     */
    private fun handleActionsWithRefresh(actions: List<Action<Any>>, index: Int) {
        if (historyManager?.mode == 2) {
            showLoading()
            AdaptiveRunnable.launcher.postFunction({
                restoreActions(actions, index)
                AdaptiveRunnable.launcher.postFunction({
                    mainEditView.refresh()
                    hideLoading()
                }, threadType = 1)
            }, threadType = 3)
        } else {
            applyCurrentTool(actions)
        }
    }

    /**
     * Resets the edit view and replays every action in state 0: first the merged sculpt maps, then
     * the path and point entries in list order. Point and path maps hold one entry keyed by tool
     * id, because done builds them that way, so keyAt(0) and valueAt(0) read that entry.
     */
    private fun restoreActions(actions: List<Action<Any>>, index: Int) {
        val sculptMap = HashMap<Int, Int>()
        val points = ArrayList<Point>()
        mainEditView.resetAll()
        val sculptActions = ArrayList<Action<Any>>()
        for (action in actions) {
            if (action.state == 0 && action.type == "action_type_beauty_sculpt") {
                sculptActions.add(action)
            }
        }
        for (action in sculptActions) {
            @Suppress("UNCHECKED_CAST")
            val values = action.value as HashMap<Int, Int>
            // Later sculpt maps overwrite earlier ones for the same id, so each id ends at its
            // latest committed position.
            for (entry in values.entries) {
                sculptMap[entry.key] = entry.value
            }
        }
        // This is off while replaying, so the sculpt changes made here reach setBeautyLevel with
        // canUndo false. A touch on the bar turns it back on.
        canUndo = false
        mainEditView.resetBeauty()
        currentProgress = 50
        // The bar and currentProgress are both put at the neutral 50 after resetBeauty.
        seekBar.progress = 50
        // Each id is replayed from 50, so the change sent is factor*(50-value). For example, id
        // 1019 committed at 70 gives -0.4*(50-70)=8. This relies on the bar passing the set
        // progress to onProgressChanged.
        for (entry in sculptMap) {
            currentId = entry.key
            currentProgress = 50
            seekBar.progress = entry.value
        }
        val historyActions = ArrayList<Action<Any>>()
        for (action in actions) {
            if (action.state == 0) {
                historyActions.add(action)
            }
        }
        // Becomes true if any committed point action was made with the automatic pass on.
        var pointFlag = false
        for (action in historyActions) {
            when (action.type) {
                "action_type_beauty_point" -> {
                    val result = action.value as Result<*, *>
                    @Suppress("UNCHECKED_CAST")
                    val map = result.second as SimpleArrayMap<Int, ArrayList<Point>>?
                    if (map != null) {
                        // Point lists from all point actions are merged here and applied once
                        // after the loop.
                        points.addAll(map.valueAt(0))
                    }
                    pointFlag = result.first as Boolean || pointFlag
                }
                "action_type_beauty_path" -> {
                    @Suppress("UNCHECKED_CAST")
                    val map = action.value as SimpleArrayMap<Int, ArrayList<PathBean>>
                    // Each path action is applied straight away under its own tool id.
                    mainEditView.setCurrentId(map.keyAt(0))
                    mainEditView.setPaths(map.valueAt(0))
                    mainEditView.applyEffect(false)
                    mainEditView.markChanged(false)
                }
            }
        }
        // The merged points are applied under tool id 8, with refreshView called before addPoints
        // and again after applyEffect.
        if (points.size > 0) {
            mainEditView.refreshView(false, 8, true)
            mainEditView.addPoints(points)
            mainEditView.applyEffect(false)
            mainEditView.refreshView(false, 8, false)
            mainEditView.markChanged(false)
        }
        // The automatic acne effect is applied once if any point action carried it.
        if (pointFlag) {
            mainEditView.setCurrentId(8)
            mainEditView.applyEffect(true)
            mainEditView.markChanged(false)
        }
    }

    /**
     * Reapplies history for the open tool only, without the full reset of restoreActions. canUndo
     * is false, so these changes reach setBeautyLevel as replays.
     */
    private fun applyCurrentTool(actions: List<Action<Any>>) {
        canUndo = false
        when (currentMode) {
            7 -> {
                val lastId = currentId
                val appliedIds = ArrayList<Int>()
                val allIds = ArrayList<Int>()
                // Walks a reversed copy, so the newest action is seen first. Every action here is
                // read as a SculptValue.
                for (action in actions.toList().asReversed()) {
                    val value = action.value as SculptValue
                    if (action.state == 0) {
                        // Actions are read newest first, so only the latest type 0 action for an
                        // id is applied; older ones for the same id are skipped.
                        if (appliedIds.contains(value.id)) {
                            continue
                        }
                        currentId = value.id
                        // currentProgress comes from the id's stored position, so setting the bar
                        // sends factor*(stored - target). For example, id 1017 stored at 60 with a
                        // target of 40 gives 0.4*(60-40)=8.
                        currentProgress = sculptIdProgress[currentId] ?: 50
                        seekBar.progress = value.progress
                        sculptValues[currentId] = value.progress
                        appliedIds.add(value.id)
                    }
                    if (allIds.contains(value.id).not()) {
                        allIds.add(value.id)
                    }
                }
                // Ids with no action left in state 0 go back to the start position recorded when
                // they were picked, or to 50. For example, a single undone action for 1019 puts
                // 1019 only in allIds, so it returns to startProgressMap[1019].
                for (id in allIds.toList()) {
                    if (appliedIds.contains(id).not()) {
                        currentId = id
                        currentProgress = sculptIdProgress[id] ?: 50
                        seekBar.progress = startProgressMap[currentId] ?: 50
                        sculptValues[currentId] = startProgressMap[currentId] ?: 50
                    }
                }
                // Restores the id the user had selected, because the loops above overwrote it.
                currentId = lastId
                mainEditView.refresh()
            }
            // Acne: an auto action only turns autoDetect on. Every other state-0 action is read as
            // a single Point, and the collected points are added before the detector runs.
            8 -> {
                val activePoints = ArrayList<Point>()
                autoDetect = false
                val historyActions = ArrayList<Action<Any>>()
                for (action in actions) {
                    if (action.state == 0) {
                        historyActions.add(action)
                    }
                }
                for (action in historyActions) {
                    if (action.type == "action_type_beauty_auto") {
                        autoDetect = true
                    } else {
                        activePoints.add(action.value as Point)
                    }
                }
                mainEditView.addPoints(activePoints)
                runDetector(false, null, null, autoDetect)
            }
            else -> {
                // Brush tools: every state-0 action is read as one PathBean, and the full list
                // replaces the view's paths.
                val pathBeans = ArrayList<PathBean>()
                val historyActions = ArrayList<Action<Any>>()
                for (action in actions) {
                    if (action.state == 0) {
                        historyActions.add(action)
                    }
                }
                for (action in historyActions) {
                    pathBeans.add(action.value as PathBean)
                }
                mainEditView.setPaths(pathBeans)
                runDetector(false, null, null, false)
            }
        }
    }

    /**
     * A null result leaves the loading cover up and offers a retry (okAction) or leaving the
     * screen (cancelAction). Otherwise the landmarks go to the edit view and loading ends.
     */
    fun onFacesDetected(points: IntArray?) {
        if (points == null) {
            AlertDialogHelper.showAlert(this, R.string.camera_age_detect_diolag_title_tip, R.string.amera_age_detect_diolag_tip, R.string.camera_age_detect_success_cancel_tip, R.string.camera_age_detect_failed_retry_tip, okAction, cancelAction)
        } else {
            mainEditView.setPoints(points)
            hideLoading()
        }
    }

    /**
     * Applies the current tool to the stroke just drawn (off the main thread), then shows the
     * result and records it (ExecuteDetectorRunnable, on the main thread).
     */
    private fun detectFaceAndApply(activity: Beauty2Activity, auto: Boolean, autoPlan: Boolean, pathBean: PathBean?, curPoint: Point?) {
        activity.mainEditView.applyEffect(true)
        AdaptiveRunnable.postFunction(ExecuteDetectorRunnable(activity, auto, autoPlan, pathBean, curPoint), 0L, 1)
    }

    /**
     * Shows loading, then applies the effect through detectFaceAndApply in a threadType 3 step.
     * The cover is not hidden here.
     */
    private fun runDetector(auto: Boolean, pathBean: PathBean?, curPoint: Point?, autoPlan: Boolean) {
        showLoading()
        AdaptiveRunnable.launcher.postFunction({
            detectFaceAndApply(this, auto, autoPlan, pathBean, curPoint)
        }, threadType = 3)
    }

    /**
     * Does nothing when fullPath is null. Otherwise it starts a SaveThumbnailTask with the path,
     * uri and errId.
     */
    internal fun loadBitmapAsync(uri: Uri?, fullPath: String?, errId: Int) {
        SaveThumbnailTask(this, fullPath ?: return, uri, errId, 1).start()
    }

    /**
     * Scans the file at name into the media store and reports the outcome to ImageSaveCallback.
     */
    internal fun saveToFile(uri: Uri?, name: String, isSaveAdd: Int) {
        MediaStoreHelper.scanAndNotify(this, File(name), true, false, 0, ImageSaveCallback(this))
    }

    /**
     * Sets mode, id and category to the same tool id, so among tools 8 to 13 only acne counts as
     * category mode. Acne swaps in its own menu, hides the bar and opens the panel through
     * switchToolPanel(true). Tools 9 to 13 show the sub tabs, reset the bar to 50 and load the tab
     * row, then hide the bottom tabs with toggleSubPanel(false).
     */
    fun selectTool(toolId: Int, data: ArrayList<BottomTabView.TabItem>) {
        currentMode = toolId
        currentId = toolId
        currentCategory = toolId
        autoDetect = false
        crownView.visibility = View.GONE
        if (currentMode == 13) {
            refreshSubTabs(true)
            isUnlocked()
        }
        if (toolId == 8) {
            bottomMenuLayout.visibility = View.GONE
            bottomMenuAcneLayout.visibility = View.VISIBLE
            seekBar.visibility = View.GONE
            mainEditView.refreshView(true, toolId, false)
        } else {
            refreshSubTabs(true)
            bottomMenuLayout.visibility = View.VISIBLE
            bottomMenuAcneLayout.visibility = View.GONE
            seekBar.visibility = View.VISIBLE
            seekBar.progress = 50
            menuTabView.setData(data)
            menuTabView.setChecked(0)
            mainEditView.setBrushMode("edit_mode_brush")
        }
        if (isCategoryMode()) {
            switchToolPanel(true)
        } else {
            toggleSubPanel(false)
        }
    }

    // True when the paid tools may be used without the billing page.
    private fun isUnlocked(): Boolean {
        return !Billing.isSplashEnabled() || Billing.isSubscribedNow()
    }

    /**
     * show=true opens a tool: the tab row animates out, the main bottom panel animates in, the top
     * bar goes out, the edit area slides up and history enters mode 3. show=false reverses each
     * step and returns history to mode 2, which handleActionsWithRefresh treats as a full rebuild.
     */
    fun switchToolPanel(show: Boolean) {
        val tabLayout = bottomTabLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        tabLayout.visibility = if (show) View.GONE else View.VISIBLE
        tabLayout.startAnimation(if (show) bottomOutAnim else bottomInAnim)
        val mainLayout = bottomMainLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        mainLayout.visibility = if (show) View.VISIBLE else View.GONE
        mainLayout.startAnimation(if (show) bottomInAnim else bottomOutAnim)
        val top = topLayout
        topOutAnim.reset()
        topInAnim.reset()
        top.visibility = if (!show) View.VISIBLE else View.GONE
        top.startAnimation(if (show) topOutAnim else topInAnim)
        if (show) {
            slideAnimator.setFloatValues(0f, -topTabHeight.toFloat())
            historyManager?.mode = 3
        } else {
            slideAnimator.setFloatValues(-topTabHeight.toFloat(), 0f)
            historyManager?.mode = 2
        }
        slideAnimator.start()
        updateUndoRedoIcons()
    }

    /**
     * show=true hides the sculpt menu and opens the main bottom panel with history mode 3.
     * show=false does the reverse with mode 2. canUndo is turned back on so later drags count as
     * user changes.
     */
    fun exitSculptMode(show: Boolean) {
        isUnlocked()
        canUndo = true
        historyManager?.mode = if (show) 3 else 2
        updateUndoRedoIcons()
        val menuLayout = sculptMenuLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        menuLayout.visibility = if (show) View.GONE else View.VISIBLE
        menuLayout.startAnimation(if (show) bottomOutAnim else bottomInAnim)
        val mainLayout = bottomMainLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        bottomMenuLayout.visibility = View.VISIBLE
        bottomMenuAcneLayout.visibility = View.GONE
        seekBar.visibility = View.VISIBLE
        mainLayout.visibility = if (show) View.VISIBLE else View.GONE
        mainLayout.startAnimation(if (show) bottomInAnim else bottomOutAnim)
        val top = topLayout
        topOutAnim.reset()
        topInAnim.reset()
        top.visibility = if (!show) View.VISIBLE else View.GONE
        top.startAnimation(if (show) topOutAnim else topInAnim)
        // currentProgress is set to the same value as the bar, so if the bar reports the set, the
        // change sent is factor*0 and the picture stays as it is.
        if (show) {
            slideAnimator.setFloatValues(0f, -topTabHeight.toFloat())
            currentProgress = sculptIdProgress[currentId] ?: 50
            seekBar.progress = currentProgress
        } else {
            slideAnimator.setFloatValues(-topTabHeight.toFloat(), 0f)
        }
        slideAnimator.start()
    }

    /**
     * Shows or hides the sub tab row with the shared bottom animations.
     */
    fun togglePanel(toShow: Boolean) {
        val v = subMenuLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        v.visibility = if (toShow) View.VISIBLE else View.GONE
        v.startAnimation(if (toShow) bottomInAnim else bottomOutAnim)
    }

    /**
     * Shows or hides the bottom tab row. toggleRetouchPanel uses the same row with the opposite
     * sense.
     */
    fun toggleSubPanel(toShow: Boolean) {
        val v = bottomTabLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        v.visibility = if (toShow) View.VISIBLE else View.GONE
        v.startAnimation(if (toShow) bottomInAnim else bottomOutAnim)
    }

    /**
     * true swaps the bottom tab row for the sculpt menu, and false swaps it back.
     */
    fun toggleRetouchPanel(toShow: Boolean) {
        val v = bottomTabLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        v.visibility = if (toShow) View.GONE else View.VISIBLE
        v.startAnimation(if (toShow) bottomOutAnim else bottomInAnim)

        val r = sculptMenuLayout
        bottomOutAnim.reset()
        bottomInAnim.reset()
        r.visibility = if (toShow) View.VISIBLE else View.GONE
        r.startAnimation(if (toShow) bottomInAnim else bottomOutAnim)
    }

    // Moves the magnifier to the other top corner when the finger gets close to it.
    private fun updateEyeZoomPosition(x: Float, y: Float) {
        // Example: with an edit view 1080 wide and a zoom view 300 wide, margin is 150. A touch
        // near the top with x above 630 moves the zoom to the start side, and one with x below 450
        // moves it to the end side.
        val margin = imageZoomView.width / 2
        if (x > mainEditView.width - imageZoomView.width - margin && y < mainEditView.y + imageZoomView.height + margin) {
            imageZoomView.layoutParams =
                (imageZoomView.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    removeRule(RelativeLayout.ALIGN_PARENT_END)
                    addRule(RelativeLayout.ALIGN_PARENT_START)
                }
        }
        if (x < imageZoomView.width + margin && y < mainEditView.y + imageZoomView.height + margin) {
            imageZoomView.layoutParams =
                (imageZoomView.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                    removeRule(RelativeLayout.ALIGN_PARENT_START)
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }
        }
    }

    /**
     * With toShow, it refills subTabItems for the current category: brush tabs for 9 to 13, the
     * group list for 101 to 105, and nothing for other values such as 8. It then notifies the
     * adapter. Either way, togglePanel then shows or hides the row.
     */
    private fun refreshSubTabs(toShow: Boolean) {
        if (toShow) {
            subTabItems.clear()
            when (currentCategory) {
                9, 10, 11, 12, 13 -> {
                    subTabItems.addAll(skinTabItems)
                }
                101 -> {
                    subTabItems.addAll(categoryOneItems)
                }
                102 -> {
                    subTabItems.addAll(categoryTwoItems)
                }
                103 -> {
                    subTabItems.addAll(categoryThreeItems)
                }
                104 -> {
                    subTabItems.addAll(categoryFourItems)
                }
                105 -> {
                    subTabItems.addAll(categoryFiveItems)
                }
            }
            subTabAdapter?.setData(subTabItems)
            subTabAdapter?.notifyDataSetChanged()
        }
        togglePanel(toShow)
    }

    /**
     * The ViewStub is inflated only on the first show and kept in guideVideoView, and later calls
     * reuse it with the new tutorialType. The top margin keeps the video's content below the
     * status bar, because the buttons that open it make the bars translucent and its cancel clears
     * them.
     */
    private fun showGuideVideo(toShow: Boolean) {
        if (guideVideoView == null && toShow) {
            val guideVideo: GuideVideoView = findViewById<ViewStub>(R.id.guide_video_view).inflate() as GuideVideoView
            val params = guideVideo.mFLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = NotchHelper.getStatusBarHeight()
            guideVideo.mFLayout.layoutParams = params
            guideVideo.setTutorialType(tutorialType)
            guideVideo.setCancelClickListener(View.OnClickListener {
                NotchHelper.clearTranslucentBars(window)
                showGuideVideo(false)
            })
            guideVideoView = guideVideo
        } else {
            guideVideoView?.setTutorialType(tutorialType)
            guideVideoView?.loadTutorials()
        }
        if (toShow) {
            guideVideoView?.visibility = View.VISIBLE
            guideVideoView?.reset()
            AdaptiveRunnable.launcher.postRunnable(Runnable {
                guideVideoView?.scrollToId("214")
            }, 150L, 0)
        } else {
            guideVideoView?.visibility = View.GONE
            guideVideoView?.refreshAdapter()
        }
        // Set again on every call. A try tap selects that tool through selectRetouchTool and hides
        // the video.
        guideVideoView?.setOnTryClickListener(object : GuideVideoView.OnTryClickListener {
            override fun onItemClick(toolId: Int) {
                selectRetouchTool(toolId)
                guideVideoView?.visibility = View.GONE
                guideVideoView?.refreshAdapter()
            }
        })
    }

    /**
     * With a tracker, scene 2 is set and the task is handed to tracker.show. Without a tracker the
     * task starts at once, and a null task is dropped.
     */
    internal fun trackRetouchAction(task: AdaptiveRunnable?) {
        val tracker = retouchTracker
        if (tracker != null) {
            retouchTracker?.setScene(2)
            retouchTracker?.show(this, task, "retouch")
        } else if (task != null) {
            task.start()
        }
    }

    /**
     * getLocalVisibleRect fills tempRect in the view's own coordinates. The tab counts as fully
     * visible when that rect covers the view's whole width.
     */
    private fun isViewFullyVisible(currentView: View): Boolean {
        tempRect.setEmpty()
        val visible = currentView.getLocalVisibleRect(tempRect)
        return visible && tempRect.left == 0 && tempRect.right == currentView.width
    }

    /**
     * The magnifier follows the finger, moves to the opposite corner when needed, and shows the
     * current result bitmap.
     */
    override fun onMove(x: Float, y: Float) {
        imageZoomView.moveTo(x, y)
        imageZoomView.visibility = View.VISIBLE
        updateEyeZoomPosition(x, y)
        imageZoomView.showBitmap(mainEditView.getResultBitmap(true), 1f)
    }

    override fun onRelease() {
        imageZoomView.visibility = View.INVISIBLE
    }

    /**
     * Hides the magnifier and applies the stroke or point. autoPlan is true only for acne with the
     * automatic pass on.
     */
    override fun onPathSelected(pathBean: PathBean?, curPoint: Point?) {
        imageZoomView.visibility = View.INVISIBLE
        if (currentMode == 8 && autoDetect) {
            runDetector(false, pathBean, curPoint, true)
        } else {
            runDetector(false, pathBean, curPoint, false)
        }
    }

    /**
     * The result bitmap is taken at once on the calling thread, and the task receives folder and
     * name in execute.
     */
    private fun createSaveTask(): AsyncTask<Any, Int, Boolean> {
        val bitmap = mainEditView.getResultBitmap(false)
        return SaveImageTask(this, bitmap)
    }

    override fun onClick(v: View?) {
        v ?: return
        when (v.id) {
            // Cancel discards the open tool's work. For non-sculpt tools, brush mode marks the
            // view changed, whiten makes the same call with false, and eraser mode puts back the
            // points and paths saved when the eraser was picked. Sculpt closes its panel and rolls
            // back each changed id.
            R.id.bottom_operation_cancel -> {
                if (currentMode != 7) {
                    bottomMenuLayout.visibility = View.VISIBLE
                    bottomMenuAcneLayout.visibility = View.GONE
                    seekBar.visibility = View.VISIBLE
                    switchToolPanel(false)
                    if (mainEditView.brushMode == "edit_mode_brush") {
                        mainEditView.markChanged(true)
                    } else if (currentMode == 10) {
                        mainEditView.markChanged(false)
                    } else {
                        val pointList = savedPoints
                        val pathBeanList = savedPathBeans
                        if (pathBeanList != null || pointList != null) {
                            if (pointList != null) {
                                mainEditView.refreshView(false, currentMode, true)
                                mainEditView.addPoints(pointList)
                            }
                            if (pathBeanList != null) {
                                mainEditView.refreshView(false, currentMode, false)
                                mainEditView.setPaths(pathBeanList)
                            }
                            mainEditView.applyEffect(false)
                            mainEditView.refreshView(false, currentMode, false)
                        }
                    }
                } else {
                    exitSculptMode(false)
                    refreshSubTabs(true)
                    mainEditView.markChanged(true)
                    // Each changed id moves from its last value back to its start. For example,
                    // 1019 moved from 50 to 70 now sends -0.4*(70-50)=-8, which cancels the +8
                    // sent while dragging.
                    for (entry in sculptValues) {
                        currentId = entry.key
                        currentProgress = entry.value
                        seekBar.progress = startProgressMap[currentId] ?: 50
                    }
                    sculptValues.clear()
                }
                mainEditView.setBrushEnabled(false, 0)
                if (!isCategoryMode()) {
                    refreshSubTabs(true)
                }
                mainEditView.refresh()
            }
            // Done commits the open tool's work as one history action. Sculpt, acne, smooth and
            // whiten send a locked user to billing and return before anything changes. Firm,
            // brighten and concealer commit in every case.
            R.id.bottom_operation_done -> {
                when (currentMode) {
                    7 -> {
                        if (!isUnlocked()) {
                            EventTracker.trackEventWithAttribute("retouch_buy_show", "sculpt", "show", Billing.currentStyle().toString())
                            Billing.launchBillingActivity(this, "retouch-done sculpt")
                            return
                        }
                        exitSculptMode(false)
                        refreshSubTabs(true)
                        mainEditView.markChanged(false)
                        // A clone is stored because sculptValues is cleared on the next line and
                        // reused in the next session.
                        historyManager?.add(Action("action_type_beauty_sculpt", sculptValues.clone()))
                        sculptValues.clear()
                    }
                    8 -> {
                        if (!isUnlocked()) {
                            EventTracker.trackEventWithAttribute("retouch_buy_show", "acne", "show", Billing.currentStyle().toString())
                            Billing.launchBillingActivity(this, "retouch-done acne")
                            return
                        }
                        switchToolPanel(false)
                        val pointList = mainEditView.getPoints()
                        if (pointList != null) {
                            // Point and path maps hold one entry keyed by the tool id, which
                            // restoreActions reads back with keyAt(0) and valueAt(0).
                            val map = SimpleArrayMap<Int, ArrayList<Point>>()
                            map.put(currentMode, pointList)
                            historyManager?.add(Action("action_type_beauty_point", Result(autoDetect, map)))
                        }
                        mainEditView.markChanged(false)
                    }
                    else -> {
                        if (currentMode == 13) {
                            if (!isUnlocked()) {
                                EventTracker.trackEventWithAttribute("retouch_buy_show", "smooth", "show", Billing.currentStyle().toString())
                                Billing.launchBillingActivity(this, "retouch-done smooth")
                                return
                            }
                        } else if (currentMode == 10 && !isUnlocked()) {
                            EventTracker.trackEventWithAttribute("retouch_buy_show", "whiten", "show", Billing.currentStyle().toString())
                            Billing.launchBillingActivity(this, "retouch-done whiten")
                            return
                        }
                        switchToolPanel(false)
                        val pathBeanList = mainEditView.getPaths()
                        if (pathBeanList != null) {
                            val map = SimpleArrayMap<Int, ArrayList<PathBean>>()
                            map.put(currentMode, pathBeanList)
                            historyManager?.add(Action("action_type_beauty_path", map))
                        }
                        if (isCategoryMode()) {
                            mainEditView.markChanged(false)
                        } else {
                            refreshSubTabs(true)
                        }
                    }
                }
                mainEditView.setBrushEnabled(false, 0)
            }
            R.id.bottom_tab_acne -> {
                EventTracker.trackEvent("retouch_click", "retouch_acne")
                selectTool(8, retouchTabItems)
                showGuideDialog("403", ACNE_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_acne_title)
            }
            // Runs the automatic acne pass and records it as its own action, which
            // applyCurrentTool reads as turning autoDetect on.
            R.id.bottom_tab_acne_auto -> {
                currentMode = 8
                currentId = 8
                autoDetect = true
                historyManager?.add(Action("action_type_beauty_auto", 1))
                runDetector(true, null, null, false)
            }
            R.id.bottom_tab_brighten -> {
                EventTracker.trackEvent("retouch_click", "retouch_brighten")
                selectTool(11, retouchTabItems)
                showGuideDialog("406", BRIGHT_EYE_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_brighten_title)
            }
            R.id.bottom_tab_concealer -> {
                EventTracker.trackEvent("retouch_click", "retouch_concealer")
                selectTool(12, retouchTabItems)
                showGuideDialog("407", DARK_CIRCLE_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_concealer_title)
            }
            R.id.bottom_tab_firm -> {
                EventTracker.trackEvent("retouch_click", "retouch_firm")
                selectTool(9, retouchTabItems)
                showGuideDialog("404", WRINKLE_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_firm_title)
            }
            // Sculpt does not go through selectTool. It only sets the mode and swaps the tab row
            // for the sculpt menu.
            R.id.bottom_tab_sculpt -> {
                EventTracker.trackEvent("retouch_click", "retouch_sculpt")
                currentMode = 7
                toggleRetouchPanel(true)
                showGuideDialog("401", RESHAPE_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_sculpt_title)
            }
            R.id.bottom_tab_smooth -> {
                EventTracker.trackEvent("retouch_click", "retouch_smooth")
                selectTool(13, retouchTabItems)
                showGuideDialog("402", SMOOTH_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_smooth_title)
            }
            R.id.bottom_tab_whiten -> {
                EventTracker.trackEvent("retouch_click", "retouch_whiten")
                selectTool(10, retouchTabItems)
                showGuideDialog("405", BRIGHT_TEETH_TAG)
                editTipView.text = ResourceUtils.getString(R.string.beauty_guide_whiten_title)
            }
            // Both guide buttons make the bars translucent before showing the video, and the
            // video's cancel button clears them again.
            R.id.guide -> {
                tutorialType = GuideVideoView.TYPE_VIDEO
                NotchHelper.setTranslucentBars(window)
                showGuideVideo(true)
            }
            R.id.iv_back -> {
                showExitDialog()
            }
            R.id.iv_guide_makeup -> {
                tutorialType = GuideVideoView.TYPE_FUNCTION
                NotchHelper.setTranslucentBars(window)
                showGuideVideo(true)
            }
            R.id.iv_restore -> {
                historyManager?.redo()
            }
            R.id.iv_revert -> {
                historyManager?.undo()
            }
            R.id.little_guide -> {
                showTutorial()
            }
            // The file name is the prefix, then the formatted current time, then .png, saved into
            // the media store's save folder.
            R.id.save -> {
                val folder = MediaStoreHelper.getSaveDirPath()
                val name = LocalFileUtils.NAME_PREFIX + BitmapUtils.formatTimestamp(System.currentTimeMillis()) + ".png"
                createSaveTask().execute(folder, name)
            }
        }
    }

    /**
     * Needs a BitmapBean under the extra "images". Without one, or when decoding returns null, the
     * activity finishes.
     */
    private fun loadBitmapFromIntent() {
        val intent = intent
        val bundle = intent.extras
        bundle?.let {
            bitmapBean = bundle.getParcelable("images")
        }
        bitmapBean ?: run {
            finish()
            return
        }
        // Sort order 1 (a vault item) reads caption; any other reads displayName.
        isSingleImage = bitmapBean?.sortOrder == 1
        val bitmapBean = bitmapBean
        val imgPath = if (bitmapBean?.sortOrder == 1) {
            bitmapBean?.caption
        } else {
            bitmapBean?.displayName
        }
        bitmap = BitmapUtils.decodeFile(imgPath)
        if (bitmap == null) {
            finish()
        }
    }

    /**
     * Wires every view listener. It must run after historyManager is created, because it ends with
     * updateUndoRedoIcons. Only sculpt, acne, whiten and smooth get applyTabStyle, matching the
     * tools whose done button is gated by billing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTabs() {
        sculptTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_sculpt).apply {
            applyTabStyle(this)
            setText(R.string.beauty_tab_sculpt)
            setIcon(R.drawable.icon_retouch_sculpt)
            setOnClickListener(this@Beauty2Activity)
        }
        acneTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_acne).apply {
            applyTabStyle(this)
            setText(R.string.beauty_tab_acne)
            setIcon(R.drawable.icon_retouch_acne)
            setOnClickListener(this@Beauty2Activity)
        }
        firmTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_firm).apply {
            setText(R.string.beauty_tab_firm)
            setIcon(R.drawable.icon_retouch_firm)
            setOnClickListener(this@Beauty2Activity)
        }
        whitenTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_whiten).apply {
            applyTabStyle(this)
            setText(R.string.beauty_tab_whiten)
            setIcon(R.drawable.icon_retouch_whiten)
            setOnClickListener(this@Beauty2Activity)
        }
        brightenTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_brighten).apply {
            setText(R.string.beauty_tab_brighten)
            setIcon(R.drawable.icon_retouch_brighten)
            setOnClickListener(this@Beauty2Activity)
        }
        concealerTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_concealer).apply {
            setText(R.string.beauty_tab_concealer)
            setIcon(R.drawable.icon_retouch_concealer)
            setOnClickListener(this@Beauty2Activity)
        }
        smoothTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_smooth).apply {
            applyTabStyle(this)
            setText(R.string.beauty_tab_smooth)
            setIcon(R.drawable.icon_retouch_smooth)
            setOnClickListener(this@Beauty2Activity)
        }
        autoTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_acne_auto).apply {
            setText(R.string.auto)
            setIcon(R.drawable.icon_retouch_acne_auto)
            // Touches on the auto tab's container are passed to the activity's own onTouchEvent,
            // and its result decides whether the touch is consumed.
            container().setOnTouchListener(View.OnTouchListener { _, event -> super@Beauty2Activity.onTouchEvent(event) })
            setOnClickListener(this@Beauty2Activity)
        }
        manualTab = CollageActivity.BottomTabItem.create(this, R.id.bottom_tab_acne_manual).apply {
            setText(R.string.manual)
            setSelectedState(true)
            setIcon(R.drawable.icon_retouch_acne_manual)
            setOnClickListener(this@Beauty2Activity)
        }

        FontUtils.applyFonts(
                sculptTab?.textView(),
                acneTab?.textView(),
                firmTab?.textView(),
                whitenTab?.textView(),
                brightenTab?.textView(),
                concealerTab?.textView(),
                smoothTab?.textView()
        )
        // The edit view gets a BeautyView as its content and reports moves, releases and strokes
        // back to this activity.
        mainEditView.setContentView(BeautyView(this))
        mainEditView.setOnBeautyListener(this)
        imageZoomView.visibility = View.INVISIBLE
        imageZoomView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        imageZoomView.setMainEditView(mainEditView)
        cancelButton.setOnClickListener(this)
        // Pressing shows the unedited picture and releasing returns to the edited one. Returning
        // true keeps the rest of the gesture coming to this listener.
        compareView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    compareView.setBackgroundResource(R.drawable.circle_beauty_compare)
                    mainEditView.setCompare(true)
                }

                MotionEvent.ACTION_UP -> {
                    compareView.setBackgroundResource(R.drawable.circle_beauty_uncompare)
                    mainEditView.setCompare(false)
                }
            }
            true
        }
        makeUpGuideView = findViewById(R.id.iv_guide_makeup)
        makeUpGuideView.setColorFilter(ResourceUtils.getColor(R.color.edit_font_item_bg_normal), PorterDuff.Mode.SRC_IN)
        makeUpGuideView.setOnClickListener(this)
        littleGuideView.setOnClickListener(this)
        backView.setOnClickListener(this)
        doneButton.setOnClickListener(this)
        restoreView.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        revertView.setOnClickListener(this)
        guideView.setOnClickListener(this)
        // Each scroll re-checks which tool tabs are fully visible.
        bottomScrollView.setOnScrollListener(IndicativeHorizontalScrollView.OnScrollListener {
            refreshTabLayouts()
        })

        // The loading cover swallows all touches while it is shown.
        loadingCoverView.setOnTouchListener { _, _ -> true }

        // Sculpt menu: 100 closes it, 101 to 105 load that group into the tab row and select its
        // first item, and any other id is ignored.
        val presenter = SculptAdapter(this)
        presenter.setData(EditTabConfig.instance.sculptTools())
        presenter.setOnItemClickListener(object : SculptAdapter.OnTagClickListener {
            override fun onItemClick(id: Int, position: Int) {
                when (id) {
                    100 -> {
                        toggleRetouchPanel(false)
                        return
                    }
                    101 -> menuTabView.setData(categoryOneItems)
                    102 -> menuTabView.setData(categoryTwoItems)
                    103 -> menuTabView.setData(categoryThreeItems)
                    104 -> menuTabView.setData(categoryFourItems)
                    105 -> menuTabView.setData(categoryFiveItems)
                    else -> return
                }
                // The first item's stored position goes into both currentProgress and the bar, so
                // the picture does not change. It is also kept in startProgressMap as the value
                // cancel returns to.
                currentProgress = 50
                menuTabView.setChecked(0)
                currentId = menuTabView.getItem(0)?.tag ?: 0
                currentCategory = id
                currentProgress = sculptIdProgress[currentId] ?: 50
                seekBar.progress = currentProgress
                startProgressMap[currentId] = currentProgress
                if (id != 100) {
                    refreshSubTabs(true)
                }
            }
        })
        menuPresenter = presenter

        subTabAdapter = SubTabAdapter(this)
        subRecyclerView.setPadding(ResourceUtils.getDimension(R.dimen.second_sub_item_margin).toInt())
        subRecyclerView.adapter = subTabAdapter
        val listener = ItemClickHelper(subRecyclerView, subTabAdapter)
        // Sub tab taps: 100 only closes the row, and 10000 closes it after ending the brush. 3 and
        // 4 open the brush or eraser. Any other tag is a sculpt item whose stored position loads
        // into the bar.
        listener.setOnItemClickListener(ItemClickHelper.OnItemClickListener { _, _, position, _ ->
            val item = subTabItems[position]
            val tabId = item.tag
            if (tabId != 100) {
                if (tabId != 10000) {
                    refreshSubTabs(false)
                    exitSculptMode(true)
                    val selectedId = item.tag
                    currentId = selectedId
                    if (selectedId == 3) {
                        mainEditView.setBrushEnabled(true, currentMode)
                        mainEditView.setBrushMode("edit_mode_brush")
                        if (!isCategoryMode()) {
                            toggleSubPanel(true)
                        }
                        return@OnItemClickListener
                    }
                    if (selectedId == 4) {
                        // The current points and paths are saved so cancel can put them back after
                        // erasing.
                        savedPoints = mainEditView.getPoints()
                        savedPathBeans = mainEditView.getPaths()
                        mainEditView.setBrushEnabled(true, currentMode)
                        mainEditView.setBrushMode("edit_mode_eraser")
                        if (!isCategoryMode()) {
                            toggleSubPanel(true)
                        }
                        return@OnItemClickListener
                    }
                    currentProgress = sculptIdProgress[currentId] ?: 50
                    seekBar.progress = currentProgress
                    startProgressMap[currentId] = currentProgress
                } else {
                    mainEditView.markChanged(false)
                    mainEditView.setBrushEnabled(false, 0)
                    refreshSubTabs(false)
                    if (!isCategoryMode()) {
                        toggleSubPanel(true)
                    }
                }
            } else {
                refreshSubTabs(false)
            }
        })
        subRecyclerView.setOnItemClickListener(listener)

        menuTabView.setItemLayoutId(R.layout.item_bottom_tab)
        menuTabView.setShowTextView(true)
        menuTabView.setImageViewHighlight(true)
        menuTabView.setDividerVisibility(View.VISIBLE)
        // Handles ids the same way as the sub tab row, but without any panel changes.
        menuTabView.setOnItemClickListener(BottomTabView.TabSelectListener { _, bean ->
            val tabId = bean.tag
            currentId = tabId
            if (tabId == 3) {
                mainEditView.setBrushMode("edit_mode_brush")
            } else if (tabId == 4) {
                savedPoints = mainEditView.getPoints()
                savedPathBeans = mainEditView.getPaths()
                mainEditView.setBrushMode("edit_mode_eraser")
            } else {
                currentProgress = sculptIdProgress[currentId] ?: 50
                seekBar.progress = currentProgress
                startProgressMap[currentId] = currentProgress
            }
        })
        menuTabView.setData(categoryOneItems)

        sculptRecyclerView.adapter = menuPresenter
        sculptRecyclerView.setPadding(DensityUtils.dpToPx(this, 20f))

        seekBar.setShowVerticalLine(true)
        seekBar.setOnSeekBarChangeListener(object : OnNumSeekBarChangeListener {
            // Shows the brush circle while dragging for brush, eraser and tools 9 to 13, and marks
            // the coming changes as user changes.
            override fun onStartTrackingTouch(bar: CustomNumSeekBar?) {
                when (currentId) {
                    3, 4 -> {
                        mainEditView.setIsShowCircle(true)
                    }
                    9, 10, 11, 12, 13 -> {
                        mainEditView.setIsShowCircle(true)
                    }
                }
                canUndo = true
            }

            override fun onProgressChanged(bar: CustomNumSeekBar?, progress: Int, fromUser: Boolean) {
                // Strength of each sculpt id; other ids change the brush width instead.
                val factor = when (currentId) {
                    1001 -> 0.15f
                    1002, 1003, 1006, 1007, 1014 -> 0.2f
                    1005, 1008 -> -0.2f
                    1010, 1011, 1012 -> 0.1f
                    1013 -> 0.001f
                    1015, 1016 -> -0.3f
                    1017 -> 0.4f
                    1018, 1019 -> -0.4f
                    1020 -> 0.3f
                    else -> {
                        mainEditView.setBrushWidthProgress(progress)
                        return
                    }
                }
                // Stores the absolute position, then sends only the change. For example, id 1019
                // (factor -0.4) with currentProgress 50 and progress 60 sends -0.4*(50-60)=4. A
                // move on to 55 then sends -0.4*(60-55)=-2.
                sculptIdProgress[currentId] = progress
                mainEditView.setBeautyLevel(factor * (currentProgress - progress), currentId, canUndo)
                // This must come after setBeautyLevel, so the next change is measured from this
                // position.
                currentProgress = progress
            }

            override fun onStopTrackingTouch(bar: CustomNumSeekBar?) {
                when (currentId) {
                    3, 4 -> {
                        mainEditView.setIsShowCircle(false)
                    }
                    9, 10, 11, 12, 13 -> {
                        mainEditView.setIsShowCircle(false)
                    }
                }
                // Only sculpt records a history action per drag, and it also notes the id in
                // sculptValues for done and cancel.
                if (currentMode == 7 && bar != null) {
                    sculptValues[currentId] = bar.progress
                    historyManager?.add(Action("action_type_beauty_sculpt", SculptValue(currentId, bar.progress)))
                }
            }
        })
        updateUndoRedoIcons()
    }

    /**
     * Posts a check to each tab container so it runs after any pending layout. It is called on
     * every scroll and in onResume.
     */
    private fun refreshTabLayouts() {
        sculptTab?.container()?.let { it.post(SculptRunnable(it, this)) }
        acneTab?.container()?.let { it.post(AcneRunnable(it, this)) }
        firmTab?.container()?.let { it.post(FirmRunnable(it, this)) }
        whitenTab?.container()?.let { it.post(WhitenRunnable(it, this)) }
        brightenTab?.container()?.let { it.post(BrightenRunnable(it, this)) }
        concealerTab?.container()?.let { it.post(ConcealerRunnable(it, this)) }
        smoothTab?.container()?.let { it.post(SmoothRunnable(it, this)) }
    }

    // Each runnable marks its tab once it has been fully visible in the scroll view.
    private class SculptRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            // The visibility check is skipped once the entry for this id is already true.
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    private class AcneRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    private class FirmRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    private class WhitenRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    private class BrightenRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    private class ConcealerRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    private class SmoothRunnable(private val parent: ViewGroup, private val activity: Beauty2Activity) : Runnable {
        override fun run() {
            if (activity.pointCache[parent.id] != true && activity.isViewFullyVisible(parent)) {
                activity.pointCache[parent.id] = true
            }
        }
    }

    // Shows the crown on paid tabs while the tools are locked.
    private fun applyTabStyle(item: CollageActivity.BottomTabItem) {
        if (isUnlocked()) return
        item.showCrown(true)

        (item.crownView().layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = DeviceUtils.dpToPxInt(2f)
            marginEnd = topMargin
        }
        item.crownView().requestLayout()
    }

    /**
     * Order matters: the layout is set first for the lazy views, history is created before
     * setupTabs, and the EventBus registration is what onShareContinueEvent needs. The picture is
     * decoded and faces detected under threadType 3. The bitmap is then set on the edit view in a
     * posted runnable, and onFacesDetected either ends loading or offers a retry.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_beauty2)
        historyManager = ActionHistory().apply {
            setActionListener(this@Beauty2Activity)
        }
        // Replaces the empty map with the configured start positions per sculpt id.
        sculptIdProgress = EditTabConfig.instance.sculptDefaultValues()
        tutorialDialog = GuideDialog(this)
        setupTabs()
        ScreenStatusBroadcastReceiver.register(screenStatusReceiver)
        EventBus.getDefault().register(this)

        retouchTracker = SaveInterstitialManager()
        retouchTracker?.load()
        showLoading()
        AdaptiveRunnable.launcher.postFunction({
            loadBitmapFromIntent()
            val points = facePoints()
            AdaptiveRunnable.launcher.postFunction({
                mainEditView.post(Runnable {
                    bitmap?.let {
                        mainEditView.setBitmap(it)
                    }
                })
                onFacesDetected(points)
            }, threadType = 1)
        }, threadType = 3)
    }

    /**
     * Undoes the registrations made in onCreate and dismisses the exit dialog if it was built.
     */
    override fun onDestroy() {
        super.onDestroy()
        retouchTracker?.destroy()
        exitDialog?.dismiss()
        EventBus.getDefault().unregister(this)
        ScreenStatusBroadcastReceiver.unregister(screenStatusReceiver)
    }

    /**
     * The back key opens the exit dialog instead of leaving directly.
     */
    override fun onKeyUp(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            true
        } else {
            super.onKeyUp(keyCode, keyEvent)
        }
    }

    /**
     * Re-checks tab visibility and refreshes the four tabs that carry the paid style.
     */
    override fun onResume() {
        super.onResume()
        refreshTabLayouts()
        sculptTab?.refresh()
        acneTab?.refresh()
        smoothTab?.refresh()
        whitenTab?.refresh()
    }

    // Shows a tool's tutorial only the first time the tool is opened.
    private fun showGuideDialog(tutorialId: String, key: String) {
        // The flag defaults to true and is written false only after a tutorial was found and
        // shown, so a missing tutorial is looked up again next time.
        if (SharedPrefs.FACTORY.createDefault().readBoolean(key, true).not()) {
            return
        }
        val bean = TutorialDataManager.findById(tutorialId)
        if (bean != null) {
            tutorialDialog.bind(bean)
            tutorialDialog.show()
            SharedPrefs.FACTORY.createDefault().putBoolean2(key, false)
        }
    }

    /**
     * Only an event whose source equals pendingShareTag moves on, and TextUtils.equals also treats
     * two nulls as equal. It opens the gallery to pick a new picture for this screen and closes
     * this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        if (TextUtils.equals(pendingShareTag, event.source)) {
            GalleryActivity.start(this, "main", false, 11, "intent_action_select_image_to_beauty")
            finish()
        }
    }

    /**
     * The tag constants are preference keys for showGuideDialog. The ids 1 to 7 are the tool ids
     * selectRetouchTool accepts.
     */
    companion object {
        private const val RESHAPE_TAG = "reshape_tag"
        private const val ACNE_TAG = "acne_tag"
        private const val WRINKLE_TAG = "wrinkle_tag"
        private const val BRIGHT_TEETH_TAG = "bright_teeth_tag"
        private const val BRIGHT_EYE_TAG = "bright_eye_tag"
        private const val DARK_CIRCLE_TAG = "dark_circle_tag"
        private const val SMOOTH_TAG = "smooth_tag"

        val SCULPT_ID = 1
        val ACNE_ID = 2
        val WRINKLE_ID = 3
        val WHITEN_ID = 4
        val BRIGHTEN_ID = 5
        val CONCEALER_ID = 6
        val SMOOTH_ID = 7

        fun sculptId() = SCULPT_ID
        fun firmId() = WRINKLE_ID
        fun whitenId() = WHITEN_ID
        fun brightenId() = BRIGHTEN_ID
        /**
         * brightEyeId and brightenId return the same id.
         */
        fun brightEyeId() = BRIGHTEN_ID
        fun concealerId() = CONCEALER_ID
        fun smoothId() = SMOOTH_ID
    }

    /** Accessors the save and share helpers of this screen call. */
    internal fun showLoadingState() = showLoading()
    internal fun hideLoadingOf() = hideLoading()
    /**
     * saveFileOf forwards to loadBitmapAsync, and saveImageOf forwards to saveToFile.
     */
    internal fun saveFileOf(uri: Uri?, path: String?, index: Int) = loadBitmapAsync(uri, path, index)
    internal fun saveImageOf(uri: Uri?, path: String, index: Int) = saveToFile(uri, path, index)
    internal val mainEditViewOf: MainEditView
        get() = mainEditView
    internal fun trackRetouchActionOf(task: AdaptiveRunnable?) = trackRetouchAction(task)

    /** Whether each tool tab was fully visible at the last check, by view id (exposure events). */
    internal val exposureCache = HashMap<Int, Boolean>()

    /**
     * The same full-width check that the tab runnables use.
     */
    internal fun isViewVisibleOf(view: View): Boolean = isViewFullyVisible(view)

    /** Touches on the tool tabs are swallowed while the loading cover is up. */
    internal fun handleTouchEvent(event: MotionEvent): Boolean = loadingCoverView.visibility == View.VISIBLE
}
