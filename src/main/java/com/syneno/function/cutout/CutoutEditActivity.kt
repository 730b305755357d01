/*
 * Runs the cutout editor: the user traces an outline on a photo, refines the cut with brush and
 * eraser, puts it over a replacement background, then saves and shares the result. readIntentBean
 * decodes the source file, and initView passes it to CutoutEditView. The view reports each edit
 * back through CutoutEditListener into ActionHistory, and undo or redo replays the whole action
 * list into the view through showRefreshedActions. The save button works in two steps: the first
 * press enters result mode and detects edge points in the background, and the second press
 * captures and saves a bitmap. After saving, control passes through SaveTask, SaveCallback,
 * ShareCopyTask (which encrypts when the source is private), the media scan, ShareCallback,
 * ShareSaveRunnable and an interstitial before ShareRunnable opens the share screen.
 */
package com.syneno.function.cutout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.ui.widget.RippleTextView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.syneno.app.AppApplication
import com.syneno.app.AppStorage
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.function.billing.Billing
import com.syneno.function.collage.ui.CollageSeekBar
import com.syneno.function.di.widget.EnlargeImageView
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.function.gallery.utils.EncryptListener
import com.syneno.function.share.ui.ShareActivity
import com.syneno.ui.view.CustomNumSeekBar
import com.syneno.ui.view.GuideVideoView
import com.syneno.ui.view.HorizontalRecyclerView
import com.syneno.ui.view.SeekBarChangeListener
import com.syneno.utils.AsyncTask
import com.syneno.utils.CacheKeys
import com.syneno.utils.DensityUtils
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.FontUtils
import com.syneno.utils.MediaStoreHelper
import com.syneno.utils.NotchHelper
import com.kooky.R
import unnamed.ActionHistory
import unnamed.SaveInterstitialManager
import unnamed.Action
import unnamed.BackgroundExecutor
import unnamed.BitmapUtils
import unnamed.EditTabConfig
import unnamed.Result
import unnamed.SaveCounter
import unnamed.ShareContinueEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.opencv.android.Utils
import org.opencv.core.Mat

import java.io.File

class CutoutEditActivity : Base2Activity(), View.OnClickListener, CutoutEditView.CutoutEditListener,
    ActionHistory.ActionListener {
    /**
     * True when the incoming bean has sortOrder 1. ShareCopyTask then encrypts the saved file
     * through DownloadManager instead of sharing it directly.
     */
    private var isPrivate = false
    /**
     * Key made in ShareSaveRunnable from the share uri and the current time in milliseconds,
     * joined with no separator. onShareContinueEvent reopens the gallery only for an event that
     * carries this exact key.
     */
    private var sharePath: String? = null
    /**
     * The bean from the intent, not a decoded image. It is used only to choose which file path to
     * decode.
     */
    private var bitmap: BitmapBean? = null
    /**
     * Decoded source image. If it is null, readIntentBean finishes the activity and initView skips
     * setting up the edit view.
     */
    private var originBitmap: Bitmap? = null
    /**
     * Set by SaveCallback to the bitmap that was actually saved. ShareSaveRunnable uses it first
     * and falls back to the edit view's result bitmap.
     */
    private var resultBitmap: Bitmap? = null
    /**
     * Guards setPanelVisible so a repeated call with the same value does not replay the slide
     * animations. It starts false, so the call at the end of initView does animate the panel in.
     */
    private var panelVisible = false
    /**
     * Loaded in onCreate. When it is null, showInterstitialAdThenRun runs the action straight
     * away.
     */
    private var adManager: SaveInterstitialManager? = null
    private var actionHistory: ActionHistory? = null
    /**
     * Built once by showExitDialog and shown again on later calls.
     */
    private var dialog: AlertDialog? = null
    /**
     * Inflated from a ViewStub on the first showGuide(true) and reused after that.
     */
    private var guideVideoView: GuideVideoView? = null

    private val ivBack: ImageView by lazy { findViewById(R.id.iv_back) }
    private val ivRestore: ImageView by lazy { findViewById(R.id.iv_restore) }
    private val ivRevert: ImageView by lazy { findViewById(R.id.iv_revert) }
    private val ivReplace: ImageView by lazy { findViewById(R.id.iv_replace) }
    private val ivSave: RippleTextView by lazy { findViewById(R.id.iv_save) }
    private val ivGuide: RippleImageView by lazy { findViewById(R.id.iv_guide) }
    private val llSeekBar: RelativeLayout by lazy { findViewById(R.id.ll_seekbar) }
    private val rlEditTool: RelativeLayout by lazy { findViewById(R.id.rl_edit_tool) }
    private val rlEdit: RelativeLayout by lazy { findViewById(R.id.rl_edit) }
    private val rlMenu: RelativeLayout by lazy { findViewById(R.id.rl_menu) }
    private val llRestoreRevert: LinearLayout by lazy { findViewById(R.id.ll_restore_revert) }
    private val titleTip: RippleTextView by lazy { findViewById(R.id.cutout_title_tip) }
    private val rlTop: RelativeLayout by lazy { findViewById(R.id.rl_top) }
    private val rvMenu: HorizontalRecyclerView by lazy { findViewById(R.id.rv_menu) }
    private val btnCancel: RippleImageView by lazy { findViewById(R.id.rb_cancel) }
    private val btnDone: RippleImageView by lazy { findViewById(R.id.rb_done) }
    private val seekBar: CollageSeekBar by lazy { findViewById(R.id.seekbar) }
    private val editView: CutoutEditView by lazy { findViewById(R.id.cutout_edit_view) }
    private val imageZoom: EnlargeImageView by lazy { findViewById(R.id.imageZoom) }
    private val switchButton: SwitchButton by lazy { findViewById(R.id.switch_mode) }
    private val tvToast: TextView by lazy { findViewById(R.id.switch_mode_toast) }
    private val animatorView: LottieAnimationView by lazy { findViewById(R.id.animator_view) }
    private val adapter by lazy { TagAdapter(this) }
    /**
     * Its touch listener consumes every touch, so while the saving animation shows it, the editor
     * underneath gets no input.
     */
    private val loadingCover: View by lazy { findViewById(R.id.loading_cover) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cutout_edit)
        // Created before initView because updateUndoRedoIcons runs there. With a null history both
        // icons would be set to the enabled state.
        actionHistory = ActionHistory().apply { setActionListener(this@CutoutEditActivity) }
        // May call finish(), but onCreate still runs initView, which copes with a null
        // originBitmap.
        readIntentBean()
        initView()
        // Registration for onShareContinueEvent, undone in onDestroy.
        EventBus.getDefault().register(this)
        adManager = SaveInterstitialManager().apply { load() }
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager?.destroy()
        dialog?.dismiss()
        editView.release()
        EventBus.getDefault().unregister(this)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed here. It closes the guide or shows the exit dialog instead of finishing
        // at once.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            true
        } else super.onKeyUp(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the premium badge, because a purchase may have finished while the activity was
        // paused.
        initPremiumIcon()
        // Re-enables save after the second press disabled it, for example when the user returns
        // from billing or from sharing.
        ivSave.isEnabled = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        // TextUtils.equals compares the keys as strings, so only the event for this activity's
        // latest share is acted on.
        if (TextUtils.equals(sharePath, event.key)) {
            // Opens the gallery to pick another image for a new cutout, then closes this editor.
            GalleryActivity.start(this, "main", false, 10, "intent_action_select_image_to_cutout")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code used by ivReplace. A sort order 1 bean (a vault item) is read from caption. A
        // failed decode yields null, which is passed on to setBgBitmap as is.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            val bundle = data?.getBundleExtra("images")
            val bean = bundle?.getParcelable<BitmapBean>("images")
            val bitmap =
                if (bean?.sortOrder == 1) BitmapFactory.decodeFile(bean.caption) else BitmapFactory.decodeFile(bean?.displayName)
            editView.setBgBitmap(bitmap)
        }
    }

    /**
     * Reads the same sortOrder rule as onActivityResult: 1 reads the path from caption, and
     * anything else from displayName. A missing bean or a failed decode finishes the activity.
     */
    private fun readIntentBean() {
        intent.extras?.apply {
            bitmap = getParcelable<BitmapBean>("images")
        }
        if (bitmap == null) {
            finish()
        } else {
            isPrivate = bitmap?.sortOrder == 1
            val path = if (bitmap?.sortOrder == 1) bitmap?.caption else bitmap?.displayName
            originBitmap = BitmapFactory.decodeFile(path)
            if (originBitmap == null) {
                finish()
            }
        }
    }

    private fun initView() {
        editView.run {
            this@CutoutEditActivity.originBitmap?.let {
                // The listener is registered only when a source bitmap exists, so with no image
                // the view never reports back.
                setOriginBitmap(it)
                setOnCutoutEditListener(this@CutoutEditActivity)
            }
        }
        // The switch picks auto or manual brush mode and shows its label, which a delayed block
        // hides again after 1000 ms.
        switchButton.setOnCheckedChangeListener { _, isChecked ->
            tvToast.apply {
                text = ResourceUtils.getString(if (isChecked) R.string.auto else R.string.manual)
                visibility = View.VISIBLE
                editView.brushMode = if (isChecked) "brush_mode_auto" else "brush_mode_manual"
                AdaptiveRunnable.runDelayedBlock({ tvToast.visibility = View.GONE }, 1000L, 1)
            }
        }

        // Sets the undo and redo icons from the new, empty history.
        updateUndoRedoIcons()
        adapter.run {
            setData(EditTabConfig.instance.cutoutTools())
            setOnItemClickListener(object : TagAdapter.OnItemClickListener {
                // Type 3 selects the brush, 4 the eraser and 5 preview. Tapping preview again
                // while it is already selected flips it on or off using isPreviewShowing. Every
                // tap, including types not listed, ends by undoing what the first save press did:
                // the switch comes back, the replace button is hidden, and the save label reads
                // apply.
                override fun onItemClick(type: Int, lastType: Int) {
                    when (type) {
                        3 -> {
                            titleTip.text = ResourceUtils.getText(R.string.cutout_edit_bottom_brush)
                            setPanelVisible(true)
                            editView.switchEditMode("edit_mode_brush")
                        }

                        4 -> {
                            titleTip.text = ResourceUtils.getText(R.string.cutout_edit_bottom_eraser)
                            setPanelVisible(true)
                            editView.switchEditMode("edit_mode_eraser")
                        }

                        5 -> {
                            if (type == lastType) {
                                editView.switchEditMode("edit_mode_preview", !editView.isPreviewShowing())
                            } else {
                                editView.switchEditMode("edit_mode_preview")
                            }
                        }
                    }
                    switchButton.visibility = View.VISIBLE
                    ivReplace.visibility = View.GONE
                    ivSave.text = ResourceUtils.getString(R.string.apply)
                }
            })
        }

        rvMenu.apply {
            setPadding(DensityUtils.dip2px(this@CutoutEditActivity, 35.0f))
            adapter = this@CutoutEditActivity.adapter
        }
        ivBack.setOnClickListener(this)
        btnCancel.setOnClickListener(this)
        btnDone.setOnClickListener(this)
        ivReplace.setOnClickListener(this)
        ivRestore.setOnClickListener(this)
        ivGuide.setOnClickListener(this)
        ivRevert.setOnClickListener(this)
        loadingCover.setOnTouchListener { _, _ -> true }
        // The progress value sets the brush width and is shown as "+progress". A size circle is
        // drawn only while the thumb is being dragged.
        seekBar.run {
            setProgressTumb(resources.getDrawable(R.color.main_color_tone))
            setNumBgTumb(resources.getDrawable(R.drawable.seek_bar_bg))
            setTouchWidth(DensityUtils.dip2px(this@CutoutEditActivity, 12.0f))
            setProgressBarHeight(DensityUtils.dip2px(this@CutoutEditActivity, 1.0f))
            setOnSeekBarChangeListener(object : SeekBarChangeListener {
                override fun onProgressChanged(bar: CustomNumSeekBar, progress: Int, fromUser: Boolean) {
                    editView.setBrushWidthProgress(progress)
                    seekBar.setText("+$progress")
                }

                override fun onStopTrackingTouch(bar: CustomNumSeekBar) {
                    editView.setIsShowCircle(false)
                }

                override fun onStartTrackingTouch(bar: CustomNumSeekBar) {
                    editView.setIsShowCircle(true)
                }
            })
        }
        imageZoom.run {
            // Hidden until onTouchMove shows it. It draws from the edit view's result bitmap on
            // every move.
            visibility = View.INVISIBLE
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            setCutoutEditView(editView)
        }

        ivSave.setOnClickListener(this@CutoutEditActivity)
        // Shows the tool panel at start; this runs only because panelVisible starts false.
        setPanelVisible(true)
    }

    private fun showInterstitialAdThenRun(
        action: AdaptiveRunnable?
    ) {
        // When an ad manager exists, it is given the action to run. Without one, the action runs
        // directly.
        adManager?.run {
            setAdFlag(2)
            show(this@CutoutEditActivity, action, "collage")
        } ?: action?.start()
    }

    // Moves the magnifier to the opposite top corner when the touch point gets under it
    private fun adjustEnlargePosition(x: Float, y: Float) {
        // r is half the magnifier width. With an edit view 1000 wide and a magnifier 200 wide, r
        // is 100, enlargeLeft is 700 and enlargeRight is 300. A touch near the top at x=750 moves
        // the magnifier to the start side, and one at x=250 moves it to the end side. Between 300
        // and 700 it stays put. Only touches above editView.y plus the magnifier height plus r
        // count as near the top.
        val r = imageZoom.width / 2
        val enlargeLeft = editView.width - imageZoom.width - r
        val enlargeRight = imageZoom.width + r
        if (x > enlargeLeft && y < editView.y + imageZoom.height + r) {
            imageZoom.layoutParams = (imageZoom.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                removeRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.ALIGN_PARENT_START)
            }
        }
        if (x < enlargeRight && y < editView.y + imageZoom.height + r) {
            imageZoom.layoutParams = (imageZoom.layoutParams as? RelativeLayout.LayoutParams)?.apply {
                removeRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }
    }

    /**
     * Showing slides llSeekBar up by its own height and rlMenu down by its height, and animateDown
     * lifts the edit area and top bar. Hiding plays the reverse, and llSeekBar becomes GONE only
     * when its animation ends.
     */
    private fun setPanelVisible(visible: Boolean) {
        if (panelVisible == visible) {
            return
        }
        panelVisible = visible
        if (visible) {
            // Posted so height is read from a laid-out view rather than before the first layout.
            rlMenu.post { startAnimation(rlMenu, 0f, rlMenu.height.toFloat(), MenuAnimatorListener()) }
            llSeekBar.visibility = View.VISIBLE
            // llSeekBar is made visible first so it has a measured height when the posted block
            // runs.
            llSeekBar.post {
                startTranslation(llSeekBar, 0f, -llSeekBar.height.toFloat())
                animateDown()
            }
        } else {
            llSeekBar.post {
                startAnimation(llSeekBar, -llSeekBar.height.toFloat(), 0f, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        llSeekBar.visibility = View.GONE
                    }
                })
            }
            rlMenu.post {
                startTranslation(rlMenu, rlMenu.height.toFloat(), 0f)
                animateUp()
            }
        }

    }

    private fun animateDown() {
        // The offsets of 36 and 56 dp must match the ones in animateUp so the two views return to
        // a translation of exactly 0.
        ObjectAnimator.ofFloat(rlEdit, "translationY", 0f, -DeviceUtils.dpToPx(36.0f).toFloat()).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(rlTop, "translationY", 0f, -DeviceUtils.dpToPx(56.0f).toFloat()).apply {
            duration = 300
            start()
        }
    }

    private fun animateUp() {
        ObjectAnimator.ofFloat(rlEdit, "translationY", -DeviceUtils.dpToPx(36.0f).toFloat(), 0f).apply {
            duration = 300
            start()
        }
        ObjectAnimator.ofFloat(rlTop, "translationY", -DeviceUtils.dpToPx(56.0f).toFloat(), 0f).apply {
            duration = 300
            start()
        }
    }

    private fun startAnimation(view: View, from: Float, to: Float, listener: Animator.AnimatorListener) {
        // Same 300 ms translation as startTranslation, plus a listener for the end of the
        // animation.
        ObjectAnimator.ofFloat(view, "translationY", from, to).apply {
            duration = 300
            addListener(listener)
            start()
        }
    }

    private fun startTranslation(view: View, from: Float, to: Float) {
        ObjectAnimator.ofFloat(view, "translationY", from, to).apply {
            duration = 300
            start()
        }
    }

    private fun showGuide(show: Boolean) {
        // Inflates the stub only once. The top margin makes room for the status bar because
        // ivGuide enters full screen before showing the guide.
        if (guideVideoView == null && show) {
            val view = findViewById<ViewStub>(R.id.guide_video_view)?.inflate() as GuideVideoView
            val params = view.mFLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = NotchHelper.getStatusBarHeight()
            view.mFLayout.layoutParams = params
            // Closing the guide also leaves full screen, matching the enterFullScreen call made
            // when the guide is opened.
            view.setCancelClickListener(View.OnClickListener {
                NotchHelper.exitFullScreen(window)
                showGuide(false)
            })
            guideVideoView = view
        }
        guideVideoView?.let {
            if (show) {
                it.visibility = View.VISIBLE
                // The scroll is delayed 150 ms so it runs after the guide has become visible;
                // reset runs at once.
                AdaptiveRunnable.runDelayed(Runnable { guideVideoView?.scrollToId("209") }, 150L, 0)
                it.reset()
            } else {
                it.visibility = View.GONE
                it.refreshAdapter()
            }
        }
    }

    override fun onAction(action: Action<Any>) {
        // Each action the view reports is recorded, and the history's onAdded callback then
        // refreshes the icons.
        actionHistory?.addAction(action)
    }

    override fun onTouchMove(x: Float, y: Float) {
        imageZoom.moveTo(x, y)
        imageZoom.visibility = View.VISIBLE
        adjustEnlargePosition(x, y)
        // The magnifier is redrawn from the current result bitmap on every move event.
        imageZoom.updateBitmap(editView.getResultBitmap(), 1f)
    }

    override fun onTouchEnd() {
        imageZoom.visibility = View.INVISIBLE
    }

    override fun onOriginToggled(enable: Boolean) {
        // Enables or disables the tool tabs to follow the view's original-image toggle.
        adapter.setEnable(enable)
        adapter.notifyDataSetChanged()
    }

    /**
     * Undo rebuilds the view from the whole action list instead of reversing only one step.
     */
    override fun onReverted(actions: List<Action<Any>>, currentIndex: Int) {
        updateUndoRedoIcons()
        showRefreshedActions(actions, currentIndex)
    }

    override fun onAdded(actions: List<Action<Any>>, currentIndex: Int) {
        updateUndoRedoIcons()
    }

    override fun onRestored(actions: List<Action<Any>>, currentIndex: Int) {
        updateUndoRedoIcons()
        showRefreshedActions(actions, currentIndex)
        // Relies on currentIndex pointing into actions. When redo lands on an edge action, the UI
        // switches to the same eraser stage that btnDone sets up.
        if (actions[currentIndex].type == "action_type_cutout_edge") {
            editView.setIsEditMode(true)
            rvMenu.setSelection(1)
            adapter.setSelectedPosition(1)
            adapter.notifyDataSetChanged()
            btnDone
            switchButton.setChecked(false)
            switchButton.invalidate()
            editView.switchEditMode("edit_mode_eraser")
            setPanelVisible(false)
        }
    }

    override fun onModeChanged(mode: String) {
        // The badge depends on whether the mode is edit_mode_result, so it is refreshed on every
        // mode change.
        initPremiumIcon()
        when (mode) {
            "edit_mode_preview", "edit_mode_result" -> {
                ivRestore.visibility = View.GONE
                ivRevert.visibility = View.GONE
                llRestoreRevert.visibility = View.GONE
            }

            else -> {
                ivRestore.visibility = View.VISIBLE
                ivRevert.visibility = View.VISIBLE
                llRestoreRevert.visibility = View.VISIBLE
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            // ivRestore is redo and ivRevert is undo.
            ivRestore -> actionHistory?.redo()
            ivRevert -> actionHistory?.undo()
            btnCancel -> {
                // If the screen has not been touched yet, cancel acts as leaving the editor.
                // Otherwise it closes the panel, rolls back the last edit and restores the brush
                // width stored by the last Done.
                if (!editView.hasTouchedScreen()) {
                    showExitDialog()
                } else {
                    setPanelVisible(false)
                    editView.restoreLastEdit()
                    seekBar.setProgress(editView.lastProgress)
                }
            }
            ivGuide -> {
                NotchHelper.enterFullScreen(window)
                showGuide(true)
            }
            btnDone -> {
                // First stage, before any touch: an outline is required, so an empty path center
                // shows a tip and stops here.
                if (!editView.hasTouchedScreen()) {
                    if (editView.getPathCenter().isEmpty()) {
                        ToastUtils.show(ResourceUtils.getString(R.string.cutout_outline_tip))
                        return
                    }
                    if (editView.brushMode == "brush_mode_auto") {
                        // Detects the object edge around the drawn outline in the background
                        val task = object : android.os.AsyncTask<String?, Int, Bitmap?>() {
                            override fun doInBackground(vararg params: String?): Bitmap? {
                                // Returns null when there is no source bitmap or when the native
                                // step leaves dts with a zero width or height. The result uses the
                                // source bitmap's config.
                                return editView.getOriginBitmap()?.let { bit ->
                                    val mat = Mat()
                                    val dts = Mat()
                                    Utils.bitmapToMat(bit, mat)
                                    val pathCenter = editView.getPathCenter()
                                    open.cv.cutto.l.getInstance().l(
                                        mat.nativeObjAddr,
                                        pathCenter,
                                        dts.nativeObjAddr
                                    )
                                    if (dts.width() != 0 && dts.height() != 0) {
                                        Bitmap.createBitmap(dts.width(), dts.height(), bit.config).apply {
                                            Utils.matToBitmap(dts, this)
                                        }
                                    } else null
                                }
                            }

                            override fun onPostExecute(result: Bitmap?) {
                                // On success the outline path is cleared and the edge bitmap is
                                // recorded as an action, so undo can remove it. The loading cover
                                // is hidden either way.
                                result?.let {
                                    editView.clearPath()
                                    editView.setOriginEdgeBitmap(it)
                                    editView.invalidate()
                                    actionHistory?.addAction(Action("action_type_cutout_edge", it))
                                }
                                hideSavingAnimation()
                            }
                        }
                        // The task and its loading cover start only when the native library is
                        // loaded. Otherwise no edge bitmap is made, but the UI below still moves
                        // to the eraser stage.
                        if (CutoutLibraryLoader.isLoaded()) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                            showSavingAnimation()
                        }
                    }
                    // Reads the switch before it is reset at the next steps. This runs immediately
                    // and does not wait for the background task.
                    editView.setAllBrushMode(if (switchButton.isChecked) "brush_mode_auto" else "brush_mode_manual")
                    editView.setIsEditMode(true)
                    rvMenu.setSelection(1)
                    adapter.setSelectedPosition(1)
                    adapter.notifyDataSetChanged()
                    switchButton.setChecked(false)
                    switchButton.invalidate()
                    editView.switchEditMode("edit_mode_eraser")
                    setPanelVisible(false)
                } else {
                    // Second stage: Done only closes the panel and stores the brush width, which
                    // cancel restores later.
                    setPanelVisible(false)
                    editView.lastProgress = seekBar.getProgress()
                }
            }
            ivSave -> {
                // First press: enters result mode, shows the replace button, relabels the button
                // as save, clears the tab selection and fits the image, then finds edge points on
                // a captured layer.
                if (editView.editMode != "edit_mode_result") {
                    editView.switchEditMode("edit_mode_result")
                    ivReplace.visibility = View.VISIBLE
                    switchButton.visibility = View.GONE
                    ivSave.text = ResourceUtils.getString(R.string.save)
                    adapter.setSelectedPosition(-1)
                    adapter.notifyDataSetChanged()
                    editView.fitToBitmap()
                    // Posted so the layer bitmap is taken after fitToBitmap has been applied. The
                    // bitmap is captured on the main thread before the background work starts.
                    editView.post {
                        val layerBitmap = editView.captureBitmap(4)
                        val task = object : android.os.AsyncTask<String?, Int, IntArray?>() {
                            override fun doInBackground(vararg params: String?): IntArray? {
                                // Old edge points are cleared before detection. The new ones are
                                // set on the main thread in onPostExecute, and a null result
                                // leaves none.
                                editView.clearEdgePoints()
                                val mat = Mat()
                                Utils.bitmapToMat(layerBitmap, mat)
                                return open.cv.cutto.l.getInstance().W(mat.nativeObjAddr)
                            }

                            override fun onPostExecute(result: IntArray?) {
                                result?.let {
                                    editView.setEdgePoints(it.toList())
                                }
                                hideSavingAnimation()
                            }
                        }
                        if (CutoutLibraryLoader.isLoaded()) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null)
                            showSavingAnimation()
                        }
                    }
                } else {
                    // Disabled so a second save cannot start while one is pending or while billing
                    // shows; onResume turns it back on.
                    ivSave.isEnabled = false
                    // When billing is enabled and nothing is purchased, the billing flow opens and
                    // nothing is saved.
                    if (Billing.isEnabled() && !Billing.isPurchased()) {
                        Billing.launchBilling(this, "cutout-save")
                    } else {
                        val path = MediaStoreHelper.getSaveDirPath()
                        // The name is the image prefix, then the formatted current time, then
                        // .jpg.
                        val fileName =
                            "${LocalFileUtils.IMAGE_PREFIX}${BitmapUtils.formatTime(System.currentTimeMillis())}.jpg"
                        // saveTask() captures the bitmap on the main thread now, before the
                        // background save starts.
                        saveTask().execute(path, fileName)
                    }
                }
            }
            ivBack -> {
                showExitDialog()
            }
            ivReplace -> {
                // The picked image comes back through onActivityResult with request code 101 and
                // becomes the new background.
                GalleryActivity.startForResult(this, "main", false, 10, 101)
            }
        }
    }

    private class MenuAnimatorListener : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
        }
    }

    private fun initPremiumIcon() {
        // The badge shows only in result mode, when billing is enabled and not purchased, because
        // that is when pressing save opens billing.
        if (Billing.isEnabled() && !Billing.isPurchased() && editView.editMode == "edit_mode_result") {
            resources.getDrawable(R.drawable.icon_system_edit_premium).run {
                // setCompoundDrawables needs bounds on the drawable, so they are set to its
                // intrinsic size first.
                setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                ivSave.setCompoundDrawables(this, null, null, null)
                ivSave.setCompoundDrawablePadding(DeviceUtils.dpToPxInt(10.0f))
            }
        } else {
            ivSave.setCompoundDrawables(null, null, null, null)
        }
    }

    private fun updateUndoRedoIcons() {
        ivRestore.run {
            // A null history compares as not false, so both buttons then stay enabled.
            if (actionHistory?.canRedo() == false) {
                isEnabled = false
                setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_after_normal))
            } else {
                isEnabled = true
                setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_after_highlight))
            }
        }
        ivRevert.run {
            if (actionHistory?.canUndo() == false) {
                isEnabled = false
                setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_before_normal))
            } else {
                isEnabled = true
                setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_before_highlight))
            }
        }
    }

    private fun jumpToSaveTask(uri: Uri, path: String, albumType: Int) {
        // Scans the saved file into the media store, and ShareCallback continues the share chain
        // afterwards.
        MediaStoreHelper.scanAndNotify(this, File(path), true, false, 0, ShareCallback(this))
    }

    private fun onSaveSucceeded(uri: Uri?, path: String, albumType: Int) {
        // Starts the copy or encrypt step with priority 1.
        ShareCopyTask(this, path, uri, albumType, 1).start()
    }

    private fun showSavingAnimation() {
        // The cover blocks touches on the editor while the animation plays.
        loadingCover.setVisibility(View.VISIBLE)
        animatorView.visibility = View.VISIBLE
        animatorView.playAnimation()
    }

    private fun hideSavingAnimation() {
        animatorView.cancelAnimation()
        animatorView.visibility = View.GONE
        loadingCover.visibility = View.GONE
    }

    private fun showRefreshedActions(actions: List<Action<Any>>, currentIndex: Int) {
        // Rebuilds the view from the full list. Actions with state 1 are skipped, path actions are
        // collected as copies, the last edge bitmap wins, and gesture matrices are applied in list
        // order. Example: a brush path followed by an edge action with state 1 leaves edgeBitmap
        // null, so the UI goes back to the outline stage.
        val pathBeans = mutableListOf<PathBean>()
        var edgeBitmap: Bitmap? = null
        editView.fitToBitmap()
        // Clears the stored matrix so replayed gestures start from the fitted position.
        editView.setLastMatrix(null)
        // Posted so the replay runs after fitToBitmap and setLastMatrix(null) have taken effect.
        editView.post {
            actions.forEach { action ->
                when (action.state) {
                    1 -> {
                    }
                    else -> when (action.type) {
                        "action_type_cutout_path_brush", "action_type_cutout_path_eraser" -> pathBeans.add(
                            (action.value as PathBean).copy()
                        )

                        "action_type_cutout_edge" -> edgeBitmap = action.value as Bitmap

                        "action_type_cutout_gesture" -> editView.setCurrentMatrix(action.value as Result<*, *>)
                        else -> {
                        }
                    }
                }
            }

            editView.run {
                setPathBeans(pathBeans)
                setOriginEdgeBitmap(edgeBitmap)
                // With no edge bitmap left, the UI returns to the outline stage: manual brush,
                // edit mode off, first tab selected, switch checked and panel shown. This is the
                // reverse of what btnDone sets up.
                if (edgeBitmap == null) {
                    setAllBrushMode("brush_mode_manual")
                    setIsEditMode(false)
                    rvMenu.setSelection(0)
                    adapter.setSelectedPosition(0)
                    adapter.notifyDataSetChanged()
                    btnDone
                    switchButton.setChecked(true)
                    switchButton.invalidate()
                    editView.switchEditMode("edit_mode_brush")
                    setPanelVisible(true)
                } else {
                    invalidate()
                }
            }
        }
    }

    /**
     * Called by BitmapUtils.saveBitmap. It keeps the saved bitmap for sharing and continues only
     * when a path was returned.
     */
    private class SaveCallback(val outer: SaveTask) : MediaStoreHelper.MediaSaveCallback {

        override fun onMediaSaved(path: String?, uri: Uri?, type: Int) {
            outer.this_outer.resultBitmap = outer.bitmap
            outer.this_outer.onSaveSucceeded(uri, path ?: return, 0)
        }
    }

    /**
     * For a private source, the saved file is hashed to a thumbnail name in the download thumbnail
     * folder and encrypted, and a null hash stops the chain with the loading cover hidden.
     * Otherwise the cover is hidden and the media scan runs, but only when a uri exists.
     */
    private class ShareCopyTask(val outer: CutoutEditActivity, val s: String, val uri: Uri?, val i: Int, priority: Int) : AdaptiveRunnable(priority) {

        override fun run() {
            if (outer.isPrivate) {
                val thumb = CacheKeys.md5(s)
                if (thumb == null) {
                    outer.hideSavingAnimation()
                    return
                }
                val thumbnailBean = ThumbnailBean().apply {
                    setFrameCount(1)
                    setName(File(DownloadManager.getThumbnailDir(), thumb).path)
                    setPath(s)
                    setUri(uri)
                    setDateTaken(System.currentTimeMillis())
                    setQuality(i)
                }
                // The bean holds the file length, the current time, the path, an empty string and
                // the thumbnail bean, in that order.
                val itemBean = PhotoInfoBean(
                    File(s).length(),
                    System.currentTimeMillis(),
                    s,
                    "",
                    thumbnailBean
                )
                DownloadManager.encrypt(itemBean, EncryptCallback(this), listener = null)
            } else {
                outer.hideSavingAnimation()
                if (uri != null) {
                    outer.jumpToSaveTask(uri, s, i)
                }
            }
        }
    }

    private class EncryptCallback(val outer: ShareCopyTask) : EncryptListener {
        /**
         * Marks the vault as updated and continues sharing with the bean's note as the path,
         * keeping the original uri and quality.
         */
        override fun onSuccess(itemBean: PhotoInfoBean) {
            outer.outer.hideSavingAnimation()
            AppStorage.setVaultUpdated(true)
            outer.uri?.let {
                outer.outer.jumpToSaveTask(it, itemBean.note, outer.i)
            }
        }

        override fun onStart() = Unit

        /**
         * Failure stops the chain after a toast, and the activity stays open.
         */
        override fun onFailed(reason: String, itemBean: PhotoInfoBean) {
            outer.outer.hideSavingAnimation()
            ToastUtils.show(outer.outer.getString(R.string.album_select_secret_vault_encryption_failed))
        }
    }

    private fun saveTask(): SaveTask {
        // The bitmap is taken at call time, so later edits do not change what is saved.
        val bitmap = editView.captureBitmap(3)
        return SaveTask(this, bitmap)
    }

    private class SaveTask(this_outer: CutoutEditActivity, val bitmap: Bitmap?) : AsyncTask<Any, Int, Boolean>() {

        val this_outer: CutoutEditActivity = this_outer

        override fun onPreExecute() {
            this_outer.showSavingAnimation()
        }

        override fun doInBackground(vararg params: Any): Boolean {
            // params[0] is the directory and params[1] the file name, in the order passed to
            // execute in onClick.
            return BitmapUtils.saveBitmap(this_outer, bitmap, params[0] as String, params[1] as String, SaveCallback(this))
        }

        /**
         * A failed save shows a toast and closes the editor. A successful one raises the save
         * counter and leaves the share chain to SaveCallback.
         */
        override fun onPostExecute(result: Boolean?) {
            this_outer.hideSavingAnimation()
            if (result == true)  {
                SaveCounter.setCount(SaveCounter.getCount() + 1)
                Toast.makeText(this_outer.applicationContext, this_outer.resources.getString(R.string.image_edit_save_success), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this_outer.applicationContext, this_outer.resources.getString(R.string.image_edit_save_fail), Toast.LENGTH_SHORT).show()
                this_outer.finish()
            }
        }
    }

    private fun showExitDialog() {
        // An open guide is closed first, so back leaves the guide before it can leave the editor.
        if (guideVideoView?.isShown == true) {
            NotchHelper.exitFullScreen(window)
            showGuide(false)
        } else if (dialog == null) {
            dialog = AlertDialog.Builder(this).create()
            dialog?.show()
            val dialogWindow = dialog?.window
            dialogWindow?.setContentView(R.layout.layout_alert_dialog)
            dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
            val title = dialogWindow?.findViewById<TextView>(R.id.title)
            val detail = dialogWindow?.findViewById<TextView>(R.id.detail)
            val btnCancel = dialogWindow?.findViewById<RippleButton>(R.id.btn_cancel)
            val btnOk = dialogWindow?.findViewById<RippleButton>(R.id.btn_ok)
            title?.setText(R.string.edit_exit_dialog_title)
            detail?.setText(R.string.edit_exit_dialog_message)
            btnCancel?.setText(R.string.edit_exit_dialog_cancel)
            btnCancel?.setOnClickListener {
                dialog?.dismiss()
            }
            btnOk?.setText(R.string.edit_exit_dialog_save)
            // The ok button sets an ad flag and finishes the activity without running a save.
            btnOk?.setOnClickListener {
                adManager?.setAdFlag(8)
                finish()
            }
            dialog?.run {
                // Back can dismiss the dialog, but a touch outside it cannot.
                setCancelable(true)
                setCanceledOnTouchOutside(false)
            }
            FontUtils.initWith(dialog)
            FontUtils.applyFonts(title, detail, btnCancel, btnOk)
        } else {
            dialog?.show()
        }
    }

    private class ShareCallback(val outer: CutoutEditActivity) : MediaStoreHelper.MediaSaveCallback {

        override fun onMediaSaved(path: String?, uri: Uri?, type: Int) {
            // Moves the rest of the chain to the background executor, and a null path stops it.
            BackgroundExecutor.execute(ShareSaveRunnable(this, uri, path ?: return))
        }
    }

    private class ShareSaveRunnable(val outer: ShareCallback, val uri: Uri?, val s: String) : Runnable {

        override fun run() {
            // A scaled copy is cached on the application object for the share screen to use.
            val bitmap = outer.outer.resultBitmap ?: outer.outer.editView.getResultBitmap()
            AppApplication.getInstance()!!.setCachedBitmap(
                BitmapUtils.scaleBitmap(bitmap, 0, bitmap.width, bitmap.height, true)
            )
            // Falls back to parsing the file path when the scan gave no uri.
            val share = uri ?: Uri.parse(s)
            if (share != null) {
                // The key is the uri string followed by the current time in milliseconds.
                // onShareContinueEvent matches events against it.
                outer.outer.sharePath = "${share}${System.currentTimeMillis()}"
                outer.outer.sharePath?.let { key ->
                    val runnable = ShareRunnable(this, share, 1, null, key, 1)
                    outer.outer.showInterstitialAdThenRun(runnable)
                }
            }
        }
    }

    private class ShareRunnable(val outer: ShareSaveRunnable, val uri: Uri?, val i: Int, val bundle: Bundle?, val s: String, priority: Int) : AdaptiveRunnable(priority) {

        override fun run() {
            // Opens the share screen with the uri, the key and the saved path, and a null uri
            // stops it.
            ShareActivity.start(outer.outer.outer, uri ?: return, i, bundle, s, "cutout_share", outer.s)
        }
    }
}
