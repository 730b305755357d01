/*
 * Runs the path-animation editor for one image. A background task decodes the source into a
 * Project stored through DatabaseHandler, and then the user can place and drag animation points,
 * paint mask and erase strokes on a zoomable preview, play the animation, and export it. Touches
 * on zoomImageView are mapped into bitmap coordinates and dispatched by the ToolsController mode.
 * Each change is persisted on the project and recorded through HistoryController into
 * ActionHistory, whose restore and revert callbacks rebuild points and speed in applyActions.
 * refreshPreview redraws from EditManager after nearly every step and does nothing until
 * loadProject sets projectLoaded.
 */
package com.syneno.function.di.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.PreferenceHelper
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.kooky.R
import com.syneno.app.GalleryState
import com.syneno.app.AppApplication
import com.syneno.bean.BitmapBean
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.bean.VideoQuality
import com.syneno.function.collage.ui.CollageSeekBar
import com.syneno.function.di.model.Point
import com.syneno.function.di.model.Project
import com.syneno.function.di.openglutil.BitmapUtils
import com.syneno.function.di.openglutil.VideoExporter
import com.syneno.function.di.widget.EnlargeImageView
import com.syneno.function.di.widget.RingProgressView
import com.syneno.function.di.widget.ZoomImageView
import com.syneno.function.edit.ui.SavingVideoAnimationView
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.function.gallery.utils.EncryptListener
import com.syneno.function.gallery.utils.ItemCallback
import com.syneno.function.share.ui.ShareActivity
import com.syneno.ui.RippleHelper
import com.syneno.ui.view.CustomNumSeekBar
import com.syneno.ui.view.GuideVideoView
import com.syneno.ui.view.HorizontalRecyclerView
import com.syneno.ui.view.OnNumSeekBarChangeListener
import com.syneno.ui.view.SaveButton
import com.syneno.utils.CacheKeys
import com.syneno.utils.DensityUtils
import com.syneno.utils.EventTracker
import com.syneno.utils.FontUtils
import com.syneno.utils.MediaStoreHelper
import com.syneno.utils.NotchHelper
import com.syneno.utils.VideoQualityDialog

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.BackgroundExecutor
import unnamed.Action
import unnamed.ActionHistory
import unnamed.AdManager
import unnamed.AppHelper
import unnamed.BottomTagAdapter
import unnamed.DatabaseHandler
import unnamed.DynamicItem
import unnamed.EditManager
import unnamed.ErrorReporter
import unnamed.HistoryController
import unnamed.MathUtils
import unnamed.EditTabConfig
import unnamed.Result
import unnamed.SaveCounter
import unnamed.ShareContinueEvent
import unnamed.ToolsController
import unnamed.ValueDynamic

class DynamicImageFragment : Fragment(), DynamicEditActivity.KeyDownListener, View.OnClickListener, ActionHistory.ActionListener {

    companion object {
        private val MODE_SELECT = 1
        private val MODE_BRUSH = 2
        private val MODE_ERASE = 3
        private val MODE_ROTATE = 4
        private val MODE_NORMAL = 5
        private val MODE_MASK = 6
        private val MODE_ZOOM = 7
        /**
         * Codes 8 and 9 are not named here; the touch handler sets them while an existing point is
         * being dragged.
         */
        private val MODE_SPEED = 10

        /**
         * Public read-only access to four of the private mode codes.
         */
        val speedMode: Int
            get() = MODE_SPEED

        val normalMode: Int
            get() = MODE_NORMAL

        val brushMode: Int
            get() = MODE_BRUSH

        val rotateMode: Int
            get() = MODE_ROTATE
    }

    private lateinit var exitButton: ImageView
    private lateinit var saveButton: SaveButton
    private lateinit var guideButton: RippleImageView
    private lateinit var restoreButton: ImageView
    private lateinit var revertButton: ImageView
    private lateinit var enlargeImageView: EnlargeImageView
    private lateinit var recyclerView: HorizontalRecyclerView
    private lateinit var dynamicAdapter: BottomTagAdapter
    private var rootView: View? = null
    private lateinit var zoomImageView: ZoomImageView
    private lateinit var detailToolsView: ImageView
    private lateinit var seekBar: CollageSeekBar
    private lateinit var playProgressView: RingProgressView
    private lateinit var playButton: ImageView
    private lateinit var speedLayout: LinearLayout
    private lateinit var animatorView: LottieAnimationView
    private lateinit var loadingCoverView: View
    private var savingAnimView: SavingVideoAnimationView? = null
    private lateinit var databaseHandler: DatabaseHandler

    private var undoRedoManager: ActionHistory? = null
    private lateinit var historyController: HistoryController
    private var toolsController: ToolsController? = null
    /**
     * The point placed or stretched by the current gesture; replaced at each ACTION_DOWN.
     */
    private var touchPoint: Point? = null
    /**
     * First point of a normal-mode stroke. It is kept until ACTION_UP, where a short release marks
     * it inactive.
     */
    private var currentPoint: Point? = null
    /**
     * Copy of the mask taken at ACTION_DOWN in erase and mask modes; given to recordMask at
     * release as the earlier state.
     */
    private var maskBitmap: Bitmap? = null
    private var touchDownX: Float = 0f
    private var touchDownY: Float = 0f
    /**
     * Speed from the seek bar, from 10000 at progress 0 down to 2000 at max.
     */
    private var speedValue: Int = 0
    /**
     * Last bitmap position during a point drag; each move is measured from it.
     */
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    private var mirrored: Boolean = false
    /**
     * Becomes true once a drag actually shifted points, and decides at release whether a move
     * action is recorded.
     */
    private var moved: Boolean = false
    private var dragging: Boolean = false
    /**
     * Mode to put back when a drag in modes 8 or 9 ends.
     */
    private var savedMode: Int = -1
    /**
     * Last tapped tab position, passed to historyController on every preview refresh.
     */
    private var selectedIndex: Int = 0
    /**
     * Gates touch handling, playback, saving and preview drawing. It is true only after
     * loadProject, and resetPlayback and loadBitmapProject clear it.
     */
    private var projectLoaded: Boolean = false
    private var gifMode: Boolean = false
    /**
     * Painted under every preview frame in refreshPreview.
     */
    private var backgroundColor = ResourceUtils.getColor(R.color.colorFundoCrop)
    /**
     * Mutable copy of the decoded image, set by loadBitmapProject; ImageSaveTask prefers it for
     * the cached share image.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * Last frame shown, with the background applied; the save task falls back to it when
     * sourceBitmap is null.
     */
    private var previewBitmap: Bitmap? = null
    private var adManager: AdManager? = null

    private var dynamicItems: List<DynamicItem> = ArrayList()
    /**
     * Points of the current normal-mode stroke. A new list is started at each stroke's first
     * point.
     */
    private var strokePoints = CopyOnWriteArrayList<Point>()
    /**
     * Collects every point added across gestures and is passed to each history record call;
     * nothing in this class clears it.
     */
    private var pendingPoints = CopyOnWriteArrayList<Point>()
    /**
     * Set when sharing is prepared. A ShareContinueEvent carrying the same key reopens the
     * gallery.
     */
    private lateinit var currentJumpKey: String
    private var exitDialog: AlertDialog? = null

    private var sourceBean: BitmapBean? = null
    private var sourcePath: String? = null
    private var project: Project? = null
    private var fromAlbum: Boolean = false

    /**
     * Kept so that the saving overlay's cancel button can stop the running export.
     */
    private var exporter: VideoExporter? = null

    private var guideVideoView: GuideVideoView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and unregistered in onDestroy, so share events arrive for the fragment's
        // whole life, not only while its view exists.
        EventBus.getDefault().register(this)
        // fromAlbum is true only for sort order 1 (a vault item). In that case caption is loaded instead of
        // displayName, and saving goes through the vault.
        val bean = arguments?.getParcelable<BitmapBean>("source_bean")
        sourceBean = bean
        fromAlbum = bean != null && bean.sortOrder == 1
        sourcePath = if (fromAlbum) sourceBean?.caption else sourceBean?.displayName
        dynamicItems = EditTabConfig.instance.animatePathTools()
        adManager = AdManager()
        adManager!!.init()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_dynamic_image, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //initialize components
        exitButton = view.findViewById(R.id.exit)
        saveButton = view.findViewById(R.id.save)
        guideButton = view.findViewById(R.id.guide)
        // Ripples are applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            RippleHelper.applyRipple(exitButton)
            RippleHelper.applyRipple(guideButton)
        }
        restoreButton = view.findViewById(R.id.iv_restore)
        revertButton = view.findViewById(R.id.iv_revert)
        zoomImageView = view.findViewById(R.id.iv_source_image)
        enlargeImageView = view.findViewById(R.id.imageZoom)
        enlargeImageView.setVisibility(View.INVISIBLE)
        enlargeImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        enlargeImageView.setZoomImageView(zoomImageView)
        recyclerView = view.findViewById(R.id.dynamic_recycler_view)

        detailToolsView = view.findViewById(R.id.imageDetailTools)
        detailToolsView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        detailToolsView.setVisibility(View.VISIBLE)

        playProgressView = view.findViewById(R.id.play_animate)
        seekBar = view.findViewById(R.id.seekBar)
        playButton = view.findViewById(R.id.iv_play)
        animatorView = view.findViewById(R.id.animator_view)
        speedLayout = view.findViewById(R.id.speed_layout)
        loadingCoverView = view.findViewById(R.id.loading_cover)
        savingAnimView = view.findViewById(R.id.saving_video_anim_view)

        playButton.setBackgroundResource(R.drawable.icon_edit_animate_play)
        speedLayout.setVisibility(View.GONE)

        //add listener
        exitButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        guideButton.setOnClickListener(this)
        playProgressView.setOnClickListener(this)
        playButton.setOnClickListener(this)
        restoreButton.setOnClickListener(this)
        revertButton.setOnClickListener(this)

        // The playback ring starts empty.
        playProgressView.mCurrentProgress = 0
        resetSaveButton()

        // This fragment is the listener: onAdded refreshes the undo buttons, and onRestored and
        // onReverted reapply a history state through applyActions.
        undoRedoManager = ActionHistory().apply {
            setActionListener(this@DynamicImageFragment)
        }
        // Set up HistoryController
        historyController = HistoryController.getInstance().apply {
            setActionHistory(undoRedoManager)
        }
        // Runs before any history exists, so both buttons start enabled or disabled according to
        // an empty ActionHistory.
        refreshUndoRedoButtons()

        // Initialize ToolsController for normal mode by default
        toolsController = ToolsController.getInstance()
        toolsController?.mode = MODE_NORMAL
        databaseHandler = DatabaseHandler.geInstance(context)

        // context!! requires the fragment to be attached, which holds during onViewCreated.
        dynamicAdapter = BottomTagAdapter(context!!).apply { setData(dynamicItems) }
        recyclerView.setPadding(DensityUtils.dp2px(context, 23F))
        recyclerView.adapter = dynamicAdapter
        dynamicAdapter.setOnItemClickListener(object : BottomTagAdapter.OnItemClickListener {
            // Positions 0, 1, 2 and 6 switch modes; any other position only updates selectedIndex.
            override fun onItemClick(position: Int) {
                selectedIndex = position
                switchMode(position)
            }
        })

        savingAnimView?.setCancelClickListener(View.OnClickListener {
            // Cancelling stops the exporter, then shows the exit dialog and hides the progress
            // overlay.
            exporter?.cancel(false)
            showExitDialog()
            hideSavingAnimation()
        })

        zoomImageView.setScaleListener(object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Drawing depends on zoomScale, so the preview is redrawn while pinching.
                refreshPreview()
                return super.onScale(detector)
            }
        })

        zoomImageView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val controller = toolsController ?: ToolsController.getInstance()
                // Touches are ignored until a project is loaded and while the animation plays.
                // Returning false leaves them to the view's own handling, such as pinch zoom.
                if (!projectLoaded) return false
                if (controller?.isPlaying == true) return false

                // Map touch coordinates to source bitmap coordinates
                val pointerIndex = event.actionIndex
                val xScreenPoint = floatArrayOf(event.getX(pointerIndex), event.getY(pointerIndex))
                val inverseMatrix = Matrix()
                // Screen coordinates are mapped into bitmap space by inverting the image matrix
                // and then adding the scroll offset. For example, with scale 2, translation 100
                // and no scroll, screen x 300 maps to (300 − 100) / 2 = 100. If the matrix cannot
                // be inverted, inverseMatrix stays the identity.
                zoomImageView.imageMatrix?.invert(inverseMatrix)
                inverseMatrix.postTranslate(zoomImageView.scrollX.toFloat(), zoomImageView.scrollY.toFloat())
                inverseMatrix.mapPoints(xScreenPoint)
                val xTrans = xScreenPoint[0]
                val yTrans = xScreenPoint[1]
                val p = Point(xTrans, yTrans, true)

                // event.action is compared as a whole value, so secondary-pointer events match no
                // branch and return false.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        dragging = true
                        touchDownX = xTrans
                        touchDownY = yTrans
                        lastX = touchDownX
                        lastY = touchDownY
                        // By default touchPoint is built with true as its third argument; select
                        // and normal modes replace it with a point built with false.
                        touchPoint = Point(touchDownX, touchDownY, true)
                        when (controller.currentMode) {
                            MODE_SELECT -> {
                                touchPoint = Point(touchDownX, touchDownY, false)
                                // The point is added to the project and EditManager only when
                                // EditManager.containsPoint reports it absent.
                                if (!EditManager.containsPoint(touchPoint)) {
                                    project?.addPoint(databaseHandler, touchPoint)
                                    EditManager.addPoint(touchPoint)
                                }
                            }
                            MODE_BRUSH -> {
                                // The tolerance argument shrinks as zoom grows, for example 0.5 at
                                // zoomScale 2.
                                val onScreenPoint = controller.findNearbyPoint(touchPoint, p, 1f / zoomImageView.zoomScale, true)
                                updateEnlargeOf(xTrans, yTrans)
                                refreshPreview()
                                enlargeImageView.moveTo(xTrans, yTrans)
                                enlargeImageView.visibility = View.VISIBLE
                                // With nothing nearby, the finger position becomes EditManager's
                                // preview point. Otherwise the mode is saved and replaced with 9,
                                // which the ACTION_MOVE and ACTION_UP branches handle as a drag of
                                // the items found for the hit point.
                                if (onScreenPoint == null) {
                                    EditManager.setPreviewPoint(p)
                                } else {
                                    savedMode = controller.mode
                                    // an existing point was hit: move it
                                    controller.mode = 9
                                    val actions = historyController.findItemsOf(onScreenPoint)
                                    EditManager.selectItems(actions)
                                }
                            }
                            MODE_ERASE -> {
                                updateEnlargeOf(xTrans, yTrans)
                                controller.setDrawing(true)
                                val bitmap = ToolsController.getMaskBitmap()
                                // The mask is copied at touch-down so that recordMask at release
                                // receives both the state before this stroke and the new one.
                                maskBitmap = if (bitmap != null) bitmap.copy(Bitmap.Config.ARGB_8888, true) else null
                                controller.erase(touchDownX, touchDownY, zoomImageView.zoomScale)
                                refreshPreview()
                                enlargeImageView.moveTo(xTrans, yTrans)
                                enlargeImageView.visibility = View.VISIBLE
                            }
                            MODE_ROTATE -> {
                                // Rotate mode only resets the tool here; hit testing happens at
                                // ACTION_UP.
                                controller.resetTool()
                            }
                            MODE_NORMAL -> {
                                touchPoint = Point(touchDownX, touchDownY, false)
                                val onScreenPoint = controller.findNearbyPoint(touchPoint, p, 1f / zoomImageView.zoomScale, false)
                                // A miss starts a new stroke: a fresh strokePoints list whose
                                // first point is also added to pendingPoints and recorded at once.
                                // currentPoint is set even when the point already existed.
                                if (onScreenPoint == null) {
                                    if (!EditManager.containsPoint(touchPoint)) {
                                        project?.addPoint(databaseHandler, touchPoint)
                                        EditManager.addPoint(touchPoint)

                                        strokePoints = CopyOnWriteArrayList()
                                        strokePoints.add(touchPoint)
                                        pendingPoints.add(touchPoint)
                                        historyController.recordPoints(controller.currentMode, strokePoints, true)
                                    }
                                    currentPoint = touchPoint
                                } else {
                                    // Mode 8 here, like 9 in brush mode, makes the move and up
                                    // branches drag the selected items.
                                    savedMode = controller.mode
                                    // an existing point was hit: move it
                                    controller.mode = 8
                                    val actions = historyController.findItemsOf(onScreenPoint)
                                    EditManager.selectItems(actions)
                                }
                            }
                            MODE_MASK -> {
                                updateEnlargeOf(xTrans, yTrans)
                                controller.setDrawing(true)
                                val bitmap = ToolsController.getMaskBitmap()
                                maskBitmap = if (bitmap != null) bitmap.copy(Bitmap.Config.ARGB_8888, true) else null
                                controller.paintMask(touchDownX, touchDownY, zoomImageView.zoomScale)
                                refreshPreview()
                                enlargeImageView.moveTo(xTrans, yTrans)
                                enlargeImageView.visibility = View.VISIBLE
                            }
                        }
                        // Redraws after every down, even when a branch has already refreshed.
                        refreshPreview()
                        return true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Move events without an earlier down in this listener are skipped through
                        // dragging.
                        if (dragging) {
                            when (controller.currentMode) {
                                MODE_SELECT -> touchPoint?.setEnd(xTrans, yTrans)
                                MODE_BRUSH -> {
                                    updateEnlargeOf(event.x, event.y)
                                    refreshPreview()
                                    enlargeImageView.moveTo(xTrans, yTrans)
                                    EditManager.setPreviewPoint(p)
                                }
                                MODE_ERASE -> {
                                    updateEnlargeOf(event.x, event.y)
                                    controller.erase(xTrans, yTrans, zoomImageView.zoomScale)
                                    refreshPreview()
                                    enlargeImageView.moveTo(xTrans, yTrans)
                                }
                                MODE_NORMAL -> {
                                    touchPoint?.setEnd(xTrans, yTrans)
                                    val dist = touchPoint?.distanceTo(p) ?: 0.0
                                    // A new point is placed only after the finger travels the
                                    // minimum distance scaled by zoom. For example, a minimum of
                                    // 40 at zoomScale 2 needs 20 bitmap units. The previous
                                    // point's end is saved first, then the new point starts at the
                                    // finger.
                                    if (dist >= controller.computeMinDistance() / zoomImageView.zoomScale) {
                                        project?.updatePoint(databaseHandler, touchPoint)
                                        touchPoint = Point(xTrans, yTrans, false)
                                        project?.addPoint(databaseHandler, touchPoint)
                                        EditManager.addPoint(touchPoint)

                                        strokePoints.add(touchPoint)
                                        pendingPoints.add(touchPoint)
                                        historyController.recordPoints(controller.currentMode, strokePoints, true)
                                    }
                                }
                                MODE_MASK -> {
                                    updateEnlargeOf(event.x, event.y)
                                    controller.paintMask(xTrans, yTrans, zoomImageView.zoomScale)
                                    refreshPreview()
                                    enlargeImageView.moveTo(xTrans, yTrans)
                                }
                                // Points shift by the change since the last event. For example,
                                // moving from (100,100) to (104,97) shifts them by (4,−3). moved
                                // is set whenever movePoints returns 0 or more.
                                8, 9 -> {
                                    val dx = xTrans - lastX
                                    val dy = yTrans - lastY
                                    updateEnlargeOf(event.x, event.y)
                                    refreshPreview()
                                    enlargeImageView.moveTo(xTrans, yTrans)
                                    if (EditManager.movePoints(dx, dy, historyController) >= 0) moved = true
                                    lastX = xTrans
                                    lastY = yTrans
                                }
                            }
                            refreshPreview()
                        }
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        dragging = false
                        // The magnifier is hidden on every release, whatever the mode.
                        enlargeImageView.visibility = View.INVISIBLE
                        when (controller.currentMode) {
                            MODE_SELECT -> {
                                touchPoint?.setEnd(xTrans, yTrans)
                                project?.updatePoint(databaseHandler, touchPoint)
                                historyController.recordPoint(controller.currentMode, touchPoint, true, pendingPoints, project)
                            }
                            MODE_BRUSH -> {
                                // In brush mode the point is added only at release, at the
                                // lift-off position, and then the preview point is cleared.
                                project?.addPoint(databaseHandler, p)
                                EditManager.addPoint(p)
                                pendingPoints.add(p)
                                historyController.recordPoint(controller.currentMode, p, true, pendingPoints, project)
                                EditManager.setPreviewPoint(null)
                            }
                            MODE_ERASE -> {
                                controller.setDrawing(false)
                                val bitmap = ToolsController.getMaskBitmap()
                                // insertBitmap stores a scaled copy on the project and saves it in
                                // the background. recordMask receives the copy from touch-down and
                                // the current mask; erase passes true, mask passes false.
                                insertBitmap(bitmap)
                                historyController.recordMask(controller.currentMode, maskBitmap, bitmap, true, pendingPoints, project)
                            }
                            MODE_ROTATE -> {
                                // A release on a point deactivates every item found for it and
                                // commits them as an edit. A miss does nothing.
                                val onScreenPoint = controller.findPointAt(touchPoint, p, 1f / zoomImageView.zoomScale)
                                if (onScreenPoint != null) {
                                    val actions = historyController.findItemsOf(onScreenPoint)
                                    actions?.forEach { it.point?.setActive(false) }
                                    EditManager.selectItems(actions)
                                    controller.setSelected(false)
                                    commitEditedPoints()
                                }
                            }
                            MODE_NORMAL -> {
                                val lastPoint = currentPoint
                                if (lastPoint != null) {
                                    val dist = currentPoint?.distanceTo(p) ?: 0.0
                                    // If distanceTo reports 10 or less between the stroke's first
                                    // point and the release, that first point is marked inactive
                                    // and saved.
                                    if (dist <= 10f) {
                                        lastPoint.setActive(false)
                                        project?.updatePoint(databaseHandler, lastPoint)
                                    }
                                }
                                currentPoint = null
                                // while the end point equals the release position, take the end of an earlier stroke point
                                var index = 1
                                while (touchPoint?.endX == xTrans) {
                                    if (touchPoint?.endY != yTrans) break
                                    // index walks back from the newest stroke point:
                                    // strokePoints[size−1] first, then size−2, and so on. The walk
                                    // stops when the end no longer equals the release position or
                                    // the list runs out.
                                    val strokeIndex = strokePoints.size - index
                                    index++
                                    if (strokeIndex < 0) break
                                    touchPoint?.endX = strokePoints[strokeIndex]?.endX ?: 0f
                                    touchPoint?.endY = strokePoints[strokeIndex]?.endY ?: 0f
                                }
                                touchPoint?.setEnd(xTrans, yTrans)
                                project?.updatePoint(databaseHandler, touchPoint)
                                // The full stroke is recorded before finishAction is called.
                                historyController.recordStroke(controller.currentMode, strokePoints, true, pendingPoints, true, project)
                                historyController.finishAction()
                            }
                            MODE_MASK -> {
                                controller.setDrawing(false)
                                val bitmap = ToolsController.getMaskBitmap()
                                insertBitmap(bitmap)
                                historyController.recordMask(controller.currentMode, maskBitmap, bitmap, false, pendingPoints, project)
                            }
                            8, 9 -> {
                                // The mode saved at ACTION_DOWN is put back before recording. A
                                // move action is recorded only if points shifted, but positions
                                // are saved either way.
                                controller.mode = savedMode
                                if (moved) {
                                    historyController.recordProjectAction("action_type_dynamic_move", project, controller.currentMode, pendingPoints)
                                    moved = false
                                }
                                EditManager.savePoints(databaseHandler, project)
                                historyController.finishAction()
                            }
                        }
                        refreshPreview()
                        return true
                    }
                }
                return false
            }
        })

        // Zooming starts enabled only if the current mode is MODE_ZOOM.
        zoomImageView.setZoomAtivado(toolsController?.currentMode == MODE_ZOOM)
        // History is cleared here before the load task starts, and loadBitmapProject clears it
        // again on the background thread.
        historyController.clear()
        LoadImageTask().execute()
        rootView = view

        seekBar.setProgressTumb(resources.getDrawable(R.color.white))
        seekBar.setNumBgTumb(resources.getDrawable(R.drawable.seek_bar_bg_white_no_alpha))
        seekBar.setTouchWidth(DensityUtils.dp2px(this.context, 12f))
        seekBar.setProgressBarHeight(DensityUtils.dp2px(this.context, 1f))
        // The label starts at 50.
        seekBar.setText("50")
        seekBar.setOnSeekBarChangeListener(object : OnNumSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: CustomNumSeekBar) {}

            override fun onProgressChanged(seekBar: CustomNumSeekBar, progress: Int, isChanged: Boolean) {
                // Progress 0 gives 10000 and max gives 2000. With max 100 and progress 50, this is
                // 10000 − 4000 = 6000.
                speedValue = 10000 - MathUtils.roundToInt(progress.toFloat() / this@DynamicImageFragment.seekBar.max * 8000f)
                this@DynamicImageFragment.seekBar.setText(progress.toString())
                // Only user changes save the speed here. onStopTrackingTouch saves it again and
                // records one history action per drag.
                if (isChanged) {
                    EditManager.setSpeed(speedValue)
                    project?.speed = speedValue
                    project?.saveSpeed(databaseHandler)
                }
            }

            override fun onStopTrackingTouch(seekBar: CustomNumSeekBar) {
                EditManager.setSpeed(speedValue)
                project?.speed = speedValue
                project?.saveSpeed(databaseHandler)
                historyController.recordProjectAction("action_type_dynamic_speed", project, toolsController?.currentMode ?: normalMode, pendingPoints)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.exit -> {
                showExitDialog()
            }
            R.id.save -> {
                // Playback is stopped and zoom reset before the quality dialog opens.
                if (!projectLoaded) return

                pausePlayback()
                playProgressView.reset()
                toolsController?.resetTool()
                toolsController?.pause()
                zoomImageView.resetZoom()
                showQualityDialog()
            }
            R.id.iv_play,
            R.id.play_animate -> {
                if (!projectLoaded) return
                if (toolsController?.isPlaying == true) {
                    pausePlayback()
                    playProgressView.reset()
                } else {
                    startPlayback()
                }
            }
            R.id.guide -> {
                NotchHelper.hideSystemBars(activity?.window)
                pausePlayback()
                playProgressView.reset()
                showGuideView(true)
            }
            R.id.iv_restore -> {
                undoRedoManager?.restore()
            }
            R.id.iv_revert -> {
                undoRedoManager?.revert()
            }
        }
    }

    /**
     * Any key, not only Back, opens the exit dialog and is reported as handled, so the activity
     * skips its own key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        showExitDialog()
        return true
    }

    override fun onDestroyView() {
        // The dialog is dismissed with the view; the same instance stays in exitDialog and is
        // shown again later.
        exitDialog?.dismiss()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        Runtime.getRuntime().gc()
        super.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        adManager?.destroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * onAdded only refreshes the buttons, while restore and revert both rebuild state through
     * applyActions.
     */
    override fun onAdded(actions: List<Action<Any>>, index: Int) {
        refreshUndoRedoButtons()
    }

    override fun onRestored(actions: List<Action<Any>>, index: Int) {
        applyActions(actions, index)
    }

    override fun onReverted(actions: List<Action<Any>>, index: Int) {
        applyActions(actions, index)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Leaving the screen stops playback and resets the ring.
     */
    override fun onPause() {
        super.onPause()
        toolsController?.pause()
        playProgressView.reset()
        pausePlayback()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        // The isInitialized check is needed because currentJumpKey stays unset until sharing is
        // prepared.
        if (::currentJumpKey.isInitialized && TextUtils.equals(currentJumpKey, event.key)) {
            GalleryActivity.start(context, "main", false, 9, "intent_action_select_image_to_animate")
            activity?.finish()
        }
    }

    /**
     * Builds the dialog on first use and only shows it again afterwards. OK passes scene 8 to the
     * ad manager when there is one and then finishes the activity.
     */
    private fun showExitDialog() {
        pausePlayback()
        val dialog = exitDialog
        if (dialog == null) {
            exitDialog = AlertDialog.Builder(requireContext()).create()
            exitDialog?.show()
            val window = exitDialog?.window
            // The custom layout is set on the dialog's window after show().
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
                if (adManager != null) {
                    adManager?.setScene(8)
                }
                activity?.finish()
            }
            exitDialog?.setCancelable(true)
            exitDialog?.setCanceledOnTouchOutside(false)
            FontUtils.initWith(exitDialog)
            FontUtils.applyFonts(title, detail, cancelButton, okButton)
        } else {
            dialog.show()
        }
    }

    /**
     * Positions 0 to 2 stop playback and select normal, brush or rotate mode with the speed panel
     * hidden. Position 6 opens the speed panel without pausing, and only when the panel is not
     * already visible.
     */
    private fun switchMode(position: Int) {
        when (position) {
            0 -> {
                pausePlayback()
                playProgressView.reset()
                toolsController?.resetTool()
                toolsController?.pause()

                toolsController?.mode = MODE_NORMAL
                zoomImageView.setZoomAtivado(false)
                refreshPreview()
                setSpeedLayoutVisible(false)
            }
            1 -> {
                pausePlayback()
                playProgressView.reset()
                toolsController?.resetTool()
                toolsController?.pause()

                toolsController?.mode = MODE_BRUSH
                zoomImageView.setZoomAtivado(false)
                refreshPreview()
                setSpeedLayoutVisible(false)
            }
            2 -> {
                pausePlayback()
                playProgressView.reset()
                toolsController?.resetTool()
                toolsController?.pause()

                toolsController?.mode = MODE_ROTATE
                zoomImageView.setZoomAtivado(false)
                refreshPreview()
                setSpeedLayoutVisible(false)
            }
            6 -> {
                if (speedLayout.visibility != View.VISIBLE) {
                    toolsController?.resetTool()
                    toolsController?.mode = MODE_SPEED
                    zoomImageView.setZoomAtivado(false)
                    refreshPreview()
                    setSpeedLayoutVisible(true)
                }
            }
            else -> {}
        }
    }

    /**
     * With no history object, both buttons stay enabled. Otherwise each button follows canRestore
     * or canRevert, with a highlighted or normal icon.
     */
    private fun refreshUndoRedoButtons() {
        if (undoRedoManager == null || undoRedoManager!!.canRestore()) {
            restoreButton.isEnabled = true
            restoreButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_after_highlight))
        } else {
            restoreButton.isEnabled = false
            restoreButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_after_normal))
        }
        if (undoRedoManager == null || undoRedoManager!!.canRevert()) {
            revertButton.isEnabled = true
            revertButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_before_highlight))
        } else {
            revertButton.isEnabled = false
            revertButton.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_edit_animate_before_normal))
        }
    }

    /**
     * Records the selected points as one action, persists each one, then clears the selection,
     * turns zoom off and redraws.
     */
    private fun commitEditedPoints() {
        val points = EditManager.getSelectedPoints()
        historyController.recordPoints(toolsController?.currentMode ?: MODE_NORMAL, points, false, pendingPoints, project = project)
        for (p in points) {
            project?.updatePoint(databaseHandler, p)
        }
        EditManager.clearSelectedPoints()
        toolsController?.computeMinDistance()
        zoomImageView.setZoomAtivado(false)
        refreshPreview()
    }

    private fun showSavingAnimation() {
        savingAnimView?.show()
        savingAnimView?.setProgress(1)
    }

    /**
     * Moves the magnifier to the opposite top corner when the finger comes near the one it sits
     * in. For example, with a 600-wide view and a 200-wide magnifier, half is 100 and the right
     * limit is 600 − 200 − 100 = 300, so x 350 near the top aligns it to the start. x below 300
     * near the top aligns it to the end.
     */
    private fun updateEnlargeOf(x: Float, y: Float) {
        val half = enlargeImageView.width / 2
        val rightLimit = (zoomImageView.width - enlargeImageView.width - half).toFloat()
        if (x > rightLimit && y < zoomImageView.y + enlargeImageView.height + half) {
            val params = enlargeImageView.layoutParams as? RelativeLayout.LayoutParams
            params?.removeRule(RelativeLayout.ALIGN_PARENT_END)
            params?.addRule(RelativeLayout.ALIGN_PARENT_START)
            enlargeImageView.layoutParams = params
        }
        if (x < enlargeImageView.width + half && y < zoomImageView.y + enlargeImageView.height + half) {
            val params = enlargeImageView.layoutParams as? RelativeLayout.LayoutParams
            params?.removeRule(RelativeLayout.ALIGN_PARENT_START)
            params?.addRule(RelativeLayout.ALIGN_PARENT_END)
            enlargeImageView.layoutParams = params
        }
    }

    /**
     * Needs at least one animated point, or it shows a toast. It saves the project bitmaps,
     * applies the stored speed and starts EditManager's animation; frames reach the screen through
     * the FrameListener set in loadProject.
     */
    private fun startPlayback() {
        if (!hasPath()) {
            ToastUtils.show(ResourceUtils.getString(R.string.dynamic_path_tip))
            return
        }
        if (project != null) {
            playProgressView.startProgressAnimation(60L)
            toolsController?.play()
            detailToolsView.visibility = View.INVISIBLE
            zoomImageView.resetZoom()
            if (toolsController?.currentMode == MODE_ZOOM) {
                zoomImageView.setZoomAtivado(false)
            }
            project?.let {
                it.saveBitmap(databaseHandler)
                EditManager.setSpeed(it.speed)
            }
            EditManager.startAnimation()
            playButton.setBackgroundResource(R.drawable.icon_edit_animate_pause)
        }
    }

    /**
     * Reloads the project and its bitmaps from the database instead of using the in-memory one,
     * then exports with the longer side of the chosen quality as the size limit. outFormat 1 takes
     * the GIF route throughout (media type 4, image/gif, share type 1), and any other value takes
     * the MP4 route.
     */
    private fun saveVideo(quality: VideoQuality) {
        val project = project
        if (project != null) {
            val projectId = project.id
            val handler = DatabaseHandler.geInstance(context)
            val savedProject = handler.getProject(projectId)
            savedProject.loadBitmaps(context, handler)
            exporter = VideoExporter(context, savedProject)
            exporter?.setSpeed(savedProject.speed)
            exporter?.setMaxSize(maxOf(quality.width, quality.height))
            exporter?.setPreview(false)
            showSavingAnimation()
            val file = MediaStoreHelper.createMediaFile(context, if (quality.outFormat == 1) 4 else 3, false)
            exporter?.setListener(object : VideoExporter.ExportListener {
                override fun onTotalFrames(total: Int) {}

                override fun onProgress(progress: Int) {
                    savingAnimView?.setProgress(progress)
                }

                // Vault sources are encrypted into the vault under the MD5 of the output path.
                // Other sources are registered with MediaStore as GIF or video. Each success path
                // ends in jumpToShare.
                override fun onComplete(exportedFile: File) {
                    setGifMode(quality.outFormat == 1)
                    hideSavingAnimation()
                    loadingCoverView.visibility = View.GONE
                    hideAnimatorView()
                    val outputFile = if (isGifMode()) {
                        MediaStoreHelper.moveToSaveDir(AppHelper.getContext(), exportedFile, "image/gif")
                    } else {
                        MediaStoreHelper.moveToSaveDir(AppHelper.getContext(), exportedFile, "video/mp4")
                    }
                    val uri = Uri.fromFile(File(outputFile.absolutePath))
                    if (isFromAlbum()) {
                        val filePath = outputFile.absolutePath
                        val name = CacheKeys.md5(filePath)
                        // A null hash ends here without sharing.
                        if (name == null) {
                            hideSavingAnimation()
                            hideAnimatorView()
                            return
                        }
                        val bean = ThumbnailBean()
                        bean.setFrameCount(1)
                        bean.setName(File(DownloadManager.getVaultDir(), name).path)
                        bean.setPath(filePath)
                        bean.setUri(uri)
                        bean.setDateTaken(System.currentTimeMillis())
                        if (isGifMode()) {
                            bean.setQuality(1)
                        } else {
                            bean.setQuality(4)
                        }
                        DownloadManager.encrypt(PhotoInfoBean(File(filePath).length(), System.currentTimeMillis(), filePath, "", bean),
                                object : EncryptListener {
                                    override fun onStart() {}

                                    override fun onFailed(msg: String, head: PhotoInfoBean) {
                                        hideSavingAnimation()
                                        hideAnimatorView()
                                        val ctx = context ?: AppHelper.getContext()
                                        ToastUtils.show(ctx.resources.getString(R.string.album_select_secret_vault_encryption_failed))
                                    }

                                    override fun onSuccess(head: PhotoInfoBean) {
                                        hideSavingAnimation()
                                        hideAnimatorView()
                                        SaveCounter.setCount(SaveCounter.getCount() + 1)
                                        ToastUtils.show(resources.getString(R.string.image_edit_save_success))
                                        GalleryState.setNeedRefresh(true)
                                        if (isGifMode()) {
                                            jumpToShare(uri, head.note, 1)
                                        } else {
                                            jumpToShare(uri, head.note, 4)
                                        }
                                    }
                                }, listener = null)
                    } else if (isGifMode()) {
                        MediaStoreHelper.notifyFileSaved(outputFile, MediaStoreHelper.MediaSaveCallback { path, savedUri, _ ->
                            val ctx = context ?: AppHelper.getContext()
                            ToastUtils.show(ctx.resources.getString(R.string.image_edit_save_success))
                            jumpToShare(savedUri, path, 1)
                        })
                    } else {
                        MediaStoreHelper.insertVideoToMediaStore(AppHelper.getContext(), outputFile, null, MediaStoreHelper.MediaSaveCallback { path, savedUri, _ ->
                            SaveCounter.setCount(SaveCounter.getCount() + 1)
                            val ctx = context ?: AppHelper.getContext()
                            ToastUtils.show(ctx.resources.getString(R.string.image_edit_save_success))
                            jumpToShare(savedUri, path, 4)
                        })
                    }
                }

                override fun onError(message: String?) {
                    // The exporter calls this on its background thread.
                    AdaptiveRunnable.post(Runnable {
                        hideSavingAnimation()
                        loadingCoverView.visibility = View.GONE
                        hideAnimatorView()
                        message?.let { ToastUtils.show(it) }
                    })
                }
            })
            val anchor = BitmapFactory.decodeResource(resources, R.drawable.index_icon_anchor, null)
            exporter?.execute(file.path, anchor, quality.outFormat)
        }
    }

    /**
     * True when any project point is animated; false when there is no project.
     */
    private fun hasPath(): Boolean {
        project?.let {
            return it.pointList.firstOrNull { point -> point.isAnimated } != null
        }
        return false
    }

    private fun resetSaveButton() {
        saveButton.updateVisibility()
    }

    /**
     * prepareShare returns a jump key, stored so that a later ShareContinueEvent can be matched,
     * and a task that runs after the interstitial.
     */
    private fun jumpToShare(uri: Uri?, path: String, type: Int) {
        val ctx = context ?: AppHelper.getContext()
        MediaStoreHelper.prepareShare(ctx, File(path), true, false, 0) { jumpKey: String, task: AdaptiveRunnable? ->
            currentJumpKey = jumpKey
            showInterstitialAd(task)
        }
    }

    private fun setSpeedLayoutVisible(visible: Boolean) {
        if (visible) {
            speedLayout.visibility = View.VISIBLE
        } else {
            speedLayout.visibility = View.GONE
        }
    }

    private fun hideSavingAnimation() {
        savingAnimView?.hide()
    }

    private fun showQualityDialog() {
        EventTracker.trackEventWithAttribute("animate_save", null, "save")
        VideoQualityDialog.show(context, null, "animate_save") { quality ->
            saveVideo(quality)
        }
    }

    private fun showAnimatorView() {
        animatorView.visibility = View.VISIBLE
        animatorView.playAnimation()
    }

    /**
     * The ViewStub is inflated only on the first show, with its top margin pushed below the status
     * bar. Showing loads the tutorials and scrolls to "208" after 150 ms; hiding releases the
     * view.
     */
    private fun showGuideView(show: Boolean) {
        if (guideVideoView == null && show) {
            val stub = rootView?.findViewById<ViewStub>(R.id.guide_video_view)
            val view = stub?.inflate() as GuideVideoView
            val params = view.mFLayout.layoutParams as ViewGroup.MarginLayoutParams
            params.topMargin = NotchHelper.getStatusBarHeight()
            view.mFLayout.layoutParams = params
            view.setCancelClickListener(View.OnClickListener {
                NotchHelper.showSystemBars(activity?.window)
                showGuideView(false)
            })
            guideVideoView = view
        }
        val layout = guideVideoView
        if (layout != null) {
            if (show) {
                layout.visibility = View.VISIBLE
                guideVideoView?.loadTutorials()
                AdaptiveRunnable.post(Runnable {
                    guideVideoView?.scrollToId("208")
                }, 150L, 0)
            } else {
                layout.visibility = View.GONE
                guideVideoView?.release()
            }
        }
    }

    /**
     * Stops any animation and clears projectLoaded, so touches and preview drawing stop until
     * loadProject sets it again.
     */
    private fun resetPlayback() {
        EditManager.stopAnimation(context)
        toolsController?.pause()
        projectLoaded = false
        toolsController?.reset()
        zoomImageView.resetZoom()
    }

    /**
     * A negative index resets points, speed and changed points to their defaults and stops
     * playback. Otherwise the action's ValueDynamic restores mode, tab, history id and state,
     * points and speed. Points are cloned so that later edits leave the stored snapshot untouched.
     * In both cases every changed point is written back and the preview redrawn.
     */
    private fun applyActions(actions: List<Action<Any>>, index: Int) {
        refreshUndoRedoButtons()
        if (index < 0) {
            historyController.clear()
            project?.pointList = ArrayList()
            toolsController?.mode = MODE_NORMAL
            EditManager.setSpeed(Project.DEFAULT_SPEED)
            project?.speed = Project.DEFAULT_SPEED
            project?.saveSpeed(databaseHandler)
            EditManager.setChangedPoints(null)
            // This is the inverse of the seek bar formula. For example, speed 6000 with max 100
            // gives (10000 − 6000) / 8000 × 100 = 50.
            val ratio = (10000 - Project.DEFAULT_SPEED) / 8000f
            seekBar.setProgress(MathUtils.roundToInt(ratio * seekBar.max))
            if (toolsController?.isPlaying == true) {
                pausePlayback()
                playProgressView.reset()
            }
        } else {
            val value = actions[index].value as ValueDynamic
            toolsController?.mode = value.mode
            dynamicAdapter.selectByType(value.mode)
            historyController.setNextActionId(value.historyKey)
            historyController.restoreState(value.historyState)
            val points = ArrayList<Point>()
            for (point in value.pointList) {
                points.add(point.clone())
            }
            val changedPoints = ArrayList<Point>()
            value.selectedPoints?.let {
                for (point in it) {
                    changedPoints.add(point.clone())
                }
            }
            project?.pointList = points
            EditManager.setSpeed(value.speed)
            project?.speed = value.speed
            val ratio = (10000 - value.speed) / 8000f
            seekBar.setProgress(MathUtils.roundToInt(ratio * seekBar.max))
            project?.saveSpeed(databaseHandler)
            EditManager.setChangedPoints(changedPoints)
        }
        for (point in EditManager.getChangedPoints()) {
            project?.updatePoint(databaseHandler, point)
        }
        refreshPreview()
    }

    private fun pausePlayback() {
        toolsController?.pause()
        // Zoom mode gets zooming back, since startPlayback turns it off.
        if (toolsController?.currentMode == MODE_ZOOM) {
            zoomImageView.setZoomAtivado(true)
        }
        EditManager.stopAnimation(context)
        refreshPreview()
        playButton.setBackgroundResource(R.drawable.icon_edit_animate_play)
    }

    private fun showInterstitialAd(task: AdaptiveRunnable?) {
        val manager = adManager
        if (manager != null) {
            adManager?.setScene(2)
            adManager?.show()
            task?.start()
        } else if (task != null) {
            task.start()
        }
    }

    private fun hideAnimatorView() {
        animatorView.cancelAnimation()
        animatorView.visibility = View.GONE
    }

    /**
     * Draws a frame for the current zoom and gives it to the tools controller. In erase, mask,
     * brush or mode 9, it also goes to the magnifier before the background is applied; the version
     * with background is then shown.
     */
    private fun refreshPreview() {
        if (projectLoaded) {
            val bitmap = EditManager.drawFrame(mirrored, zoomImageView.zoomScale, historyController,
                    toolsController?.currentMode == MODE_BRUSH)
            previewBitmap = bitmap
            toolsController?.updatePreview(bitmap, zoomImageView.zoomScale)
            if (toolsController?.currentMode == MODE_ERASE || toolsController?.currentMode == MODE_MASK
                    || toolsController?.currentMode == MODE_BRUSH || toolsController?.currentMode == 9) {
                enlargeImageView.setSource(previewBitmap, zoomImageView.zoomScale)
            }
            previewBitmap = EditManager.applyBackground(backgroundColor, previewBitmap)
            zoomImageView.setImageBitmap(previewBitmap)
            zoomImageView.invalidate()
            historyController.setCurrentTab(selectedIndex)
        }
    }

    /**
     * Stops playback and loads any missing bitmaps, deleting the project if that fails. It then
     * stores the id under idUltimoProjeto, marks the project loaded, and gives the tools
     * controller the last bitmap scaled by 1/scale. Finally it lets EditManager frames reach the
     * view, but only while the animation plays.
     */
    fun loadProject(project: Project) {
        val controller = toolsController ?: ToolsController.getInstance()
        resetPlayback()
        if (project.sourceBitmap == null) {
            if (!project.loadBitmaps(context, databaseHandler)) {
                project.delete(databaseHandler)
                return
            }
        }
        val editor = PreferenceHelper.getPreferences("com.syneno.function.PREFERENCES_KEY").edit()
        editor.putLong("idUltimoProjeto", project.id)
        editor.apply()
        this.project = project
        projectLoaded = true
        if (project.lastBitmap != null) {
            val lastBitmap = project.lastBitmap
            // For example, a 500-wide last bitmap at scale 0.5 becomes 1000 wide.
            val width = MathUtils.roundToInt(project.lastBitmap.width * (1f / project.scale))
            controller.setSourceBitmap(Bitmap.createScaledBitmap(lastBitmap, width,
                    MathUtils.roundToInt(project.lastBitmap.height * (1f / project.scale)), true))
        }
        EditManager.setProject(project)
        EditManager.setFrameListener(object : EditManager.FrameListener {
            override fun onFrame(bitmap: Bitmap) {
                if (projectLoaded && controller.isPlaying) {
                    zoomImageView.setImageBitmap(bitmap)
                }
            }
        })
        refreshPreview()
    }

    /**
     * Runs loadBitmapProject off the main thread while a loading cover and animation are shown. On
     * the main thread it then calls loadProject, or shows a toast on failure.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class LoadImageTask : AsyncTask<String, String, Result<Boolean, Project?>>() {
        override fun doInBackground(vararg strings: String): Result<Boolean, Project?> {
            // sourcePath is taken from the arguments in onCreate and must be non-null here.
            val uri = Uri.fromFile(File(sourcePath!!))
            return loadBitmapProject(uri)
        }

        override fun onPreExecute() {
            loadingCoverView.visibility = View.VISIBLE
            showAnimatorView()
        }

        override fun onPostExecute(result: Result<Boolean, Project?>) {
            if (result.first && result.second != null) {
                loadProject(result.second!!)
            } else {
                ToastUtils.show(R.string.load_image_fail)
            }
            loadingCoverView.visibility = View.GONE
            hideAnimatorView()
        }
    }

    /**
     * Decodes the image in two passes: first bounds only, then pixels in ARGB_8888. maxSize is the
     * longer side capped at SaveActivity.MAX_IMAGE_SIZE, for example 4000 for a 4000×3000 image
     * unless the cap is smaller. The sample size is derived from it.
     */
    fun loadBitmapProject(uri: Uri): Result<Boolean, Project?> {
        try {
            projectLoaded = false
            historyController.clear()
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            val inputStream = context?.contentResolver?.openInputStream(uri)
            if (inputStream != null) {
                BitmapFactory.decodeStream(inputStream, null, options)
            }
            inputStream?.close()

            var maxSize = options.outWidth
            if (maxSize <= options.outHeight) maxSize = options.outHeight
            if (maxSize > SaveActivity.MAX_IMAGE_SIZE) maxSize = SaveActivity.MAX_IMAGE_SIZE
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxSize, maxSize)

            options.inJustDecodeBounds = false
            options.inPreferredConfig = Bitmap.Config.ARGB_8888
            options.inDither = false
            options.inScaled = false
            val bitmapStream = context?.contentResolver?.openInputStream(uri)
            var bitmap: Bitmap? = if (bitmapStream != null) {
                BitmapFactory.decodeStream(bitmapStream, null, options)
            } else {
                null
            }
            // The project name is the project_name string plus a random number below 1000000.
            val imagePath = resources.getString(R.string.project_name) + "_" + (Math.random() * 1000000).toInt()
            val rotateAngle = BitmapUtils.getRotation(uri, context)
            bitmapStream?.close()
            // Only a positive angle from BitmapUtils.getRotation is applied.
            if (rotateAngle > 0) {
                val matrix = Matrix()
                matrix.setRotate(rotateAngle.toFloat())
                bitmap = if (bitmap != null) {
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                } else {
                    null
                }
            }

            var result: Project? = null
            if (bitmap != null) {
                // The project gets a mutable copy and the saved-file result, and is then given
                // maxSize and inserted into the database.
                result = Project(imagePath, bitmap.copy(Bitmap.Config.ARGB_8888, true),
                        BitmapUtils.saveBitmap(context, bitmap, imagePath)).apply {
                    setMaxSize(maxSize)
                    insert(databaseHandler)
                }
            }
            if (bitmap != null) {
                sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            }
            // A missing bitmap still returns true with a null project, which onPostExecute treats
            // as a failure.
            return Result(true, result)
        } catch (e: Exception) {
            // Any exception is reported and turned into a false result.
            ErrorReporter.report(e)
            return Result(false, null)
        }
    }

    /**
     * Plain accessors over gesture and save state. ImageSaveCallback below uses the bitmap, jump
     * key and GIF getters.
     */
    fun setTouchDownX(x: Float) {
        touchDownX = x
    }

    fun getTouchDownX() = touchDownX

    fun setTouchDownY(y: Float) {
        touchDownY = y
    }

    fun getTouchDownY() = touchDownY

    fun setDragging(d: Boolean) {
        dragging = d
    }

    fun isDragging() = dragging

    fun setTouchPoint(p: Point?) {
        touchPoint = p
    }

    fun getTouchPoint() = touchPoint

    fun setMoved(moved: Boolean) {
        this.moved = moved
    }

    fun hasMoved() = moved

    fun setCurrentPoint(p: Point?) {
        currentPoint = p
    }

    fun getCurrentPoint() = currentPoint

    fun setMaskBitmap(mask: Bitmap?) {
        maskBitmap = mask
    }

    fun getMaskBitmap() = maskBitmap

    fun getSavedMode() = savedMode

    fun setSavedMode(sm: Int) {
        savedMode = sm
    }

    fun getPendingPoints() = pendingPoints

    fun setStrokePoints(list: CopyOnWriteArrayList<Point>) {
        strokePoints = list
    }

    fun getStrokePoints() = strokePoints

    fun setGifMode(gif: Boolean) {
        gifMode = gif
    }

    fun isGifMode() = gifMode

    fun isFromAlbum() = fromAlbum

    /**
     * Scales the mask by project.scale, the inverse of loadProject's 1/scale; for example, 1000
     * wide at scale 0.5 becomes 500. The database save is queued through AdaptiveRunnable.execute
     * with no delay.
     */
    @SuppressLint("StaticFieldLeak")
    fun insertBitmap(bitmap: Bitmap) {
        val project = project
        if (project != null) {
            project.setMaskBitmap(Bitmap.createScaledBitmap(bitmap, MathUtils.roundToInt(bitmap.width * project.scale),
                    MathUtils.roundToInt(bitmap.height * project.scale), true))
        }
        AdaptiveRunnable.execute({
            project?.saveBitmap(databaseHandler)
        }, 0L, 3)
    }

    fun getSourceBitmap() = sourceBitmap
    fun getPreviewBitmap() = previewBitmap
    fun getCurrentJumpKey() = currentJumpKey
    fun setCurrentJumpKey(key: String) {
        currentJumpKey = key
    }
    fun showCollageAdOf(task: AdaptiveRunnable?) = showInterstitialAd(task)

    /**
     * After MediaStore saves a file, runs ImageSaveTask on BackgroundExecutor. The task caches a
     * clipped copy of the source or preview bitmap on the application, sets a new jump key and
     * picks a share mode. It then shows an ad whose follow-up task opens ShareActivity.
     */
    class ImageSaveCallback(fragment: DynamicImageFragment, type: Int, context: Context) : MediaStoreHelper.MediaSaveCallback {

        private val fragment: DynamicImageFragment = fragment
        private val saveType: Int = type
        private val context: Context = context

        class ImageSaveTask(callback: ImageSaveCallback, uri: Uri?, path: String?) : Runnable{

            private val callback: ImageSaveCallback = callback
            private val uri: Uri? = uri
            private val path: String? = path

            class ShareTask(task: ImageSaveTask, uri: Uri, mode: Int, bundle: Bundle?, thread: Int) : AdaptiveRunnable(thread) {
                private val task: ImageSaveTask = task
                private val uri: Uri = uri
                private val mode:Int = mode
                private val bundle:Bundle? = bundle
                override fun run() {
                    val imageSaveTask = task
                    val imageSaveCallback = imageSaveTask.callback
                    val context = imageSaveCallback.context
                    val fr = imageSaveCallback.fragment
                    // Opens sharing with the callback's context and the fragment's current jump
                    // key; path must be non-null here.
                    ShareActivity.startShare(context, uri, mode,bundle,fr.getCurrentJumpKey(),"dynamic_img_share",imageSaveTask.path!!)

                }

            }

            override fun run() {
                var bmp:Bitmap? = this.callback.fragment.getSourceBitmap()
                if (bmp == null){
                    bmp = this.callback.fragment.getPreviewBitmap()
                }
                var copy:Bitmap? = null
                if (bmp != null){
                    copy = bmp.copy(Bitmap.Config.ARGB_8888, true)
                }

                if (copy != null) {
                    AppApplication.getAppInstance()?.setCachedBitmap(unnamed.BitmapUtils.clipBitmap(copy, 0, copy.width, copy.height,true))
                }



                var uri = this.uri
                if (uri == null) {
                    // Without a uri, the path string is parsed as one.
                    uri = Uri.parse(path)
                }
                if (uri != null) {
                    // The jump key is the uri string followed by the current time in milliseconds.
                    callback.fragment.setCurrentJumpKey(uri.toString() + System.currentTimeMillis())
                }

                // GIF mode takes priority and gives 3, save type 4 gives 2, and anything else
                // gives 1.
                var mode = 1
                if(callback.fragment.isGifMode()){
                    mode = 3;
                }else if (this.callback.saveType == 4) {
                    mode = 2
                }
                if (uri != null){
                    val task = ShareTask(this, uri,mode,null,1)

                    this.callback.fragment.showCollageAdOf(task)
                }
            }

        }

        override fun onMediaSaved(path: String?, uri: Uri?, type: Int) {
           BackgroundExecutor.execute(ImageSaveTask(this,uri,path))
        }

    }
}
