/*
 * Shows background images as a RecyclerView row of rounded thumbnails and downloads a full image
 * when a row is tapped. Each bound ColorItemGroup loads its smallImage through ImageLoader and
 * counts as downloaded when the zip named after its bigImage exists in StorageDirs.downloadDir.
 * Tapping the mask or download icon runs Holder.startDownload, which spins a ring, downloads
 * through DownloadManager, loads the result into the second preview and calls finishLoading, which
 * moves the selection and notifies the EmojiEffectListener. The selection lives in
 * selectedPosition plus a weak reference to the holder showing the check, so checks can be
 * switched without rebinding every row.
 */
package com.syneno.ui.font

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.ResourceUtils
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.kooky.R
import com.syneno.account.ShineImageView
import com.syneno.function.billing.Billing
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.effect.BaseEffect
import com.syneno.function.effect.ColorItemGroup
import com.syneno.function.store.StoreManager
import com.syneno.glide.ImageLoader
import com.syneno.media.BitmapSaver
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.ToastUtils
import java.io.File
import java.lang.ref.WeakReference
import unnamed.AppHelper
import unnamed.ArAdapterBase
import unnamed.DownloadTarget
import unnamed.DownloadListener
import unnamed.DownloadManager
import unnamed.DownloadTask
import unnamed.StorageDirs

internal class BackgroundImageAdapter : ArAdapterBase<BaseEffect>() {

    /**
     * Holder currently showing the check icon, kept weakly so its check can be cleared directly
     * without rebinding and a recycled view is not held alive.
     */
    private var selectedHolder = WeakReference<Holder?>(null)
    private val thumbWidth =
        ResourceUtils.getDimension(R.dimen.background_emoji_default_width).toInt()
    private val thumbHeight =
        ResourceUtils.getDimension(R.dimen.background_emoji_default_height).toInt()
    private val horizontalSpacing =
        ResourceUtils.getDimension(R.dimen.background_emoji_item_default_horizon_spacing).toInt()
    private val horizontalSpacingAlt =
        ResourceUtils.getDimension(R.dimen.background_emoji_item_default_horizon_spacing).toInt()
    private val cornerRadius =
        ResourceUtils.getDimension(R.dimen.background_emoji_default_radius).toInt()
    /**
     * -1 means nothing is selected; onBindItemHolder compares each row's position against this
     * value to draw the check.
     */
    private var selectedPosition = -1
    private var itemClickListener: EmojiBarView.EmojiEffectListener? = null

    /**
     * Item ids equal positions, so an id follows a row's place in the list rather than its effect.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun updateSelectedItem(item: BaseEffect?) {
        // Only ColorItemGroup items can change the selection; anything else, including null,
        // leaves it as it is.
        val target = (item as? ColorItemGroup) ?: return

        var selected = -1
        // Matches on packageName followed by name; the last matching index wins, and a color item
        // or no match gives -1, which clears the selection.
        for ((index, effect) in data.withIndex()) {
            if (!target.isColorItem && ("${effect.packageName}${effect.name}" == "${target.packageName}${target.name}")) {
                selected = index
            }
        }

        setSelectedPosition(selected)
    }

    fun setItemClickListener(listener: EmojiBarView.EmojiEffectListener?) {
        itemClickListener = listener
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // Only the new position is rebound; the old check is hidden directly through the weakly
        // held holder instead.
        selectedHolder.get()?.setCheckVisible(false)
        notifyItemChanged(position)
    }

    fun getItemClickListener() = itemClickListener

    fun updateSelection(targetPos: Int, selectedView: View?) {
        val previousSelectedPosition = selectedPosition
        if (targetPos == previousSelectedPosition) {
            return
        }
        this.selectedPosition = targetPos
        // Without a view to update, every row is rebound so onBindItemHolder redraws the check
        // from selectedPosition.
        if (selectedView == null) {
            notifyDataSetChanged()
            return
        }
        var prevHolder = selectedHolder.get()
        prevHolder?.setCheckVisible(false)
        // The tag is the Holder set in onCreateItemHolder; if it is not one, the reference stays
        // on the previous holder, whose check was just hidden.
        val holder = selectedView.tag
        if (holder is Holder) {
            holder.setCheckVisible(true)
            prevHolder = holder
        }
        selectedHolder = WeakReference(prevHolder)
    }

    override fun onCreateItemHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val contentView = LayoutInflater.from(parent.context)
            .inflate(R.layout.background_item, parent, false)
        return Holder(contentView).apply {
            // Stored so updateSelection can get from a clicked view back to its Holder.
            contentView.tag = this
        }
    }

    /**
     * The position is recorded first so onClick reads the right index even when the row is null or
     * not a ColorItemGroup. The thumbnail then loads from smallImage, and the crown, download mask
     * and check are set from download state and selectedPosition.
     */
    override fun onBindItemHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? Holder)?.let { vh ->
            vh.setPosition(position)
            val effectItem = data[position]
            if (effectItem == null) {
                return
            }

            val group = effectItem as? ColorItemGroup ?: return

            // A group being downloaded has selected set, so its mask is hidden while the ring
            // spins even though the file is still absent.
            val notDownloaded = isNotDownloaded(group)

            //判断是否需要显示下载
            val shouldShowDownload = group.needsDownload && notDownloaded && !group.selected

            val smallImageUrl = group.smallImage

            val preview = vh.getPreviewImage()
            // The shine effect is stopped while the new image loads and restarted only once a
            // bitmap is ready.
            preview.stopShine()

            ImageLoader.loadWithSizeAndPriority(smallImageUrl, R.drawable.transparent, preview,
                Priority.NORMAL, object : RequestListener<Bitmap> {
                    override fun onLoadFailed(error: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Bitmap?, model: Any?, target: Target<Bitmap>?,
                        dataSource: DataSource?, isFirstResource: Boolean) : Boolean{
                        preview.startShine()
                        // Returning true tells Glide the listener has handled the bitmap, so the
                        // rounded copy set here is what stays shown; if rounding gives null
                        // nothing is set. Returning false, as on failure, lets Glide update the
                        // target itself.
                        return if (resource != null) {
                            val rounded = BitmapSaver.roundCorners(resource, cornerRadius)
                            if (rounded != null) {
                                preview.setImageBitmap(rounded)
                            }
                            true
                        } else {
                            false
                        }
                    }

                }, thumbWidth, thumbHeight, cornerRadius)
            // A crown is possible only for a downloaded item that needs purchase; showCrown also
            // hides it while Billing.shouldShowBilling() is true.
            if (!notDownloaded) {
                vh.showCrown(effectItem.needBuy)
            } else {
                vh.showCrown(false)
            }

            vh.showDownloadState(shouldShowDownload)
            // The check shows only on the selected row when no download mask covers it; that
            // holder is then remembered so the check can be cleared later.
            if (shouldShowDownload || position != selectedPosition) {
                vh.setCheckVisible(false)
            } else {
                selectedHolder = WeakReference(vh)
                vh.setCheckVisible(true)
            }

        }

    }

    private fun isNotDownloaded(colorItemGroup: ColorItemGroup): Boolean {
        // The path is downloadDir, a file separator, then the zip name StoreManager derives from
        // bigImage; startDownload checks the same path before downloading.
        val path =
            StoreManager.getInstance().getZipName(colorItemGroup.bigImage)
        val target = StorageDirs.downloadDir + File.separator + path
        return !LocalFileUtils.exists(target)
    }

    /**
     * Holds the views of one row; only the mask and download icon react to clicks, and a click
     * starts a download of the row's item.
     */
    inner class Holder constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {

        /**
         * Adapter position of the last bind, used by onClick and by finishLoading to tell whether
         * this holder still shows the downloaded item.
         */
        private var position: Int = 0

        private val previewImage = itemView.findViewById<ShineImageView>(R.id.iv_preview)!!
        private val secondPreview = itemView.findViewById<ImageView>(R.id.iv_preview2)!!
        private val checkIcon = itemView.findViewById<ImageView>(R.id.iv_check)!!
        private val maskView = itemView.findViewById<ImageView>(R.id.iv_mask)!!
        private val crownIcon = itemView.findViewById<ImageView>(R.id.iv_crown)!!
        private val downloadIcon = itemView.findViewById<ImageView>(R.id.iv_download)!!
        private val ringView = itemView.findViewById<View>(R.id.ring_view)!!
        fun getPreviewImage() = previewImage
        fun getSecondPreview() = secondPreview
        fun getRingView() = ringView

        fun setPosition(position: Int) {
            this.position = position
        }

        init {
            val views = arrayOf(downloadIcon, maskView)
            views.forEach {
                it.setOnClickListener(this)
            }
        }

        fun showCrown(isVip: Boolean) {
            crownIcon.visibility = if (isVip && !Billing.shouldShowBilling()) View.VISIBLE else View.GONE
        }

        /**
         * Hiding the mask and icon leaves the check icon as it is; showing them always hides the
         * check.
         */
        fun showDownloadState(notDownloaded: Boolean) {
            if (notDownloaded) {
                maskView.visibility = View.VISIBLE
                downloadIcon.visibility = View.VISIBLE
                checkIcon.visibility = View.GONE
            } else {
                maskView.visibility = View.GONE
                downloadIcon.visibility = View.GONE
            }
        }

        fun setCheckVisible(selected: Boolean) {
            checkIcon.visibility = if (selected) View.VISIBLE else View.GONE
        }

        /**
         * Returns at once if the zip is already on disk. Otherwise the download icon gives way to
         * a ring that turns once every 800 ms without end until finishLoading or onError cancels
         * it.
         */
        fun startDownload(item: ColorItemGroup, index: Int) {
            val url = item.bigImage

            val localPath = StoreManager.getInstance().getZipName(url)
            val unzipPath = StorageDirs.unzipDir

            val target = StorageDirs.downloadDir + File.separator + localPath
            if (LocalFileUtils.exists(target)) {
                return
            }
            ringView.visibility = View.VISIBLE
            downloadIcon.visibility = View.GONE

            val animator = ObjectAnimator.ofFloat(ringView, "rotation", 360f)
                .setDuration(800)
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ObjectAnimator.INFINITE
            animator.start()

            // The task downloads url to localPath under the download directory and is given
            // StorageDirs.unzipDir as well.
            DownloadManager.getInstance().startTask(
                DownloadTask(localPath, unzipPath, url, object : DownloadListener {
                    override fun onTaskAdded(hm: DownloadTarget) {

                    }

                    override fun onStart() {
                        // selected doubles as an in-progress flag. onClick ignores taps while it
                        // is set, which prevents a second download of the same item.
                        item.selected = true
                    }

                    override fun onProgress(downloadSize: Long, fileSize: Long) {

                    }

                    override fun onTaskCompleted(info: DownloadTarget) {
                        // Cleared before the preview loads, so whichever way loading ends the item
                        // accepts taps again.
                        item.selected = false
                        try {
                            // The downloaded file is loaded into the second preview; either
                            // outcome stops the spinner through finishLoading, but only
                            // onResourceReady passes success.
                            ImageLoader.loadWithListener(
                                LocalFileUtils.resolvePath(
                                    "${info.dir}${File.separator}${info.fileName}",
                                    StorageDirs.downloadDir),
                                R.drawable.transparent, getSecondPreview(),
                                com.bumptech.glide.Priority.NORMAL,
                                object : RequestListener<Bitmap> {
                                    override fun onLoadFailed(
                                        error: GlideException?, model: Any?, target: Target<Bitmap>?,
                                        isFirstResource: Boolean) : Boolean {
                                        this@Holder.finishLoading(animator, index, false, item)
                                        return false
                                    }

                                    override fun onResourceReady(
                                        image: Bitmap?, model: Any?, target: Target<Bitmap>?,
                                        dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                                        this@Holder.finishLoading(animator, index, true, item)
                                        return true
                                    }
                                })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onError(ex: Exception) {
                        // Returns the row to its not-downloaded look and posts the network error
                        // toast through AdaptiveRunnable.launcher.
                        item.selected = false
                        ex.printStackTrace()
                        animator.cancel()
                        showDownloadState(true)
                        ringView.visibility = View.GONE
                        AdaptiveRunnable.launcher
                            .post({
                                ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
                            })
                    }
                }))
        }


        /**
         * Stops the ring, hides the mask and moves the selection to index. The holder may have
         * been rebound to another row during the download, so the check is set here only when it
         * still shows index; otherwise the rebind from setSelectedPosition draws it. The effect
         * listener is told only on success.
         */
        fun finishLoading(animator: ObjectAnimator, index: Int, isSuccess: Boolean, item: ColorItemGroup) {
            animator.cancel()
            showDownloadState(false)
            ringView.visibility = View.GONE
            setSelectedPosition(index)
            if (position == index) {
                setCheckVisible(true)
                selectedHolder = WeakReference(this)
            }
            if (isSuccess) {
                itemClickListener?.onEffectSelected(item, index)
            }
        }

        override fun onClick(item: View?) {
            val i = item?.id
            if (i == R.id.iv_mask || i == R.id.iv_download) {
                // Reads the item at the bound position; rows that are not a ColorItemGroup ignore
                // taps.
                val effectGroup = data[position] as? ColorItemGroup ?: return

                if (effectGroup.selected) return

                startDownload(effectGroup, position)
            }
        }
    }

}
