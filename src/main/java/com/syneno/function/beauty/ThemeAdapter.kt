/*
 * Adapter for the makeup look strip: each row is an EmojiCategory from the base adapter's data,
 * and its cover comes from a parallel Thumbnail list built from StickerManager in the same
 * position order. Binding sets the row state, starts a blink on not-downloaded covers and loads
 * the cover through Glide, a zip download unzipped into the sticker folder, or a posted
 * ImageLoadRunnable. Tapping a downloaded row selects it and passes its first effect bean to the
 * click listener. Tapping a not-downloaded row runs downloadEffect, which moves the file into
 * place, rebuilds both lists and then selects the new row.
 */
package com.syneno.function.beauty

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.absbase.ui.widget.RoundImageView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.ResUtils
import com.bumptech.glide.Glide
import com.kooky.R
import com.syneno.bean.Dimensions
import com.syneno.bean.EmojiCategory
import com.syneno.bean.StickerPack
import com.syneno.bean.StickerPack.Thumbnail
import com.syneno.function.billing.Billing
import com.syneno.function.di.widget.RingProgressView
import com.syneno.function.effect.ImageEffectBean
import com.syneno.function.sticker.StickerConfig
import com.syneno.function.store.EffectBean
import com.syneno.function.store.StoreManager
import com.syneno.function.store.SupportVersions
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.ToastUtils

import java.io.File
import java.util.ArrayList
import java.util.LinkedHashMap

import unnamed.AppHelper
import unnamed.ArAdapterBase
import unnamed.DownloadListener
import unnamed.DownloadManager
import unnamed.DownloadTask
import unnamed.EffectConfig
import unnamed.StickerManager
import unnamed.StorageDirs
import unnamed.StorageUtils
import unnamed.DownloadTarget

class ThemeAdapter(private val context: Context) : ArAdapterBase<EmojiCategory>() {

    /**
     * Only set through setItemClickListener or setOnItemClickListener; while null, taps do
     * nothing, including starting downloads.
     */
    private var itemClickListener: OnItemClickListener? = null
    /**
     * Adapter position of the highlighted row; -1 means no row is highlighted.
     */
    private var selectedIndex = -1

    private val thumbRadius = ResUtils.getDimension(R.dimen.new_filter_thumb_radius)
    /**
     * Last download percent computed here, -1 until the first download starts, then reset to 0 for
     * each download.
     */
    private var progress = -1
    /**
     * Indexed by the same positions as data, so it must be rebuilt whenever data is, as
     * downloadEffect does after setData.
     */
    private var items: ArrayList<Thumbnail>? = null
    /**
     * Maps each cover view to the icon URL whose download it still waits for; bindItemImage drops
     * the entry when a view is rebound, so a late download for that view only stops its blink.
     */
    private val pendingIcons = HashMap<ImageView, String>()

    init {
        items = loadLocalStickers()
    }

    /**
     * Becomes true once the last position has been bound while blinking, and after that no bind
     * starts a new blink.
     */
    private var animationStarted = false

    private fun loadLocalStickers(): ArrayList<Thumbnail> {
        val manager = StickerManager.getInstance()
        manager.markDirty()
        StickerConfig.defaultMode = 3
        manager.load(context)
        val keys = manager.effectIdList
        val thumbnails = ArrayList<Thumbnail>()
        for (key in keys) {
            val icon = StickerManager.getInstance().getIcon(key)
            val thumbnail = Thumbnail()
            when (icon) {
                is Drawable -> thumbnail.drawable = icon
                is String -> {
                    if (icon.startsWith("http://") || icon.startsWith("https://")) {
                        thumbnail.fileName = icon
                    } else if (icon.startsWith("/storage")) {
                        thumbnail.tag = icon
                    } else {
                        thumbnail.title = icon
                    }
                }
                else -> {
                    if (icon is Bitmap) {
                        thumbnail.bitmap = icon
                    } else if (icon is Int) {
                        thumbnail.badgeId = icon
                    }
                }
            }
            // An id with no config entry counts as unlocked.
            val ec: EffectConfig? = StickerManager.getInstance().entries[key]
            var isLocked = false
            if (null != ec) {
                isLocked = ec.isLocked
            }
            // selected holds the locked flag, not the row selection; bindItemImage reads it to
            // decide on the crown.
            thumbnail.selected = isLocked
            thumbnails.add(thumbnail)
        }
        return thumbnails
    }


    /**
     * Ids equal positions, so a row's id changes whenever rows are inserted or removed before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_makeup_theme, parent, false)
        val holder = ThemeViewHolder(view)
        view.tag = holder
        return holder
    }

    override fun onBindItemHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        StickerManager.getInstance().getPageItems(item)

        val viewHolder = holder as ThemeViewHolder
        (viewHolder.coverView as? RoundImageView)?.setRadius(thumbRadius.toInt())
        viewHolder.doneView.visibility = View.GONE

        var animator: Animator? = null
        // Not downloaded yet: the cover blinks until its image has loaded
        if (item.matchesId(10)) {
            // While the flag is still false, every not-downloaded row blinks; the animator is
            // handed on so the image load can stop it.
            if (!animationStarted) {
                animator = startBlinkAnimation(viewHolder.coverView)
            }
            // Example: with 6 rows, binding position 5 sets the flag, so rows rebound later get a
            // null animator and never blink.
            if (position == getItemCount() - 1 && !animationStarted) {
                animationStarted = true
            }
            viewHolder.downloadView.visibility = View.VISIBLE
            viewHolder.downloadView.setBackgroundResource(R.drawable.gird_icon_download)
            viewHolder.maskView.visibility = View.GONE
        } else {
            viewHolder.coverView.colorFilter = null
            viewHolder.maskView.visibility = View.GONE
            viewHolder.downloadView.visibility = View.GONE
            // The selected row reuses downloadView to show the choose icon above the highlight
            // mask.
            if (selectedIndex == position) {
                viewHolder.maskView.visibility = View.VISIBLE
                viewHolder.maskView.background = ResUtils.getDrawable(R.drawable.shape_makeup_select_item_bg)
                viewHolder.coverView.setBackgroundColor(Color.TRANSPARENT)
                viewHolder.downloadView.visibility = View.VISIBLE
                viewHolder.downloadView.setBackgroundResource(R.drawable.icon_album_choose)
            } else {
                viewHolder.maskView.visibility = View.GONE
                viewHolder.downloadView.visibility = View.GONE
            }
        }
        // Runs for both branches, so a blinking cover stops once its image resource is ready.
        bindItemImage(position, viewHolder, animator)

    }

    /**
     * Fades alpha between 1 and 0.1 over 700 ms and reverses forever, so it stops only through
     * cancel; BlinkCancelListener then puts alpha back to 1.
     */
    private fun startBlinkAnimation(view: ImageView): Animator {
        val fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0.1f)
        fadeOut.duration = 700
        fadeOut.repeatCount = ObjectAnimator.INFINITE
        fadeOut.repeatMode = ObjectAnimator.REVERSE
        fadeOut.interpolator = AccelerateInterpolator()

        fadeOut.addListener(BlinkCancelListener(view))
        fadeOut.start()
        return fadeOut
    }
    fun clearSelection() {
        notifySelectionChanged(-1)
    }

    /**
     * Redraws both the old and the new row so the highlight moves; the old index is read before it
     * is overwritten.
     */
    private fun notifySelectionChanged(notifyIndex: Int) {
        val oldSelected = selectedIndex
        selectedIndex = notifyIndex
        notifyItemChanged(oldSelected)
        notifyItemChanged(selectedIndex)
    }

    fun setItemClickListener(l: OnItemClickListener) {
        itemClickListener = l
    }

    /**
     * Picks the first source present, in the order drawable, bitmap, asset name, remote URL,
     * storage path, then badgeId or the grey placeholder; a thumbnail with both title and fileName
     * therefore loads from the asset. It then shows the crown when the entry is locked, billing is
     * supported and nothing has been purchased.
     */
    private fun bindItemImage(position: Int, holder: ThemeViewHolder, animator: Animator?) {
        val thumbs = items
        // Without thumbnails nothing loads and the crown keeps whatever state it had.
        if (thumbs == null || thumbs.size == 0) {
            return
        }
        val preview = holder.coverView
        // Forgets the URL this recycled view waited for, so that download's callbacks no longer
        // touch it.
        pendingIcons.remove(preview)
        val thumbnail = thumbs[position]
        val drawable = thumbnail.drawable
        val bitmap = thumbnail.bitmap
        val assetName = thumbnail.title
        val path = thumbnail.tag
        val url = thumbnail.fileName
        if (drawable != null) {
            loadIntoView(preview, drawable, null, null, animator)
        } else if (bitmap != null) {
            loadIntoView(preview, null, bitmap, null, animator)
        } else if (assetName != null) {
            loadImage(preview, ("file:///android_asset/" + assetName)!!, animator)
        } else if (url != null) {
            loadStickerIcon(thumbnail, preview, animator)
        } else if (path != null) {
            loadImage(preview, (path)!!, animator)
        } else {
            val tag = thumbnail.badgeId ?: R.drawable.shape_round_rect_grey
            loadIntoView(preview, null, null, tag, animator)
        }
        val selected = thumbnail.selected
        val billingEnabled = !Billing.hasPurchased() && selected && Billing.isSupported()
        if (billingEnabled) holder.crownView.visibility = View.VISIBLE else holder.crownView.visibility = View.GONE

    }

    /**
     * Glide gets the first non-null of drawable, bitmap and resId as its model; the listener
     * cancels the blink once the resource is ready.
     */
    private fun loadIntoView(
        imageView: ImageView,
        drawable: Drawable?,
        b: Bitmap?,
        resId: Int?,
        animator: Animator?
    ) {
        val url: Any? = drawable ?: (b ?: resId)
        Glide.with(context).load(url).listener(AnimatorCancelRequestListener(animator)).into(imageView)
    }

    /**
     * A file already in the sticker folder loads at once. Otherwise the zip is downloaded to the
     * download folder, unzipped into the sticker folder and loaded, provided the view still waits
     * for this URL.
     */
    private fun loadStickerIcon(thumbnail: Thumbnail, preview: ImageView, animator: Animator?) {
        val url = thumbnail.fileName ?: return
        val fileName = StoreManager.getInstance().getFileName(url)
        val destDir = StorageDirs.STICKER_DIR
        // The load after unzipping reads STICKER_DIR/fileName, the same name the zip is saved
        // under in the download folder.
        val destPath = destDir + File.separator + fileName
        val downloadDir = StorageDirs.DOWNLOAD_DIR
        if (FileUtils.exists(destPath)) {
            loadImage(preview, destPath, animator)
        } else {
            val task = DownloadTask(
                fileName,
                downloadDir,
                url,
                object : DownloadListener {
                    override fun onStart() {
                    }

                    override fun onTaskAdded(hm: DownloadTarget) {
                    }

                    override fun onProgress(done: Long, total: Long) {
                    }

                    override fun onTaskCompleted(hm: DownloadTarget) {
                        try {
                            val destFile = downloadDir + File.separator + fileName
                            // Extraction must finish before loading, since destPath exists only
                            // afterwards. Failures are logged and stop the blink.
                            LocalFileUtils.unzip(destFile, destDir)
                            // A view rebound to another row no longer maps to this URL, so the
                            // result is not shown there.
                            if (pendingIcons[preview] != url) {
                                animator?.cancel()
                                return
                            }
                            loadImage(preview, destPath, animator)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            animator?.cancel()
                        }
                    }

                    override fun onSpeedChanged(offset: Long) {
                    }

                    // On a failed download, the remote URL itself is handed to the image loader
                    // instead.
                    override fun onError(why: Exception) {
                        if (pendingIcons[preview] != url) {
                            animator?.cancel()
                            return
                        }
                        loadImage(preview, thumbnail.fileName ?: "", animator)
                    }
                })
            // Registered before enqueueing, so the callbacks' check sees this URL even if the task
            // ends quickly.
            pendingIcons[preview] = url
            DownloadManager.getInstance().enqueue(task)
        }

    }

    /**
     * Posting to the view runs ImageLoadRunnable on the view's UI thread, also when called from
     * download callbacks.
     */
    private fun loadImage(view: ImageView, origin: String, animator: Animator?) {
        view.post(ImageLoadRunnable(view, origin, animator))
    }


    /**
     * Stores the index without notifying, so rows show it only on their next bind, unlike
     * notifySelectionChanged.
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun getSelectedIndex():Int{
        return selectedIndex
    }

    /**
     * Checks that the effect's version is supported; when the effect file is not yet at its
     * StoreManager path, it shows progress on the row's views and downloads it, and an existing
     * file leads to no action.
     */
    fun downloadEffect(
        bean: EffectBean,
        ringProgress: RingProgressView,
        tvProgress: TextView,
        ivDownload: ImageView,
        position: Int
    ) {
        if (!SupportVersions.isSupported(bean.sv)) {
            SupportVersions.showUnsupportedDialog(context)
            return
        }
        val downloadUrl = bean.downloadUrl
        val path = StoreManager.getInstance().getEffectPath(bean.pkgName)
        val destFile = File(path)
        val fileName = destFile.name
        if (!destFile.exists()) {
            ringProgress.visibility = View.VISIBLE
            tvProgress.visibility = View.VISIBLE
            ivDownload.visibility = View.GONE
            progress = 0

            val destDir = StorageDirs.DOWNLOAD_DIR
            val task = DownloadTask(
                fileName,
                destDir,
                downloadUrl,
                object : DownloadListener {
                    override fun onStart() {
                        ringProgress.currentProgress = progress
                        tvProgress.text = "$progress%"
                    }

                    override fun onTaskAdded(hm: DownloadTarget) {
                        ringProgress.currentProgress = progress
                        tvProgress.text = "$progress%"
                    }

                    override fun onProgress(done: Long, total: Long) {
                        ringProgress.currentProgress = progress
                        // Example: done 512 of total 2048 gives 0.25 × 100, so the text reads 25%.
                        progress = (done.toFloat() / total * 100).toInt()
                        tvProgress.text = "$progress%"
                    }

                    // Moves the downloaded file to the effect path, rebuilds the sticker data and
                    // both row lists, finds the new row by package name, passes it to the click
                    // listener and selects it; any exception puts the download icon back.
                    override fun onTaskCompleted(hm: DownloadTarget) {
                        ringProgress.visibility = View.GONE
                        tvProgress.visibility = View.GONE
                        if (hm == null) {
                            return
                        }
                        try {
                            val tempPath = hm.dir + File.separator + hm.fileName
                            val tempFile = File(tempPath)
                            LocalFileUtils.move(tempFile, File(path), true)

                            StickerManager.getInstance().invalidate()
                            StickerConfig.defaultMode = 3
                            StickerManager.getInstance().load(AppHelper.getContext())
                            // data is cleared and replaced before items is rebuilt, keeping both
                            // lists in the same order for bindItemImage.
                            getData().clear()
                            val pathMap = LinkedHashMap<String, Dimensions>()
                            val isSdcardAvaiable = StorageUtils.isExternalAvailable(AppHelper.getContext())
                            val stickers = StickerManager.getInstance().buildPages(isSdcardAvaiable, pathMap, false)
                            setData(stickers)
                            items?.clear()
                            items = loadLocalStickers()
                            // Rows are matched on a title equal to the package name; an unmatched
                            // name gives row 0.
                            val notifyIndex = findPositionByPkg(bean.pkgName)
                            StickerManager.getInstance().getPageItems(data[notifyIndex])
                            // Expects the first effect bean to be an ImageEffectBean. An empty
                            // list or a failed cast lands in the catch, which restores the icon.
                            val emojiBean = data[notifyIndex].effectBeans[0] as ImageEffectBean
                            emojiBean.extra.enabled = bean.isNeedBuy()
                            itemClickListener?.onItemClick(
                                notifyIndex,
                                emojiBean.extra,
                                emojiBean.resources
                            )
                            // notifySelectionChanged records the new index; notifyDataSetChanged
                            // then redraws all rows because both lists were rebuilt.
                            notifySelectionChanged(notifyIndex)
                            notifyDataSetChanged()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ivDownload.visibility = View.VISIBLE
                        }
                    }

                    override fun onSpeedChanged(offset: Long) {
                    }

                    override fun onError(why: Exception) {
                        why.printStackTrace()
                        ivDownload.visibility = View.VISIBLE
                        ringProgress.visibility = View.GONE
                        tvProgress.visibility = View.GONE
                        AdaptiveRunnable.post({
                            ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
                        })
                    }
                })
            DownloadManager.getInstance().enqueue(task)
        }
    }

    /**
     * Linear scan from the top; the first matching title wins, and 0 is returned when none
     * matches.
     */
    private             fun findPositionByPkg(pkg: String): Int {
        val length = data.size

        for (i in 0..<length) {

            if (data[i].title == pkg) {
                return i
            }
        }

        return 0
    }

    /**
     * Returns the row's first effect bean as ImageEffectBean, or null for a position out of range
     * or a row without beans.
     */
    fun getEffectBean(position: Int): ImageEffectBean? {
        val items = getData()
        val length = items.size
        if (position >= 0 && length > position) {
            val item = items[position]
            if (item.getEffectBeans().size > 0) {
                val effectBean = item.getEffectBeans()[0]
                return effectBean as ImageEffectBean?
            }
        }
        return null
    }

    /**
     * Receives the tapped or newly downloaded row with its first effect bean's extra and
     * resources.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, pack: StickerPack?, resources: Resources?)
    }

    /** The makeup screen's looks: a look picked, or the look removed. */
    interface OnThemeClickListener {
        fun onItemClick(position: Int, themeBean: StickerPack, packResources: Resources?)
        fun onThemDefault()
    }

    /** Hands picked looks to the makeup screen. */
    fun setOnItemClickListener(listener: OnThemeClickListener) {
        // Wraps the look listener so it is called only with a non-null pack; a null pack is
        // dropped.
        setItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, pack: StickerPack?, resources: Resources?) {
                pack?.let { listener.onItemClick(position, it, resources) }
            }
        })
    }

    private inner class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val coverView: ImageView
        val downloadView: ImageView
        val crownView: ImageView
        val ringView: RingProgressView
        val progressText: TextView
        val maskView: View
        val doneView: ImageView

        init {
            coverView = itemView.findViewById(R.id.iv_cover)
            downloadView = itemView.findViewById(R.id.iv_download)
            crownView = itemView.findViewById(R.id.iv_crown)
            ringView = itemView.findViewById(R.id.ring_view)
            progressText = itemView.findViewById(R.id.tv_progress)
            maskView = itemView.findViewById(R.id.mask_view)
            doneView = itemView.findViewById(R.id.iv_done)
            itemView.setOnClickListener(this)
        }

        /**
         * A tap on a not-downloaded row starts its download with this row's ring, text and
         * download views. Any other tap selects the row and sends its first effect bean, with
         * enabled set from needBuy.
         */
        override fun onClick(v: View) {
            itemClickListener ?: return
            val position = adapterPosition
            // -1 is RecyclerView.NO_POSITION, which the holder reports while its position is
            // unknown.
            if (position != -1) {
                val item = data[position]
                if (item.matchesId(10)) {
                    val bean = StoreManager.getInstance().findEffect(item.title)
                    downloadEffect(bean, ringView, progressText, downloadView, position)
                    return
                }

                notifySelectionChanged(position)
                val bean = data[position].getEffectBeans()[0] as ImageEffectBean?
                bean!!.extra.enabled = bean.needBuy
                itemClickListener?.onItemClick(
                    position,
                    bean.extra,
                    bean.resources
                )
            }
        }

    }





}
