/*
 * Shows a horoscope report either for the signed-in user or for another person, using data passed
 * through ExpiringCache keys named in the launching Intent. onCreate pulls three things out of the
 * cache before it inflates the layout: the face photo bean, the constellation beans keyed by
 * scope, and the optional user info. setupTabsAndPager then ties a tab strip to a ViewPager over
 * those beans and picks the first page from the scene or notification description, and
 * loadUserInfo fills the header. Scrolling fades the header into a title. When Billing's splash
 * flag is set, a lock overlay follows Billing state. The buttons lead to billing, back, or a
 * dialog that reopens the camera for someone else.
 */
package com.syneno.function.ar.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.ViewPager

import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResUtils
import com.bumptech.glide.Glide
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.ExpiringCache
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.billing.Billing
import com.syneno.function.camera.CameraDisplay
import com.syneno.function.camera.PhotoCaptureHelper
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.http.bean.ConstellationBean
import com.syneno.ui.fragment.FaceDetectBean
import com.syneno.ui.view.ImmersiveAlertDialog
import com.syneno.ui.view.BottomTabView
import com.syneno.utils.EventTracker
import com.syneno.utils.FontUtils
import com.syneno.utils.NotchHelper

import org.greenrobot.eventbus.EventBus

import unnamed.Analytics
import unnamed.EditTabConfig
import unnamed.RangeUtils
import unnamed.HoroscopePagerAdapter
import unnamed.ShareContinueEvent
import unnamed.SharedPrefsManager

/**
 * The activity is its own click and scroll listener, so onClick and onScrollChange receive events
 * from every view registered with `this`.
 */
class HoroscopeReportActivity : Base2Activity(), View.OnClickListener, NestedScrollView.OnScrollChangeListener {

    /**
     * These views are looked up lazily, so none may be touched before setContentView in onCreate.
     * The first access is the click-listener loop that runs right after it.
     */
    private val ivBack by lazy { findViewById<ImageView>(R.id.iv_back) }

    private val ivHead by lazy { findViewById<ImageView>(R.id.iv_head) }
    private val lookOther by lazy { findViewById<TextView>(R.id.look_other) }
    private val tvName by lazy { findViewById<TextView>(R.id.tv_name) }
    private val tvUserName2 by lazy { findViewById<TextView>(R.id.tv_user_name2) }
    private val tvBirthday by lazy { findViewById<TextView>(R.id.tv_birthday) }
    private val tvConstellation by lazy { findViewById<TextView>(R.id.tv_constellation) }
    private val tvConstellationTime by lazy { findViewById<TextView>(R.id.tv_constellation_time) }
    private val ivConstellation by lazy { findViewById<ImageView>(R.id.iv_constellation) }
    private val tabs by lazy { findViewById<BottomTabView>(R.id.tabs) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private var pagerAdapter: HoroscopePagerAdapter? = null
    private var alertDialog: ImmersiveAlertDialog? = null

    private val topLayout by lazy { findViewById<ViewGroup>(R.id.top_layout) }
    /**
     * This resolves the same id as tvUserName2, so the title that fades in while scrolling is the
     * TextView that loadUserInfo fills with the user name.
     */
    private val tvTitle by lazy { findViewById<TextView>(R.id.tv_user_name2) }
    private val rlLock by lazy { findViewById<ViewGroup>(R.id.rl_lock) }
    private val btnGetReport by lazy { findViewById<TextView>(R.id.btn_get_report) }
    private val ivArrow by lazy { findViewById<ImageView>(R.id.iv_arrow) }
    private var arrowAnimator: ObjectAnimator? = null

    private val nestScroll by lazy { findViewById<NestedScrollView>(R.id.nest_scroll) }

    /**
     * These dimensions are read once at construction. contentHeight is the screen height minus the
     * title bar and tab strip, truncated to Int; for example, 2000 - 150 - 120 gives 1730.
     */
    private val viewPagerTop = ResUtils.getDimension(R.dimen.horoscope_result_viewpager_top)
    private val titleHeight = ResUtils.getDimension(R.dimen.horoscope_result_title_height)
    private val tabHeight = ResUtils.getDimension(R.dimen.horoscope_result_tab_height)
    /**
     * This is the scroll distance over which updateHeaderAlpha moves from header fully shown to
     * title fully shown.
     */
    private var scrollInterval = ResUtils.getDimension(R.dimen.horoscope_result_viewpager_scroll_interval)
    private var screenHeight = CameraDisplay.getScreenHeight()
    private var contentHeight = (screenHeight - titleHeight - tabHeight).toInt()

    /**
     * Beans are keyed by their scope, so a later bean with the same scope replaces an earlier one.
     */
    private var constellationBeans = HashMap<Int, ConstellationBean>()
    private var scene = ""
    private var fromLookOther = false
    private var username = ""
    private var male = false
    private var birthday = ""
    private var userTime = -2L
    private var cacheTime = -2L
    private var country = ""
    private var city = ""
    private var userInfo: CloudManager.UserInfo? = null
    private var faceDetectBean: FaceDetectBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotchHelper.instance.setTranslucentBars(window)
        // The Intent carries cache keys rather than the data itself; the payloads are read from
        // ExpiringCache below.
        val faceExtra = intent.getStringExtra("KEY_FACE_EXTRA")
        val beanExtra = intent.getStringExtra("KEY_CONSTELLATION_BEAN")
        scene = intent.getStringExtra("KEY_Scene_EXTRA") ?: ""
        // This is true only when the scene equals the entrance string that showLookOtherDialog
        // passes to PhotoCaptureHelper.openCamera. It decides whether loadUserInfo reads
        // CloudManager or the cached userInfo.
        fromLookOther = scene == "try_main_horoscopecamera_look_other"
        // When the Intent names no face key, a fixed key is used instead. The safe cast leaves
        // faceDetectBean null if the entry is missing or of another type.
        faceDetectBean = ExpiringCache.take(faceExtra ?: "key_detect_face_report") as? FaceDetectBean
        (ExpiringCache.take(beanExtra) as? List<*>)?.forEach {
            it as ConstellationBean
            constellationBeans[it.scope] = it
        }
        userInfo = ExpiringCache.take("keyTempUserInfoExtra_qweq") as? CloudManager.UserInfo
        // All cache reads finish before the layout is inflated; only after this point may the lazy
        // view properties be resolved.
        setContentView(R.layout.activity_horoscope_report)
        // Only these four views send their clicks to onClick.
        arrayOf<View>(ivBack, lookOther, rlLock, btnGetReport).forEach {
            it.setOnClickListener(this)
        }
        setupTabsAndPager()
        loadUserInfo()
        startArrowAnimation()
        // This moves the back button below the notch. For a 80 px notch at density 3, the top
        // margin becomes 80 + 45 = 125 px.
        val layoutParams = ivBack.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = NotchHelper.instance.notchHeight + DeviceUtils.dpToPxInt(15f)
        ivBack.layoutParams = layoutParams
    }

    /**
     * Sets up the scroll listener, header photo, tab strip, pager, lock overlay and starting page,
     * in that order.
     */
    private fun setupTabsAndPager() {
        nestScroll.setOnScrollChangeListener(this)
        // A positive scaleFactor selects tempPath, otherwise originalPath. With no face bean
        // nothing is loaded and ivHead keeps whatever the layout gives it.
        val faceUrl = faceDetectBean?.run {
            if (scaleFactor > 0f) tempPath else originalPath
        }
        faceUrl?.let {
            Glide.with(this).load(faceUrl)
                .placeholder(R.drawable.icon_user)
                .into(ivHead)
        }

        // The first tab starts selected. An empty tab list makes this index throw.
        val list = EditTabConfig.instance.horoscopeTabs()
        list[0].isSelected = true
        val tabMargin = ResUtils.getDimension(R.dimen.horoscope_result_tab_margin_start)
        tabs.run {
            setItemLayoutId(R.layout.item_bottom_tab_horoscope_result)
            setImageViewHighlight(false)
            setTabColors(ResUtils.getColor(R.color.horoscope_result_title_highlight),
                    ResUtils.getColor(R.color.horoscope_result_title_normal), false)
            setDividerVisibility(View.GONE)
            setProgressEnable(true)
            setShowTextView(true)
            configureItems(-3, -3, 0, 0, 0, 0, 0, 0)
            // Each tab gets an even share of the screen width minus both margins, converted from
            // px to dp by dividing by density, plus 16. With width 1080, margin 30, five tabs and
            // density 3: 1020 / 5 = 204, / 3 = 68, + 16 = 84.
            setItemLayoutWidth(((CameraDisplay.getScreenWidth() - tabMargin * 2)
                    / list.size / DeviceUtils.getDensity()).toInt() + 16)
            updateIndicator(ResUtils.getDimension(R.dimen.personal_tab_indicator_width),
                    ResUtils.getDimension(R.dimen.personal_tab_indicator_height),
                    0f)
            setIndicatorRadius(ResUtils.getDimension(R.dimen.personal_tab_indicator_radius))
            // Tapping a tab moves the pager, and onPageSelected below checks the matching tab, so
            // the two stay in step whichever one the user touches.
            setOnItemClickListener(object : BottomTabView.TabSelectListener {
                override fun onTabSelected(position: Int, item: BottomTabView.TabItem) {
                    viewPager.currentItem = position
                }

            })
            setData(list)
        }

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                tabs.setChecked(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        // With state 0 the height starts from topOffset, which is 0, and is raised to
        // contentHeight.
        updateViewPagerHeight(0)
        // The page order is scopes 1, 5, 2, 3, 4. With all five present, page 0 is scope 1, 2 is
        // scope 2, 3 is scope 3 and 4 is scope 4. An absent scope is skipped, which shifts every
        // page after it.
        val beanArray = arrayListOf<ConstellationBean>()
        constellationBeans[1]?.run { beanArray.add(this) }
        constellationBeans[5]?.run { beanArray.add(this) }
        constellationBeans[2]?.run { beanArray.add(this) }
        constellationBeans[3]?.run { beanArray.add(this) }
        constellationBeans[4]?.run { beanArray.add(this) }
        pagerAdapter = HoroscopePagerAdapter(this, beanArray)
        viewPager.adapter = pagerAdapter


        // The lock overlay is only changed when the splash flag is on; otherwise it keeps its
        // layout visibility. onResume repeats this so a return from billing refreshes it.
        if (Billing.isSplashEnabled) {
            rlLock.visibility = if (Billing.shouldHideBilling()) View.GONE else View.VISIBLE
        }

        // On this path the header photo comes from the paths stored in SharedPrefsManager, using
        // the same scaleFactor rule. This Glide load into ivHead replaces the one started above.
        val notificationDesc=intent?.getStringExtra("KEY_NotificationDesc_EXTRA")
        if (notificationDesc != "") {
            val faceString=if (SharedPrefsManager.instance.getFloat("faceDetectBeanScaleFactor", 0f) > 0F) {
                SharedPrefsManager.instance.getString("faceDetectBeanTempPath", "")
            } else {
                SharedPrefsManager.instance.getString("faceDetectBeanOriginalPath", "")
            }
            faceString?.let {
                Glide.with(this
                ).load(faceString)
                    .placeholder(R.drawable.icon_user)
                    .into(ivHead)
            }
            val description = intent?.getStringExtra("KEY_NotificationDesc_EXTRA")
            // The page is chosen from the description. The scene switch below runs afterwards, so
            // when both match a case, the scene's page is the one left selected.
            when (description) {
                "day" -> {
                    Analytics.trackOnline("day_notification_show_click", "click", "1")
                    viewPager.currentItem = 0
                }

                "month" -> {
                    Analytics.trackOnline("month_notification_show_click", "click", "1")
                    viewPager.currentItem = 3
                }

                "week" -> {
                    Analytics.trackOnline("week_notification_show_click", "click", "1")
                    viewPager.currentItem = 2
                }

                "year" -> {
                    Analytics.trackOnline("year_notification_show_click", "click", "1")
                    viewPager.currentItem = 4
                }

                else ->{

                }
            }

        }
        // The same page mapping is applied to the scene: day goes to 0, week to 2, month to 3 and
        // year to 4, with the matching analytics event each time.
        when (scene) {
            "day" -> {
                Analytics.trackOnline("day_notification_show_click", "click", "1")
                viewPager.currentItem = 0
            }

            "month" -> {
                Analytics.trackOnline("month_notification_show_click", "click", "1")
                viewPager.currentItem = 3
            }

            "week" -> {
                Analytics.trackOnline("week_notification_show_click", "click", "1")
                viewPager.currentItem = 2
            }

            "year" -> {
                Analytics.trackOnline("year_notification_show_click", "click", "1")
                viewPager.currentItem = 4
            }

            else ->{

            }
        }

    }

    /**
     * Reads the profile from CloudManager for the user's own report, or from the cached userInfo
     * for someone else's. A null field leaves its default, an empty string or false.
     */
    private fun loadUserInfo() {
        if (!fromLookOther) {
            CloudManager.getUserName()?.run { username = this }
            CloudManager.getGender()?.run { male = this == "male" }
            CloudManager.getBirthday()?.run { birthday = this }
            userTime = CloudManager.getBirthTime()
            CloudManager.getCountry()?.run { country = this }
            CloudManager.getCity()?.run { city = this }
        } else {
            userInfo?.username?.run { username = this }
            userInfo?.male?.run { male = this }
            userInfo?.userBirthday?.run { birthday = this }
            userInfo?.userTime?.run { userTime = this }
            userInfo?.userCountry?.run { country = this }
            userInfo?.userCity?.run { city = this }
        }
        tvName.text = username
        tvUserName2.text = username
        tvBirthday.text = birthday
        // The constellation is derived from the birthday string. A null result leaves the
        // constellation views as inflated. The date range shows as dayStart-dayEnd.
        HoroscopeHelper.findConstellation(birthday)?.run {
            tvConstellation.text = name
            tvConstellationTime.text = "$dayStart-$dayEnd"
            ivConstellation.setImageResource(resId)
        }
    }

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        updateHeaderAlpha(v, scrollX, scrollY, oldScrollX, oldScrollY)
    }

    // Fades the header out and the title in as the content scrolls up.
    private fun updateHeaderAlpha(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // Progress is scrollY divided by scrollInterval, capped at 1. With an interval of 300,
        // scrollY 150 gives header alpha 0.5 and title alpha 0.5; at 600 or more the header is 0
        // and the title 1.
        val progress = RangeUtils.coerceAtMost(scrollY / scrollInterval, 1f)
        topLayout.alpha = 1 - progress
        tvTitle.alpha = progress
    }

    private fun updateViewPagerHeight(state: Int) {
        val layoutParams = viewPager.layoutParams
        val height = if (state == 0) topOffset().toInt() else 0
        // contentHeight is the floor, so with topOffset 0 and a contentHeight of 1730 the pager
        // height is 1730 for any state.
        layoutParams.height = height.coerceAtLeast(contentHeight)
    }

    private fun topOffset(): Float {
        return 0f
    }

    private fun startArrowAnimation() {
        // The arrow swings 15 px right, back, 15 px left and back over 800 ms at constant speed.
        // It runs until onDestroy cancels it through arrowAnimator.
        val animator = ObjectAnimator.ofFloat(ivArrow, "translationX", 0f, 15f, 0f, -15f, 0f)
        animator.duration = 800
        animator.interpolator = LinearInterpolator()
        animator.start()
        animator.repeatCount = ObjectAnimator.INFINITE
        arrowAnimator = animator
    }

    /**
     * The dialog is built once; later calls only show the stored instance again.
     */
    private fun showLookOtherDialog() {
        val dialog = alertDialog
        if (dialog != null) {
            dialog.show()
            return
        }
        alertDialog = ImmersiveAlertDialog(this, true).also { it.show() }

        // The window content is replaced after show(), and every view is then found in that
        // window, so each one is null-safe.
        val dialogWindow: Window? = alertDialog?.window
        dialogWindow?.setContentView(R.layout.layout_alert_dialog)
        dialogWindow?.setBackgroundDrawableResource(R.color.transparent)
        val title = dialogWindow?.findViewById<TextView>(R.id.title)
        val detail = dialogWindow?.findViewById<TextView>(R.id.detail)
        val cancelBtn = dialogWindow?.findViewById<RippleButton>(R.id.btn_cancel)
        val okBtn = dialogWindow?.findViewById<RippleButton>(R.id.btn_ok)
        title?.setText(R.string.edit_exit_dialog_title)
        detail?.setText(R.string.horoscope_dialog_message)
        cancelBtn?.setText(R.string.edit_exit_dialog_cancel)
        // Cancel only dismisses, keeping the instance so the next call can reuse it.
        cancelBtn?.setOnClickListener { alertDialog?.dismiss() }
        okBtn?.setText(R.string.text_dialog_sure)
        // OK posts a close event aimed at this class, opens the camera with request 8 and the
        // look-other entrance, then finishes this report.
        okBtn?.setOnClickListener {
            EventBus.getDefault().post(ShareContinueEvent("KEY_CLOSE_CAMERA_ACTIVITY_qeqw").apply {
                targetClass = this@HoroscopeReportActivity.javaClass
            })
            PhotoCaptureHelper.openCamera(this@HoroscopeReportActivity, 8,
                    entrance = "try_main_horoscopecamera_look_other")
            finish()
        }
        // The back key cancels the dialog, but touches outside it do not.
        alertDialog?.setCancelable(true)
        alertDialog?.setCanceledOnTouchOutside(false)
        FontUtils.applyFonts(title, detail, cancelBtn, okBtn)
    }

    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                // Two tracking switches run in turn: first by scene, then by notification
                // description.
                R.id.btn_get_report -> {
                    when (scene) {
                        "day" -> EventTracker.trackEventWithAttribute("day_notification_buy_show", null)
                        "month" -> EventTracker.trackEventWithAttribute("month_notification_buy_show", null)
                        "week" -> EventTracker.trackEventWithAttribute("week_notification_buy_show", null)
                        "year" -> EventTracker.trackEventWithAttribute("year_notification_buy_show", null)
                        else -> {}
                    }
                    // Without a matching description, including the empty default that start()
                    // passes, the generic event is sent along with Billing's current style.
                    when (intent?.getStringExtra("KEY_NotificationDesc_EXTRA")) {
                        "day" -> EventTracker.trackEventWithAttribute("day_notification_buy_show", null)
                        "month" -> EventTracker.trackEventWithAttribute("month_notification_buy_show", null)
                        "week" -> EventTracker.trackEventWithAttribute("week_notification_buy_show", null)
                        "year" -> EventTracker.trackEventWithAttribute("year_notification_buy_show", null)
                        else -> EventTracker.trackEventWithAttribute("horoscope_buy_show", "report", "show", Billing.currentStyle.toString())
                    }
                    // The description is concatenated into the source string, so a null extra
                    // becomes the text null. An empty one gives "horoscope_get_report report".
                    Billing.launchBillingActivity(this@HoroscopeReportActivity, "horoscope_get_report" +
                            intent?.getStringExtra("KEY_NotificationDesc_EXTRA")+" report")

                }

                // Back posts the same close event as the dialog's OK button;
                // HoroscopeReportActivity::class.java is the same Class object that javaClass
                // returns there.
                R.id.iv_back -> {
                    EventBus.getDefault().post(ShareContinueEvent("KEY_CLOSE_CAMERA_ACTIVITY_qeqw").apply {
                        targetClass = HoroscopeReportActivity::class.java
                    })
                    finish()
                }
                R.id.look_other -> {
                    showLookOtherDialog()
                }
                else -> {}
            }
        }
    }

    /**
     * This re-checks the lock overlay every time the activity comes back to the foreground.
     */
    override fun onResume() {
        super.onResume()

        if (Billing.isSplashEnabled) {
            rlLock.visibility = if (Billing.shouldHideBilling()) View.GONE else View.VISIBLE
        }
    }

    /**
     * The repeating animator is cancelled before teardown and the reference is cleared.
     */
    override fun onDestroy() {
        arrowAnimator?.cancel()
        arrowAnimator = null
        super.onDestroy()
    }

    companion object {
        /**
         * A null context returns without doing anything. keyExtra and keyBeans are ExpiringCache
         * keys, not data. FLAG_ACTIVITY_NO_USER_ACTION stops the launch from being treated as a
         * user action, so the paused activity gets no onUserLeaveHint call.
         */
        fun start(context: Context?, keyExtra: String, keyBeans: String, scene: String, notificationDesc: String = "") {
            context ?: return
            val intent = Intent(context, HoroscopeReportActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            intent.putExtra("KEY_FACE_EXTRA", keyExtra)
            intent.putExtra("KEY_CONSTELLATION_BEAN", keyBeans)
            intent.putExtra("KEY_Scene_EXTRA", scene)
            intent.putExtra("KEY_NotificationDesc_EXTRA", notificationDesc)
            context.startActivity(intent)
        }
    }

}
