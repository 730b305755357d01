/*
 * Builds the app's home screen. It has a scrolling bottom row of tool cards that open gallery,
 * camera and collage flows, a paged carousel of looping preview cards, and header icons for the
 * guide, premium and account. onCreate routes notification and deep-link extras, starts the
 * service, registers EventBus and the cloud and account receivers, and decides whether to push a
 * prize wheel fragment. onStart rebuilds the carousel, and onResume refreshes the avatar, badges
 * and exposure logging. The nested FunCardPager owns the carousel's adapter, page scaling and
 * playback, and onDestroy tears down what onCreate registered.
 */
package com.syneno.ui.activity

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.PreferenceStore
import com.android.absbase.utils.ResourcesUtils
import com.android.absbase.utils.UIHandler
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.android.permissions.compat.PermissionCallback
import com.android.permissions.compat.PermissionManager
import com.android.storage.StorageManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.kooky.R
import com.syneno.account.AccountInfoLayout
import com.syneno.app.AppSettings
import com.syneno.app.Base2Activity
import com.syneno.app.DeepLinkRouter
import com.syneno.function.FontSetting
import com.syneno.function.ar.ui.HoroscopeReportActivity
import com.syneno.function.billing.Billing
import com.syneno.function.billing.BillingHelper
import com.syneno.function.billing.PrizeWheelManager
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.edit.ui.PlaceSignsActivity
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.function.store.StoreManager
import com.syneno.service.MyService
import com.syneno.ui.TutorialDialog
import com.syneno.ui.ItemViewHolder
import com.syneno.ui.fragment.PrizeWheelFragment
import com.syneno.ui.popup.PopupLauncher
import com.syneno.ui.view.CustomHorizontalScrollView
import com.syneno.ui.view.MediaView
import com.syneno.utils.AccountRouter
import com.syneno.utils.AccountLauncher
import com.syneno.utils.ClickUtils
import com.syneno.utils.EventTracker
import com.syneno.utils.FileUtils
import com.syneno.utils.PlaceMen
import com.syneno.utils.SystemBarUtils
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface
import org.opencv.android.OpenCVLoader
import unnamed.AppHelper
import unnamed.BitmapBeanFactory
import unnamed.CrashReporter
import unnamed.SessionTracker
import unnamed.ShareContinueEvent
import unnamed.SharedPrefsManager
import unnamed.StatsLogger
import unnamed.TutorialGuides

/**
 * Serves as the click listener for the header icons and bottom-row cards, as the permission
 * callback for the storage request, and as the scroll listener of the bottom row so exposure
 * checks rerun while it scrolls.
 */
class MainActivity : Base2Activity(), View.OnClickListener, PermissionCallback, CustomHorizontalScrollView.OnScrollListener {

    companion object {
        private val TAG = MainActivity::class.java.simpleName

        /**
         * The boolean extra set here is read in onCreate into shouldShowPrizeWheel, but only when
         * onCreate does not push the prize wheel fragment; onResume then shows PopupLauncher once
         * for it.
         */
        fun start(context: Context, showFragment: Boolean) {
            Intent(context, MainActivity::class.java).apply {
                putExtra("check_rg_dkdkfs", showFragment)
            }.let {
                context.startActivity(it)
            }
        }
    }

    /**
     * Created in onCreate on the main looper before initViews uses it; onPause and onDestroy drop
     * all its pending messages, and onDestroy also clears the reference.
     */
    private var mHandler: Handler? = null
    /**
     * One-shot flag: taken from the launch extra in onCreate and reset by onResume right after the
     * popup is shown, so the popup appears on the first resume only.
     */
    private var shouldShowPrizeWheel = false
    private var accountInfoLayout: AccountInfoLayout? = null
    private lateinit var mFunViewPager: ViewPager
    /**
     * Created on the first run of startScrollAnimations and restarted on later runs rather than
     * rebuilt; cancelled and cleared in onDestroy together with the other animators.
     */
    private var scrollRightAnimator: ObjectAnimator? = null
    private var scrollLeftAnimator: ObjectAnimator? = null
    private var idleAnimatorA: ObjectAnimator? = null
    private var idleAnimatorB: ObjectAnimator? = null
    /**
     * Replaced by a new pager each time setupFunCards runs from onStart; onStop releases media
     * through whichever pager was built last.
     */
    private var funPagerAdapter: FunCardPager? = null
    /**
     * Wall-clock time of the last back press that showed the exit toast; starting at 0 makes the
     * first press always show the toast.
     */
    private var lastBackPressTime = 0L
    /**
     * Deep-link string taken from the launch intent by handleDeepLinkIntent.
     */
    private var pendingExtra: String? = null

    private lateinit var mIvGuide: ImageView
    private lateinit var mIvCrown: ImageView
    private lateinit var mIvUser: ImageView
    private lateinit var mIvVip: ImageView

    /**
     * Holders of the bottom-row tool cards, bound in initViews; postCardAnimations reads their
     * containers to log exposures, and onResume sets the badge on secretCard.
     */
    private var editCard: ItemViewHolder? = null
    private var freestyleCard: ItemViewHolder? = null
    private var cameraCard: ItemViewHolder? = null
    private var formatCard: ItemViewHolder? = null
    private var collageCard: ItemViewHolder? = null
    private var stitchCard: ItemViewHolder? = null
    private var beautyCard: ItemViewHolder? = null
    private var makeupCard: ItemViewHolder? = null
    private var secretCard: ItemViewHolder? = null
    private var cutoutCard: ItemViewHolder? = null
    private var ageCard: ItemViewHolder? = null

    /**
     * Resolved lazily on first use, which initViews makes after setContentView; reading it before
     * the layout is set would make the !! throw.
     */
    private val bottomLayout by lazy { findViewById<CustomHorizontalScrollView>(R.id.bottom_layout)!! }

    /**
     * Maps a card container's view id to true once its exposure event has been logged, so each id
     * is logged at most once per activity instance; an absent key counts as not yet logged.
     */
    private val itemHolders = HashMap<Int, Boolean>()

    /**
     * Scratch rect reused by isViewFullyVisible so a visibility check allocates nothing; the
     * callers here reach it from view posts on the main thread.
     */
    private val cacheRect = Rect()

    // The card exposure tasks and tab click listeners beside this class reach the pager, the
    // logged-exposure map and the visibility check through these.
    internal val funViewPager: ViewPager get() = mFunViewPager
    /**
     * Returns the same map instance, so an id marked through this getter also stops
     * postCardAnimations from logging that card again.
     */
    internal val holderMap: HashMap<Int, Boolean> get() = itemHolders
    /**
     * Delegates to isViewFullyVisible and so shares cacheRect with it.
     */
    internal fun isCardVisible(view: View): Boolean = isViewFullyVisible(view)

    private val billingHelper = BillingHelper.getInstance()
    /**
     * Performs the permission checks, the request and the settings dialog for this activity;
     * results come back through the PermissionCallback methods below.
     */
    private val mPermissionsChecker = PermissionManager.getHelper()

    /**
     * The only permission checked before opening the camera. It is also what gets requested,
     * tested for permanent denial and passed to hasPermissions.
     */
    private val mFunctionsPermissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Built on first use inside showGuideMainDialog's delayed callback and reused for any later
     * show.
     */
    private val guideDialog by lazy { TutorialDialog(this, R.style.FullscreenDialog) }

    private var bannerRes = arrayOf(R.drawable.aging_camera_banner1, R.drawable.aging_camera_banner2,
            R.drawable.aging_camera_banner3)

    /**
     * Reacts to account broadcasts from the login flow. With an account available it clears cloud
     * tasks, cancels storage work, blanks ksvpValue and reloads remote config, then logs a success
     * event for the first provider flag found set, checked in a fixed order. Without one it logs
     * the matching failure event. In both cases the private gallery is reinitialised afterwards.
     */
    private val accountReceiver = object : AccountManager.AccountBroadcastReceiver() {
        override fun onAccountReceived(context: Context, intent: Intent) {
            if (AccountManager.isAvailable()) {
                CloudManager.clearTasks()
                StorageManager.cancelAll()
                AppSettings.ksvpValue = ""
                StorageManager.refreshRemoteConfig()
                StorageManager.clearRemoteConfig()
                // onCreate's notification routing and the horoscope card pass this same category
                // to AccountLauncher when no account exists. A login started there therefore ends
                // here by calling openCamera with 8, the same call the horoscope card makes when
                // signed in.
                if (intent.getStringExtra(LoginActivity.KEY_RECEIVE_CATEGORY) == "LOGIN_SUCCESS_THEN_GO_HOROSCOPE_asdwq") {
                    UIHandler.post({
                        PhotoCaptureHelper.openCamera(this@MainActivity, 8,
                                entrance = "try_main_horoscopecamera_asdxge")
                    }, 0L, 1)
                }
                when {
                    // Only the first true flag is logged, so an intent carrying several flags
                    // records one provider; an intent with none logs nothing.
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_GOOGLE, false) ->
                        StatsLogger.logEvent("google_login_success", "success", "1")
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_EMAIL, false) ->
                        StatsLogger.logEvent("email_login_success", "success", "1")
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_PHONE, false) ->
                        StatsLogger.logEvent("phone_login_success", "success", "1")
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_FACEBOOK, false) ->
                        StatsLogger.logEvent("facebook_login_success", "success", "1")
                    else -> {
                    }
                }
            } else {
                when {
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_GOOGLE, false) ->
                        StatsLogger.logEvent("google_login_fail", "fail", "1")
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_EMAIL, false) ->
                        StatsLogger.logEvent("email_login_fail", "fail", "1")
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_PHONE, false) ->
                        StatsLogger.logEvent("phone_login_fail", "fail", "1")
                    intent.getBooleanExtra(LoginActivity.KEY_RECEIVE_IS_FACEBOOK, false) ->
                        StatsLogger.logEvent("facebook_login_fail", "fail", "1")
                    else -> {
                    }
                }
            }
            // Runs for both outcomes, after the event logging.
            PrivateGalleryManager.init(true)
        }
    }

    /**
     * Never bound to an OpenCV service here: onResume calls onManagerConnected itself with the
     * outcome of OpenCVLoader.initDebug.
     */
    private val mOpenCVLoaderCallback = object : BaseLoaderCallback(this) {
        override fun onManagerConnected(status: Int) {
            // 0 is the success status, nothing to handle then
            if (status != 0) {
                // The base class's default handling deals with failure statuses such as
                // INIT_FAILED; this override does not change it.
                super.onManagerConnected(status)
            }
        }
    }

    /**
     * The order of steps matters. The layout is set before any view lookup. The notification
     * routing runs before the views exist because it only starts other screens. initViews runs
     * after mHandler is created because it sends a message to it. The method ends by either
     * pushing the prize wheel fragment or reading the popup and deep-link extras and possibly
     * scheduling the first-run guide.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        kotlin.lkhgaakajshshjkkhgk.a(this)
        super.onCreate(savedInstanceState)
        val pref = SharedPrefsManager
        // Marks the app as opened in shared preferences before any routing.
        pref.saveBoolean("openApp", true)
        setContentView(R.layout.activity_main)

        // A notification extra picks a flow to open at once, and an unknown value or a missing
        // extra does nothing here. For example, "week" with an account opens the camera with 8 and
        // entrance "week". Without an account it opens the account page with the horoscope
        // category, and accountReceiver opens the camera once login succeeds.
        intent?.getStringExtra("notification")?.let {
            when (it) {
                "age" -> {
                    StatsLogger.logEvent("age_notification_show_click", "click", "1")
                    PhotoCaptureHelper.openCamera(this, 5, true, entrance = "age")
                }
                "future" -> {
                    StatsLogger.logEvent("future_notification_show_click", "click", "1")
                    PhotoCaptureHelper.openCamera(this, 7, false, true, entrance = "future")
                }
                "day", "week", "month", "year" -> {
                    if (AccountManager.isAvailable()) {
                        // The extra is read again here; it cannot be null because the enclosing
                        // let runs only for a non-null value.
                        PhotoCaptureHelper.openCamera(this, 8, entrance = intent.getStringExtra("notification")!!)
                    } else {
                        AccountLauncher.launchAccountPage(this, true, "LOGIN_SUCCESS_THEN_GO_HOROSCOPE_asdwq")
                    }
                }
                "dynamic" -> {
                    pref.saveBoolean("dynamic_notification", true)
                    StatsLogger.logEvent("dynamic_notification_show_click", "click", "1")
                    GalleryActivity.launchFunctionSelect(this, "main", false, 9, "intent_action_select_image_to_animate")
                }
            }
        }

        PlaceMen.start()
        startService(Intent(this, MyService::class.java))
        // Registered here and unregistered only in onDestroy, so onShareContinueEvent keeps
        // receiving events while the activity is stopped.
        EventBus.getDefault().register(this)
        SystemBarUtils.setup(window)
        FontSetting.registerActivity(MainActivity::class.java)
        syncPrivateAlbum()
        // Both receivers are unregistered in onDestroy.
        CloudManager.registerReceiver(this@MainActivity)
        AccountManager.registerReceiver(this, accountReceiver)
        mHandler = Handler(mainLooper)
        // Must follow the mHandler assignment: initViews sends message 0 through mHandler?., which
        // would silently skip it while the handler is still null.
        initViews()
        val action = intent?.action
        // Defaults to false when the extra is missing; onResume reads the same extra again for its
        // own prize wheel check.
        val isFromBillingResult = intent?.getBooleanExtra("ibr_fdkefkd", false) ?: false
        // Tracked whenever the intent action is the prize wheel notification action, whether or
        // not the fragment is pushed below; the entrance value tells billing-result launches
        // apart.
        if (action == PrizeWheelManager.getNotificationAction()) {
            PrizeWheelManager.track("prizewheel_notify_click", "entrance",
                    if (isFromBillingResult) "billing_result" else "other")
        }
        // The fragment is pushed only when the launch is not a billing result, billing is not due,
        // and either the intent came from the prize wheel notification or the manager reports it
        // should show. For example, a launch from that notification with no billing extra and no
        // billing due adds the fragment; the same launch with the billing extra falls through to
        // the else branch.
        if (!isFromBillingResult
                && !Billing.shouldShowBilling()
                && (action == PrizeWheelManager.getNotificationAction() || PrizeWheelManager.shouldShow())) {
            PrizeWheelManager.setShouldShow(false)
            // Added over R.id.content under the back-stack name fragment_prize_wheel, using
            // PrizeWheelFragment's tag so it can be found later.
            supportFragmentManager.beginTransaction().addToBackStack("fragment_prize_wheel")
                    .add(R.id.content, PrizeWheelFragment(), PrizeWheelFragment.fragmentTag).commit()
        } else {
            // Uses the current value as the default, so without the extra the flag stays false.
            shouldShowPrizeWheel = intent?.getBooleanExtra("check_rg_dkdkfs", shouldShowPrizeWheel) ?: shouldShowPrizeWheel
            // Deep links are routed only in this branch; a launch that pushes the prize wheel
            // skips them.
            handleDeepLinkIntent()
            // Scheduled only on first camera entry and while guide_cutout is still true;
            // showGuideMainDialog writes false after a successful show, so later launches skip it.
            if (AppSettings.isFirstEnterCamera() && PreferenceStore.getInstance().getBoolean("guide_cutout", true)) {
                showGuideMainDialog()
            }
        }
    }

    private fun showGuideMainDialog() {
        // Runs 2000 ms later. While the cached entry has an empty url, it reposts itself every 2 s
        // with no retry limit. A null entry or a finished activity ends the chain with nothing shown.
        UIHandler.post({
            if (isFinishing || isDestroyed) {
                return@post
            }
            // The entry is looked up again on every retry, so an entry whose url arrives later is
            // picked up on the next pass.
            val mModelData = TutorialGuides.findById("209")
            mModelData?.let {
                if (mModelData.url.isEmpty()) {
                    // no url yet, try again later
                    showGuideMainDialog()
                } else {
                    guideDialog.bind(mModelData)
                    guideDialog.show()
                    // Written only after the dialog is shown, so a launch that never got a url
                    // schedules the guide again on the next qualifying start.
                    PreferenceStore.getInstance().putBoolean("guide_cutout", false)
                }
            }
        }, 2000L, 1)
    }

    /**
     * Runs for signed-in users only: remote config is cleared before the private album password is
     * synced.
     */
    private fun syncPrivateAlbum() {
        if (AccountManager.isAvailable()) {
            StorageManager.clearRemoteConfig()
            PrivateGalleryManager.syncPassword()
        }
    }

    /**
     * Passes the results to the permission helper with this activity as callback, which leads to
     * onPermissionsGranted or onPermissionsDenied. The bottom-row hint animation then starts
     * whatever the result was.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermissionsChecker.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
        startScrollAnimations()
    }

    /**
     * ThreadMode.MAIN delivers this on the main thread, so views can be changed directly. A close
     * from the horoscope report shows the popup with source close_horoscope. Otherwise only the
     * fromEgg action hides the account info layout, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        if (event.getSourceClass() == HoroscopeReportActivity::class.java) {
            PopupLauncher().setSource("close_horoscope").show(this@MainActivity)
        } else {
            if (event.getActionType() == "fromEgg") {
                // accountInfoLayout stays null until the view stub has been inflated, so before
                // that this does nothing.
                accountInfoLayout?.visibility = View.GONE
            }
        }
    }

    private fun refreshBilling() {
        // Billing status is refreshed only when exactly one click value is recorded.
        if (AppSettings.clickPeopleNum.count { it == '#' } == 1) {
            Billing.isSubscribedNow()
        }
    }

    /**
     * Handles camera returns for request codes 3 and 5, the numbers the camera button and the age
     * card pass to openCamera. Other codes and results other than RESULT_OK are ignored, and so is
     * a missing last photo uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            3 -> if (Activity.RESULT_OK == resultCode) {
                PhotoCaptureHelper.getLastPhotoUri()?.let { lastUri ->
                    var uri = lastUri
                    PhotoCaptureHelper.getLastPhotoPath()?.let { s ->
                        Uri.fromFile(File(s))?.let {
                            uri = it
                        }
                    }
                    // The media system is notified about the photo before the collage screen opens
                    // with it.
                    PhotoCaptureHelper.notifyMedia(this, uri)
                    // The single photo is wrapped in a one-item list for the collage screen,
                    // tagged with entrance main_camera.
                    CollageActivity.startWithEntrance(this, arrayListOf(BitmapBeanFactory.fromUri(this, uri)), 4, "main_camera", 0)
                }
            }
            5 -> if (Activity.RESULT_OK == resultCode) {
                PhotoCaptureHelper.getLastPhotoUri()?.let { lastUri ->
                    var uri = lastUri
                    PhotoCaptureHelper.getLastPhotoPath()?.let { s ->
                        Uri.fromFile(File(s))?.let {
                            uri = it
                        }
                    }
                    // Only the path of the bean's uri is passed on; a null uri gives a null path.
                    PlaceSignsActivity.startFromPhoto(this, BitmapBeanFactory.fromUri(this, uri).uri?.path)
                }
            }
        }
    }

    /**
     * Undoes what onCreate and later steps set up: pending handler messages, the four animators,
     * both receivers, storage work and the EventBus registration.
     */
    override fun onDestroy() {
        super.onDestroy()

        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null

        idleAnimatorA?.cancel()
        idleAnimatorA = null
        idleAnimatorB?.cancel()
        idleAnimatorB = null
        scrollRightAnimator?.cancel()
        scrollRightAnimator = null
        scrollLeftAnimator?.cancel()
        scrollLeftAnimator = null
        CloudManager.unregisterReceiver(this)
        AccountManager.unregisterReceiver(this, accountReceiver)
        StorageManager.cancelAll()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Picks the avatar source in priority order. A cached local head image is used when its path
     * is non-empty and the file exists. Next comes a cloud avatar url, fetched through
     * CloudManager and then circle-cropped. Last is the signed-in user's photo url, with the
     * default user icon as placeholder.
     */
    private fun loadUserAvatar() {
        val mAccountHeadPath = SharedPrefsManager.getString("head_bitmap_path", "")
        if (mAccountHeadPath != null && mAccountHeadPath.length > 0 && FileUtils.exists(mAccountHeadPath)) {
            Glide.with(AppHelper.getContext()).load(mAccountHeadPath).circleCrop().into(mIvUser)
        } else {
            val cloudHeadPath = CloudManager.getAvatarUrl()
            if (cloudHeadPath == null || cloudHeadPath.isEmpty()) {
                val currentUser = AccountManager.getCurrentUser()
                val requestOptions = RequestOptions.bitmapTransform(CircleCrop())
                Glide.with(this).load(currentUser.getPhotoUrl()).apply(requestOptions).placeholder(R.drawable.icon_user).into(mIvUser)
            } else {
                CloudManager.loadBitmap(cloudHeadPath, object : CloudManager.BitmapCallback {
                    override fun onBitmapLoaded(bitmap: Bitmap?) {
                        Glide.with(AppHelper.getContext()).asBitmap().load(bitmap).circleCrop().into(mIvUser)
                    }
                })
            }
        }
    }

    /**
     * Wires the three header icons to onClick and shows the guide icon per setting and the crown
     * only for non-premium users. It then binds the bottom-row tool cards, whose clicks reach
     * onClick with the container ids matched there.
     */
    private fun initViews() {
        bottomLayout.setOnScrollListener(this)
        mIvGuide = findViewById<ImageView>(R.id.iv_guide)!!
        mIvCrown = findViewById<ImageView>(R.id.iv_crown)!!
        val setting = AppSettings
        if (setting.shouldShowGuide()) {
            mIvGuide.visibility = View.VISIBLE
        } else {
            mIvGuide.visibility = View.GONE
        }
        if (setting.isPremium()) {
            mIvCrown.visibility = View.GONE
        } else {
            mIvCrown.visibility = View.VISIBLE
        }
        mIvUser = findViewById(R.id.iv_user)
        mIvVip = findViewById(R.id.iv_index_vip)
        mIvGuide.setOnClickListener(this)
        mIvCrown.setOnClickListener(this)
        mIvUser.setOnClickListener(this)
        // Message 0 goes to the handler created in onCreate just before initViews.
        mHandler?.sendEmptyMessage(0)

        val fun_bg_color = resources.getColor(R.color.main_fun_background_color)
        val background = resources.getDrawable(R.drawable.main_bottom_item_bg) as GradientDrawable
        // Each card follows the same pattern of click listener, icon, text style and its own
        // two-color gradient; the let returns the holder so it is stored in the field.
        editCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_edit), R.string.entrance_edit).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_edit)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            // mutate() gives this card its own drawable state, so setting gradient colors here
            // does not change other drawables loaded from the same resource, such as the other
            // cards' backgrounds.
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_edit_start),
                        resources.getColor(R.color.main_bottom_item_bg_edit_end)
                ))
            })
            it
        }
        freestyleCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_freestyle), R.string.entrance_freestyle).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_freestyle)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_freestyle_start),
                        resources.getColor(R.color.main_bottom_item_bg_freestyle_end)
                ))
            })
            it
        }
        cameraCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_camera), R.string.entrance_camera).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_camera)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_camera_start),
                        resources.getColor(R.color.main_bottom_item_bg_camera_end)
                ))
            })
            it
        }
        formatCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_crop), R.string.collage_format).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_format)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_format_start),
                        resources.getColor(R.color.main_bottom_item_bg_format_end)
                ))
            })
            it
        }
        collageCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_grid), R.string.entrance_collage).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_syetem_index_collage)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_collage_start),
                        resources.getColor(R.color.main_bottom_item_bg_collage_end)
                ))
            })
            it
        }
        stitchCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_stitch), R.string.entrance_stitch).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_long)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_stitch_start),
                        resources.getColor(R.color.main_bottom_item_bg_stitch_end)
                ))
            })
            it
        }
        beautyCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_beauty), R.string.entrance_beauty).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_retouch)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_retouch_start),
                        resources.getColor(R.color.main_bottom_item_bg_retouch_end)
                ))
            })
            it
        }
        makeupCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_makeup), R.string.entrance_makeup).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_makeup)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_makeup_start),
                        resources.getColor(R.color.main_bottom_item_bg_makeup_end)
                ))
            })
            it
        }
        // onResume sets this card's badge from isVaultBadgeSeen, and clicking it requires an
        // account.
        secretCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_private_alumb), R.string.album_select_secret_vault).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_system_index_secret)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_secret_start),
                        resources.getColor(R.color.main_bottom_item_bg_secret_end)
                ))
            })
            it
        }
        cutoutCard = ItemViewHolder.bind(this, findViewById<ViewGroup>(R.id.btn_fun_cutout), R.string.entrance_cutout).let {
            it.setOnItemClickListener(this)
            it.setIcon(R.drawable.icon_syatem_index_cutout)
            it.setTextColor(resources.getColor(R.color.main_fun_item_text_color))
            it.setTextSize(10f)
            it.setBackground((resources.getDrawable(R.drawable.main_bottom_item_bg).mutate() as GradientDrawable).apply {
                setColors(intArrayOf(
                        resources.getColor(R.color.main_bottom_item_bg_cutout_start),
                        resources.getColor(R.color.main_bottom_item_bg_cutout_end)
                ))
            })
            it
        }

    }

    /**
     * Only a permanent denial opens the app settings dialog; an ordinary denial does nothing, and
     * the next camera tap asks again through checkPermission.
     */
    override fun onPermissionsDenied(i: Int, list: MutableList<String>) {
        if (mPermissionsChecker.somePermissionPermanentlyDenied(this, *mFunctionsPermissions)) {
            mPermissionsChecker.showAppSettingsDialog(this)
        }
    }

    /**
     * After PermissionsGrantedLambda, the store is refreshed once now and once more through
     * UIHandler, but only when external storage is readable; an exception thrown while posting is
     * reported to CrashReporter.
     */
    override fun onPermissionsGranted(i: Int, list: MutableList<String>) {
        PermissionsGrantedLambda()
        if (canReadExternalStorage()) {
            StoreManager.getInstance().refresh()
            try {
                UIHandler.post({
                    StoreManager.getInstance().refresh()
                }, 0L, 3)
            } catch (e: Exception) {
                CrashReporter.logException(e)
            }
        }
    }

    /**
     * Scrolling the bottom row can bring cards fully into view, so the exposure checks run again.
     */
    override fun onScrolled() {
        postCardAnimations()
    }

    /**
     * ClickUtils drops rapid repeat clicks. Header icons open the guide video, billing or login.
     * Card ids log iab_main_click with the card's name and then open the matching gallery or
     * camera flow.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v)) { // double-click
            return
        }
        v?.let {
            when (it.id) {
                R.id.iv_guide -> GuideVideoActivity.start(this)
                R.id.iv_crown -> Billing.launchBillingActivity(this, "main_crown_click", true)
                // LoginActivity is registered with FontSetting before launch, as onCreate does for
                // this class; the bundle matches the one built in launchLoginScreen.
                R.id.iv_user -> {
                    FontSetting.registerActivity(LoginActivity::class.java)
                    val providers = ArrayList<Int>().apply {
                        add(LoginActivity.EMAIL_PROVIDER)
                        add(LoginActivity.GOOGLE_PROVIDER)
                        add(LoginActivity.PHONE_PROVIDER)
                        add(LoginActivity.FACEBOOK_PROVIDER)
                    }
                    AccountManager.launchLogin(this@MainActivity, Bundle().apply {
                        putInt(LoginActivity.EXTRA_LAYOUT, R.layout.my_account_layout)
                        putInt(LoginActivity.EXTRA_BACKGROUND_RES_ID, R.id.account_view)
                        putInt(LoginActivity.EXTRA_EMAIL_BTN, R.id.btn_email_sign_in)
                        putInt(LoginActivity.EXTRA_GMAIL_BTN, R.id.btn_google_sign_in)
                        putInt(LoginActivity.EXTRA_PHONE_BTN, R.id.btn_phone_sign_in)
                        putInt(LoginActivity.EXTRA_FACEBOOK_BTN, R.id.btn_facebook_sign_in)
                        putInt(LoginActivity.EXTRA_PREVACY_TEXT, R.id.tv_privacy_policy)
                        putInt(LoginActivity.EXTRA_GOOGLE_LAYOUT, R.layout.my_login_layout)
                        putInt(LoginActivity.EXTRA_THEME, R.style.FirebaseUI)
                        putBoolean(LoginActivity.EXTRA_ENABLECHECK, true)
                        putIntegerArrayList(LoginActivity.EXTRA_PROVIDERS, providers)
                    })
                }
                R.id.btn_fun_edit -> {
                    EventTracker.trackEvent("iab_main_click", "main_edit")
                    GalleryActivity.launchFunctionSelect(this, "main",
                            false, 3, "intent_action_select_image_to_edit")
                }
                R.id.btn_fun_freestyle -> {
                    EventTracker.trackEvent("iab_main_click", "main_freestyle")
                    GalleryActivity.launchCollageSelectWithType(this, "main",
                            false, 2)
                }
                R.id.btn_fun_camera -> {
                    EventTracker.trackEvent("iab_main_click", "main_camera")
                    // The camera opens only when checkPermission returns true; otherwise it has
                    // already requested permission or shown the settings dialog.
                    if (checkPermission()) {
                        PhotoCaptureHelper.openCamera(this, 3, entrance = "main_btn_camera")
                    }
                }
                R.id.btn_fun_crop -> {
                    EventTracker.trackEvent("iab_main_click", "main_format")
                    GalleryActivity.launchCollageSelectWithType(this, "main",
                            false, 4)
                }
                R.id.btn_fun_grid -> {
                    EventTracker.trackEvent("iab_main_click", "main_collage")
                    GalleryActivity.launchCollageSelectWithType(this, "main",
                            false, 5)
                }
                R.id.btn_fun_stitch -> {
                    EventTracker.trackEvent("iab_main_click", "main_stitch")
                    GalleryActivity.launchCollageSelectWithType(this, "main",
                            false, 13)
                }
                R.id.btn_fun_beauty -> {
                    EventTracker.trackEvent("iab_main_click", "main_retouch")
                    GalleryActivity.launchFunctionSelect(this, "main",
                            false, 11, "intent_action_select_image_to_beauty")
                }
                R.id.btn_fun_makeup -> {
                    EventTracker.trackEvent("iab_main_click", "main_makeup")
                    GalleryActivity.launchFunctionSelect(this, "main",
                            false, 12, "intent_action_select_image_to_makeup")
                }
                R.id.btn_fun_private_alumb -> {
                    EventTracker.trackEvent("iab_main_click", "main_private")
                    // Without an account the login screen opens instead, and accountReceiver does
                    // not resume opening the album after login.
                    if (!AccountManager.isAvailable()) {
                        launchLoginScreen()
                    } else {
                        GalleryActivity.launchPrivateAlbumSelect(this, "main", false, true, "mainenterprivate")
                    }
                }
                R.id.btn_fun_cutout -> {
                    EventTracker.trackEvent("iab_main_click", "main_cutout")
                    GalleryActivity.launchFunctionSelect(this, "main",
                            false, 10, "intent_action_select_image_to_cutout")
                }
            }
        }
    }

    /**
     * There are three outcomes. A missing permission triggers the request prompt and returns
     * false. A granted permission on API 23 or lower with unreadable storage opens the app
     * settings dialog and returns false. Any other case returns whether the external storage root
     * is readable; for example, API 30 with the permission granted but storage unreadable returns
     * false with no dialog.
     */
    private fun checkPermission(): Boolean {
        if (!mPermissionsChecker.hasPermissions(this, *mFunctionsPermissions)) {
            requestStoragePermission()
            return false
        }
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && !canReadExternalStorage()) {
            mPermissionsChecker.showAppSettingsDialog(this)
            false
        } else {
            canReadExternalStorage()
        }
    }

    private fun requestStoragePermission() {
        val prompt = resources.getString(R.string.tips_ration_storate)
        // Request code 2; the answer comes back through onRequestPermissionsResult.
        mPermissionsChecker.requestPermissions(this, prompt, 2, *mFunctionsPermissions)
    }

    /**
     * Any Throwable from the storage lookup or canRead yields false instead of propagating.
     */
    private fun canReadExternalStorage(): Boolean {
        try {
            return File(Environment.getExternalStorageDirectory().absolutePath).canRead()
        } catch (e: Throwable) {
        }
        return false
    }

    /**
     * Uses the same login bundle as the user icon in onClick; the private album card calls this
     * when no account is available.
     */
    private fun launchLoginScreen() {
        val providers = ArrayList<Int>().apply {
            add(LoginActivity.EMAIL_PROVIDER)
            add(LoginActivity.GOOGLE_PROVIDER)
            add(LoginActivity.PHONE_PROVIDER)
            add(LoginActivity.FACEBOOK_PROVIDER)
        }
        AccountManager.launchLogin(this@MainActivity, Bundle().apply {
            putInt(LoginActivity.EXTRA_LAYOUT, R.layout.my_account_layout)
            putInt(LoginActivity.EXTRA_BACKGROUND_RES_ID, R.id.account_view)
            putInt(LoginActivity.EXTRA_EMAIL_BTN, R.id.btn_email_sign_in)
            putInt(LoginActivity.EXTRA_GMAIL_BTN, R.id.btn_google_sign_in)
            putInt(LoginActivity.EXTRA_PHONE_BTN, R.id.btn_phone_sign_in)
            putInt(LoginActivity.EXTRA_FACEBOOK_BTN, R.id.btn_facebook_sign_in)
            putInt(LoginActivity.EXTRA_PREVACY_TEXT, R.id.tv_privacy_policy)
            putInt(LoginActivity.EXTRA_GOOGLE_LAYOUT, R.layout.my_login_layout)
            putInt(LoginActivity.EXTRA_THEME, R.style.FirebaseUI)
            putBoolean(LoginActivity.EXTRA_ENABLECHECK, true)
            putIntegerArrayList(LoginActivity.EXTRA_PROVIDERS, providers)
        })
    }

    /**
     * A ViewStub can be inflated only once because it replaces itself in the hierarchy, so the
     * inflated layout is cached and later calls just toggle its visibility. Hiding before the stub
     * was ever inflated does nothing.
     */
    private fun setAccountInfoVisibility(visible: Boolean) {
        if (visible) {
            if (accountInfoLayout == null) {
                accountInfoLayout = findViewById<ViewStub>(R.id.viewstub_user_info_birth_gender)!!.inflate() as AccountInfoLayout
            }
            accountInfoLayout?.visibility = View.VISIBLE
        } else {
            accountInfoLayout?.visibility = View.GONE
        }
    }

    /**
     * Plays a hint scroll of the bottom row, only while isRequestGps is true. After 500 ms the row
     * animates toward scrollX equal to its width over 2000 ms. The reverse animation is scheduled
     * 2300 ms later, so it starts 300 ms after the first one ends. A single-value ObjectAnimator
     * starts from the property's value at start time, so reused animators begin wherever the row
     * currently is.
     */
    private fun startScrollAnimations() {
        val setting = AppSettings
        if (setting.isRequestGps()) {
            setting.setLoatMainFlag(false)
            postDelayed(Runnable {
                if (scrollRightAnimator == null) {
                    ObjectAnimator.ofInt(bottomLayout, "scrollX", bottomLayout.width).apply {
                        duration = 2000
                    }.apply {
                        start()
                        scrollRightAnimator = this
                    }
                } else {
                    scrollRightAnimator?.start()
                }
                postDelayed(Runnable {
                    if (scrollLeftAnimator == null) {
                        ObjectAnimator.ofInt(bottomLayout, "scrollX", -bottomLayout.width).apply {
                            duration = 2000
                        }.apply {
                            start()
                            scrollLeftAnimator = this
                        }
                    } else {
                        scrollLeftAnimator?.start()
                    }
                }, 2300L)
            }, 500L)
        }
    }

    override fun onPause() {
        super.onPause()
        mHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Runs on every return to the screen. It logs the ageCamera exposure, rechecks card exposures,
     * shows the one-shot popup, initialises OpenCV, refreshes the account icon, VIP mark and vault
     * badge, and may push the prize wheel fragment.
     */
    override fun onResume() {
        super.onResume()

        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "ageCamera")

        postCardAnimations()

        updateUi()

        if (shouldShowPrizeWheel) {
            // This popup gets no source, unlike the horoscope close path in onShareContinueEvent.
            PopupLauncher().show(this)
            shouldShowPrizeWheel = false
        }
        // initDebug tries the libraries packaged with the app. OpenCV 4.9 has no OpenCV Manager
        // route any more, so a failure is reported to mOpenCVLoaderCallback directly.
        if (OpenCVLoader.initDebug()) {
            mOpenCVLoaderCallback.onManagerConnected(0)
        } else {
            mOpenCVLoaderCallback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED)
        }

        // When signed in, padding is removed so the avatar fills the circular background, and the
        // VIP mark shows only when subscribed with the vault enabled. When signed out, the default
        // icon is shown with 4 dp padding and no background.
        if (AccountManager.isAvailable()) {
            mIvUser.setPadding(0, 0, 0, 0)
            loadUserAvatar()
            mIvUser.background = ResourcesUtils.getDrawable(R.drawable.circle_head_bg)
            if (Billing.isSubscribedNow() && Billing.isVaultEnabled()) {
                mIvVip.visibility = View.VISIBLE
            } else {
                mIvVip.visibility = View.GONE
            }
        } else {
            mIvVip.visibility = View.GONE
            mIvUser.background = null
            val padding = DensityUtils.dp2px(4f)
            mIvUser.setPadding(padding, padding, padding, padding)
            mIvUser.setImageResource(R.drawable.icon_system_index_user)
        }

        // The badge is shown while isVaultBadgeSeen is false.
        secretCard?.setBadgeVisible(!AppSettings.isVaultBadgeSeen())

        // Unlike onCreate's check, this one also requires isEnabled and ignores the notification
        // action, so here shouldShow alone decides. A resume right after onCreate also passes
        // through this check.
        val isFromBillingResult = intent?.getBooleanExtra("ibr_fdkefkd", false) ?: false
        if (PrizeWheelManager.isEnabled() && !isFromBillingResult && !Billing.shouldShowBilling() && PrizeWheelManager.shouldShow()) {
            PrizeWheelManager.setShouldShow(false)
            supportFragmentManager.beginTransaction().addToBackStack("fragment_prize_wheel")
                    .add(R.id.content, PrizeWheelFragment(), PrizeWheelFragment.fragmentTag).commit()
        }
    }

    private fun updateUi() {}

    /**
     * Posts a check to each bound card's container so it runs after pending layout. A card that is
     * fully visible and not yet marked gets marked, and one exposure event carrying its name is
     * sent. It is called from onResume and on every bottom-row scroll, so cards scrolled into view
     * later are logged then; null cards or containers are skipped.
     */
    private fun postCardAnimations() {
        collageCard?.getContainer()?.apply {
            post {
                // The container's id is the key, so two cards sharing an id would share one mark.
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "collage")
                }
            }
        }
        stitchCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "stitch")
                }
            }
        }
        editCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "edit")
                }
            }
        }
        cutoutCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "cutout")
                }
            }
        }
        ageCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "ageCamera")
                }
            }
        }
        beautyCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "retouch")
                }
            }
        }
        makeupCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "makeup")
                }
            }
        }
        secretCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "private")
                }
            }
        }
        cameraCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "camera")
                }
            }
        }
        formatCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "format")
                }
            }
        }
        freestyleCard?.getContainer()?.apply {
            post {
                if (isViewFullyVisible(this) && itemHolders[id] != true) {
                    itemHolders[id] = true
                    StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "freestyle")
                }
            }
        }
    }

    /**
     * Makes itself the pager's adapter owner, page transformer and page listener in init. The
     * holders list is the source of pages: setHolders replaces it and notifies the adapter.
     * currentVideo remembers the playing media view so scroll-state changes can pause every card
     * and resume that one.
     */
    private class FunCardPager(private val viewPager: ViewPager) : ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
        private var currentVideo: MediaView? = null
        private val holders = ArrayList<ItemViewHolder>()

        private val cardWidth = DensityUtils.dp2px(180f)
        /**
         * Target page width in pixels (220 dp), turned into a fraction of the pager in
         * getPageWidth.
         */
        private val pageWidth = DensityUtils.dp2px(220f)
        private val scaleFactor = 0.06666667f

        private val pagerAdapter = object : PagerAdapter() {
            // Only the card's media view is released; getOrNull lets a position beyond the current
            // list pass without error.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                (holders.getOrNull(position)?.findView(R.id.media_view) as MediaView?)?.release()
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                // instantiateItem returns the holder itself, so a page view is matched through the
                // holder's container.
                return view == (`object` as ItemViewHolder).getContainer()
            }

            override fun getPageWidth(position: Int): Float {
                // Gives the fraction of the pager's inner width one page takes. For example, a 660
                // px page on a 1080 px pager with 60 px padding on each side gives 660 / 960 ≈
                // 0.69, leaving part of the next card visible.
                return pageWidth * 1.0f / (viewPager.measuredWidth - viewPager.paddingLeft - viewPager.paddingRight)
            }

            override fun getCount(): Int {
                return holders.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Since getCount equals holders.size, the pager asks only for positions below the
                // size, and index equals position.
                val index = position % holders.size
                val item = holders[index]
                (item.findView(R.id.media_view) as MediaView?)?.let {
                    // setupFunCards stores an asset path in tag_key_data and the loop interval in
                    // tag_key_param1, which falls back to 1000 when absent. The egg card's data
                    // tag is set to the empty string and takes the still-image branch.
                    val resId = it.getTag(R.id.tag_key_data) as? String
                    val interval = it.getTag(R.id.tag_key_param1) as? Long ?: 1000L
                    if (resId == "") {
                        it.setDefaultImage((ResourcesUtils.getDrawable(R.drawable.avatar) as? BitmapDrawable)!!.bitmap)
                    } else {
                        it.setAssertDataSource(resId)
                        it.setLooping(true)
                        it.setLoopingInterval(interval)
                        // The current frame, when there is one, becomes the placeholder image.
                        it.currentFrame?.apply {
                            it.setDefaultImage(this)
                        }
                    }
                    // Only page 0 starts playing here and becomes currentVideo; other pages start
                    // when onPageSelected picks them.
                    if (position == 0) {
                        it.resume()
                        currentVideo = it
                    }
                }

                item.getContainer()?.apply {
                    contentDescription = "view:$position"
                    ((parent as? ViewGroup))?.apply {
                        removeView(item.getContainer())
                    }
                    // The font is applied again each time a page is instantiated.
                    FontSetting.applyFont(this@apply)

                    container.addView(this)

                }
                return item
            }
        }

        init {
            viewPager.adapter = pagerAdapter
            // Keeps up to four pages on each side of the current one instantiated. The transformer
            // is registered with normal drawing order and layer type 0, View.LAYER_TYPE_NONE.
            viewPager.offscreenPageLimit = 4
            viewPager.pageMargin = DensityUtils.dp2px(30f)
            viewPager.setPageTransformer(false, this, 0)
            viewPager.setOnPageChangeListener(this)
            viewPager.currentItem = 0
        }

        fun setHolders(list: List<ItemViewHolder>) {
            holders.clear()
            holders.addAll(list)
            pagerAdapter.notifyDataSetChanged()
        }

        /**
         * Scales each page by its horizontal distance from the pager's centre and ignores the
         * position argument: factor = 1 − |pageCentre − pagerCentre| × 0.1 / pagerWidth. For
         * example, on a 1000 px pager a page centred 400 px right of centre gives 1 − 400 × 0.1 /
         * 1000 = 0.96. The pivot at the bottom centre keeps the shrinking cards aligned on their
         * bottom edge.
         */
        override fun transformPage(page: View, position: Float) {

            val x = page.left - viewPager.scrollX
            val width = page.measuredWidth.toFloat()
            val height = page.measuredHeight.toFloat()
            val factor = (1 - Math.abs((x + width / 2 - viewPager.measuredWidth / 2) * 0.1f / viewPager.measuredWidth))
            // The factor drops to zero only beyond ten pager widths from centre, and in that case
            // the page keeps its previous scale.
            if (factor > 0) {
                page.pivotX = width / 2f
                page.pivotY = height
                page.scaleX = factor
                page.scaleY = factor
            }
        }

        /**
         * Pauses, without releasing, every card's media view; it is called when a drag starts and
         * before a new page is selected.
         */
        fun releaseVideos() {
            holders.forEach {
                (it.findView(R.id.media_view) as MediaView?)?.pause()
            }
        }

        /**
         * Releases every card's media view; onStop calls this.
         */
        fun stopVideos() {
            holders.forEach {
                (it.findView(R.id.media_view) as MediaView?)?.release()
            }
        }

        /**
         * Settling changes nothing; idle resumes currentVideo, which onPageSelected may have just
         * switched.
         */
        override fun onPageScrollStateChanged(state: Int) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                releaseVideos()
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentVideo?.resume()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        /**
         * Pauses every card and then resumes the selected one. A card without a media view leaves
         * currentVideo on the previous one.
         */
        override fun onPageSelected(position: Int) {
            releaseVideos()
            val item = holders[position]
            val videoView = item.findView(R.id.media_view) as MediaView?
            if (videoView != null) {
                currentVideo = videoView
                videoView.resume()
            }
            // Pages follow the holders order: age, egg when shown, animate, horoscope, predictor, baby.
            when (if (holders.size < 6 && position > 0) position + 1 else position) {
                0 -> StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "ageCamera")
                1 -> StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "egg")
                2 -> StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "animate")
                3 -> StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "horoscope")
                4 -> StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "futurePredictor")
                else -> StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "futureBaby")
            }
        }
    }

    /**
     * Builds the carousel cards and a new FunCardPager, and runs on every onStart, so cards,
     * handlers and pager are rebuilt whenever the activity becomes visible. Cards are ordered age,
     * egg (unless shouldHideMainEgg), animate, horoscope, predictor, baby. Tapping a card's body
     * moves the pager to it, and its button opens the feature. Each card logs an exposure event
     * while being built, so all of them are reported on each onStart regardless of the page shown.
     */
    private fun setupFunCards() {
        mFunViewPager = findViewById(R.id.fun_view_pager)
        // page index of each card, the egg card is left out when it is hidden
        var ageIndex = 0
        var eggIndex = 1
        var animateIndex = 2
        var horoscopeIndex = 3
        var predictorIndex = 4
        var babyIndex = 5
        // When true the egg card is left out and every later index moves down by one.
        val shouldHideEgg = SharedPrefsManager.getBoolean("shouldHideMainEgg", false)
        val holders: ArrayList<ItemViewHolder>
        // The index variables are captured by the click lambdas below; they are assigned before
        // those lambdas are built and not changed afterwards, so each lambda scrolls to its card's
        // final index.
        if (shouldHideEgg) {
            ageIndex = 0
            animateIndex = 1
            horoscopeIndex = 2
            predictorIndex = 3
            babyIndex = 4
            holders = arrayListOf(
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let { it ->
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            // The asset path played by the card's media view; 1000 is its looping
                            // interval, while the other cards use 20.
                            it.setTag(R.id.tag_key_data, "v/kooky_age.mp4")
                            it.setTag(R.id.tag_key_param1, 1000L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = ageIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.entrance_aging)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_ageCamera")
                                // Same camera call as the age notification in onCreate;
                                // onActivityResult handles request code 5, the number passed here.
                                PhotoCaptureHelper.openCamera(this, 5, true, entrance = "try_main_agecamera")
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "ageCamera")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let { it ->
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_animate.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = animateIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.entrance_animate)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                EventTracker.trackEvent("iab_main_click", "main_animate")
                                EventTracker.trackEvent("animate_click", null)
                                GalleryActivity.launchFunctionSelect(
                                        this@MainActivity,
                                        "main",
                                        false, 9, "intent_action_select_image_to_animate"
                                )
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "animate")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let {
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_horoscope_s.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = horoscopeIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.horoscope_title)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }

                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_horoscope")
                                // Without an account the login page opens with the horoscope
                                // category, and accountReceiver opens the camera after a
                                // successful login.
                                if (AccountManager.isAvailable()) {
                                    PhotoCaptureHelper.openCamera(this, 8,
                                            entrance = "try_main_horoscopecamera_asdxge")
                                } else {
                                    AccountLauncher.launchAccountPage(this, true, "LOGIN_SUCCESS_THEN_GO_HOROSCOPE_asdwq")
                                }
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "horoscope")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let {
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_future_predictor.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = predictorIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.predict_future_title)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_futurePredictor")
                                PhotoCaptureHelper.openCamera(this, 7,
                                        false, true, entrance = "try_main_futurecamera")
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "futurePredictor")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let {
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_future_baby.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = babyIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.future_baby_title)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_futureBaby")
                                PhotoCaptureHelper.openCamera(this, 6, entrance = "try_main_babycamera")
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "futureBaby")
                        it
                    })
        } else {
            holders = arrayListOf(
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let { it ->
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_age.mp4")
                            it.setTag(R.id.tag_key_param1, 1000L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = ageIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.entrance_aging)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_ageCamera")
                                PhotoCaptureHelper.openCamera(this, 5, true, entrance = "try_main_agecamera")
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "ageCamera")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let { it ->
                        (it.findView(R.id.media_view) as MediaView?)?.apply {
                            setTag(R.id.tag_key_data, "")
                            setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = eggIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.new_account_infor_avatar)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                // Logged through StatsLogger rather than EventTracker, unlike the
                                // other card buttons.
                                StatsLogger.logEvent("iab_main_click", "main_egg_click", "1")
                                if (AccountManager.isAvailable()) {
                                    AccountRouter.openAvatar(AppHelper.getContext())
                                } else {
                                    // When signed out, the account info layout is inflated from
                                    // its view stub instead of opening the avatar screen; a
                                    // fromEgg event in onShareContinueEvent hides it again.
                                    setAccountInfoVisibility(true)
                                }
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "egg")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let { it ->
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_animate.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = animateIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.entrance_animate)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                EventTracker.trackEvent("iab_main_click", "main_animate")
                                EventTracker.trackEvent("animate_click", null)
                                GalleryActivity.launchFunctionSelect(
                                        this@MainActivity,
                                        "main",
                                        false, 9, "intent_action_select_image_to_animate"
                                )

                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "animate")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let {
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_horoscope_s.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = horoscopeIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.horoscope_title)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }

                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_horoscope")
                                if (AccountManager.isAvailable()) {
                                    PhotoCaptureHelper.openCamera(this, 8,
                                            entrance = "try_main_horoscopecamera_asdxge")
                                } else {
                                    AccountLauncher.launchAccountPage(this, true, "LOGIN_SUCCESS_THEN_GO_HOROSCOPE_asdwq")
                                }
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "horoscope")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let {
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_future_predictor.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = predictorIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.predict_future_title)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_futurePredictor")
                                PhotoCaptureHelper.openCamera(this, 7,
                                        false, true, entrance = "try_main_futurecamera")
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "futurePredictor")
                        it
                    },
                    ItemViewHolder.inflate(this, R.layout.layout_main_fun_cardview, null, null, null).let {
                        (it.findView(R.id.media_view) as MediaView?)?.let {
                            it.setTag(R.id.tag_key_data, "v/kooky_future_baby.mp4")
                            it.setTag(R.id.tag_key_param1, 20L)
                        }
                        it.getContainer()?.setOnClickListener {
                            mFunViewPager.currentItem = babyIndex
                        }
                        (it.findView(R.id.card_dest) as TextView?)?.setText(R.string.future_baby_title)
                        (it.findView(R.id.card_btn) as TextView?)?.let { button ->
                            button.setText(R.string.entrance_try)
                            button.isAllCaps = true
                            button.setOnClickListener {
                                if (ClickUtils.isFastClick(it)) { // double-click
                                    return@setOnClickListener
                                }
                                val pos = IntArray(2)
                                it.getLocationInWindow(pos)
                                EventTracker.trackEvent("iab_main_click", "main_futureBaby")
                                PhotoCaptureHelper.openCamera(this, 6, entrance = "try_main_babycamera")
                            }
                        }
                        StatsLogger.logEvent("iab_main_exposure", "exposure", "1", "button", "futureBaby")
                        it
                    })
        }

        // Replaces the pager object from any previous onStart; the new object's init resets the
        // ViewPager's adapter, transformer and listener.
        funPagerAdapter = FunCardPager(mFunViewPager).apply {
            setHolders(holders)
        }

    }

    /**
     * Two presses within 2000 ms exit. For example, a press at t=0 shows the toast and records 0,
     * a press at t=1500 calls super, and a press at t=2500 would instead show the toast again and
     * record 2500.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            super.onBackPressed()
        } else {
            Toast.makeText(baseContext, R.string.click_again_to_exit, Toast.LENGTH_SHORT).show()
            lastBackPressTime = System.currentTimeMillis()
        }
    }

    private fun isViewFullyVisible(view: View): Boolean {
        cacheRect.setEmpty()
        // For example, a 200 px wide card cut off by 50 px at the left edge gives a rect left of
        // 50 and fails; a card shown in full gives 0 to 200 and passes.
        val visible = view.getLocalVisibleRect(cacheRect)
        // A card counts as fully visible only when some of it is on screen and its visible rect
        // spans its whole width. A card cut off at either edge is not counted.
        return visible && cacheRect.left == 0 && cacheRect.right == view.width
    }

    /**
     * Starts session tracking and may refresh billing. When storage access is available it
     * refreshes the store and calls PermissionsGrantedLambda; otherwise checkPermission prompts or
     * shows settings again. Finally it rebuilds the carousel.
     */
    override fun onStart() {
        super.onStart()
        SessionTracker.getInstance().onActivityStart(this)
        refreshBilling()
        if (checkPermission()) {
            StoreManager.getInstance().refresh()
            PermissionsGrantedLambda()
        }
        setupFunCards()
    }

    override fun onStop() {
        super.onStop()
        // Releases all carousel media while the screen is hidden; the next onStart builds fresh
        // cards through setupFunCards.
        funPagerAdapter?.stopVideos()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * Reads the deep-link extra into pendingExtra and hands it to DeepLinkRouter; with no extra
     * nothing is routed.
     */
    private fun handleDeepLinkIntent() {
        pendingExtra = intent?.getStringExtra("Ie_fgdfgdsjkf")
        pendingExtra?.let {
            DeepLinkRouter.handleDeepLink(this, it)
        }
    }
}
