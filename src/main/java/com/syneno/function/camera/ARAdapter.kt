/*
 * Drives a RecyclerView of AR sticker pages or fixed function entries, using the base class's
 * `data` list of EmojiPage rows plus a parallel `items` list of preview icons that share the same
 * positions. `onCreateViewHolder` picks one layout for the whole list from the first row's
 * `iconRes`. For sticker rows, `onBindViewHolder` resets the recycled holder and picks badges and
 * border, and `bindPreview` resolves the icon source and loads it, cancelling the row's blink
 * animation once Glide finishes. Clicking a row with `iconRes` 10 runs `downLoadResource`, which
 * on success reloads StickerManager, rebuilds both `data` and `items`, and selects and reports the
 * new pack.
 */
package com.syneno.function.camera

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.MainThreadRunner
import com.android.absbase.utils.ResUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.kooky.R
import com.syneno.bean.Dimensions
import com.syneno.function.billing.Billing
import com.syneno.function.sticker.StickerConfig
import com.syneno.function.store.EffectBean
import com.syneno.function.store.StoreManager
import com.syneno.glide.ImageLoader
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.ToastUtils
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import unnamed.AppHelper
import unnamed.ArAdapterBase
import unnamed.DownloadListener
import unnamed.DownloadManager
import unnamed.DownloadTask
import unnamed.DownloadTarget
import unnamed.EmojiPage
import unnamed.EmojiPage.EmojiIcon
import unnamed.StickerManager
import unnamed.StorageDirs
import unnamed.StorageUtils

/**
 * Shared state across calls is `selectedPosition`, `items` and the inherited `data`, so `items`
 * must be rebuilt whenever `data` is replaced, or previews and rows go out of step.
 */
class ARAdapter(private val context: Context) : ArAdapterBase<EmojiPage>() {

    /**
     * When null, clicks on either holder type are ignored.
     */
    private var clickListener: OnItemClickListener? = null

    /**
     * Percent of the current download, for example 30 of 120 bytes gives 25.
     */
    private var progress = 0

    /**
     * Built at construction and rebuilt after each completed download; `bindPreview` reads it by
     * adapter position, so it must be at least as long as `data`.
     */
    private var items: ArrayList<EmojiIcon>? = loadLocalStickers()

    /**
     * `iconIds` and `titles` are read by the same position for function rows, so they must keep
     * matching order; any position past index 3 throws ArrayIndexOutOfBoundsException.
     */
    private val iconIds = arrayOf(
            R.drawable.icon_camera_magic_aging,
            R.drawable.icon_camera_magic_baby,
            R.drawable.icon_camera_magic_future,
            R.drawable.icon_camera_magic_horoscope
    )
    private val titles = arrayOf(
            ResUtils.getString(R.string.camera_magic_aging),
            ResUtils.getString(R.string.camera_magic_future_baby),
            ResUtils.getString(R.string.camera_magic_predict_future),
            ResUtils.getString(R.string.horoscope_title)
    )
    /**
     * -1 means no row is selected; only non-function rows with `iconRes` other than 10 get a
     * border when their position equals this.
     */
    private var selectedPosition = -1


    /**
     * Set back to true when a download completes.
     */
    val downloadFlag = AtomicBoolean(true)

    /**
     * Fades alpha from 1 to 0.1 over 700 ms and back, without end; the cancel listener restores
     * full alpha so a cancelled preview is not left dimmed. The caller owns the returned animator
     * and must cancel it.
     */
    private fun startBlinkAnimation(imageView: ImageView?): Animator? {
        return ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0.1f).apply {
            duration = 700
            repeatCount = ValueAnimator.INFINITE // 设置无限闪烁
            repeatMode = ValueAnimator.REVERSE // 设置生效方式
            interpolator = AccelerateInterpolator() // 使用加速度
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    imageView?.setAlpha(1f)
                }
            })
        }.apply {
            start()
        }
    }

    /**
     * Glide loads the first non-null of bitmap, drawable and resId; both callbacks return false so
     * Glide still places the image or error into the view after the blink is stopped.
     */
    private fun loadImage(imageView: ImageView?, bitmap: Bitmap?, drawable: Drawable?, resId: Int?, loader: Animator?) {
        imageView ?: return
        Glide.with(context).load(bitmap ?: drawable ?: resId)
            .listener(object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    loader?.cancel()
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    loader?.cancel()
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * The manager is marked dirty and reloaded with mode 4 before ids are read, so the list
     * reflects files added since the last load.
     */
    private fun loadLocalStickers(): ArrayList<EmojiIcon> {
        StickerManager.getInstance().markDirty()
        StickerConfig.defaultMode = 4
        StickerManager.getInstance().load(context)
        val stickSource = StickerManager.getInstance().getEffectIdList()
        return arrayListOf<EmojiIcon>().apply {
            // Each id yields exactly one EmojiIcon, even for an icon of an unknown type, which
            // then has every field null and falls to the placeholder in `bindPreview`.
            stickSource.forEach {
                val icon = StickerManager.getInstance().getIcon(it)
                val emojiIcon = EmojiIcon()
                if (icon is Bitmap) emojiIcon.bitmap = icon
                if (icon is Drawable) {
                    emojiIcon.drawable = icon
                } else if (icon is Int) {
                    emojiIcon.resId = icon
                } else if (icon is String) {
                    when {
                        icon.startsWith("http://") || icon.startsWith("https://") -> emojiIcon.url = icon
                        icon.startsWith("/storage") -> emojiIcon.path = icon
                        else -> emojiIcon.name = icon
                    }
                }
                add(emojiIcon)
            }
        }
    }

    /**
     * Posting defers the load until the view is laid out, so its measured width and height can be
     * passed as the target size; a view with no layout yet would give 0 for both.
     */
    private fun postLoadImage(imageView: ImageView?, path: String, loader: Animator?) {
        imageView?.post {
            val width = imageView.width
            val height = imageView.height
            ImageLoader.loadWithOptions(path, R.drawable.shape_camera_sticker_placeholder, imageView, Priority.NORMAL, object : RequestListener<Drawable> {
                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    loader?.cancel()
                    return false
                }

                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    loader?.cancel()
                    return false
                }
            }, width, height)
        }
    }

    /**
     * Returns the index of the first page whose title equals the package name, or 0 when none
     * matches, so the first page is selected in that case.
     */
    private fun findPosition(pkgName: String): Int {
        data.forEachIndexed { index, emojiBean ->
            if (emojiBean.title == pkgName) {
                return index
            }
        }
        return 0
    }

    /**
     * The zip is named from the URL and unpacked into the base directory; if `baseDir/fileName`
     * already exists the download is skipped. On a download or unzip error the remote URL is
     * loaded directly instead.
     */
    private fun downloadThenLoad(entity: EmojiIcon?, imageView: ImageView?, loader: Animator?) {
        entity ?: return
        val fileName = StoreManager.instance.getFileName(entity.url)
        val downloadDir = StorageDirs.downloadDir
        val baseDir = StorageDirs.baseDir
        val path = baseDir + File.separator + fileName
        if (FileUtils.exists(path)) {
            postLoadImage(imageView, path, loader)
        } else {
            val entry = DownloadTask(fileName, downloadDir, entity.url, object : DownloadListener {
                override fun onStart() {
                }

                override fun onProgress(process: Long, total: Long) {
                }

                override fun onError(e: Exception) {
                    postLoadImage(imageView, entity.url ?: "", loader)
                }

                override fun onTaskCompleted(taskInfo: DownloadTarget) {
                    try {
                        val sourceDir = downloadDir + File.separator + fileName
                        LocalFileUtils.unzip(sourceDir, baseDir)
                        postLoadImage(imageView, path, loader)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        postLoadImage(imageView, entity.url ?: "", loader)
                    }
                }

                fun onWait(process: Long) {
                }

                fun onStop(taskInfo: DownloadTarget) {
                }

            })
            DownloadManager.instance.enqueue(entry)
        }
    }

    /**
     * Source priority is bitmap, drawable, asset name, URL, file path, then resId or the
     * placeholder. An empty or null list cancels the blink so the row does not flash forever.
     */
    private fun bindPreview(position: Int, imageView: ImageView, loader: Animator?) {
        if (items == null || items?.size == 0) {
            loader?.cancel()
            return
        }
        val emojiIcon = items!![position]
        if (emojiIcon.bitmap != null) {
            loadImage(imageView, emojiIcon.bitmap, null, null, loader)
        } else if (emojiIcon.drawable != null) {
            loadImage(imageView, null, emojiIcon.drawable, null, loader)
        } else if (emojiIcon.name != null) {
            val path = "file:///android_asset/${emojiIcon.name}"
            postLoadImage(imageView, path, loader)
        } else if (emojiIcon.url != null) {
            downloadThenLoad(emojiIcon, imageView, loader)
        } else if (emojiIcon.path != null) {
            postLoadImage(imageView, emojiIcon.path ?: "", loader)
        } else {
            val resId = (emojiIcon.resId
                ?: R.drawable.shape_camera_sticker_placeholder)
            loadImage(imageView, null, null, resId, loader)
        }
    }

    /**
     * Both the old and new positions are refreshed so the old border hides and the new one
     * appears.
     */
    private fun updateSelection(position: Int) {
        val oldSelectedPosition = selectedPosition
        selectedPosition = position
        notifyItemChanged(oldSelectedPosition)
        notifyItemChanged(selectedPosition)
    }

    /**
     * Shows the function entries (aging, future baby, future predictor, horoscope) on the page of
     * that type; any other type shows none.
     */
    fun setItems(type: Int) {
        setData(if (type == EmojiPage.typeSecond) EmojiPage.createDefaultPages() else ArrayList())
    }

    fun setClickListener(arItemClickListener: OnItemClickListener) {
        clickListener = arItemClickListener
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ArViewHolder) {
            val item = data[position] as EmojiPage
            var loader: Animator? = null
            // Holders are recycled, so an animator from a previous binding is cancelled first;
            // otherwise it would keep fading the preview of the new row.
            holder.blinkAnimator?.cancel()
            holder.blinkAnimator = null
            with(holder) {
                ringView.visibility = View.GONE
                borderView.visibility = View.GONE
                // The crown shows under the same condition that makes `downLoadResource` open the
                // billing page instead of downloading.
                if (StoreManager.instance.getEffectBean(item.title).isNeedBuy && !Billing.shouldShowBilling()) { // 付费特效
                    crownView.visibility = View.VISIBLE
                } else {
                    crownView.visibility = View.GONE
                }
                // Rows with `iconRes` 10 blink and show the download badge instead of a selection
                // border; the new animator is stored on the holder so the next binding can cancel
                // it.
                if (item.iconRes != 10) {
                    checkView.visibility = View.GONE
                    if (selectedPosition == position) {
                        borderView.visibility = View.VISIBLE
                    } else {
                        borderView.visibility = View.GONE
                    }
                } else {
                    loader = startBlinkAnimation(previewView)
                    blinkAnimator = loader
                    checkView.visibility = View.VISIBLE
                    checkView.setBackgroundResource(R.drawable.icon_system_edit_download)
                }
                bindPreview(position, previewView, loader)
            }
        } else if (holder is FunctionViewHolder) {
            with(holder) {
                // Function rows are bound straight from the fixed arrays by position, not from
                // `data`.
                previewView.setImageResource(iconIds[position])
                titleView.text = titles[position]
            }
        }
    }


    /**
     * The view type argument is ignored: the first row decides the holder for every row, so `data`
     * must be non-empty here and must not mix function and sticker rows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        when (data[0].iconRes) {
            EmojiPage.typeSecond, EmojiPage.typeFirst, EmojiPage.typeThird, EmojiPage.typeFourth -> return FunctionViewHolder(LayoutInflater.from(context).inflate(R.layout.fuction_item, parent, false))
        }
        return ArViewHolder(LayoutInflater.from(context).inflate(R.layout.ar_item, parent, false))
    }


    /**
     * Nothing happens when the pack's local file already exists; otherwise the badge is swapped
     * for a ring spinning a full turn every 800 ms until the task ends.
     */
    fun downLoadResource(effectBean: EffectBean, ringView: View, ivDownload: ImageView, position: Int) {
        // A pack to buy opens the store for a user who has not paid, and is not downloaded.
        if (effectBean.isNeedBuy && !Billing.shouldShowBilling()) {
            Billing.openBillingPage()
            return
        }
        val link = effectBean.downloadUrl
        val file = File(StoreManager.instance.getLocalPath(effectBean.pkgName))
        val fileName = file.name
        if (!file.exists()) {
            ringView.visibility = View.VISIBLE
            ivDownload.visibility = View.GONE
            val downloadDir = StorageDirs.downloadDir
            val animator = ObjectAnimator.ofFloat(ringView, "rotation", 360f).setDuration(800)
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.start()
            DownloadManager.instance.enqueue(DownloadTask(fileName, downloadDir, link, object : DownloadListener {
                override fun onStart() {
                }

                override fun onProgress(process: Long, total: Long) {
                    // With total 0 the float division gives NaN (stored as 0) or Infinity (stored
                    // as Int.MAX_VALUE).
                    progress = ((process.toFloat() / total) * 100).toInt()
                }

                override fun onError(e: Exception) {
                    e.printStackTrace()
                    animator.cancel()
                    ivDownload.visibility = View.VISIBLE
                    ringView.visibility = View.GONE
                    MainThreadRunner.post({
                        ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
                    }, 0L, 1)
                }

                override fun onTaskCompleted(entry: DownloadTarget) {
                    downloadFlag.set(true)
                    animator.cancel()
                    ringView.visibility = View.GONE
                    if (entry == null) return
                    try {
                        val sourcePath = entry.dir + File.separator + entry.fileName
                        // Copying to the store's local path makes `file.exists()` true on later
                        // clicks, so the pack is not downloaded again.
                        LocalFileUtils.copyFile(File(sourcePath), file)
                        // The manager is invalidated and reloaded before pages are rebuilt, so the
                        // new pack appears in both `data` and `items`.
                        StickerManager.getInstance().invalidate()
                        StickerConfig.defaultMode = 4
                        StickerManager.getInstance().load(AppHelper.getContext())
                        data.clear()
                        val source = LinkedHashMap<String, Dimensions>()
                        val sources = StickerManager.getInstance().buildPages(StorageUtils.isExternalAvailable(AppHelper.getContext()), source, false)
                        data = EmojiPage.fromEmojiPages(sources)
                        items?.clear()
                        items = loadLocalStickers()
                        // The new pack's row is reported to the listener as if clicked and then
                        // selected; if its title is not found, row 0 is used.
                        val index = findPosition(effectBean.pkgName)
                        val item = data[index]
                        clickListener?.onItemClick(index, item, item.resources)
                        updateSelection(index)
                        notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ivDownload.visibility = View.VISIBLE
                        MainThreadRunner.post({
                            ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
                        }, 0L, 1)
                    }
                }

                fun onWait(process: Long) {
                }

                fun onStop(entry: DownloadTarget?) {
                }
            }))
        }
    }

    /**
     * Clears the selection and rebinds every row so no border remains.
     */
    fun resetSelection() {
        selectedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Receives the row position, its page and that page's resources.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, bean: EmojiPage, resources: Resources?)
    }


    inner class FunctionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val previewView: ImageView = itemView.findViewById(R.id.iv_preview)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (clickListener != null) {
                // NO_POSITION occurs while a layout is pending; using it as an index would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return
                val iconRes = data[adapterPosition].iconRes
                // Only the four function types are reported; any other row in this holder is
                // ignored.
                if (iconRes != EmojiPage.typeFirst && iconRes != EmojiPage.typeThird && iconRes != EmojiPage.typeFourth && iconRes != EmojiPage.typeSecond) return
                val item = data[adapterPosition]
                clickListener?.onItemClick(adapterPosition, item, item.resources)
            }
        }
    }

    inner class ArViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val previewView: ImageView = itemView.findViewById(R.id.iv_preview)
        val checkView: ImageView = itemView.findViewById(R.id.iv_check)
        val borderView: View = itemView.findViewById(R.id.view_border)
        val ringView: View = itemView.findViewById(R.id.ring_view)
        val crownView : View = itemView.findViewById(R.id.iv_crown)
        var blinkAnimator: Animator? = null

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (clickListener == null) {
                return
            }
            // Stale positions outside `data` are ignored.
            val bindingAdapterPosition = adapterPosition
            val size = data.size
            if (bindingAdapterPosition < 0 || size <= bindingAdapterPosition) {
                return
            }
            val item = data[bindingAdapterPosition]
            val iconRes = item.iconRes
            // `iconRes` 10 starts a download instead of selecting; function types report without
            // changing the selection; every other row is selected first and then reported.
            if (iconRes == 10) {
                val effectBean = StoreManager.instance.getEffectBean(item.title)
                downLoadResource(effectBean, ringView, checkView, bindingAdapterPosition)
            } else if (iconRes == EmojiPage.typeSecond || iconRes == EmojiPage.typeFirst || iconRes == EmojiPage.typeThird || iconRes == EmojiPage.typeFourth) {
                clickListener?.onItemClick(bindingAdapterPosition, item, item.resources)
            } else {
                updateSelection(bindingAdapterPosition)
                clickListener?.onItemClick(bindingAdapterPosition, item, item.resources)
            }
        }
    }
}
