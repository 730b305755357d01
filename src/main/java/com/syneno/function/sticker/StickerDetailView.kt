/*
 * Shows one sticker package's banner and a download button, finding the package's EffectBean in
 * StoreManager by pkg. Construction runs loadEffect, initView and loadBanner in that order: the
 * purchase flags must be read before initView picks the button label, and the views must exist
 * before loadBanner can hide the loading animation. The banner is shown from the package directory
 * if it is already there; otherwise it is downloaded, unzipped into that directory and then shown.
 * A tap on the button, or autoDownload, calls downloadSticker. That method either starts a
 * purchase, or downloads the package file, copies it into place, decodes and saves the config of
 * animation plugins, and reloads StickerManager and the emoji bar.
 */
package com.syneno.function.sticker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.FileUtils
import com.kooky.R
import com.syneno.function.billing.Billing
import com.syneno.function.edit.ui.EmojiBarView
import com.syneno.function.effect.AnimationItem
import com.syneno.function.store.EffectBean
import com.syneno.function.store.StoreManager
import com.syneno.function.store.SupportVersions
import com.syneno.glide.ImageLoader
import com.syneno.utils.LocalFileUtils
import com.syneno.utils.ToastUtils
import java.io.File
import unnamed.AppHelper
import unnamed.Base64Util
import unnamed.DownloadListener
import unnamed.DownloadManager
import unnamed.DownloadState
import unnamed.DownloadTask
import unnamed.StickerManager
import unnamed.StorageDirs
import unnamed.DownloadTarget

/**
 * empjiBarView may be null, in which case a finished download only reloads StickerManager.
 */
internal class StickerDetailView(
    val pkg: String,
    val empjiBarView: EmojiBarView?,
    context: Context,
    var autoDownload: Boolean = false,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var bannerView: ImageView? = null
    private var downloadButton: RippleButton? = null
    private var loadingView: LottieAnimationView? = null
    private var crownView: ImageView? = null
    private var effectBean: EffectBean? = null
    /**
     * purchased and needBuy are captured once by loadEffect and only decide the initial label and
     * crown.
     */
    private var purchased = false
    private var needBuy = false
    /**
     * Last whole percent reported by the download, shown again when a download starts.
     */
    private var progress = 0
    /**
     * Set once the banner file exists or has been unzipped; onAttachedToWindow uses it to choose
     * between spinner and banner.
     */
    private var downloaded = false
    /**
     * URL of the most recent sticker download, which the click listener checks to skip taps while
     * that download runs.
     */
    private var downloadUrl = ""

    init {
        loadEffect()
        initView()
        loadBanner()
    }

    /**
     * The banner's expected path is packageDir + separator + the file name of the first mid image
     * URL. If that file exists it is shown at once; otherwise the URL is downloaded under that
     * file name into the shared download dir and then unzipped into the package directory.
     */
    private fun loadBanner() {
        val bean = StoreManager.getInstance().findEffect(pkg)
        if (bean != null) {
            val bannerUrl: String? = bean.midImgUrlList?.get(0)
            val fileName =
                StoreManager.getInstance().getFileName(bannerUrl)
            val packageDir = StoreManager.getInstance().getPackageDir(pkg)
            val filePath = packageDir + File.separator + fileName
            val dir = StorageDirs.downloadDir
            if (FileUtils.exists(filePath)) {
                downloaded = true
                loadingView?.visibility = View.GONE
                hideLoading()
                ImageLoader.loadSimple(filePath, bannerView)
            } else {
                DownloadManager.getInstance().start(
                    DownloadTask(fileName, dir, bannerUrl, object : DownloadListener {
                        override fun onProgress(currentSize: Long, totalSize: Long) {}
                        override fun onStart() {}
                        override fun onTaskAdded(taskInfo: DownloadTarget) {}
                        // The archive is unzipped before loading so filePath exists when
                        // ImageLoader reads it; if unzipping throws, the spinner stays and
                        // downloaded stays false.
                        override fun onTaskCompleted(taskInfo: DownloadTarget) {
                            try {
                                LocalFileUtils.unzip(dir + File.separator + fileName, packageDir)
                                hideLoading()
                                ImageLoader.loadSimple(filePath, bannerView)
                                downloaded = true
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }

                        override fun onError(e: Exception) {
                            // On a failed download the banner is loaded straight from its URL, and
                            // the loading view is left as it is.
                            ImageLoader.loadSimple(bannerUrl, bannerView)
                        }

                        override fun onSpeedChanged(speed: Long) {

                        }
                    }))
            }
        }
    }

    private fun hideLoading() {
        loadingView?.cancelAnimation()
        loadingView?.visibility = View.GONE
    }

    /**
     * A missing EffectBean leaves needBuy false, so the free label is shown.
     */
    private fun loadEffect() {
        effectBean = StoreManager.getInstance().findEffect(pkg)
        needBuy = effectBean?.isNeedBuy ?: false
        purchased = Billing.isPaid()
    }

    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        loadingView?.playAnimation()
    }

    private fun downloadSticker() {
        val bean = StoreManager.getInstance().findEffect(pkg)
        // A purchase is offered only when the user has not paid, the package needs buying and
        // Billing.isSplashEnabled() is true; then nothing is downloaded and the button keeps the
        // buy label.
        if (!Billing.isPaid() && bean.isNeedBuy && Billing.isSplashEnabled()) {
            downloadButton?.setText(
                AppHelper.getContext().getString(R.string.sticker_panel_btn_buy_text)
            )
            Billing.launchPurchase(AppHelper.getContext(), "sticker-download")
            return
        }
        downloadButton?.setText(
            AppHelper.getContext().getString(R.string.sticker_panel_btn_free_text)
        )
        val stickerUrl = bean.downloadUrl
        val filePath = StoreManager.getInstance().getFilePath(bean.pkgName)
        val file = File(filePath)
        val fileName = file.name
        // If the package file is already at filePath, no download starts and only the label is
        // reset.
        if (!file.exists()) {
            val downloadDir = StorageDirs.downloadDir
            val isAnimPlugin = bean.pkgName.startsWith("com.syneno.plugins.anim")
            downloadUrl = stickerUrl
            DownloadManager.getInstance().start(
                DownloadTask(
                    fileName,
                    downloadDir,
                    stickerUrl,
                    object : DownloadListener {
                        override fun onTaskAdded(taskInfo: DownloadTarget) {
                            downloadButton?.setText(R.string.sticker_panel_btn_free_text)
                        }

                        override fun onStart() {
                            downloadButton?.text = "$progress %"
                        }

                        override fun onProgress(currentSize: Long, totalSize: Long) {
                            // Example: 512 of 2048 bytes gives 25.0, shown as "25 %" and stored as
                            // 25.
                            val percent = currentSize.toFloat() / totalSize * 100
                            downloadButton?.text = "${percent.toInt()} %"
                            progress = percent.toInt()
                        }

                        override fun onTaskCompleted(taskInfo: DownloadTarget) {
                            if (taskInfo == null) {
                                return
                            }
                            try {
                                // The downloaded file is read from the task's dir and file name
                                // and copied to the package path, which the later steps read.
                                val path = "${taskInfo.dir}${File.separator}${taskInfo.fileName}"
                                LocalFileUtils.copyFile(
                                    File(path),
                                    File(filePath),
                                    true
                                )
                                if (isAnimPlugin) {
                                    var content = LocalFileUtils.readFile(filePath)
                                    // Unless a plain JSON config is allowed and found, the config is unwrapped and Base64-decoded before it is applied
                                    if (!DebugUtils.isDebug() || !content.trim { it <= ' ' }.startsWith("{")) {
                                        // Drops two characters from each end before decoding; from
                                        // a 10-character content only indices 2 to 7 remain.
                                        content = content.substring(2, content.length - 2)
                                        content = Base64Util.decodeBase64(content)
                                        // The parsed item is enabled, set as the current config
                                        // and then saved with the package path and name.
                                        val item = AnimationItem().parseJson2(content)
                                        item.enabled = true
                                        StickerManager.getInstance().setConfig(item)
                                        StickerManager.getInstance().saveConfig(filePath, bean.pkgName)
                                    }
                                }
                                // After a successful copy StickerManager is reloaded, and the
                                // emoji bar, if there is one, reloads and selects pkg.
                                StickerManager.getInstance().load(AppHelper.getContext())
                                empjiBarView?.reload()
                                empjiBarView?.getEmojiPanelView()
                                empjiBarView?.selectPackage(pkg, false)
                            } catch (e: Exception) {
                                downloadButton?.setText(
                                    AppHelper.getContext().getString(R.string.sticker_panel_btn_free_text)
                                )
                                e.printStackTrace()
                                AdaptiveRunnable.post({
                                    ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
                                }, 0L, 1)
                            }
                        }

                        // Download errors get the same label reset and toast as failures after
                        // completion.
                        override fun onError(e: Exception) {
                            downloadButton?.setText(
                                AppHelper.getContext().getString(R.string.sticker_panel_btn_free_text)
                            )
                            e.printStackTrace()
                            AdaptiveRunnable.post({
                                ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
                            }, 0L, 1)
                        }

                        override fun onSpeedChanged(speed: Long) {

                        }
                    })
            )
        }
    }

    private fun initView() {
        val view = LayoutInflater.from(AppHelper.getContext())
            .inflate(R.layout.layout_sticker_detail, this, true)
        bannerView = view.findViewById(R.id.iv_banner)
        downloadButton = view.findViewById(R.id.btn_download)
        loadingView = view.findViewById(R.id.load_animator_view)
        crownView = view.findViewById(R.id.iv_crown)
        // The spinner starts before the banner load so it stays visible until loadBanner hides it.
        showLoading()
        downloadButton?.setOnClickListener {
            // Taps on a package whose sv is unsupported show a dialog instead; supported taps are
            // ignored while downloadUrl is still downloading.
            if (SupportVersions.isSupported(effectBean?.sv)) {
                if (DownloadManager.getInstance().getState(downloadUrl) != DownloadState.Status.DOWNLOADING) {
                    downloadSticker()
                }
            } else {
                SupportVersions.showUnsupportedDialog(context)
            }
        }
        // The crown appears only with the buy label, under the same three conditions
        // downloadSticker checks, except that these use the values read at construction.
        if (needBuy && !purchased && Billing.isSplashEnabled()) {
            downloadButton?.text =
                AppHelper.getContext().getString(R.string.sticker_panel_btn_buy_text)
            crownView?.visibility = View.VISIBLE
        } else {
            downloadButton?.text = AppHelper.getContext()
                .getString(R.string.sticker_panel_btn_free_text)
            crownView?.visibility = View.GONE
        }
        // autoDownload is read only here during construction, so setting it later does not start a
        // download.
        if (autoDownload) {
            downloadSticker()
        }
    }

    /**
     * Shows the spinner again on each attach until the banner is ready.
     */
    override fun onAttachedToWindow() {
        if (downloaded) {
            hideLoading()
        } else {
            showLoading()
        }
        super.onAttachedToWindow()
    }

    /**
     * Cancels the animation on detach so it does not keep running off-screen.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hideLoading()
    }

    companion object {
        private val TAG = StickerDetailView::class.java.simpleName
    }
}
