/*
 * Builds one ViewPager page for each EmojiCategory whose id is in a fixed set. Pinned categories
 * get a horizontal list of color swatches or background images, and the others get a grid of emoji
 * or sticker items. An unavailable id-10 package shows a cached StickerDetailView instead. A
 * background package missing on disk is downloaded while five placeholders show, and when the
 * download completes the bar is reloaded. Adapters of horizontal lists are kept in pageAdapters so
 * applyEffect reaches every live page until destroyItem drops them, while selectedPosition and the
 * page tags decide which pages get rebuilt.
 */
package com.syneno.function.sticker.emoji.ui

import android.content.Context
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager.widget.PagerAdapter
import com.android.absbase.utils.DeviceUtils
import com.kooky.R
import com.syneno.bean.EmojiCategory
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.edit.ui.FaceSignMarker
import com.syneno.function.effect.BaseEffect
import com.syneno.function.effect.ColorItemGroup
import com.syneno.function.effect.FlaggedItem
import com.syneno.function.sticker.StickerDetailView
import com.syneno.function.store.StoreManager
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.font.BackgroundImageAdapter
import com.syneno.ui.font.ColorAdapter
import com.syneno.ui.view.HorizontalRecyclerView
import com.syneno.utils.LocalFileUtils
import java.io.File
import unnamed.AppHelper
import unnamed.ArAdapterBase
import unnamed.DownloadListener
import unnamed.DownloadCallback
import unnamed.DownloadManager
import unnamed.DownloadResult
import unnamed.DownloadTask
import unnamed.StickerManager
import unnamed.StorageDirs

class StickerPagerAdapter(
    private var emojiBar: EmojiBarView?,
    private val context: Context,
    private var beanList: ArrayList<EmojiCategory>?,
    internal val itemClickListener: AdapterView.OnItemClickListener,
    private val gifClickListener: FaceSignMarker,
    private var stickerBar: StickerPagerAdapter.StickerBar,
    internal val barListener: EmojiBarView.EmojiEffectListener?
) : PagerAdapter() {

    private val pageMode = 1

    /**
     * A value of -1 means no pending selection, which makes getItemPosition report every page as
     * changed.
     */
    private var selectedPosition = -1

    /**
     * Only swaps the list. ViewPager requires notifyDataSetChanged afterwards when the count
     * changes, and the override then clears any pending selection.
     */
    fun setBeanList(list: ArrayList<EmojiCategory>?) {
        this.beanList = list
    }

    interface StickerBar {
        fun show()

        fun hasSelectedPackage(): Boolean
    }

    /**
     * Detail views keyed by package name, reused each time an unavailable id-10 page is
     * instantiated again.
     */
    private val detailViews = HashMap<String, StickerDetailView>()

    /**
     * Adapters of the horizontal background lists that are currently instantiated; they are added
     * in instantiateItem and removed by identity in destroyItem.
     */
    private val pageAdapters = ArrayList<ArAdapterBase<BaseEffect>>()

    private var selectedIndex = -1

    fun setSelectedIndex(index: Int) {
        this.selectedIndex = index
    }

    /**
     * Calls the superclass notify directly, which bypasses the override that would reset the value
     * just stored to -1.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        super.notifyDataSetChanged()
    }

    /**
     * Per-page scratch sizes. init sets the defaults, applyItemSizes overwrites them before each
     * page is built, and the grid adapter receives the values at construction, so a later page
     * does not change an earlier one.
     */
    private var itemSize: Int = 0
    private var buttonSize: Int = 0
    private var verticalSpacing: Int = 0
    private var horizontalSpacing: Int = 0
    private var panelPaddingTop: Int = 0
    private var marginStart: Int = 0
    private var marginTop: Int = 0
    private var itemHeight: Int = 0
    private var itemWidth: Int = 0
    private var columnWidth: Int = 0
    private var gridColumnHeight: Int = 0

    init {
        val resources = context.resources
        itemSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size)
        buttonSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_button_size)
        verticalSpacing = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin)
        horizontalSpacing = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_margin)
        panelPaddingTop = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_panel_padding_top)
        marginStart = resources.getDimensionPixelSize(R.dimen.emoji_default_margin_start)
        marginTop = resources.getDimensionPixelSize(R.dimen.emoji_default_margin_top)
    }

    // Picks item sizes and spacings for a page from its column count and kind.
    private fun applyItemSizes(
        columnCount: Int, padding: Int,
        isBackground: Boolean, match: Boolean
    ) {
        val resources = context.resources

        // The caller passes the category's rowCount, which is also the grid's column count. The 5
        // and 4 column cases use fixed square cells whose width equals the button size.
        when (columnCount) {

            5 -> {
                itemWidth = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size)
                itemHeight = itemWidth
                itemSize = itemWidth
                buttonSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_button_size)
                verticalSpacing = resources.getDimensionPixelSize(R.dimen.emoji_default_vertical_spacing)
                horizontalSpacing = resources.getDimensionPixelSize(R.dimen.emoji_default_horizon_spacing)
                columnWidth = buttonSize
                gridColumnHeight = columnWidth
            }
            4 -> {
                itemWidth = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_size)
                itemHeight = itemWidth
                itemSize = itemWidth
                buttonSize = resources.getDimensionPixelSize(R.dimen.sticker_ar_default_button_size)
                verticalSpacing = resources.getDimensionPixelSize(R.dimen.emoji_ar_vertical_spacing)
                horizontalSpacing = resources.getDimensionPixelSize(R.dimen.emoji_ar_horizon_spacing)
                columnWidth = buttonSize
                gridColumnHeight = columnWidth
            }
            else -> {
                // Any other count starts from the default item and button sizes with no spacing,
                // then splits by page kind.
                itemSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_size)
                buttonSize = resources.getDimensionPixelSize(R.dimen.image_edit_emoji_item_button_size)
                verticalSpacing = 0
                horizontalSpacing = 0
                if (isBackground) {
                    itemWidth = resources.getDimensionPixelSize(R.dimen.background_emoji_default_width)
                    itemHeight = resources.getDimensionPixelSize(R.dimen.background_emoji_default_height)
                    verticalSpacing = resources.getDimensionPixelSize(
                        R.dimen.background_emoji_item_default_horizon_spacing
                    )

                    horizontalSpacing = verticalSpacing
                    // match receives the category's premium flag, so color swatch pages use square
                    // items with their own spacing instead of the wider background image size.
                    if (match) {
                        itemWidth = resources.getDimensionPixelSize(R.dimen.background_color_emoji_default_size)
                        itemHeight = itemWidth
                        itemSize = itemWidth
                        verticalSpacing = resources.getDimensionPixelSize(
                            R.dimen.background_color_emoji_item_default_horizon_spacing
                        )
                        horizontalSpacing = verticalSpacing
                    }
                    columnWidth = itemWidth
                    gridColumnHeight = itemHeight
                } else {
                    // Cells fill the screen width minus both start margins. For example, a 1080 px
                    // screen, 30 px margins and 6 columns give (1080 - 60) / 6 = 170 px cells, and
                    // a 10 px top margin then gives 160 px items.
                    val cellSize = (DeviceUtils.getScreenWidth() - marginStart * 2) / columnCount
                    buttonSize = cellSize
                    val itemEdge = cellSize - marginTop
                    itemWidth = itemEdge
                    itemHeight = itemEdge
                    itemSize = itemEdge
                    columnWidth = cellSize
                    gridColumnHeight = columnWidth
                }
            }
        }
    }

    // Downloads the missing sticker package, then reloads the stickers and selects the package.
    private fun downloadSticker(pkgName: String) {
        // The package URL and the local path come from StoreManager; the local path serves both as
        // the existence check and as the copy target.
        val EffectBean = StoreManager.getInstance().getEffectBean(pkgName)
        val DownloadUrl = EffectBean.downloadUrl
        var savePath = StoreManager.getInstance().getLocalPath(pkgName)
        var file = File(savePath)
        val localFile = file
        val fileName = file.name
        // Nothing is enqueued when the file already exists.
        if (!localFile.exists()) {
            var DownloadDir = StorageDirs.ROOT_DIR
            val downloadManager = DownloadManager.getInstance()
            // The task saves under ROOT_DIR using the local file's name. Only completion and error
            // are handled; the other callbacks do nothing.
            var task = DownloadTask(fileName, DownloadDir, DownloadUrl, object : DownloadCallback {

                override fun onFileSize(fileSize: Long) {}


                override fun onStart() {}


                override fun onProgress(bytesCompleted: Long, totalBytes: Long) {
                }

                override fun onPaused(downloadResult: DownloadResult) {}


                override fun onComplete(downloadResult: DownloadResult) {
                    if (downloadResult == null) {
                        return
                    }
                    try {
                        // The downloaded file's path is built from the result's directory and file
                        // name, and the file is copied to the same local path that
                        // ensureDownloaded checks.
                        var sourcePath = downloadResult.directory + File.separator + downloadResult.fileName
                        LocalFileUtils.copyFile(File(sourcePath), localFile,true)
                        // StickerManager is loaded first, then the bar is reloaded and the package
                        // is selected by name.
                        StickerManager.getInstance().load(AppHelper.getContext())
                        emojiBar?.reload()
                        emojiBar?.getEmojiPanelView()
                        emojiBar?.selectPackage(pkgName,false)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onError(e: Exception) {
                    e.printStackTrace()
                }
            })
            downloadManager.enqueue(task)

        }

    }

    /**
     * Returns whether the package file exists right now. When it does not, a download is started
     * and false is returned, so the caller shows placeholders instead of stickers.
     */
    private fun ensureDownloaded(pkgName: String): Boolean {
        val exists = LocalFileUtils.fileExists(StoreManager.getInstance().getLocalPath(pkgName))
        if (!exists) {
            downloadSticker(pkgName)
        }
        return exists
    }

    /**
     * Removes the page view, then drops the adapters of its horizontal lists from pageAdapters so
     * applyEffect stops updating destroyed pages.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        val subLayout = obj.findViewById<ViewGroup>(R.id.layout_sub)
        if (subLayout != null) {
            for (i in 0 until subLayout.childCount) {
                val child = subLayout.getChildAt(i)
                if (child is HorizontalRecyclerView) {
                    // Matching is by identity, so only this page's adapter is removed even if
                    // another adapter compares equal.
                    pageAdapters.removeAll { it === child.adapter }
                }
            }
        }
    }

    /**
     * A null list reports zero pages.
     */
    override fun getCount(): Int {
        return beanList?.size ?: 0
    }

    // Only the page tagged with the selected position is rebuilt while a selection is pending.
    override fun getItemPosition(obj: Any): Int {
        // Defaults to POSITION_NONE (-2), so with no pending selection every page is destroyed and
        // rebuilt on notify; otherwise the other pages get POSITION_UNCHANGED (-1).
        var result = -2
        if (this.selectedPosition != -1) {
            var view = obj as? View;

            var tag = view?.tag;

            if (tag != null && tag as Int == this.selectedPosition) {
                result = -2 as Int;
            } else {
                result = -1 as Int;
            }

        }
        return result
    }

    /**
     * Pager state is neither saved nor restored, so pages are always built fresh from beanList.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {}

    override fun saveState(): Parcelable? {
        return null
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // A missing list yields a bare object with no view added, which isViewFromObject never
        // matches.
        val bean = beanList?.get(position) ?: return Any()

        val page: Any
        // Only categories with these ids get a real page; any other id returns a plain object.
        if (bean.matchesId(1) || bean.matchesId(3) || bean.matchesId(7) || bean.matchesId(4)
            || bean.matchesId(2) || bean.matchesId(8) || bean.matchesId(11) || bean.matchesId(12)
            || bean.matchesId(10)
        ) {
            val pageView: View
            val isBackground = bean.isPinned
            val isPremium = bean.isPremium
            val isVisible = bean.isVisible
            // An id-10 sticker package that StoreManager reports as unavailable shows its detail
            // view rather than a sticker grid.
            if (bean.matchesId(10) && !isBackground) {
                val effectBean = StoreManager.getInstance().getEffectBean(bean.title)
                if (!StoreManager.getInstance().isAvailable(effectBean)) {
                    var cachedView: StickerDetailView? = detailViews.get(bean.title)
                    if (cachedView == null) {
                        val pkgName = bean.title;
                        cachedView = StickerDetailView(pkgName, emojiBar, context, isBackground)
                        detailViews[bean.title] = cachedView
                    }
                    val detailView = cachedView
                    // A cached view may still be in the container from an earlier instantiation;
                    // removing it first avoids adding the same child twice.
                    container.removeView(detailView)
                    detailView.tag = position
                    container.addView(detailView)
                    return detailView
                }
            }

            // isPinned selects the background layout and the horizontal-list path below.
            if (isBackground) {
                pageView = LayoutInflater.from(this.context).inflate(R.layout.background_photo_layout, null as ViewGroup?, false)

            } else {
                pageView = LayoutInflater.from(this.context).inflate(R.layout.sticker_layout, null as ViewGroup?, false)
            }

            val layout = pageView.findViewById(R.id.layout) as RelativeLayout
            val layoutSub = pageView.findViewById(R.id.layout_sub) as RelativeLayout

            // The album button clears the current effect through the bar listener. The button and
            // the divider show only for visible categories.
            val albumView = pageView.findViewById(R.id.iv_album) as ImageView?
            albumView?.setOnClickListener(View.OnClickListener {
                barListener?.onEffectCleared()
            })
            val divider = pageView.findViewById<View>(R.id.v_divider)
            if (isVisible) {
                albumView?.visibility = View.VISIBLE
                divider?.visibility = View.VISIBLE
            } else {
                albumView?.visibility = View.GONE
                divider?.visibility = View.GONE
            }

            val pkgName = bean.title
            // Animated packages are recognised by this package-name prefix and read their items
            // from a paged config.
            val isAnim = pkgName.startsWith("com.syneno.plugins.anim")
            val params: RelativeLayout.LayoutParams
            params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL)
            // Grid pages get margins on all sides, while background lists span the full width.
            if (!isBackground) {
                params.rightMargin = marginStart
                params.topMargin = marginTop
                params.leftMargin = marginStart
                params.bottomMargin = marginTop
            }
            // Must run before the grid adapter is created, since EmojiAdapter receives the sizes
            // computed here.
            applyItemSizes(bean.rowCount, bean.padding, isBackground, isPremium)
            val beans = ArrayList<BaseEffect>()
            if (isBackground) {
                // Premium background pages are color pages: one ColorItemGroup per entry of
                // R.array.colors, each flagged as a color item and holding that color value.
                if (isPremium) {
                    val colors = AppHelper.getContext().resources.getIntArray(R.array.colors)
                    val colorCount = colors.size
                    for (index in 0 until colorCount) {
                        val color = colors[index]

                        val colorItem = ColorItemGroup()

                        val config = FlaggedItem()

                        config.colorItem = true
                        colorItem.config = config
                        colorItem.colorIndex = color
                        beans.add(colorItem)
                    }
                } else {
                    val downloadPkg = bean.title
                    // A missing package starts its download here, and the page is filled with
                    // placeholders instead.
                    if (this.ensureDownloaded(downloadPkg)) {
                        val itemList = StickerManager.getInstance().getEffectsForPage(bean)
                        for (sticker in itemList) {
                            beans.add(sticker)
                        }

                    } else {
                        // Placeholders shown while the package is being downloaded
                        val placeholders: Array<out Int> = arrayOf(1, 2, 3, 4, 5)
                        // Only the size of the array matters here: it produces five empty
                        // ColorItemGroup placeholders.
                        for (index in placeholders.indices) {
                            val placeholder = ColorItemGroup()
                            beans.add(placeholder)
                        }
                    }
                }

                val recyclerView = HorizontalRecyclerView(this.context, null )
                if (isPremium) {
                    val colorAdapter = ColorAdapter()

                    // The adapter gets a copy of beans while the click listener keeps the original
                    // list. Both hold the same items in the same order, so positions line up.
                    colorAdapter.setData(beans.toList())
                    this.pageAdapters.add(colorAdapter as ArAdapterBase<BaseEffect>)
                    val clickHelper = ItemClickHelper(recyclerView, colorAdapter)

                    clickHelper.setOnItemClickListener(FontItemClickListener(colorAdapter, this, isPremium, beans))

                    colorAdapter.setItemClickHelper(clickHelper)
                    recyclerView.adapter = colorAdapter

                } else {
                    val backgroundAdapter = BackgroundImageAdapter()

                    backgroundAdapter.setData(beans.toList())
                    this.pageAdapters.add(backgroundAdapter)
                    // The bar listener is also passed directly to the image adapter, in addition
                    // to the click listener below.
                    backgroundAdapter.setItemClickListener(barListener)
                    val clickHelper = ItemClickHelper(recyclerView, backgroundAdapter)

                    clickHelper.setOnItemClickListener(BackgroundItemClickListener(backgroundAdapter, this, isPremium, beans))

                    backgroundAdapter.setItemClickHelper(clickHelper)
                    recyclerView.adapter = backgroundAdapter

                }

                layoutSub.tag = (position)


                layoutSub.addView(recyclerView, params)

            } else {
                val gridView = GridView(this.context)
                gridView.gravity = Gravity.CENTER
                gridView.numColumns = bean.rowCount
                gridView.verticalSpacing = verticalSpacing
                gridView.horizontalSpacing = horizontalSpacing
                if (isAnim) {
                    val animConfig = StickerManager.getInstance().loadConfig(bean.title)
                    // If loadConfig returns null, the grid stays empty.
                    if (animConfig != null) {
                        val pagedConfig = StickerManager.getInstance().getPagedConfig(
                            bean.title,
                            bean
                        )
                        for (child in pagedConfig.children) {
                            beans.add(child)
                        }
                    }

                } else {
                    // Non-animated packages take their items from StickerManager for this
                    // category.
                    val emojiItems = StickerManager.getInstance().getPageItems(bean)
                    for (item in emojiItems) {
                        beans.add(item)
                    }
                }
                // columnWidth, gridColumnHeight, itemWidth and itemHeight are the values that
                // applyItemSizes just set for this page.
                gridView.adapter = EmojiAdapter(this.context, beans,  this.columnWidth, this.gridColumnHeight, itemWidth, itemHeight)
                // Grid clicks go straight to the shared listener, without the bar-listener step
                // that the horizontal lists add.
                gridView.onItemClickListener = itemClickListener
                layoutSub.tag = (position)
                layoutSub.addView(gridView, params)


            }

            // The returned page is tagged with its position, and getItemPosition compares this tag
            // with selectedPosition.
            layout.tag = (position)
            container.addView(layout)
            page = layout
        } else {
            // Unsupported ids get a plain object, and nothing is added to the container.
            page = Any()
        }
        return page
    }

    /**
     * Pages are their own keys, so only views returned by instantiateItem match.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Clearing the pending selection makes getItemPosition return POSITION_NONE for every page, so
     * a plain notify rebuilds all of them.
     */
    override fun notifyDataSetChanged() {
        this.selectedPosition = -1
        super.notifyDataSetChanged()
    }




    /**
     * Passes the group, null included, to every live background list adapter so each shows the
     * same current effect.
     */
    fun applyEffect(colorGroup: ColorItemGroup?) {
        for (adapter in pageAdapters) {
            adapter.setCurrentEffect(colorGroup)
        }
    }

    companion object {

        /**
         * Converted from 22 dp once, when the companion is first initialized, using the
         * application context.
         */
        private val edgeMarginPx = DeviceUtils.dpToPxInt(
            AppHelper.getContext(),
            22.0f
        )
    }
}
