/*
 * Shows a bottom sticker panel: a tab strip of sticker packages above a ViewPager whose pages form
 * one flat list covering every package, plus a per-package page indicator. StickerManager supplies
 * the package ids used as tabs and builds the flat page list; indexMap is handed to that build and
 * is then read for each package's Dimensions, with width used as the package's page count and
 * height as the flat index of its first page. Every conversion between an absolute pager position
 * and a package-relative page goes through that map. Setup runs through loadWhenReady: when the
 * StickerLoader reports loaded, the panel is created and a package chosen at once; otherwise a
 * counted loading dialog is shown, and its dismissal runs the same setup. Selection hints set from
 * outside are used once and then cleared, and taps and visibility changes go to one
 * EmojiSelectionListener.
 */
package com.syneno.function.edit.ui

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.android.absbase.ui.widget.RoundImageView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.facebook.binaryresource.FileBinaryResource
import com.facebook.cache.common.SimpleCacheKey
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.bean.Dimensions
import com.syneno.bean.EmojiCategory
import com.syneno.function.effect.BaseEffect
import com.syneno.function.effect.ColorItemGroup
import com.syneno.function.sticker.StickerConfig
import com.syneno.function.sticker.emoji.ui.AnimItem
import com.syneno.function.sticker.emoji.ui.EmojiItem
import com.syneno.function.sticker.emoji.ui.EmojiSelectionListener
import com.syneno.function.sticker.emoji.ui.StickerViewListener
import com.syneno.function.sticker.emoji.ui.StickerPagerAdapter
import com.syneno.function.store.StoreManager
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.view.BottomTabView
import com.syneno.ui.view.LineIndicator
import com.syneno.ui.view.LoadingView

import java.util.concurrent.atomic.AtomicInteger

import unnamed.StickerLoader
import unnamed.StickerManager
import unnamed.StorageUtils

/**
 * show and hasSelectedPackage are this view's overrides of StickerPagerAdapter.StickerBar, and the
 * view passes itself to the adapter as that bar. The constructor requires the context to be a
 * Base2Activity.
 */
class EmojiBarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), StickerPagerAdapter.StickerBar {

    /**
     * A context that is not a Base2Activity fails this cast with a ClassCastException when the
     * view is constructed.
     */
    private val activity: Base2Activity = context as Base2Activity
    private var stickerViewListener: EmojiSelectionListener? = null
    /**
     * Keyed by package id, as passed to StickerManager.buildPages; getPkgDimensions and
     * getPkgStartIndex read it. Being a LinkedHashMap, iteration follows insertion order, and the
     * fallback in initEmojiPanel relies on that.
     */
    private val indexMap = LinkedHashMap<String, Dimensions>()
    /**
     * Counts open showLoading requests. hideLoading dismisses the dialog only when this count
     * drops back to zero, so nested show/hide pairs keep it up until the last hide.
     */
    private val loadingCount = AtomicInteger(0)
    private var tabLayout: BottomTabView? = null
    private var emojiPanel: View? = null
    private var viewPager: androidx.viewpager.widget.ViewPager? = null
    private var indicatorLayout: LinearLayout? = null
    private var lineIndicator: LineIndicator? = null
    /**
     * Records which indicator showPackage last built, so updateIndicatorState knows whether to
     * restyle dots or move the LineIndicator.
     */
    private var useLineIndicator = false

    private var showAnimation: Animation? = null
    private var hideAnimation: Animation? = null
    private var loadingDialog: ProgressDialog? = null
    private var tabItems: ArrayList<BottomTabView.TabItem>? = null

    private var pkgNames: ArrayList<String>? = null
    private var pageData: ArrayList<EmojiCategory>? = null
    private var adapter: StickerPagerAdapter? = null
    /**
     * Set after handlePageSelected runs, so during that call it still holds the previous page.
     */
    private var lastPosition = 0
    /**
     * Set in onFinishInflate; onStickerDataReady only resets the adapter selection after this is
     * true.
     */
    private var inflated = false
    /**
     * One-shot hint read by selectPackage; -1 means none, and it is reset to -1 once used.
     */
    private var stickerAutoScrollPosition = -1
    /**
     * One-shot index given to the adapter via setSelectedIndex whenever pages are rebuilt, then
     * reset to -1.
     */
    private var gifAutoScrollPosition = -1

    private var manager: StickerLoader? = null
    /**
     * Package to reopen. An empty value means none, as checked by hasSelectedPackage;
     * selectPackage clears it after use.
     */
    private var selectedPkgName = ""
    /**
     * Last package tapped in the tab strip, used by reload as the second choice after
     * selectedPkgName.
     */
    private var clickedPkgName: String? = null
    /**
     * Cleared 250 ms after the gif package is selected.
     */
    private var gifTitle = ""

    private var currentBackgroundBean: ColorItemGroup? = null

    private var stickerBackground: Bitmap? = null

    interface EmojiEffectListener {
        fun onEffectSelected(effectInterface: BaseEffect, downloadManagerId: Int)
        fun onEffectCleared()
    }

    /**
     * Passed to the adapter. A chosen effect is forwarded with its download id to onEffectChanged,
     * and clearing an effect is reported as onEmojiPicked.
     */
    private val effectListener = object : EmojiEffectListener {
        override fun onEffectSelected(effectInterface: BaseEffect, downloadManagerId: Int) {
            stickerViewListener?.onEffectChanged(effectInterface, downloadManagerId)
        }

        override fun onEffectCleared() {
            stickerViewListener?.onEmojiPicked()
        }
    }

    /**
     * A null name, or one not yet in indexMap, gives null, and callers then skip indicator or
     * paging work.
     */
    private fun getPkgDimensions(pkgName: String?): Dimensions? {
        return if (pkgName == null) null else indexMap[pkgName]
    }

    /**
     * Compares the dot index with the relative page: a match gets the selected drawable, and every
     * other dot gets the unselected one.
     */
    private fun updateIndicatorDot(newPos: Int, currentPos: Int, selectedItemOwner: Boolean, imageView: ImageView) {
        if (newPos == currentPos) {
            imageView.setImageResource(R.drawable.indicator_bg_select)
        } else {
            if (selectedItemOwner) {
                imageView.setImageResource(R.drawable.indicator_bg_unselect)
            } else {
                imageView.setImageResource(R.drawable.indicator_bg_unselect)
            }
        }
    }

    /**
     * A null manager, or one not yet loaded, leads to showLoading; the dialog's dismiss listener
     * later does the panel creation and package choice.
     */
    private fun loadWhenReady() {
        manager?.let {
            if (it.isLoaded()) {
                getEmojiPanelView()
                selectInitialPackage()
                return
            }
        }
        showLoading()
    }

    /**
     * Rebuilds the page indicator for one package, with newPos as the package-relative page. The
     * gif package hides the indicator entirely. A package missing from indexMap leaves the current
     * indicator children in place. A one-page package gets an emptied indicator. Fewer than 20
     * pages get one dot per page, and 20 or more get a single LineIndicator.
     */
    private fun showPackage(pkgName: String?, newPos: Int, selectTab: Boolean) {
        if (selectTab) {
            this.setCheckedPackage(pkgName)
        }
        if (pkgName == "com.syneno.plugins.sticker.gif") {
            indicatorLayout?.visibility = View.GONE
        } else {
            indicatorLayout?.visibility = View.VISIBLE
            val dim = getPkgDimensions(pkgName)
            if (dim != null) {
                val columns = dim.width
                // Cleared before the one-page check, so a single-page package ends with an empty
                // indicator rather than the previous package's dots.
                indicatorLayout?.removeAllViews()
                val selectedItemOwner = (pkgName == "com.syneno.plugins.extra.emoji"
                        || pkgName == activity.packageName)
                if (columns == 1) {
                    return
                }
                if (columns < 20) {
                    useLineIndicator = false
                    val itemMargin = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_indicator_margin)
                    for (i in 0 until columns) {
                        val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        val imageView = ImageView(context)
                        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                        // Margins go only between dots; with 3 pages, dots 0 and 1 get a right
                        // margin and dot 2 does not.
                        if (i != columns - 1) {
                            params.rightMargin = itemMargin
                        }
                        updateIndicatorDot(i, newPos, selectedItemOwner, imageView)
                        indicatorLayout?.addView(imageView, params)
                    }
                    // The dots absorb touches through ConsumeTouchListener, so a tap on them
                    // neither pages nor reaches views below.
                    indicatorLayout?.setOnTouchListener(ConsumeTouchListener)
                } else {
                    useLineIndicator = true
                    lineIndicator = LineIndicator(context)
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Line width is the screen width minus 40 dp, so on a 1080 px screen at
                    // density 3 it is 1080 - 120 = 960 px.
                    val width = DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPxInt(context, 40f)
                    params.width = width
                    lineIndicator?.layoutParams = params
                    lineIndicator?.setCurrentPage(newPos)
                    lineIndicator?.setPageCount(columns)
                    lineIndicator?.setPkgName(pkgName)
                    lineIndicator?.setOnPageChangeListener(object : LineIndicator.OnPageChangeListener {
                        override fun onPageChanged(page: Int) {
                            // Converts the indicator's relative page back to an absolute pager
                            // position. For a package starting at flat index 12, page 3 moves the
                            // pager to 15.
                            viewPager?.currentItem =
                                page + (getPkgDimensions(lineIndicator?.pkgName)?.height ?: 0)
                        }
                    })
                    indicatorLayout?.addView(lineIndicator)
                    // Touches anywhere on the indicator row are passed to the LineIndicator, so
                    // dragging across the row drives page selection.
                    indicatorLayout?.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            return lineIndicator?.onTouchEvent(event) ?: false
                        }
                    })
                }
            }
        }
    }

    /**
     * Does nothing when StickerManager has no package ids. Otherwise it reopens selectedPkgName
     * when that is set and either the tab list is not built yet or the list contains it; failing
     * that, it opens the first package, or null if the list is empty.
     */
    private fun selectInitialPackage() {
        val stickerManager = StickerManager.getInstance()
        if (stickerManager.effectIdList.size == 0) {
            return
        }

        if (hasSelectedPackage()) {
            // Auto select the item selected previously
            if (pkgNames == null || pkgNames!!.contains(selectedPkgName)) {
                selectPackage(selectedPkgName, true)
                return
            }
        }

        selectPackage(pkgNames?.getOrNull(0), true)
    }

    /**
     * Absolute pager index of the package's first page, with 0 for unknown or null packages.
     */
    private fun getPkgStartIndex(pkg: String?): Int {
        val pkgDimen = getPkgDimensions(pkg)
        return pkgDimen?.height ?: 0
    }

    /**
     * Restyles the existing indicator without rebuilding it; newPageIndex is relative to the
     * current package.
     */
    private fun updateIndicatorState(newPageIndex: Int) {
        if (!useLineIndicator) {
            val itemCount = indicatorLayout?.childCount ?: 0
            // The package is taken from the pager's current item, with 0 when there is no pager.
            val currentPkg = pageData?.get(viewPager?.currentItem ?: 0)?.title
            val selectedItemOwner = currentPkg == "com.syneno.plugins.extra.emoji"
                    || currentPkg == activity.packageName
            for (i in 0 until itemCount) {
                val v = indicatorLayout?.getChildAt(i)
                updateIndicatorDot(i, newPageIndex, selectedItemOwner, v as ImageView)
            }
        } else {
            val indicator = indicatorLayout?.getChildAt(0) as LineIndicator
            indicator.selectPage(newPageIndex)
        }
    }

    /**
     * Called from onPageSelected before lastPosition is updated. The previous and current pages
     * are compared by their package start index: equal starts mean the same package, so only the
     * indicator state moves. Different starts rebuild the indicator and check the new tab.
     * Example: pages 0–3 belong to A (start 0) and 4–6 to B (start 4). Moving from 3 to 4 compares
     * 0 with 4 and calls showPackage(B, 0, true).
     */
    private fun handlePageSelected(position: Int) {
        if (pageData == null) {
            return
        }

        // Page 0 is always the first page of its package, so the tab is checked and the
        // indicator is rebuilt for that package.
        if (position == 0) {
            val bean = pageData!![position]
            setCheckedPackage(bean.title)
            showPackage(bean.title, position - getPkgStartIndex(bean.title), false)
            return
        }

        if (position > 0) {
            if (pageData!![position].title != "com.syneno.plugins.sticker.gif") {
                indicatorLayout?.visibility = View.VISIBLE
            }

            if (lastPosition < 0) {
                updateIndicatorState(position - getPkgStartIndex(pageData!![position].title))
                return
            }

            // A previous index beyond the current page list, which can happen after pages are
            // rebuilt with fewer entries, cannot be looked up, so the indicator and tab are
            // rebuilt for the current package.
            if (lastPosition >= pageData!!.size) {
                val currentBean = pageData!![position]

                showPackage(currentBean.title, position - getPkgStartIndex(currentBean.title), true)
                return
            }

            val lastPackage = pageData!![lastPosition].title
            val currentPackage = pageData!![position].title

            if (getPkgStartIndex(lastPackage) == getPkgStartIndex(currentPackage)) {
                updateIndicatorState(position - getPkgStartIndex(currentPackage))
            } else {
                val relativePage = position - getPkgStartIndex(currentPackage)
                showPackage(currentPackage, relativePage, true)
                val tabChangeMessage = "change tab $relativePage"
            }
        }
    }

    /**
     * Only true resets the adapter's selected position to 0; false leaves it unchanged.
     */
    private fun setEmojiItemData(drawEffect: Boolean) {
        if (drawEffect) {
            adapter?.setSelectedPosition(0)
        }
    }

    /**
     * Showing creates the panel on first use through getEmojiPanelView, reports onDismiss, and
     * makes it visible, with the bottom_in animation if animate is set. Hiding reports onHidden
     * and sets GONE, right away without animation or at the end of bottom_out. Both directions do
     * nothing when the panel is already in the requested state.
     */
    fun setPanelVisible(show: Boolean, animate: Boolean) {
        if (show) {
            val v = getEmojiPanelView()
            if (v != null && v.visibility == View.GONE) {
                // Both animations are loaded once, with their duration set to 250 ms, and reused
                // on later calls.
                if (showAnimation == null) {
                    val anim = AnimationUtils.loadAnimation(context, R.anim.bottom_in)
                    anim.duration = 250
                    showAnimation = anim
                }
                if (animate) {
                    v.startAnimation(showAnimation)
                }
                stickerViewListener?.onDismiss()
                v.visibility = View.VISIBLE
                postDelayed({}, 220)
            }
        } else {
            val v = getEmojiPanelView()
            if (v != null && v.visibility == View.VISIBLE) {
                viewPager?.currentItem

                if (hideAnimation == null) {
                    val anim = AnimationUtils.loadAnimation(context, R.anim.bottom_out)
                    anim.duration = 250
                    // The listener captures this call's panel view. emojiPanel is assigned only
                    // while it is null, so that view stays the panel for later hides too.
                    anim.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {}

                        override fun onAnimationEnd(animation: Animation) {
                            stickerViewListener?.onHidden()
                            v.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    hideAnimation = anim
                }
                if (animate) {
                    v.startAnimation(hideAnimation)
                } else {
                    stickerViewListener?.onHidden()
                    v.visibility = View.GONE
                }
            }
        }
    }

    fun setManager(manager: StickerLoader?) {
        this.manager = manager
    }

    /**
     * Does nothing if no dialog exists or it is not showing, so the count does not drop in those
     * cases.
     */
    fun hideLoading() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            if (loadingCount.decrementAndGet() == 0) {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Once the panel exists, this rebuilds tabs and pages in place. The adapter is detached before
     * new pages are set and then reattached, so the pager reads the new page list. It then picks a
     * package in this order: selectedPkgName, then the last tapped tab (clickedPkgName), then the
     * first package. Before the panel exists, it goes through loadWhenReady.
     */
    fun reload() {
        if (emojiPanel != null) {
            buildTabItems()
            pageData = StickerManager.getInstance().buildPages(StorageUtils.isExternalAvailable(context), indexMap, false)
            viewPager?.adapter = null
            adapter?.setBeanList(pageData)
            adapter?.setSelectedIndex(gifAutoScrollPosition)
            gifAutoScrollPosition = -1
            viewPager?.adapter = adapter
            if (hasSelectedPackage()) {
                // Auto select the item selected previously
                if (pkgNames == null || pkgNames!!.contains(selectedPkgName)) {
                    selectPackage(selectedPkgName, true)
                    return
                }
            }

            if (!TextUtils.isEmpty(clickedPkgName) && pkgNames != null
                    && pkgNames!!.contains(clickedPkgName!!)) {
                selectPackage(clickedPkgName, true)
                return
            }

            selectPackage(pkgNames?.getOrNull(0), true)
        } else {
            loadWhenReady()
        }
    }

    override fun show() {
        visibility = View.VISIBLE
        loadWhenReady()
    }

    fun onPanelStateChanged(hidden: Boolean) {

    }

    /**
     * The first call creates a non-cancelable dialog showing a LoadingView. Its dismiss listener
     * finishes setup: it creates the panel and tabs if no tabs exist yet, otherwise it refreshes
     * the tabs and rebinds the data, and in both cases it then picks the initial package. Every
     * call, including later ones that only reshow the same dialog, adds one to loadingCount.
     */
    fun showLoading() {
        if (loadingDialog == null) {
            loadingCount.incrementAndGet()
            val loadingView = activity.layoutInflater
                .inflate(R.layout.loading_progress_view, null, false) as LoadingView
            loadingView.visibility = View.VISIBLE
            val loadingDialog = ProgressDialog(activity, AlertDialog.THEME_TRADITIONAL)
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            loadingDialog.setCancelable(false)
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.gravity = Gravity.CENTER
            loadingDialog
                .setOnShowListener { loadingView.show() }
            // The content view is set after show(), and the onShow listener starts the LoadingView
            // animation.
            loadingDialog.show()
            loadingDialog.setContentView(loadingView, layoutParams)
            loadingDialog
                .setOnDismissListener(object : DialogInterface.OnDismissListener {
                    override fun onDismiss(dialog: DialogInterface?) {
                        loadingView.hide()
                        if (tabItems == null) {
                            getEmojiPanelView()
                            buildTabItems()
                        } else {
                            tabLayout?.refresh()
                            onStickerDataReady()
                        }
                        selectInitialPackage()
                    }
                })
            this.loadingDialog = loadingDialog
        } else {
            loadingCount.incrementAndGet()
            loadingDialog?.show()
        }
    }

    /**
     * Returns the panel only if it already exists, without creating it.
     */
    fun getEmojiPanelButNotInit(): View? {
        return emojiPanel
    }

    /**
     * Creates the panel the first time it is needed, from the emoji_panel_stub view, and binds it
     * through initEmojiPanel. Every call then asks the adapter to refresh its items.
     */
    fun getEmojiPanelView(): View? {
        if (emojiPanel == null) {
            val emojiPanelStub = findViewById<View>(R.id.emoji_panel_stub)
            emojiPanel = emojiPanelStub
            initEmojiPanel(emojiPanelStub)
        }
        adapter?.notifyDataSetChanged()
        return emojiPanel
    }

    /**
     * Opens a package: rebuilds its indicator at page 0, shows the panel, and moves the pager
     * without smooth scrolling to the package's start plus an optional page offset. A pending
     * stickerAutoScrollPosition gives that offset by integer division by 8, falling back to 0 when
     * it exceeds the package's pages. Example: position 20 gives 2, and for a package with 2 pages
     * 2 + 1 > 2, so it opens page 0. An unknown package returns after showing the panel, leaving
     * the pending hints in place.
     */
    fun selectPackage(pkgName: String?, selectTab: Boolean) {
        showPackage(pkgName, 0, selectTab)
        setPanelVisible(true, true)
        val dim = getPkgDimensions(pkgName) ?: return
        val pkgStartIndex = getPkgStartIndex(pkgName)

        val pos = if (stickerAutoScrollPosition != -1) {
            var expectPkgNum = stickerAutoScrollPosition / 8
            if (expectPkgNum + 1 > dim.width) {
                expectPkgNum = 0
            }
            stickerAutoScrollPosition = -1
            expectPkgNum
        } else {
            0
        }
        viewPager?.setCurrentItem(pkgStartIndex + pos, false)

        // Clearing selectedPkgName here makes a preselected package apply only once.
        if (hasSelectedPackage()) {
            selectedPkgName = ""
        }

        if (pkgName == "com.syneno.plugins.sticker.gif" && !TextUtils.isEmpty(gifTitle)) {
            viewPager?.postDelayed({
                viewPager?.getChildAt(0)
                gifTitle = ""
            }, 250)
        }
    }

    /**
     * Configures the tab strip, which has two layouts: text-only tabs when
     * StickerConfig.defaultMode is 5, and icon tabs of width 48 otherwise. It also wires tab taps
     * to package selection and the more button to the listener's onReset.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        this.inflated = true
        val tabLayout = findViewById<View>(R.id.tab_layout) as BottomTabView
        tabLayout.setImageViewHighlight(false)
        tabLayout.setDividerVisibility(View.GONE)
        tabLayout.setProgressEnable(true)
        if (StickerConfig.defaultMode == 5) {
            tabLayout.setTabTextCenter(true)
            tabLayout.setItemLayoutId(R.layout.item_background_bottom_tab)
            tabLayout.setTabColors(ResourceUtils.getIntColor(R.color.background_tag_select_text_color),
                    ResourceUtils.getIntColor(R.color.background_tag_normal_text_color),
                    false)
            tabLayout.setShowTextView(true)
            tabLayout.setShowImageView(false)
            tabLayout.setItemLayoutWidth(55)
            tabLayout.setIndicatorColor(ResourceUtils.getIntColor(R.color.background_tag_select_text_color))
            tabLayout.configureItems(
                -3,
                -3,
                ResourceUtils.getDimensionPixelSize(R.dimen.background_tag_left),
                ResourceUtils.getDimensionPixelSize(R.dimen.background_tag_left),
                0,
                0,
                0,
                0
            )
            tabLayout.updateIndicator(ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_width),
                ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_height),
                ResourceUtils.getDimension(R.dimen.background_tag_left))
        } else {
            tabLayout.setItemLayoutId(R.layout.item_bottom_tab_new)
            tabLayout.setShowTextView(false)
            tabLayout.configureItems(
                -3,
                -3,
                0,
                0,
                0,
                0,
                0,
                0
            )
            tabLayout.setItemLayoutWidth(48)
            tabLayout.updateIndicator(ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_width),
                ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_height),
                0f)
        }
        tabLayout.setIndicatorRadius(ResourceUtils.getDimension(R.dimen.emoji_tab_indicator_radius))
        tabLayout.setOnItemClickListener(object : ItemClickHelper.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView?, view: View, position: Int, id: Long) {
                // Tab positions match pkgNames indices, because buildTabItems adds one tab per id
                // in order. A position past the list is ignored.
                val item = pkgNames?.getOrNull(position)
                if (item != null) {
                    clickedPkgName = item
                    getEmojiPanelView()
                    // Passes selectTab as false, so setCheckedPackage is not called here; the
                    // tapped package is also remembered for reload.
                    selectPackage(item, false);
                }
            }
        })
        this.tabLayout = tabLayout

        val findViewById = findViewById<View>(R.id.btn_sticker_more)
        findViewById.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (stickerViewListener != null) {
                    stickerViewListener!!.onReset()
                }
            }
        })
    }

    override fun hasSelectedPackage(): Boolean {
        return !TextUtils.isEmpty(selectedPkgName)
    }

    /**
     * Kept so it can be reapplied to the adapter each time a page is selected.
     */
    fun setCurrentBackgroundBean(bean: ColorItemGroup?) {
        currentBackgroundBean = bean
        adapter?.applyEffect(bean)
    }

    fun setGifAutoScrollPosition(gifAutoScrollPosition: Int) {
        this.gifAutoScrollPosition = gifAutoScrollPosition
    }

    fun setGifTitle(gifTitle: String) {
        this.gifTitle = gifTitle
    }

    fun setSelectPakName(selectPakName: String) {
        selectedPkgName = selectPakName
    }

    fun setStickerAutoScrollPosition(stickerAutoScrollPosition: Int) {
        this.stickerAutoScrollPosition = stickerAutoScrollPosition
    }

    fun setStickerBackground(stickerBackground: Bitmap?) {
        this.stickerBackground = stickerBackground
    }

    /**
     * A tap on a sticker goes to onStickerClick; hiding the panel to onCollapse, showing it to
     * onExpand.
     */
    fun setStickerViewListener(listener: StickerViewListener) {
        // Both onEffectApplied and onEffectSelected map to onStickerClick, and onPackageSelected
        // maps to onExpand, the same as onDismiss. Callbacks not overridden here keep
        // EmojiSelectionListener's own behavior.
        setStickerViewListener(object : EmojiSelectionListener() {
            override fun onEffectApplied(chillFilter: BaseEffect) = listener.onStickerClick(chillFilter)
            override fun onEffectSelected(effect: BaseEffect) = listener.onStickerClick(effect)
            override fun onHidden() = listener.onCollapse()
            override fun onDismiss() = listener.onExpand()
            override fun onPackageSelected(packageName: String) = listener.onExpand()
        })
    }

    fun setStickerViewListener(listener: EmojiSelectionListener?) {
        stickerViewListener = listener
    }

    fun setCheckedPackage(pkgName: String?) {
        // Before tabs are built, index 0 is used. A package missing from the list gives -1 from
        // indexOf, and that value goes to setChecked as it is.
        val index = pkgNames?.indexOf(pkgName) ?: 0
        tabLayout?.setChecked(index)
    }

    /**
     * Runs when the loading dialog is dismissed with tabs already present. Because the pager
     * exists by then, initEmojiPanel takes its rebuild path and keeps the current relative page.
     */
    fun onStickerDataReady() {
        if (inflated) {
            setEmojiItemData(true)
        }
        if (emojiPanel != null) {
            initEmojiPanel(emojiPanel)
        }
    }

    private fun buildTabItems() {
        pkgNames = StickerManager.getInstance().effectIdList
        tabItems = ArrayList()
        pkgNames!!.forEach {
            val data = StickerManager.getInstance().getIcon(it)
            val bean = StoreManager.getInstance().getOnlineBean(it)
            val item = BottomTabView.TabItem()
            item.setCacheId(it)
            when (data) {
                is Drawable -> item.setDrawable(data)
                is Bitmap -> item.bitmap = data
                is Int -> item.resId = data
                is String -> {
                    when {
                        data.startsWith("http://") || data.startsWith("https://") -> {
                            item.setIconUrl(data)
                        }
                        data.startsWith("/storage") -> {
                            item.setUrl(data)
                        }
                        else -> {
                            item.setAssetPath(data)
                        }
                    }
                }
            }
            // A package with no online bean is shown as not premium and without a label.
            item.setPremium(bean?.isNeedBuy ?: false)
            item.putExtra("pkg", it)
            if (bean != null) item.label = bean.name
            tabItems?.add(item)
        }
        tabLayout?.setData(tabItems)
    }

    /**
     * Rebuilds the tabs, then does one of two things. If the pager does not exist yet, it looks up
     * the pager and indicator in the panel, wires their listeners, builds the flat page list, and
     * attaches a new adapter. If the pager exists, it rebuilds the pages while keeping the user on
     * the same page relative to the package. A null panel on the first path returns after the tabs
     * are built.
     */
    private fun initEmojiPanel(emojiPanel: View?) {
        buildTabItems()
        val vp = viewPager
        if (vp == null) {
            if (emojiPanel == null) {
                return
            }

            if (stickerBackground != null) {
                (emojiPanel.findViewById<View>(R.id.sticker_panel_blur_bg) as? RoundImageView)?.setImageBitmap(stickerBackground)
            } else {
                // With no background bitmap, the blur view is hidden instead of being left empty.
                emojiPanel.findViewById<View>(R.id.sticker_panel_blur_bg).visibility = View.GONE
            }

            viewPager = emojiPanel.findViewById<View>(R.id.viewpager) as? ViewPager
            indicatorLayout = emojiPanel.findViewById<View>(R.id.indicator_layout) as? LinearLayout
            viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    handlePageSelected(position)
                    lastPosition = position
                    if (position == (pageData?.size ?: 0) - 1) {
                        TAG
                    }
                    // Image loading is paused while the pager is dragging or settling and resumed
                    // once it is idle or a page is selected. The current background effect is
                    // reapplied to the adapter on each selection.
                    Fresco.getImagePipeline().resume()
                    adapter?.applyEffect(currentBackgroundBean)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        Fresco.getImagePipeline().resume()
                    } else {
                        Fresco.getImagePipeline().pause()
                    }
                }
            })
            val scrollListener = object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // Sticker taps are forwarded only when StickerManager's entry for the
                    // sticker's package reports canUse(). StickerConfig.defaultMode then picks the
                    // callback: 2 uses onEffectSelected, 3 uses onEffectDeselected, and anything
                    // else uses onEffectApplied.
                    if (view is EmojiItem) {
                        val bean = view.itemData ?: return
                        val config = StickerManager.getInstance().getEntries().get(bean.packageName)
                        if (config?.canUse() == true) {

                            when (StickerConfig.defaultMode) {
                                2 -> stickerViewListener?.onEffectSelected(bean)
                                3 -> stickerViewListener?.onEffectDeselected(bean)
                                else -> stickerViewListener?.onEffectApplied(bean)
                            }

                            if (lastPosition > 12) {
                                val lastIndex = (pageData?.size ?: 0) - 1
                            }
                        }
                    } else if (view is AnimItem && stickerViewListener != null) {
                        val imagePipelineFactory = ImagePipelineFactory.getInstance()
                        // Animated items are looked up in Fresco's main disk cache by their URL.
                        // Only a file-backed cache entry is reported, as its absolute path; a
                        // cache miss reports nothing.
                        val binaryResource = imagePipelineFactory.getMainFileCache().getResource(SimpleCacheKey(view.url))
                        if (binaryResource is FileBinaryResource) {
                            stickerViewListener?.onPackageSelected(binaryResource.getFile().absolutePath)
                        }
                    }
                }
            }
            val drawableFactory = object : FaceSignMarker {}

            // Builds the flat page list with indexMap, which is read afterwards for package
            // offsets. getPageItems is called for the first page before the adapter exists and is
            // skipped when there are no pages.
            val pages = StickerManager.getInstance().buildPages(StorageUtils.isExternalAvailable(context), indexMap, false)
            pageData = pages
            val firstPage = pages.getOrNull(0)
            if (firstPage != null) {
                StickerManager.getInstance().getPageItems(firstPage)
            }
            adapter = StickerPagerAdapter(
                this,
                context,
                pageData,
                scrollListener,
                drawableFactory,
                this,
                effectListener
            )
            // Consumes the pending gif scroll index so it reaches the adapter only once.
            adapter?.setSelectedIndex(gifAutoScrollPosition)
            gifAutoScrollPosition = -1
            viewPager?.adapter = adapter
        } else {
            // Records the user's page relative to its package before the rebuild, then restores it
            // against the new offsets. Example: at item 7 in a package that started at 5, the
            // relative page is 2; if that package now starts at 9, the pager moves to 11.
            val currentPosition = vp.currentItem
            val currentPackage = pageData?.getOrNull(currentPosition)?.title ?: ""

            val relativePageIndex =
                currentPosition - (indexMap[currentPackage]?.height ?: 0)
            pageData = StickerManager.getInstance().buildPages(StorageUtils.isExternalAvailable(context), indexMap, false)
            // The adapter is detached before new pages are set and then reattached, so the pager
            // rereads the page list.
            viewPager?.adapter = null
            adapter?.setBeanList(pageData)
            adapter?.setSelectedIndex(gifAutoScrollPosition)
            gifAutoScrollPosition = -1
            viewPager?.adapter = adapter
            val pkgDimen = getPkgDimensions(currentPackage)

            if (pkgDimen != null) {
                showPackageAt(currentPackage, pkgDimen.height + relativePageIndex)
            } else {
                // If the current package is gone, the inside emoji package is preferred. Failing
                // that, the last key in indexMap is used, and an empty map leaves the pager where
                // it is.
                var fallbackPkg = "com.syneno.plugins.sticker.inside.emoji"
                var fallbackDimen = indexMap[fallbackPkg]
                if (fallbackDimen == null) {
                    // Fall back to the last registered package
                    for (key in indexMap.keys) {
                        fallbackPkg = key
                        fallbackDimen = indexMap[key]
                    }
                    if (fallbackDimen != null) {
                        showPackageAt(fallbackPkg, 0)
                    }
                } else {
                    showPackageAt("com.syneno.plugins.sticker.inside.emoji", 0)
                }
            }
        }
    }

    /**
     * pageIndex is absolute in the pager. The indicator gets the package-relative page, so for a
     * package starting at 4, pageIndex 6 shows relative page 2 and moves the pager to 6.
     */
    private fun showPackageAt(pkg: String, pageIndex: Int) {
        showPackage(pkg, pageIndex - getPkgStartIndex(pkg), true)
        viewPager?.setCurrentItem(pageIndex, false)
    }

    companion object {
        private val TAG = EmojiBarView::class.java.simpleName
    }
}

/**
 * Consumes all touch events and does nothing.
 */
private object ConsumeTouchListener : View.OnTouchListener {
    /**
     * Returning true consumes every event on the view, including the gesture's later events, so
     * the layout's own touch handling never runs.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
