/*
 * Runs the screen shown after a photo or video is saved. It shows a preview of the bitmap cached
 * on the application, a row of recommended share targets with a "more" entry that opens a grid
 * bottom sheet, and an in-app native ad, and it lets the user post the file to a personal space.
 * Intent extras are read in initViews into fields and into shareBean, which every share path and
 * the upload read afterwards. onClick routes the buttons: the continue actions post a
 * ShareContinueEvent on EventBus and finish. If posting needs a login, loginPending carries the
 * request across to onRestart. onDestroy releases the ad and recycles the bitmap.
 */
package com.syneno.function.share.ui

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.ui.view.AdContainer
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.NetworkUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.kooky.R
import com.syneno.app.AppApplication
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.bean.PhotoInfoBean
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.function.gallery.utils.ItemCallback
import com.syneno.media.MediaTypeUtils
import com.syneno.ui.RateGuide
import com.syneno.ui.ItemClickHelper
import com.syneno.ui.activity.MainActivity
import com.syneno.ui.flow.view.FlowAdView
import com.syneno.utils.AccountLauncher
import com.syneno.utils.CacheKeys
import com.syneno.utils.EventTracker
import com.syneno.utils.NotchHelper
import java.io.File
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import unnamed.AdLoader
import unnamed.AdRequestCache
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.NativeAdWrapper
import unnamed.Result
import unnamed.SaveCounter
import unnamed.ShareContinueEvent
import unnamed.ShareHelper
import unnamed.ListItem
import unnamed.ShareSession
import unnamed.StorageDirs

class ShareActivity : Base2Activity(), View.OnClickListener {
    private val sharePictureView: ImageView by lazy {
        findViewById(
            R.id.share_picture_iv
        )
    }
    private val shareRecycler: RecyclerView by lazy { findViewById(R.id.share_rv) }
    private val adContainer: RelativeLayout by lazy { findViewById(R.id.ad_content) }
    private val postCheckBox by lazy {
        findViewById<CheckBox>(
            R.id.post_radio
        )
    }
    private val postLayout by lazy {
        findViewById<LinearLayout>(
            R.id.post_layout
        )
    }
    private val postContinueText by lazy {
        findViewById<TextView>(
            R.id.post_continue
        )
    }
    /**
     * Taken from the application's bitmap cache in initViews, which then clears that cache, so
     * this activity alone recycles it in onDestroy.
     */
    private var shareBitmap: Bitmap? = null
    private var shareAdapter: ShareIconAdapter? = null
    private var gridAdapter: ShareImageAdapter? = null
    private var gridRecycler: RecyclerView? = null
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Filled once by fillShareBean. All share calls use it, and uploadThenRun hands it to
     * CloudManager, so it must be filled before any list or click handler runs.
     */
    private val shareBean = BitmapBean()
    /**
     * Raw launch type from the intent. It defaults to 1 when the extra is missing and is only read
     * by fillShareBean.
     */
    private var shareType: Int = 0
    private var shareUri: Uri? = null
    /**
     * A null value makes checkPostPermission refuse posting. Null or empty makes uploadThenRun
     * return without doing anything.
     */
    private var sharePath: String? = null
    /**
     * Set before the sheet opens and cleared by its dismiss listener, so repeated taps on "more"
     * while it is open do not stack dialogs.
     */
    private var sheetShowing = false
    /**
     * Cleared and refilled each time the sheet opens, so entries from an earlier opening do not
     * pile up.
     */
    private val selectedItems = ArrayList<ListItem<*>>()
    /**
     * Set when posting was requested without an available account. onRestart clears it once an
     * account exists and then performs the upload.
     */
    private var loginPending = false
    private var jumpKey: String? = null
    private var whereFrom: String? = null
    private var enterFrom: String? = null

    companion object {
        /**
         * Only launcher that forwards enterFrom; the others leave the "enter" extra unset, so
         * enterFrom stays null and no enterFrom-specific routing applies.
         */
        @JvmStatic
        fun launchDirect(
            context: Context, uri: Uri, type: Int,
            extras: Bundle?, jumpKey: String, whereFrom: String,
            path: String, enterFrom: String?
        ) {
            startShare(
                context, uri, type, extras,
                jumpKey, whereFrom, path, enterFrom
            )
        }

        @JvmStatic
        fun launch(
            context: Context, uri: Uri, type: Int,
            extras: Bundle?, jumpKey: String, whereFrom: String,
            path: String
        ) {
            startShare(context, uri, type, extras, jumpKey, whereFrom, path)
        }

        fun start(
            context: Context, uri: Uri, type: Int,
            extras: Bundle?, jumpKey: String, whereFrom: String,
            path: String
        ) = startShare(context, uri, type, extras, jumpKey, whereFrom, path)

        /**
         * The extra keys here must match those read in initViews. When enterFrom is null, the
         * "enter" extra is omitted rather than stored as null.
         */
        fun startShare(
            context: Context, uri: Uri, type: Int,
            extras: Bundle?, jumpKey: String, whereFrom: String,
            path: String, enterFrom: String? = null
        ) {
            val intent = Intent(context, ShareActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("share_uri", uri)
            intent.putExtra("share_absolute_path", path)
            intent.putExtra("jump_key", jumpKey)
            intent.putExtra("where_from", whereFrom)
            if (enterFrom != null) {
                intent.putExtra("enter", enterFrom)
            }
            context.startActivity(intent)
        }
    }

    /**
     * first is true only when a path exists and the network is up, and second is then empty. The
     * path is checked before the network, so a null path while offline yields the post-failed
     * message, not the no-network one.
     */
    private fun checkPostPermission(): Result<Boolean, String> {
        return if (sharePath == null) {
            Result(false, ResourceUtils.getString(R.string.personal_space_post_failed))
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                Result(true, "")
            } else {
                Result(false, ResourceUtils.getString(R.string.personal_space_post_not_net))
            }
        }
    }

    /**
     * The login result is not returned to this activity; onRestart checks loginPending against
     * AccountManager instead.
     */
    private fun showLoginPage() {
        val shareActivity: Activity = this
        AccountLauncher.launchAccountPage(shareActivity, true)
    }

    private val swipeEnabled = false
    override fun isSwipeEnabled(): Boolean {
        return swipeEnabled
    }

    /**
     * Created at most once in loadInAppAd and released and nulled in onDestroy.
     */
    private var adLoader: AdLoader? = null
    /**
     * Cache key of the ad now shown. It is evicted from AdRequestCache when a new ad replaces it
     * and again on destroy.
     */
    private var adId: String? = null

    /**
     * Order matters: extras must be read before fillShareBean, and fillShareBean must run before
     * setupShareList, which reads shareBean.mediaType to pick the apps.
     */
    private fun initViews() {
        var viewClick = arrayOf(findViewById<View>(R.id.share_back_iv), findViewById<View>(R.id.share_continue_tv))
        // Indices 0 and 1 cover both entries of the array, the back and continue views.
        for (v in 0..1) {
            viewClick[v].setOnClickListener(this)
        }
        val app = AppApplication.getInstance()
        val bitmap = app?.getCachedBitmap()
        if (bitmap != null) {
            sharePictureView.setImageBitmap(bitmap)
        }
        shareBitmap = bitmap
        // Posting starts opted in; the post_layout click toggles it.
        postCheckBox.isChecked = true
        AppApplication.getInstance()?.clearCachedBitmap()

        val intent = intent
        shareUri = intent.getParcelableExtra("share_uri")
        sharePath = intent.getStringExtra("share_absolute_path")
        shareType = intent.getIntExtra("type", 1)
        jumpKey = intent.getStringExtra("jump_key")
        whereFrom = intent.getStringExtra("where_from")
        enterFrom = intent.getStringExtra("enter")
        fillShareBean()
        setupShareList()
        this.postLayout?.setOnClickListener(this)
        this.postContinueText?.setOnClickListener(this)
    }

    /**
     * Handles the horizontal row. An entry with a package shares directly, and the entry without
     * one opens the full sheet.
     */
    private fun setupItemClick(recyclerView: RecyclerView, adapter: ShareImageAdapter) {
        val itemClickSupport = ItemClickHelper(recyclerView, adapter)
        itemClickSupport.setOnItemClickListener(object : ItemClickHelper.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int, id: Long) {
                val binding = adapter.items[position]
                if (binding is ShareImageAdapter.ShareImageData) {
                    val shareItem = binding.getItemData()
                    val packageName = shareItem.getId()
                    val isVideo = MediaTypeUtils.isVideoMedia(shareBean.mediaType)

                    // A null package marks the "more" entry appended by setupShareList.
                    if (packageName != null) {
                        if (!ShareHelper.isAppInstalled(application, packageName)) {
                            Toast.makeText(AppHelper.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                            return
                        }

                        // Instagram goes through shareToPackage with a path from ShareSession for
                        // video or the raw uri for images. Every other app goes through
                        // shareToApp, and for video the chosen id and action are also passed to
                        // StorageDirs.saveFile.
                        val result = if (!packageName.equals("com.instagram.android")) {
                            val shared = ShareHelper.shareToApp(
                                AppHelper.getContext(), shareItem.getId(), shareItem.getAction(), shareBean)
                            if (isVideo) {
                                StorageDirs.getInstance().saveFile(shareItem.getId(), shareItem.getAction())
                            }
                            shared
                        } else {
                            if (isVideo) {
                                ShareHelper.shareToPackage(
                                    this@ShareActivity, shareItem.getId(), shareItem.getAction(),
                                    ShareSession.toPath(shareBean.uri), MediaTypeUtils.isVideoMedia(shareBean.mediaType)
                                )
                            } else {
                                ShareHelper.shareToPackage(
                                    this@ShareActivity, shareItem.getId(), shareItem.getAction(),
                                    shareBean.uri, MediaTypeUtils.isVideoMedia(shareBean.mediaType)
                                )
                            }
                        }

                        // A success is counted in SaveCounter and reported by source. A failed
                        // share shows the same not-installed toast as a missing app.
                        if (result) {
                            reportShareSource()
                            SaveCounter.setCount(SaveCounter.getCount() + 1)
                        } else {
                            Toast.makeText(AppHelper.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // The "more" entry has no package and opens the full share sheet
                        if (!sheetShowing) {
                            sheetShowing = true
                            showShareSheet()
                        }
                    }
                }
            }
        })
    }

    /**
     * Same share logic as the row handler, but with no branch for a missing package, because every
     * grid entry is treated as an app.
     */
    private fun setupGridClick(recyclerView: RecyclerView, adapter: ShareImageAdapter) {
        val itemClickSupport = ItemClickHelper(recyclerView, adapter)
        itemClickSupport.setOnItemClickListener(object : ItemClickHelper.OnItemClickListener {
            override fun onItemClick(parent: RecyclerView, view: View, position: Int, id: Long) {
                val binding = adapter.items[position]
                if (binding is ShareImageAdapter.ShareImageData) {
                    val shareItem = binding.getItemData()
                    val packageName = shareItem.getId()
                    val isVideo = MediaTypeUtils.isVideoMedia(shareBean.mediaType)

                    if (!ShareHelper.isAppInstalled(application, packageName)) {
                        Toast.makeText(AppHelper.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                        return
                    }

                    val result = if (!"com.instagram.android".equals(shareItem.getId())) {
                        val shared = ShareHelper.shareToApp(
                            AppHelper.getContext(), shareItem.getId(), shareItem.getAction(), shareBean)
                        if (isVideo) {
                            StorageDirs.getInstance().saveFile(shareItem.getId(), shareItem.getAction())
                        }
                        shared
                    } else {
                        if (isVideo) {
                            ShareHelper.shareToPackage(
                                this@ShareActivity, shareItem.getId(), shareItem.getAction(),
                                ShareSession.toPath(shareBean.uri), MediaTypeUtils.isVideoMedia(shareBean.mediaType)
                            )
                        } else {
                            ShareHelper.shareToPackage(
                                this@ShareActivity, shareItem.getId(), shareItem.getAction(),
                                shareBean.uri, MediaTypeUtils.isVideoMedia(shareBean.mediaType)
                            )
                        }
                    }

                    if (result) {
                        reportShareSource()
                        SaveCounter.setCount(SaveCounter.getCount() + 1)
                    } else {
                        Toast.makeText(AppHelper.getContext(), R.string.not_install, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Picks the analytics event from whereFrom. A null or unlisted value logs nothing.
     */
    private fun reportShareSource() {
        whereFrom?.let {
            when (it) {
                "makeup_share" -> {
                    EventTracker.trackEventWithAttribute("makeup_share", null)
                }
                "collage_stitch_share" -> {
                    Analytics.logEvent("stitch", "collage_stitch_share", "share")
                }
                "KEY_PERSON_REPORT_CODE_aws" -> {
                    Analytics.logEvent("person_report_share", "result_share", "share")
                }
                "future_predict" -> {
                    Analytics.logEvent("enterCamera", "future_predict", "share")
                }
                "collage_share_background" -> {
                    Analytics.logEvent("collage_share", "collage_share_background", "share")
                }
            }
        }
    }

    /**
     * The loader and its listener are built only on the first call. Later calls just request
     * again, and the listener fills adContainer when an ad arrives.
     */
    private fun loadInAppAd() {
        if (adLoader == null) {
            adLoader = AdLoader
                    .create("share", "ad6", 0)
                    .apply { setLayoutId(R.layout.sc_layout_style_inapp2) }
            adLoader?.setListener(object : AdLoader.AdLoaderListener {
                override fun onAdLoaded(cacheKey: String) {
                    var loader = adLoader
                    if (loader == null) {
                        AdLoader.logEvent("share", "page_no_showing")
                        return
                    }
                    // The load callback can arrive without a ready ad; that case is only logged.
                    if (!loader.isReady) {
                        AdLoader.logEvent("share", "no_has_ad")
                        return
                    }
                    // The previous ad's cache entry is dropped before adId is overwritten, so only
                    // one key per screen stays cached.
                    if (!TextUtils.isEmpty(adId)) {
                        AdRequestCache.getInstance().evict(adId)
                    }
                    adId = loader.cacheKey
                    val adWrapper = NativeAdWrapper(adId)
                    adWrapper.isVisible = true
                    adWrapper.adIndex = 5
                    val view = FlowAdView.create(null)
                    view.titleName?.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, DeviceUtils.spToPx(14f).toFloat())
                    view.setAdLayoutId(R.layout.sc_layout_style_inapp2)
                    view.setAdWrapper(adWrapper)
                    view.setTitleLayoutVisibility(View.GONE)
                    // Clearing first keeps a single ad view. The tag lets onDestroy find the view
                    // to destroy.
                    adContainer.removeAllViews()
                    adContainer.addView(view)
                    adContainer.setTag(view)
                }

                override fun onAdClosed(cacheKey: String) {}
                override fun onAdRequested(cacheKey: String) {}
                override fun onAdFailed(failedStatus: String) {}
            })
        }
        adLoader?.load()
    }

    /**
     * Same container as adContainer, read by onDestroy.
     */
    private val adLayout: RelativeLayout
        get() = adContainer

    /**
     * The runnable runs only from onItemRemoved, after the download task completes and the upload
     * is started. A failure reported through onItemUpdated shows a toast and leaves the screen
     * open.
     */
    private fun uploadThenRun(runnable: Runnable) {
        val file = sharePath
        if (null == file || file.isEmpty()) return
        // The md5 of the path names the cover file in the download directory. An empty hash leaves
        // the name unset.
        val coverPath = CacheKeys.md5(file)
        val bean = ThumbnailBean().apply {
            frameCount = 1
            if (!coverPath.isNullOrEmpty()) {
                name = File(DownloadManager.downloadDir, coverPath).path
            }
            path = file
            uri = shareBean.uri
            dateTaken = System.currentTimeMillis()
            quality = shareBean.mediaType
        }
        val faceItem = PhotoInfoBean(
            File(file).length(), System.currentTimeMillis(), file, "", bean)
        DownloadManager.addDownloadTask(faceItem, object : ItemCallback {
            override fun onItemUpdated(msg: String, head: PhotoInfoBean) {
                ToastUtils.showToast(ResourceUtils.getString(R.string.personal_space_post_failed))
            }

            override fun onItemRemoved(head: PhotoInfoBean) {
                val list = ArrayList<BitmapBean>()
                list.add(shareBean)
                // The upload is only started here. The runnable then posts the event and finishes
                // without waiting for the upload to end.
                CloudManager.uploadBitmaps(list, true, "PERSONAL_SPACE")
                runnable.run()
            }

            override fun onCancel() {}
        }, true, "PERSONAL_SPACE")
    }

    override fun finish() {
        super.finish()
    }

    /**
     * The event is built on every click but posted only by the two continue paths. Back just
     * finishes.
     */
    override fun onClick(v: View?) {
        var shareAck = ShareContinueEvent(jumpKey).apply {
            setEnterFrom(enterFrom)
        }
        if (null != v && R.id.share_back_iv == v.id) {
            finish()
        } else if (null != v && R.id.share_continue_tv == v.id) {
            // Three enterFrom values route the continuation to MainActivity, and the report one
            // also tags AccountLauncher. Other values leave the target unset.
            enterFrom?.let {
                when (it) {
                    "camera_take_picture_edit" -> {
                        shareAck.setTargetActivity(MainActivity::class.java)
                    }

                    "camera_take_video_edit" -> {
                        shareAck.setTargetActivity(MainActivity::class.java)
                    }
                    "KEY_PERSON_REPORT_CODE_aws" -> {
                        shareAck.setTargetActivity(MainActivity::class.java)
                        AccountLauncher.accountTag = "KEY_PERSON_REPORT_CODE_aws"
                    }
                }
            }
            EventBus.getDefault().post(shareAck)
            // This path never uploads, so a still-checked post box gets a toast saying the post
            // was cancelled.
            if (postCheckBox.isChecked) {
                ToastUtils
                    .showToast(ResourceUtils.getString(R.string.personal_space_post_cancel))
            }
            finish()
        } else {
            if (null != v && R.id.post_continue == v.id) {
                val runnable = Runnable {
                    EventBus.getDefault().post(shareAck)
                    finish()
                }
                // Checked posting needs a path and network, then an account. With an account it
                // uploads first and finishes afterwards; without one it defers to onRestart after
                // the login page.
                if (postCheckBox.isChecked) {
                    val il = checkPostPermission()
                    val post = il.first
                    val message = il.second
                    if (!post) {
                        // The message is shown only when posting is refused; on success it is
                        // empty and unused.
                        if (message != null) {
                            ToastUtils.showToast(message)
                        }
                        return
                    } else {
                        Analytics.logEvent("continue-click",
                            "check", "1")
                    }
                    if (AccountManager.isAvailable()) {
                        shareAck.setTargetActivity(LoginActivity::class.java)
                        uploadThenRun(runnable)
                    } else {
                        loginPending = true
                        showLoginPage()
                    }
                } else {
                    // Unchecked, only the report entry point is routed to LoginActivity. The event
                    // is then posted and the activity finishes at once.
                    enterFrom?.let {
                        when (it) {
                            "KEY_PERSON_REPORT_CODE_aws" ->
                                shareAck.setTargetActivity(LoginActivity::class.java)
                        }
                    }

                    Analytics.logEvent("continue-click",
                        "uncheck", "1")
                    runnable.run()
                }
            } else if (null != v && R.id.post_layout == v.id) {
                // The whole row acts as the checkbox toggle.
                postCheckBox.isChecked = !postCheckBox.isChecked
            }
        }
    }

    /**
     * setContentView must precede initViews, because the lazy views resolve through findViewById
     * on first use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.setTranslucentBars(this.window)
        setContentView(R.layout.activity_share)
        initViews()
        loadInAppAd()
        Analytics.logEvent("edit_save", "save", "1")


        // whereFrom is read only after initViews has set it. It falls back to "unknown" when no
        // extra was passed.
        RateGuide.RateGuideOptions()
            .setOperation(whereFrom ?: "unknown").show(this)

    }

    /**
     * The loader is released and its listener cleared before the cache entry and the tagged ad
     * view are removed. The bitmap is recycled last.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (null != adLoader) {
            adLoader?.release()
            adLoader?.setListener(null)
            adLoader = null
        }
        if (!TextUtils.isEmpty(adId)) {
            AdRequestCache.getInstance().evict(adId)
        }
        val layout: RelativeLayout = adLayout
        val result = layout.tag
        // The tagged view is destroyed only when it is an AdContainer. The container is emptied in
        // that case too.
        if (null != result && result is AdContainer) {
            result.destroy()
            layout.removeAllViews()
        }
        recycleBitmap()
    }

    /**
     * If the user came back without logging in, loginPending stays set and the next restart checks
     * again.
     */
    override fun onRestart() {
        super.onRestart()
        // Back from the login page: upload once the account is available
        if (loginPending && AccountManager.isAvailable()) {
            loginPending = false
            // Mirrors the checked post_continue path, always targeting LoginActivity, and finishes
            // only after the upload callback.
            uploadThenRun(Runnable {
                val shareAck = ShareContinueEvent(jumpKey).apply {
                    setEnterFrom(enterFrom)
                    setTargetActivity(LoginActivity::class.java)
                }
                EventBus.getDefault().post(shareAck)
                finish()
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the screen comes back to the foreground, including after returning from
        // a share target.
        ShareSession.reset()
    }


    /**
     * A second call finds the field null and does nothing.
     */
    private fun recycleBitmap() {
        if (null != shareBitmap && !shareBitmap!!.isRecycled) {
            shareBitmap!!.recycle()
        }
        shareBitmap = null
    }

    /**
     * A new dialog, adapter and grid are built on every opening. The dismiss listener then frees
     * sheetShowing for the next tap.
     */
    private fun showShareSheet() {
        val dlg = BottomSheetDialog(this)
        bottomSheetDialog = dlg
        val view = layoutInflater.inflate(
            R.layout.dialog_share_img_bottom,
            null,
            false
        )
        gridRecycler = view.findViewById<View>(R.id.rv_share) as RecyclerView
        gridAdapter = ShareImageAdapter()
        selectedItems.clear()
        val shareItems = ShareHelper.getShareItems(
            this,
            MediaTypeUtils.isVideoMedia(shareBean.mediaType)
        )
        // A null list leaves the grid empty, but the sheet still opens.
        if (shareItems != null) {
            for (info in shareItems) {
                val shareImageData = ShareImageAdapter.ShareImageData()
                shareImageData.setItemData(info)
                selectedItems.add(shareImageData)
            }
        }
        gridAdapter!!.setData(selectedItems)
        gridRecycler!!.setAdapter(gridAdapter)
        // Four columns. The peek height below is 375dp converted to pixels for this device.
        gridRecycler!!.setLayoutManager(GridLayoutManager(this, 4))
        gridAdapter?.let { setupGridClick(gridRecycler!!, it) }
        dlg.setContentView(view)
        val container = dlg.window?.findViewById<View>(R.id.design_bottom_sheet)
        if (container != null) {
            val behavior = BottomSheetBehavior.from(container)
            behavior.setPeekHeight(
                DeviceUtils.dpToPxInt(
                    this,
                    375.0f
                )
            )
        }
        dlg.show()
        dlg.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface) {
                sheetShowing = false
            }
        })
    }

    /**
     * Requests recommended apps with 1 for video and 2 otherwise. The last flag is true for
     * anything not classed as an image.
     */
    private fun setupShareList() {
        val isVideo = MediaTypeUtils.isVideoMedia(shareBean.mediaType)
        val isImage = MediaTypeUtils.isImageMedia(shareBean.mediaType)

        shareAdapter = ShareIconAdapter()
        val iconList: MutableList<ListItem<*>> = ArrayList()
        val shareItems = ShareHelper.getRecommendedItems(
            this, if (isVideo) 1 else 2,
            true,
            !isImage
        )
        // At most four apps, followed by the "more" entry
        val showItems = shareItems.subList(0, min(4, shareItems.size))
        val displayList: MutableList<ShareImageItem.ShareItemInfo> = ArrayList(showItems)
        displayList.add(ShareHelper.getMoreItem(this))
        for (info in displayList) {
            val shareImageData = ShareImageAdapter.ShareImageData()
            shareImageData.setItemData(info)
            iconList.add(shareImageData)
        }
        shareAdapter?.setData(iconList)
        val wrapped = shareRecycler.apply {
            adapter = shareAdapter
            layoutManager = LinearLayoutManager(this@ShareActivity).apply {
                // 0 is LinearLayoutManager.HORIZONTAL, so the icons scroll sideways.
                orientation = 0
            }
        }
        shareAdapter?.let {
            setupItemClick(wrapped, it)
        }
    }

    // Maps the launch type to the media type stored in the bean
    private fun fillShareBean() {
        shareBean.uri = shareUri
        shareBean.displayName = sharePath
        // Launch type 2 gives 4 and type 3 gives 1. Any other value, including the default 1,
        // keeps 3. The bean's display name carries the file path.
        var finalType = 3
        when (shareType) {
            2 -> finalType = 4
            3 -> finalType = 1
        }
        shareBean.mediaType = finalType
    }
}
