/*
 * Hosts the camera filter picker: a horizontal list of filters, a "no filter" cover tile and an
 * intensity seek bar. Choices and seek bar changes are reported to a CameraFilterBarListener. A
 * change to the intensity updates the current GPUImage filter and asks for processing. Each
 * request is snapshotted into a SourceBitmapAndFilter and queued to a worker thread, which hands
 * the filter to the listener and then posts back to a main-thread handler. That handler swaps in a
 * new currentBitmap and recycles the previous one. The views exist only after inflation, so the
 * public methods that touch them need onFinishInflate to have run.
 */
package com.syneno.function.camera.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView
import com.kooky.R
import com.syneno.db.bean.FilterBean
import com.syneno.function.collage.ui.CollageSeekBar
import com.syneno.function.edit.ui.FilterAdapter
import com.syneno.function.edit.ui.FilterCoverView
import com.syneno.ui.view.CustomNumSeekBar
import com.syneno.ui.view.HorizontalListView
import com.syneno.ui.view.OnNumSeekBarChangeListener
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter
import unnamed.FilterPackageIds

/**
 * The worker HandlerThread starts in init and is stopped in onDetachedFromWindow, so a detached
 * instance no longer processes filter requests.
 */
class CameraFilterView(context: Context?, attributeSet: AttributeSet?) : RelativeLayout(context, attributeSet) {
    /**
     * Message code that resultHandler accepts; filterMessage is the code that workerHandler
     * handles.
     */
    private val bitmapMessage = 1
    private var backClickListener: FilterBackClickListener? = null
    /**
     * Replaced only by resultHandler; an outgoing value is recycled unless it is sourceBitmap.
     */
    var currentBitmap: Bitmap? = null
        private set
    private var currentFilter: GPUImageFilter? = null
    /**
     * -1 means no list filter is selected: the seek bar is hidden and currentFilterBean is null.
     */
    private var currentFilterIndex = -1
    private var currentFilterName = FilterPackageIds.DEFAULT_NAME
    /**
     * Raw seek bar progress, reset to 50 whenever the selection changes or is cleared.
     */
    var currentProgress = 50
        private set
    private lateinit var filterAdapter: FilterAdapter
    private var filterBarListener: CameraFilterBarListener? = null
    private var filterCoverView: FilterCoverView? = null
    private val filterMessage = 2
    private var filterItemText: TextView? = null

    private lateinit var filterListView: HorizontalListView

    private var initialIndex = 0
    private var lastClickTime: Long = 0
    private var lastUseFilterIndex = 0
    private var previousFilterIndex = 0
    private lateinit var seekBar: CollageSeekBar
    /**
     * Set by updateFilterView; it is never recycled by this view.
     */
    var sourceBitmap: Bitmap? = null
        private set

    private var takePhotoListener: TakePhotoListener? = null
    private var workerHandler: Handler? = null

    // Receives the processed bitmap on the main thread and recycles the previous one
    @SuppressLint("HandlerLeak")
    private val resultHandler: Handler = object : Handler() {
        // Runs on the looper of the thread that built the view, so the listener callback and the
        // recycling happen there.
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            if (message.what == bitmapMessage && message.obj != null) {
                val lastBitmap: Bitmap? = currentBitmap
                currentBitmap = message.obj as Bitmap
                filterBarListener?.onFilterApplied()
                // The bitmap is recycled after currentBitmap has moved on, so nothing here still
                // holds it. The source bitmap and one already recycled are left alone.
                if (lastBitmap != null && lastBitmap !== sourceBitmap && !lastBitmap.isRecycled) {
                    lastBitmap.recycle()
                }
            }
        }

    }

    /**
     * A snapshot taken when the request is made, so later changes to currentFilter or sourceBitmap
     * do not alter a request that is already queued.
     */
    private class SourceBitmapAndFilter {
        var filter: GPUImageFilter? = null
        var sourceBitmap: Bitmap? = null
    }

    interface CameraFilterBarListener {
        fun onFilterApplied()
        fun onFilterItemSelected(
            adapterView: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long,
            filterBean: FilterBean?
        )

        fun onFilterNameChanged(name: String?)
        fun onFilterSet(filter: GPUImageFilter?)
        fun onIntensityChanged(intensity: Int)
    }

    interface FilterBackClickListener

    interface TakePhotoListener


    /**
     * The worker thread gets its own looper, so the listener's onFilterSet work stays off the main
     * thread.
     */
    init {
        val processingThread =
            HandlerThread("${CameraFilterView::class.java.simpleName} HandlerThread")
        // 5 is Thread.NORM_PRIORITY.
        processingThread.priority = 5
        processingThread.start()

        // Hands the current filter to the listener off the main thread
        workerHandler = object : Handler(processingThread.looper) {
            override fun handleMessage(message: Message) {
                super.handleMessage(message)
                if (message.what == filterMessage) {
                    val bitmapAndFilter = message.obj as SourceBitmapAndFilter
                    filterBarListener?.onFilterSet(bitmapAndFilter.filter)
                    // Posts back after onFilterSet returns, so the main-thread notification
                    // follows the worker's call to the listener.
                    val resultMessage = Message.obtain(resultHandler, bitmapMessage)
                    resultHandler.sendMessage(resultMessage)
                }
            }
        }

        initialIndex = 0
        previousFilterIndex = 0
    }

    /**
     * Called from onFinishInflate; until then the lateinit seekBar, filterListView and
     * filterAdapter throw if accessed.
     */
    private fun initViews() {
        seekBar = findViewById<CollageSeekBar>(R.id.camera_seek_bar)
        seekBar.setProgressTumb(getResources().getDrawable(R.color.white))
        seekBar.setNumBgTumb(getResources().getDrawable(R.drawable.seek_bar_bg_white))
        filterListView = findViewById<HorizontalListView>(R.id.filter_list_view)
        filterAdapter = FilterAdapter(context, FilterPackageIds.loadFilters(context, false), 4, false, -1)
        filterCoverView = findViewById<FilterCoverView>(R.id.rl_filter_select)
        filterItemText = findViewById<TextView>(R.id.filter_item_text)
        filterItemText?.bringToFront()
        filterListView.setAdapter(filterAdapter)
        if (currentFilterIndex == -1) {
            seekBar.setVisibility(View.INVISIBLE)
        }
        filterAdapter.setClickListener(object : FilterCoverView.DefaultClickListener {
            override fun onDefaultClick() {
                // Only a toon filter has its stored progress reset here; the name is reported in
                // every case.
                if (currentFilter is GPUImageToonFilter) {
                    currentProgress = 50
                }
                filterBarListener?.onFilterNameChanged(currentFilterName)
            }
        })
        // Tapping the cover tile clears the selection and reports the original bean with position
        // -1, id 0 and no view. This mirrors a list click.
        filterCoverView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                resetFilterSelection()

                val defaultFilterBean = FilterPackageIds.getOriginalBean()
                filterBarListener?.onFilterItemSelected(null, null, -1, 0L, defaultFilterBean)
                onResetState()
            }
        })
        // 8 is View.GONE.
        filterCoverView?.setSettingVisibility(8)
        filterCoverView?.applyState(3)
        filterCoverView?.setIconResource(R.drawable.icon_edit_filter_none, 3)
        filterCoverView?.setClearColorFilter(getResources().getColor(R.color.white))
        // Showing the seek bar and swapping the cover icon happen on every accepted click. The
        // selection state changes only when a different position is tapped.
        filterListView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val currentTimeMillis = System.currentTimeMillis()
                // Ignore clicks within 500 ms of the last accepted one
                if (currentTimeMillis - lastClickTime < 500) return
                seekBar.setVisibility(VISIBLE)

                // Set icons
                filterCoverView?.let {
                    it.setIconResource(R.drawable.icon_camera_filter_none, 3)
                }
                filterCoverView?.let {
                    it.setClearColorFilter(getResources().getColor(R.color.new_camera_filter_original_bg))
                }

                if (currentFilterIndex != position) {
                    // A missing item ends the click before lastClickTime is updated, so the next
                    // click is not debounced.
                    val item = filterAdapter.getItem(position) ?: return
                    previousFilterIndex = currentFilterIndex
                    currentFilterIndex = position
                    currentProgress = 50
                    currentFilterName = item.name
                    filterAdapter.selectItemAt(position, view)
                    filterBarListener?.onFilterItemSelected(adapterView, view, position, id, item)
                    onResetState()
                }
                lastClickTime = currentTimeMillis
            }
        })
        seekBar.setOnSeekBarChangeListener(object : OnNumSeekBarChangeListener {
            override fun onProgressChanged(customNumSeekBar: CustomNumSeekBar, progress: Int, fromUser: Boolean) {


                // 3x3 texture-sampling filters such as the toon filter map progress to a line size
                // of 0 to 2.5. Other filters map it to an intensity of 0 to 1. With no filter the
                // value stays null, and neither branch below dereferences it.
                val scaledValue =
                    if (currentFilter is GPUImage3x3TextureSamplingFilter) {
                        FilterPackageIds.scaleProgress(
                            progress,
                            0f,
                            2.5f
                        )
                    }
                    else currentFilter?.let {
                        FilterPackageIds.scaleProgress(
                            progress,
                            0f,
                            1f
                        )
                    }

                if (currentFilter is GPUImage3x3TextureSamplingFilter) {
                    (currentFilter as GPUImage3x3TextureSamplingFilter).setLineSize(scaledValue!!.toFloat())
                } else {
                    currentFilter?.let { FilterPackageIds.setIntensity(it, scaledValue!!.toFloat()) }
                }
                currentProgress = progress
                // The label uses a separate 1 to 10 scale.
                val formattedValue =
                    String.format("%.1f", FilterPackageIds.scaleProgress(progress, 1f, 10f)).let {
                        // Both strings come from the same locale-aware format. A value that
                        // formats like 10 is shown as "10" instead of "10.0", even where the
                        // decimal mark differs.
                        if (String.format("%.1f", 10f) != it) it else "10"
                    }

                seekBar.setText("+$formattedValue")

                // Every progress change queues processing; requestFilterProcessing drops any
                // request still pending.
                requestFilterProcessing()
                filterBarListener?.onIntensityChanged(progress)
            }

            override fun onStartTrackingTouch(customNumSeekBar: CustomNumSeekBar) {
            }

            override fun onStopTrackingTouch(customNumSeekBar: CustomNumSeekBar) {
            }
        })
    }

    private fun onResetState(){

    }

    /**
     * Reads the adapter only for a real selection, so the -1 "none" state gives null.
     */
    val currentFilterBean: FilterBean?
        get() = if (currentFilterIndex >= 0) filterAdapter.getItem(currentFilterIndex) else null

    val lastUseFilterBean: FilterBean?
        get() = filterAdapter.getItem(lastUseFilterIndex)

    /**
     * Setting this does not queue processing; call requestFilterProcessing afterwards. The seek
     * bar acts on whatever filter was set here.
     */
    var mCurrentFilter: GPUImageFilter?
        get() = currentFilter
        set(value) {
            currentFilter = value
        }

    fun requestFilterProcessing() {
        // Coalesces rapid requests: only the newest one still waiting is run, while one already
        // running completes.
        workerHandler?.removeMessages(filterMessage)
        val message = Message.obtain(workerHandler, filterMessage)
        val bitmapAndFilter = SourceBitmapAndFilter()
        bitmapAndFilter.filter = currentFilter
        bitmapAndFilter.sourceBitmap = sourceBitmap
        message.obj = bitmapAndFilter
        workerHandler?.sendMessage(message)
    }

    /**
     * length is passed straight to setVisibility, so it must be a View visibility constant.
     */
    fun updateFilterView(length: Int, bitmap: Bitmap?) {
        // Drops queued work built from the previous source bitmap before replacing it.
        workerHandler?.removeMessages(filterMessage)
        sourceBitmap = bitmap
        // The adapter keeps the first bitmap it receives; later bitmaps update only this view's
        // sourceBitmap.
        if (filterAdapter.sourceBitmap == null) {
            filterAdapter.sourceBitmap = bitmap
        }
        // Restores the list highlight and scroll position to match currentFilterIndex, with the
        // first item shown when nothing is selected.
        if (currentFilterIndex < 0) {
            filterAdapter.clearSelection()
            filterListView.setSelection(0)
        } else {
            filterAdapter.selectItem(currentFilterIndex)
            filterListView.setSelection(currentFilterIndex)
        }
        filterAdapter.notifyDataSetChanged()
        setVisibility(length)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    /**
     * quitSafely lets already-due messages finish and then stops the thread. Since the thread is
     * created only in init, reattaching does not restart it.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        workerHandler?.removeMessages(filterMessage)
        workerHandler?.looper?.quitSafely()
    }

    fun setCameraFilterBarOperationListener(cameraFilterBarOperationListener: CameraFilterBarListener) {
        filterBarListener = cameraFilterBarOperationListener
    }

    fun setOnCameraFilterBackClickListener(filterBackClickListener: FilterBackClickListener) {
        backClickListener = filterBackClickListener
    }

    fun setOnTakePhotoOperationListener(listener: TakePhotoListener) {
        takePhotoListener = listener
    }

    /**
     * Goes through the seek bar, so its change listener runs as for a drag and may queue
     * processing.
     */
    fun setProgress(i: Int) {
        seekBar.setProgress(i)
    }

    /**
     * Returns the view to the "no filter" state: seek bar hidden, cover icon and tint restored,
     * and the list highlight cleared.
     */
    fun resetFilterSelection() {
        seekBar.setVisibility(View.INVISIBLE)
        filterCoverView?.setIconResource(R.drawable.icon_edit_filter_none, 3)
        filterCoverView?.setClearColorFilter(getResources().getColor(R.color.white))

        val defaultFilter = FilterPackageIds.getOriginalBean()
        // Saves the outgoing index before switching to -1, matching how a list click updates it.
        previousFilterIndex = currentFilterIndex
        currentFilterIndex = -1
        currentProgress = 50
        currentFilterName = defaultFilter.name
        filterAdapter.clearSelection()
    }

}
