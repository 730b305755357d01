/*
 * Binds tutorial guide items to list rows: a tinted title and icon, an unescaped description, and
 * a looping guide video with a still image behind it. Three per-position lists (views, ready flags
 * and fallback backgrounds) match the item count and are rebuilt in updateItems. bindItem plays a
 * local video file at once or starts a download. Each VideoView is tagged with its position, so
 * async callbacks can tell whether the view was rebound in the meantime. Row clicks go through
 * handleGuideClick, which opens a gallery, the camera or the action listener and then finishes the
 * host Activity. playIfReady, syncPlayback, stopAll and releaseAll control playback from outside.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.view.View
import android.widget.LinearLayout
import android.widget.VideoView
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.FileUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.bean.TutorialLocalDataBean
import com.syneno.function.beauty.ui.Beauty2Activity
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.store.SupportVersions
import com.syneno.glide.ImageLoader
import java.io.File
import java.util.Collections
import org.apache.commons.text.StringEscapeUtils

@Suppress("MemberVisibilityCanBePrivate", "unused")
class GuideItemAdapter(context: Context, layoutResId: Int, list: List<TutorialLocalDataBean>)
    : BaseItemAdapter<TutorialLocalDataBean>(context, layoutResId, list) {

    /**
     * Indexed by adapter position. Entries stay null until bindItem records a view whose item has
     * a non-empty video url.
     */
    private var videoViews: MutableList<VideoView?> = MutableList<VideoView?>(items.size) { null }
    /**
     * True once a local video file is known to exist for the position. The prepared listener reads
     * it before starting.
     */
    private var videoReadyStates: MutableList<Boolean> = MutableList<Boolean>(items.size) { false }
    /**
     * Image shown behind the video: first the bundled drawable, then the downloaded bitmap if one
     * arrives.
     */
    private var videoFallbackResources: MutableList<Drawable?> = MutableList<Drawable?>(items.size) { null }

    private var iconVisible = false

    private val mContext: Context = context

    /**
     * Receives the beauty ids for guide ids 401 to 407.
     */
    private var itemActionListener: ActionListener? = null

    /**
     * Starts playback only if a view is recorded for the position, it is not already playing, the
     * file exists and the view's tag still equals the position. The fallback background is put
     * back before starting.
     */
    fun playIfReady(position: Int) {
        if (items.size <= 0 || position < 0) {
            return
        }

        val localDataBean = items[position]
        if (position < videoViews.size) {
            val videoView = videoViews[position]
            if (videoView != null && !videoView.isPlaying) {
                val guidePath = localDataBean.path
                val fileExists = FileUtils.isFileExists(guidePath)
                if (fileExists && videoView.tag == position) {
                    videoView.setBackground(videoFallbackResources[position])
                    videoView.setVideoPath(guidePath)
                    videoView.start()
                }
            }
        }
    }

    /**
     * Ids 201, 215 and 217 open the camera, 401 to 407 hand a beauty id to the listener, and the
     * other listed ids open a gallery picker with a fixed type code. fromTutorial only changes the
     * source string for the camera ids. For example, "201" with fromTutorial false passes
     * "tutorialmanager_age".
     */
    fun handleGuideClick(guideId: String, fromTutorial: Boolean = false) {
        when (guideId) {
            "203" -> {
                GalleryActivity.launchCollageSelectWithType(
                    getContext(), "main", false, 5
                )
            }
            "206" -> {
                GalleryActivity.launchCollageSelectWithType(
                    getContext(), "main", false, 7
                )
            }
            "201" -> {
                PhotoCaptureHelper.openCamera(
                    getContext(),
                    5,
                    true,
                    false,
                    false,
                    0,
                    if (fromTutorial) "age" else "tutorialmanager_age",
                    false
                )
            }
            "202" -> {
                GalleryActivity.launchCollageSelectWithType(
                    getContext(),
                    "main",
                    false,
                    6
                )
            }
            "205" -> {
                GalleryActivity.launchCollageSelectWithType(
                    getContext(),
                    "main",
                    false,
                    7
                )
            }
            "204" -> {
                GalleryActivity.launchPrivateAlbumSelect(
                    getContext(), "main", false,
                    true,
                    "guideenterprivate"
                )
            }
            "207" -> {
                GalleryActivity.launchCollageSelectWithType(
                    getContext(),
                    "main",
                    false,
                    7
                )
            }
            "208" -> {
                GalleryActivity.launchFunctionSelect(
                    getContext(), "main", false, 9,
                    "intent_action_select_image_to_animate"
                )
            }
            "209" -> {
                GalleryActivity.launchFunctionSelect(
                    getContext(), "main", false, 10,
                    "intent_action_select_image_to_cutout"
                )
            }
            "213" -> {
                GalleryActivity.launchFunctionSelect(
                    mContext, "main", false, 12,
                    "intent_action_select_image_to_makeup"
                )
            }
            "214" -> {
                GalleryActivity.launchFunctionSelect(
                    mContext, "main", false, 11,
                    "intent_action_select_image_to_beauty"
                )
            }
            "215" -> {
                PhotoCaptureHelper.openCamera(
                    getContext(),
                    6,
                    false,
                    true,
                    false,
                    0,
                    if (fromTutorial) "future" else "tutorialmanager_future",
                    false
                )
            }
            "216" -> {
                GalleryActivity.launchCollageSelectWithType(
                    mContext, "main", false, 13
                )
            }
            "217" -> {
                PhotoCaptureHelper.openCamera(
                    getContext(),
                    7,
                    false,
                    false,
                    false,
                    0,
                    if (fromTutorial) "baby" else "tutorialmanager_baby",
                    false
                )
            }
            "401" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.sculptId())
            }
            "402" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.brightenId())
            }
            "403" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.firmId())
            }
            "404" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.whitenId())
            }
            "405" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.smoothId())
            }
            "406" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.concealerId())
            }
            "407" -> {
                itemActionListener?.onActionSelected(Beauty2Activity.brightEyeId())
            }
        }
        (mContext as Activity).finish()
    }

    /**
     * Relies on videoViews having the same length as items. Checked entries resume, others pause,
     * and null views are skipped.
     */
    fun syncPlayback() {
        for ((index, entry) in items.withIndex()) {
            val videoView = videoViews[index]
            if (entry.checked) {
                videoView?.resume()
            } else {
                videoView?.pause()
            }
        }
    }

    /**
     * Stops a playing video when its row is recycled. The videoViews entry still points at the
     * view.
     */
    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
        val videoView = holder.findView<View>(R.id.guide_video_view) as VideoView?
        if (videoView != null && videoView.isPlaying) {
            videoView.stopPlayback()
        }
    }

    /**
     * After stopping, views and fallback images are set to null but the lists keep their size.
     * Ready flags are left unchanged.
     */
    fun releaseAll() {
        for (view in videoViews) {
            view?.stopPlayback()
        }

        Collections.fill(videoViews, null)
        Collections.fill(videoFallbackResources, null)
    }

    /**
     * Unlike releaseAll, the view references are kept, so syncPlayback and playIfReady can still
     * reach them.
     */
    fun stopAll() {
        for (videoView in videoViews) {
            videoView?.stopPlayback()
        }
    }

    fun getContext2(): Context = mContext

    fun setActionListener(actionListener: ActionListener) {
        itemActionListener = actionListener
    }

    override fun updateItems(items: List<TutorialLocalDataBean>?) {
        super.updateItems(items)
        // Rebuilt after super.updateItems so the sizes follow the new list. Old views are dropped
        // without being stopped.
        videoViews = MutableList<VideoView?>(this.items.size) { null }
        videoReadyStates = MutableList<Boolean>(this.items.size) { false }
        videoFallbackResources = MutableList<Drawable?>(this.items.size) { null }
    }

    override fun bindItem(
        holder: ItemViewHolder,
        position: Int,
        item: TutorialLocalDataBean
    ) {
        // The item and position are stored as tags on the row view.
        holder.itemView.setTag(R.id.tag_key_data, item)
        holder.itemView.setTag(R.id.tag_key_position, position)

        val color = item.color
        // Items without their own color use the default guide icon color for both the icon tint
        // and the title.
        val colorValue = color ?: ResourceUtils.getColor(R.color.guide_icon_color)

        val titleImageView = holder.findView<View>(R.id.title_icon) as RippleImageView?
        if (iconVisible && titleImageView != null) {
            titleImageView.visibility = View.VISIBLE
            val iconId = item.resIconId
            val iconDrawable = ResourceUtils.getDrawable(iconId)
            if (iconDrawable != null) {
                titleImageView.setImageDrawable(iconDrawable)
                titleImageView.setColorFilter(colorValue)
            }
            val iconUrl = item.defaultSmallImgUrl
            if (iconUrl != null) {
                ImageLoader.loadSimple(iconUrl, titleImageView)
            }
        } else {
            titleImageView?.visibility = View.GONE
        }

        val videoUrl = item.url
        // 本地图片
        val guidePicResId = item.resImgId
        // 网络图片
        var guidePicUrl: String? = item.defaultBigImgUrl
        val title = item.showTitle

        holder.setText(R.id.title_type, title)
        // HTML entities in the description are unescaped, for example "&amp;" becomes "&".
        val description = StringEscapeUtils.unescapeHtml4(item.showDetailed)
        holder.setText(R.id.guide_description, description)
        holder.setTextColor(R.id.title_type, colorValue)

        val newTextView = holder.findView<View>(R.id.text_view_new)
        if (newTextView != null) {
            newTextView.visibility = if (item.newFun) View.VISIBLE else View.GONE
        }

        val enterListener = View.OnClickListener {
            // items[position] is read at click time, so the click acts on whatever item occupies
            // that index then. An unsupported version shows a dialog instead.
            val isSupported = SupportVersions.isSupported(items[position].sv)
            if (isSupported) {
                handleGuideClick(items[position].id)
            } else {
                SupportVersions.showUnsupportedDialog(getContext2())
            }
        }

        val buttonLayout = holder.findView<View>(R.id.btn_layout) as LinearLayout?
        buttonLayout?.setOnClickListener(enterListener)

        val videoView = holder.findView<View>(R.id.guide_video_view) as VideoView?
        if (videoView != null) {
            // Async image, prepare and download callbacks compare this tag with their position to
            // detect that the view was rebound.
            videoView.tag = position
            // -1 means no bundled image. The looked-up drawable is stored even when it is null.
            if (guidePicResId != -1) {
                val guidePic = ResourceUtils.getDrawable(guidePicResId)
                videoFallbackResources[position] = guidePic
                if (guidePic != null) {
                    videoView.setBackground(guidePic)
                }
            }

            if (guidePicUrl != null) {
                val resources = videoView.context.resources
                ImageLoader.preloadWithCallback(
                    videoView.context, guidePicUrl,
                    object : ImageLoader.ResultCallback {
                        override fun onResult(result: Any?) {
                            if (result is Bitmap) {
                                // The bitmap replaces the fallback only if the view still shows
                                // this position. It becomes the background only while the video is
                                // not playing.
                                if (videoView.tag == position) {
                                    val bitmapDrawable = BitmapDrawable(resources, result)
                                    videoFallbackResources[position] = bitmapDrawable
                                    if (!videoView.isPlaying) {
                                        videoView.setBackground(bitmapDrawable)
                                    }
                                }
                            }
                        }
                    }
                )
            }

            // Rows with an empty url skip video setup and are not recorded in videoViews.
            if (videoUrl.length > 0) {
                val videoWidth = item.videoWidth
                val videoHeight = item.videoHeight
                val expectedWidth = ResourceUtils.getDimension(R.dimen.guide_video_width)
                val layoutParams = videoView.layoutParams
                layoutParams.width = expectedWidth.toInt()
                // Height keeps the video's aspect ratio at the fixed width. For example, a
                // 720x1280 video at width 300 gives 1280/720*300 = 533.3, truncated to 533.
                layoutParams.height = (1.0f * videoHeight / videoWidth * expectedWidth).toInt()

                val destPath = item.path
                val fileExists = FileUtils.isFileExists(destPath)

                videoView.setOnCompletionListener {
                }

                videoView.setOnPreparedListener {
                    it.isLooping = true
                    // Looping is set on every prepare. Playback starts only if the position
                    // currently in the tag is marked ready.
                    if (videoReadyStates[videoView.tag as Int]) {
                        startVideo(videoView)
                    }
                }

                // Returning true marks the error as handled, so VideoView's own error handling
                // does not run.
                videoView.setOnErrorListener { _, _, _ ->
                    true
                }

                videoView.setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView.background = null
                    }
                    true
                }

                // A view still playing from a previous binding is stopped first. Then a local
                // file plays at once, and a missing file marks the position not ready and starts a
                // download.
                if (videoView.isPlaying) {
                    videoView.stopPlayback()
                }
                if (fileExists) {
                    videoReadyStates[position] = true
                    videoView.setVideoPath(destPath)
                    startVideo(videoView)
                } else {
                    videoReadyStates[position] = false
                    videoView.stopPlayback()
                    downloadVideo(videoView, item, position)
                }

                // Recorded for playIfReady, syncPlayback, stopAll and releaseAll.
                videoViews[position] = videoView
            }
        }
    }

    interface ActionListener {
        fun onActionSelected(id: Int)
    }

    private fun startVideo(videoView: VideoView) {
        videoView.start()
    }

    /**
     * Downloads item.url into item.dir under item.fileNameMd5. Only onTaskAdded starts playback,
     * when the target already exists and the view still shows this position. onTaskCompleted does
     * nothing, so a newly finished file plays only through playIfReady or a later bind.
     */
    private fun downloadVideo(videoView: VideoView, item: TutorialLocalDataBean, position: Int) {
        OnlineManager.downloadTo(
            item.url, item.fileNameMd5, item.dir,
            object : DownloadListener {
                override fun onStart() {
                }

                override fun onProgress(downloadSize: Long, allSize: Long) {
                }

                override fun onTaskAdded(target: DownloadTarget) {
                    val exists2 = target.exists()
                    if (exists2 && videoView.tag == position) {
                        videoReadyStates[position] = true
                        videoView.setVideoPath(item.path)
                        startVideo(videoView)
                    }
                }

                override fun onTaskCompleted(target: DownloadTarget) {
                }

                override fun onError(e: Exception) {
                    // A partial file is deleted and the position is marked not ready. Playback
                    // stops only if the view still shows this position.
                    val destFile = File(item.path)
                    if (destFile.exists()) {
                        FileUtils.deleteFile(destFile)
                    }
                    videoReadyStates[position] = false
                    if (videoView.tag == position) {
                        videoView.stopPlayback()
                    }
                }

                override fun onSpeedChanged(downloadSpeed: Long) {
                }
            }
        )
    }

    companion object {
        private val TAG = GuideItemAdapter::class.java.simpleName
    }
}
