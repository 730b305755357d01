/*
 * Builds the signed-in user's personal page. It has a collapsing header above a two-page ViewPager
 * (album space and profile), and a birthday and gender form that is inflated from a ViewStub the
 * first time it is needed. bindViews wires every view, registers with EventBus and a
 * StorageService receiver, and creates a main-looper Handler for avatar loading; onPostLogout
 * releases all three. Digits typed on the in-layout keypad collect in selectedDigits, and
 * updateDateValues renders and validates them after each key into yearValue, monthValue and
 * dayValue. The continue button writes those values into the CloudManager user config and uploads
 * it. Storage broadcasts hide the loading view, reload config, images and fragments, and decide
 * again whether the form is still required.
 */
package com.syneno.account

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.utils.DensityUtils
import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.ThreadUtils
import com.android.account.AccountInfo
import com.android.account.AccountLayout
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.android.storage.StorageManager
import com.android.storage.service.StorageService
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.kooky.R
import com.syneno.app.BaseGalleryFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.location.ArCameraLauncher
import com.syneno.function.ar.ui.PersonReportInfoActivity
import com.syneno.function.ar.ui.widget.LayoutPopupWindow
import com.syneno.function.ar.ui.widget.BirthDayPopupWindow
import com.syneno.function.billing.Billing
import com.syneno.function.location.CameraLauncher
import com.syneno.function.camera.CameraDisplay
import com.syneno.function.facediy.mvp.FaceDiyActivity
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import com.syneno.function.gallery.common.KeyboardView
import com.syneno.function.gallery.ui.GalleryActivity
import com.syneno.ui.activity.SettingsActivity
import com.syneno.ui.view.BottomTabView
import com.syneno.ui.view.DialogUtils
import com.syneno.ui.view.LoadingView
import com.syneno.utils.FileUtils
import com.syneno.utils.FontUtils
import com.syneno.utils.ZodiacHelper
import com.syneno.utils.AccountLauncher
import com.android.absbase.utils.StatusBarUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import unnamed.Analytics
import unnamed.AppHelper
import unnamed.AppPreferences
import unnamed.FaceDiySaveEvent
import unnamed.LoginEvent
import unnamed.AvatarConfigStore
import unnamed.PersonalProfileFragment
import unnamed.PersonalSpaceFragment
import unnamed.PersonalPagerAdapter
import unnamed.PersonalTabProvider
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as its own click and scroll listener. bindViews and bindBirthdayViews register this
 * instance on every interactive view and on the scroll view, so onClick dispatches purely on view
 * id.
 */
class MyAccountLayout(context: Context, attrs: AttributeSet) :
        AccountLayout(context, attrs), View.OnClickListener, NestedScrollView.OnScrollChangeListener {

    /**
     * Holds the value of the last showLoading call; while it is true, canLogout returns false and
     * the back buttons do nothing.
     */
    private var loading: Boolean = false
    private var continueButton: TextView? = null
    private lateinit var ivBack: ImageView
    private lateinit var ivBack2: ImageView
    /**
     * Created in bindViews only when the context is a FragmentActivity, and set back to null by
     * onPostLogout. While it is null, loadUserImages skips the avatar without error.
     */
    private var mainHandler: Handler? = null
    private lateinit var mScrollView: BounceScrollView
    private lateinit var ivVip: ImageView
    private var fillErrorText: TextView? = null
    private lateinit var ivChangeAccount: View
    private lateinit var changeBgDialogCancelItem: ViewGroup
    private lateinit var superVipLayout: ViewGroup
    private lateinit var mPersonTitle: RelativeLayout
    private var yearText: TextView? = null
    private var loadingView: LoadingView? = null
    private var birthGenderStub: ViewStub? = null
    private lateinit var ivPick: ImageView
    private lateinit var useCamera: View
    private var femaleText: TextView? = null
    private lateinit var futureGuideClose: ImageView
    private lateinit var futureGuideBall: ImageView
    private var keyboardView: KeyboardView? = null
    /**
     * Null until showAccountInfo inflates the birth and gender stub for the first time.
     */
    private var accountInfoLayout: AccountInfoLayout? = null
    private lateinit var changeBgDialogAlumeItem: ViewGroup
    private lateinit var layoutTitle: ViewGroup
    /**
     * Built by bindBirthdayViews once birthNumberLayout exists. Its end listener calls
     * updateDateValues, which renders the trimmed digits and clears the error state.
     */
    private var shakeAnimator: ObjectAnimator? = null
    private var tipAnimator: ObjectAnimator? = null
    private var tap1Text: TextView? = null
    /**
     * While true, the keypad ignores number and delete presses, so the digit list cannot change
     * during the shake. setDateError(false) resets it.
     */
    private var dateError = false
    /**
     * Records the last value passed to showAccountInfo. canLogout and refreshGenderIcon read it to
     * decide whether the form is on screen.
     */
    private var isAccountInfoShown = false
    private lateinit var futureGuideHoroscope: ImageView
    private lateinit var personalTab: BottomTabView
    /**
     * Set when the birthday popup opens and cleared 500 ms after it is dismissed. Until then, taps
     * on the number row are ignored.
     */
    private var birthPickerShowing = false
    private lateinit var ivPersonReportEnter: ImageView
    private var loadingStub: ViewStub? = null
    //生日弹窗
    private var birthDayPopup: BirthDayPopupWindow? = null
    private lateinit var ivSetting: ImageView
    private lateinit var changeBgDialogLayout: ViewGroup
    private lateinit var myCountLayout: ViewGroup
    private lateinit var ivSetting2: ImageView
    private lateinit var ivBackground: ImageView
    private var alertDialog: AlertDialog? = null
    private var accountFragment: PersonalProfileFragment? = null
    private lateinit var tvSuperVip: TextView
    private var maleText: TextView? = null
    private lateinit var personalLayout: RelativeLayout
    private lateinit var changeBgDialogCameraItem: ViewGroup
    private var tap2Text: TextView? = null
    private lateinit var futuretipLayout: ViewGroup
    private var birthNumberLayout: LinearLayout? = null
    private lateinit var momentTitleLayout: ViewGroup
    private lateinit var futureEntrence: ViewGroup
    private var accountInfo: AccountInfo? = null
    private lateinit var tickName: TextView
    private lateinit var mSexIcon: ImageView
    private var viewPager: ViewPager? = null
    /**
     * Cached by onPreLogout only when CloudManager returns a non-empty code. A null or empty value
     * sends the future entry tap to the guide overlay instead of the report screen.
     */
    private var personReportCode: String? = null
    private lateinit var nestLayout: LinearLayout
    private var monthText: TextView? = null
    private var birthInfoLayout: RelativeLayout? = null
    private var shakeOffset = 0f
    private var dayText: TextView? = null
    private lateinit var tickName2: TextView
    private lateinit var tvPersonReportEnter: TextView
    /**
     * Captured once, on the first bindViews call, from ivBackground's width and height at that
     * moment.
     */
    private var backgroundSize: List<Int>? = null
    private var albumFragment: PersonalSpaceFragment? = null
    private lateinit var futureGuideLayout: ViewGroup

    /**
     * Dismissing the birthday popup finishes the login flow when hosted in a LoginActivity.
     * birthPickerShowing is then released with a 500 ms delay, so a tap arriving in that window
     * cannot reopen the popup.
     */
    private val birthDayCallback = object : LayoutPopupWindow.DismissListener {
        override fun call() {
            (context as? LoginActivity)?.let {
                LoginActivity.notifyLoginFinished(it)
            }
            postDelayed({
                birthPickerShowing = false
            }, 500L)
        }
    }
    /**
     * Shared by startAnimator and by the close and camera clicks, which cancel it. Every
     * startAnimator call plays into this same set.
     */
    private val animatorSet: AnimatorSet = AnimatorSet()
    /**
     * A full birthday is eight digits: four for the year, two for the month and two for the day.
     */
    private var birthDateLength = 8
    /**
     * Digits entered on the keypad, in order. Index 0–3 is the year, 4–5 the month and 6–7 the
     * day, and onNumberClick never lets the list grow past birthDateLength.
     */
    private var selectedDigits = mutableListOf<Int>()
    /**
     * Five icons. bindViews picks one with (0..4).random(), so that range must stay in step with
     * this list's size.
     */
    private val horoscopeDrawables = listOf(
        ResourceUtils.getDrawable(R.drawable.icon_horoscope_libra),
        ResourceUtils.getDrawable(R.drawable.icon_horoscope_scorpio),
        ResourceUtils.getDrawable(R.drawable.icon_horoscope_leo),
        ResourceUtils.getDrawable(R.drawable.icon_horoscope_gemini),
        ResourceUtils.getDrawable(R.drawable.icon_horoscope_pisces)
    )
    /**
     * Date parts as strings. updateDateValues resets them to 1920, 01 and 01 before overlaying
     * typed digits, so a partly typed date is validated with those defaults for the missing parts.
     */
    private var yearValue = ""
    private var monthValue = ""
    private var dayValue = ""
    /**
     * Peak sideways travel, in pixels, of each swing of the error shake.
     */
    private val shakeDistance = 25f
    private val shakeDuration = 500L
    /**
     * Gap between turning the text red and starting the shake.
     */
    private val delayDuration = 200L
    private var fragments = ArrayList<BaseGalleryFragment>()
    /**
     * Page fragments report an action id through onStateChanged, and it goes straight to
     * showConfirmDialog. That method only gives meaning to btn_logout and iv_exchange.
     */
    private var actionListener = object : ProgressListener {
        override fun onStateChanged(id: Int) {
            showConfirmDialog(id)
        }

        override fun onProgress(position: Int, offset: Float) {}
    }
    /**
     * Set by saveUserInfo. While it is true, storage broadcasts refresh data but never show or
     * hide the birthday form.
     */
    var uploadingConfig = AtomicBoolean(false)
    private val viewPagerTop = ResourceUtils.getDimension(R.dimen.personal_space_viewpager_top)
    private var titleHeight = ResourceUtils.getDimension(R.dimen.personal_space_title_height)
    private val tabHeight = ResourceUtils.getDimension(R.dimen.personal_space_viewpager_tab_height)
    /**
     * Scroll distance over which the header collapse runs from 0 to 1; updateScrollState divides
     * scrollY by it.
     */
    private var scrollInterval = ResourceUtils.getDimension(R.dimen.personal_space_viewpager_scroll_interval)
    private var cornerRadius = ResourceUtils.getDimension(R.dimen.personal_space_shape_bg_corner)
    /**
     * A single drawable shared by applyPersonalLayout and updateScrollState, which both rewrite
     * its corner radii in place.
     */
    private var topRadiusDrawable = ResourceUtils.getDrawable(R.drawable.shape_personal_space_top_radius) as? GradientDrawable
    private var screenHeight = CameraDisplay.getScreenHeight()
    // smallest height the view pager may take
    private var minPagerHeight = (screenHeight + StatusBarUtils.getStatusBarHeight(context) - titleHeight - tabHeight).toInt()

    /**
     * Receives every StorageService action, because acceptsAllActions returns true and the action
     * list is empty. Each broadcast ends loading, refreshes storage and config, and re-evaluates
     * whether the form is needed.
     */
    private val broadcastReceiver = object : StorageService.StorageBroadcastReceiver() {
        override fun onMatchedReceive(context: Context, intent: Intent) {
            showLoading(false)
            StorageManager.refresh()
            CloudManager.loadConfig()
            // After a fromEgg entry, completeness is judged from the local AvatarConfigStore
            // defaults rather than the cloud config. The flag is then cleared, so later broadcasts
            // use hasNoAccountInfo.
            if (AppPreferences.getBoolean("fromEgg", false)) {
                EventBus.getDefault().post(LoginEvent("fromEgg"))
                if (!uploadingConfig.get()) {
                    showAccountInfo(hasNoLoginInfo())
                }
                AppPreferences.putBoolean("fromEgg", false)
            } else if (!uploadingConfig.get()) {
                showAccountInfo(hasNoAccountInfo())
            }
            // Refreshes the profile page, gender icon, background, avatar and every page fragment,
            // whether or not the form changed.
            accountInfo?.let { accountFragment?.updateAccountInfo(it) }
            refreshGenderIcon()
            loadUserImages()
            for (fragment in fragments) {
                fragment.onRefresh()
            }
        }

        override val actions: Array<out String> = arrayOf()

        override fun acceptsAllActions(): Boolean = true
    }

    private val itemImageHeight = ResourceUtils.getDimension(R.dimen.personal_space_create_item_image_height)
    private val itemMargin = ResourceUtils.getDimension(R.dimen.personal_space_create_item_margin)
    private val itemMiddleDistance = ResourceUtils.getDimension(R.dimen.personal_space_create_item_middle_distance)
    private val itemHeight = ResourceUtils.getDimension(R.dimen.personal_space_create_item_height)
    private val viewHelper = MyAccountHelper()

    /**
     * Placeholders are restored only when no digit has been typed, so a partly filled date keeps
     * its digits and colors.
     */
    private fun resetDatePlaceholders() {
        if (selectedDigits.size == 0) {
            yearText?.text = "Y Y Y Y"
            monthText?.text = "MM"
            dayText?.text = "DD"
            for (view in arrayOf(yearText, monthText, dayText, tap1Text, tap2Text)) {
                view?.setTextColor(ResourceUtils.getColor(R.color.date_filler_placeholder))
            }
        }
    }

    /**
     * The error color appears at once, and the shake starts delayDuration later. handler here is
     * the view's own handler, not mainHandler.
     */
    private fun shakeDateError() {
        setDateError(true)
        handler.postDelayed({
            shakeAnimator?.start()
        }, delayDuration)
    }

    /**
     * Lays the thumbnails out as two columns of rows. Each odd index closes a row at the taller of
     * its pair plus itemHeight and itemMiddleDistance. A trailing single item adds its own row,
     * and one more itemHeight is added at the end. For example, heights 100, 150 and 80 with
     * itemHeight 40 and middle 10 give 200 + 130 + 40 = 370. An empty list yields itemHeight.
     */
    private fun calculateThumbnailsHeight(): Float {
        val thumbnails = PrivateGalleryManager.getThumbnailBeans()
        var height = 0f
        var lastHeight = 0f
        thumbnails.forEachIndexed { index, thumbnail ->
            val thumbnailHeight = calculateThumbnailHeight(thumbnail)
            // a row is complete after every second item
            if (index % 2 != 0) {
                height += Math.max(lastHeight, thumbnailHeight) + itemHeight + itemMiddleDistance
            }
            lastHeight = thumbnailHeight
        }
        return (if (thumbnails.size % 2 != 0) height + (lastHeight + itemHeight + itemMiddleDistance) else height) + itemHeight
    }

    /**
     * The first call inflates the stub and binds the birthday views. Every call then toggles the
     * form, the second back button and the pick button together: the form showing means ivBack2
     * and ivPick are hidden.
     */
    private fun showAccountInfo(show: Boolean) {
        if (birthGenderStub == null) {
            birthGenderStub = findViewById(R.id.viewstub_user_info_birth_gender)
            birthGenderStub?.inflate()
            accountInfoLayout = findViewById(R.id.new_account_info)
            birthInfoLayout = findViewById(R.id.account_info)
            bindBirthdayViews()
        }
        isAccountInfoShown = show
        if (show) {
            CloudManager.getUserConfig()?.let {
                // When gender and birthday are already stored but no head URL exists, the form is
                // reduced to avatar setup. The preference flag is written whenever gender and
                // birthday are present, with or without a head URL.
                if (!it.storage.gender.isNullOrEmpty() && !it.storage.birthday.isNullOrEmpty()) {
                    val sex = if (CloudManager.getGender() == "male") 1 else 2
                    if (it.storage.headUrl.isNullOrEmpty()) {
                        accountInfoLayout?.setOnlyShowAvatarInfo(sex)
                    }
                    AppPreferences.putBoolean("setOnlyShowAvatarInfo", true)
                }
            }
            accountInfoLayout?.visibility = View.VISIBLE
            ivBack2.visibility = View.GONE
            birthInfoLayout?.visibility = View.VISIBLE
        } else {
            accountInfoLayout?.visibility = View.GONE
            ivBack2.visibility = View.VISIBLE
            birthInfoLayout?.visibility = View.GONE
        }
        if (show) {
            ivPick.visibility = View.GONE
        } else {
            ivPick.visibility = View.VISIBLE
        }
    }

    /**
     * Called from both showAccountInfo and showLoading. It searches only inside birthInfoLayout,
     * so nothing is bound until the birth stub has been inflated, and resetDatePlaceholders then
     * finds null views.
     */
    private fun bindBirthdayViews() {
        birthInfoLayout?.let { layout ->
            birthNumberLayout = layout.findViewById(R.id.ll_birday_number)
            yearText = layout.findViewById(R.id.tv_year)
            monthText = layout.findViewById(R.id.tv_mon)
            dayText = layout.findViewById(R.id.tv_day)
            continueButton = layout.findViewById(R.id.user_info_continue)
            maleText = layout.findViewById(R.id.tv_gender_male)
            femaleText = layout.findViewById(R.id.tv_gender_female)
            keyboardView = layout.findViewById(R.id.keyboard_view)
            fillErrorText = layout.findViewById(R.id.tv_fill_error)
            tap1Text = layout.findViewById(R.id.tv_tap1)
            tap2Text = layout.findViewById(R.id.tv_tap2)
            // Male starts selected, so continuing without touching the gender choice stores
            // "male".
            maleText?.isSelected = true
            keyboardView?.setOnKeyboardClick(object : KeyboardView.OnKeyboardClickListener {
                override fun onNumberClick(num: Int) {
                    if (dateError) {
                        return
                    }
                    // Extra digits past eight are dropped, but the date is still re-rendered.
                    if (selectedDigits.size < birthDateLength) {
                        selectedDigits.add(num)
                    }
                    updateDateValues()
                }

                override fun onDeleteClick() {
                    if (dateError) {
                        return
                    }
                    // Delete on an empty list is a no-op apart from the re-render.
                    if (selectedDigits.size > 0) {
                        selectedDigits.removeAt(selectedDigits.size - 1)
                    }
                    updateDateValues()
                }
            })
            // Both the number row and its underline open the birthday popup; tapping the
            // surrounding account_info area hides the keypad.
            val clickViews = arrayOf(birthNumberLayout, continueButton, maleText, femaleText,
                    layout.findViewById<View>(R.id.account_info), layout.findViewById<View>(R.id.ll_birday_number_line))
            for (view in clickViews) {
                view?.setOnClickListener(this)
            }
            birthNumberLayout?.let {
                val offset = shakeOffset
                val distance = shakeDistance
                // Keyframes swing translationX ±25 px three times around a center that drifts to
                // −5 and then −10, ending back at shakeOffset (0) over 500 ms.
                val animator = ObjectAnimator.ofFloat(it, "translationX",
                        offset, distance, offset, -distance, offset,
                        offset - 5, distance, offset - 5, -distance, offset - 5,
                        offset - 10, distance, offset - 10, -distance, offset - 10,
                        offset)
                animator.duration = shakeDuration
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animation: Animator) {}

                    override fun onAnimationEnd(animation: Animator) {
                        updateDateValues()
                    }

                    override fun onAnimationRepeat(animation: Animator) {}

                    override fun onAnimationStart(animation: Animator) {}
                })
                shakeAnimator = animator
            }
        }
        resetDatePlaceholders()
    }

    /**
     * Only the false branch updates the continue button and placeholders. Error mode just recolors
     * the text and shows the message.
     */
    private fun setDateError(error: Boolean) {
        dateError = error
        if (error) {
            fillErrorText?.visibility = View.VISIBLE
            for (view in arrayOf(yearText, monthText, dayText, tap1Text, tap2Text)) {
                view?.setTextColor(ResourceUtils.getColor(R.color.date_filler_error))
            }
        } else {
            fillErrorText?.visibility = View.INVISIBLE
            for (view in arrayOf(yearText, monthText, dayText, tap1Text, tap2Text)) {
                view?.setTextColor(ResourceUtils.getColor(R.color.main_color_tone))
            }
            // A complete, valid 8-digit date enables continue and hides the keypad. Any shorter
            // state disables continue.
            if (selectedDigits.size == birthDateLength) {
                continueButton?.background = ResourceUtils.getDrawable(R.drawable.user_info_continue_tab)
                continueButton?.isClickable = true
                setKeyboardVisible(false)
            } else {
                continueButton?.background = ResourceUtils.getDrawable(R.drawable.user_info_continue_tab_inable)
                continueButton?.isClickable = false
            }
            resetDatePlaceholders()
        }
    }

    /**
     * Each call appends two new pages to fragments, so it is meant to run once per bindViews.
     * Index 0 is the album space and index 1 is the profile, which is the index onPageSelected
     * relies on.
     */
    private fun bindVipAndTabs() {
        if (Billing.hasSubscription() && Billing.isSubscriptionActive() && ivHead != null) {
            ivVip.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_me_vip_select))
        } else {
            ivVip.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_me_vip_normal))
        }
        // The bouncing tip stays visible until the future entry has been tapped once, which stores
        // false under this key.
        if (!AppPreferences.getBoolean("isFirstEnterFuture", true)) {
            futuretipLayout.visibility = View.GONE
        }
        val albumPage = PersonalSpaceFragment.create()
        albumPage.setVisibilityListener(actionListener)
        fragments.add(albumPage)
        albumFragment = albumPage
        val accountPage = PersonalProfileFragment.newInstance()
        accountPage.setListener(actionListener)
        fragments.add(accountPage)
        accountFragment = accountPage
        (context as? FragmentActivity)?.let { activity ->
            viewPager?.adapter = PersonalPagerAdapter(activity.supportFragmentManager, fragments)
            val tabDatas = PersonalTabProvider.getTabs()
            (tabDatas[0] as BottomTabView.TabItem).setSelected(true)
            val tabMargin = ResourceUtils.getDimension(R.dimen.personal_space_tab_margin)
            val tabView = personalTab
            tabView.setItemLayoutId(R.layout.item_bottom_tab_personal_space)
            tabView.setImageViewHighlight(false)
            tabView.setTabColors(ResourceUtils.getColor(R.color.personal_space_title_highlight),
                    ResourceUtils.getColor(R.color.personal_space_title_normal), false)
            tabView.setDividerVisibility(View.GONE)
            tabView.setProgressEnable(true)
            tabView.setShowTextView(true)
            tabView.configureItems(-3, -3, 0, 0, 0, 0, 0, 0)
            // Splits the width left after both tab margins evenly among the tabs, then converts
            // pixels to dp. For example, (1080 − 2×30) / 2 / 3.0 = 170.
            tabView.setItemLayoutWidth(((CameraDisplay.getScreenWidth() - 2 * tabMargin) / tabDatas.size
                    / DensityUtils.getDensity()).toInt())
            tabView.updateIndicator(ResourceUtils.getDimension(R.dimen.personal_tab_indicator_width),
                    ResourceUtils.getDimension(R.dimen.personal_tab_indicator_height), 0f)
            tabView.setIndicatorRadius(ResourceUtils.getDimension(R.dimen.personal_tab_indicator_radius))
            tabView.setOnItemClickListener { position, _ ->
                viewPager?.currentItem = position
            }
            tabView.setData(tabDatas)
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // The profile page shows the logout button and hides pick; the album page does the
                // reverse. The pager is resized because only page 0 grows with thumbnail content.
                override fun onPageSelected(position: Int) {
                    if (position == 1) {
                        accountInfo?.let { accountFragment?.updateAccountInfo(it) }
                        btnLogout?.visibility = View.VISIBLE
                        ivPick.visibility = View.GONE
                    } else {
                        btnLogout?.visibility = View.GONE
                        ivPick.visibility = View.VISIBLE
                    }
                    personalTab.setChecked(position)
                    updateViewPagerHeight(position)
                }
            })
            // Runs only when the context is a FragmentActivity, as does the whole tab and pager
            // setup.
            startTipAnimator()
        }
    }

    /**
     * Either source loads a circle-cropped image into ivHead. If both are given, the bitmap
     * request is issued second. Recycled bitmaps are skipped, because Glide cannot draw them.
     */
    internal fun loadHeadImage(bitmap: Bitmap?, headFilePath: String?) {
        if (headFilePath != null) {
            ivHead?.let {
                Glide.with(AppHelper.getContext()).load(headFilePath).circleCrop().into(it)
            }
        }
        if (bitmap != null && !bitmap.isRecycled) {
            ivHead?.let {
                Glide.with(AppHelper.getContext()).asBitmap().load(bitmap).circleCrop().into(it)
            }
        }
    }

    /**
     * The profile page always gets minPagerHeight; the album page gets its computed content height
     * when that is larger.
     */
    private fun updateViewPagerHeight(position: Int) {
        viewPager?.layoutParams?.let {
            val totalHeight = if (position == 0) calculateThumbnailsHeight().toInt() else 0
            if (totalHeight > minPagerHeight) {
                it.height = totalHeight
            } else {
                it.height = minPagerHeight
            }
        }
    }

    /**
     * Renders digits as space-separated groups and validates at the year, month and day
     * boundaries. For example, 1,9,9,5 checks 1995-01-01. Adding 1,3 checks month 13, which fails,
     * so the shake runs and indices 5 and 4 are removed, leaving the year. Partial groups such as
     * size 5 are not validated.
     */
    private fun updateDateValues() {
        yearValue = "1920"
        monthValue = "01"
        dayValue = "01"
        var yearString = ""
        var monthString = ""
        var dayString = ""
        selectedDigits.forEachIndexed { index, digit ->
            when (index) {
                0 -> {
                    yearValue = digit.toString()
                    yearString = digit.toString()
                }
                in 1..3 -> {
                    yearValue += digit
                    yearString += " $digit"
                }
                4 -> {
                    monthValue = digit.toString()
                    monthString = digit.toString()
                }
                5 -> {
                    monthValue += digit
                    monthString += " $digit"
                }
                6 -> {
                    dayValue = digit.toString()
                    dayString = digit.toString()
                }
                7 -> {
                    dayValue += digit
                    dayString += " $digit"
                }
            }
        }
        yearText?.text = yearString
        monthText?.text = monthString
        dayText?.text = dayString
        // On failure, only the offending group is removed: the whole year at size 4, or the last
        // two digits at size 6 or 8. The shake's end listener then re-renders the shortened list.
        when (selectedDigits.size) {
            4 -> {
                if (!isValidBirthDate()) {
                    shakeDateError()
                    selectedDigits.clear()
                } else {
                    setDateError(false)
                }
            }
            6 -> {
                if (!isValidBirthDate()) {
                    shakeDateError()
                    selectedDigits.removeAt(5)
                    selectedDigits.removeAt(4)
                } else {
                    setDateError(false)
                }
            }
            8 -> {
                if (!isValidBirthDate()) {
                    shakeDateError()
                    selectedDigits.removeAt(7)
                    selectedDigits.removeAt(6)
                } else {
                    setDateError(false)
                }
            }
            else -> {
                setDateError(false)
            }
        }
    }

    /**
     * A non-lenient parser rejects impossible dates such as month 13 or February 30. Any parse
     * exception leaves valid false. A parsable date still needs its year within 1920–2020
     * inclusive.
     */
    private fun isValidBirthDate(): Boolean {
        var valid = false
        try {
            val dateValue = "$yearValue:$monthValue:$dayValue 00:00:00"
            val dateFormatter = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
            dateFormatter.isLenient = false
            dateFormatter.parse(dateValue)
            if (yearValue.toIntOrNull() in IntRange(1920, 2020)) {
                valid = true
            }
        } catch (ex: Throwable) {
            // an unparsable date is treated as invalid
        }
        return valid
    }

    /**
     * Any non-empty gender other than "male" gets the female icon. The pick button visibility is
     * reapplied from isAccountInfoShown, because page changes may have altered it.
     */
    private fun refreshGenderIcon() {
        val gender = CloudManager.getGender()
        if (gender.isNullOrEmpty()) {
            mSexIcon.visibility = View.GONE
        } else if ("male" == gender) {
            mSexIcon.setImageResource(R.drawable.icon_personal_gender_male)
        } else {
            mSexIcon.setImageResource(R.drawable.icon_personal_gender_female)
        }
        if (isAccountInfoShown) {
            ivPick.visibility = View.GONE
        } else {
            ivPick.visibility = View.VISIBLE
        }
    }

    /**
     * Subtracts the navigation bar height from the stored minimum in place, so each call lowers it
     * again. The status bar height is added to the content height before clamping.
     */
    private fun applyPersonalLayout() {
        if (NavigationBarUtils.isNavigationBarShown(this, context)) {
            minPagerHeight -= ScreenUtils.getNavigationBarHeight(context)
        }
        val height = calculateThumbnailsHeight().toInt() + StatusBarUtils.getStatusBarHeight(context)
        viewPager?.layoutParams?.let {
            it.height = if (height < minPagerHeight) minPagerHeight else height
        }
        val radius = cornerRadius
        // The array holds x/y radius pairs starting at the top-left corner, so only the two top
        // corners are rounded.
        topRadiusDrawable?.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        personalLayout.background = topRadiusDrawable
        // Lets the layout draw under the status bar, which is why heights here include the status
        // bar.
        systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }

    /**
     * The dialog is built when none is showing and released once dismissed. Its texts and OK
     * action are set up at creation.
     */
    private fun showConfirmDialog(action: Int) {
        val dialog = alertDialog
        if (dialog == null) {
            alertDialog = AlertDialog.Builder(context).create()
            // The dialog is shown before its content is replaced, so its window exists when the
            // custom layout and transparent background are applied.
            alertDialog?.show()
            val window = alertDialog?.window
            window?.setContentView(R.layout.layout_alert_dialog)
            window?.setBackgroundDrawableResource(R.color.transparent)
            val titleView: TextView? = window?.findViewById(R.id.title)
            val detailView: TextView? = window?.findViewById(R.id.detail)
            val btnCancel: Button? = window?.findViewById<RippleButton>(R.id.btn_cancel)
            val btnOk: Button? = window?.findViewById<RippleButton>(R.id.btn_ok)
            titleView?.setText(R.string.edit_exit_dialog_title)
            // Only logout and account change get a detail message; other ids leave the layout's
            // default text, and OK then just dismisses.
            when (action) {
                R.id.btn_logout -> {
                    detailView?.setText(R.string.text_account_logout_msg)
                }
                R.id.iv_exchange -> {
                    detailView?.setText(R.string.text_account_exchange_msg)
                }
            }
            btnCancel?.setText(R.string.edit_exit_dialog_cancel)
            btnCancel?.setOnClickListener {
                alertDialog?.dismiss()
            }
            btnOk?.setText(R.string.text_dialog_sure)
            btnOk?.setOnClickListener {
                alertDialog?.dismiss()
                when (action) {
                    R.id.btn_logout -> {
                        onLogoutClickListener?.onLogoutClick()
                    }
                    R.id.iv_exchange -> {
                        onLogoutClickListener?.onChangeAccountClick()
                    }
                }
            }
            alertDialog?.setCancelable(true)
            alertDialog?.setCanceledOnTouchOutside(false)
            // Clearing the field on dismiss makes the next call build a fresh dialog with the new
            // action's text and handlers.
            alertDialog?.setOnDismissListener { alertDialog = null }
            FontUtils.initWith(alertDialog)
            FontUtils.applyFonts(titleView, detailView, btnCancel, btnOk)
        } else {
            dialog.show()
        }
    }

    /**
     * Returns true unless a cloud config exists with a gender, a birthday and an avatar URL. A
     * null config counts as missing information.
     */
    private fun hasNoAccountInfo(): Boolean {
        val config = CloudManager.getUserConfig()
        if (config != null && !config.storage.gender.isNullOrEmpty() && !config.storage.birthday.isNullOrEmpty()
                && !CloudManager.getAvatarUrl().isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * Keeps the thumbnail's aspect ratio at column width. For example, a 500 px column and a
     * 1000×800 image give 500 / 1.25 = 400. Zero dimensions fall back to a square.
     */
    private fun calculateThumbnailHeight(thumbnail: ThumbnailBean): Float {
        val columnWidth = calculateColumnWidth()
        return if (thumbnail.width != 0 && thumbnail.height != 0) columnWidth / (thumbnail.width * 1f / thumbnail.height)
        else columnWidth
    }

    /**
     * progress = scrollY / scrollInterval, capped at 1. With an interval of 300 and scrollY 150,
     * the title slides half its height and fades in to 0.5. The pager and moment title lift half
     * the tab height, the head scales to 0.5, and the corner radius halves.
     */
    private fun updateScrollState(view: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val progress = (scrollY / scrollInterval).coerceAtMost(1f)
        val reverse = 1 - progress
        val radius = cornerRadius * reverse
        mPersonTitle.translationY = titleHeight * progress
        val translation = -progress * tabHeight
        viewPager?.translationY = translation
        momentTitleLayout.translationY = translation
        momentTitleLayout.alpha = reverse
        mPersonTitle.alpha = progress
        ivHead?.scaleX = reverse
        ivHead?.scaleY = reverse
        topRadiusDrawable?.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
    }

    /**
     * Two columns share the width left after both outer margins and the middle gap. For example,
     * (1080 − 40 − 10) / 2 = 515.
     */
    private fun calculateColumnWidth(): Float {
        val screenWidth: Float = CameraDisplay.getScreenWidth().toFloat()
        return (screenWidth - itemMargin * 2 - itemMiddleDistance) / 2
    }

    private fun setKeyboardVisible(isShow: Boolean) {
        if (isShow) {
            keyboardView?.visibility = View.VISIBLE
        } else {
            keyboardView?.visibility = View.GONE
        }
    }

    /**
     * Bobs the tip 10 px up and down over 800 ms with linear timing.
     */
    private fun startTipAnimator() {
        val objectAnimator = ObjectAnimator.ofFloat(futuretipLayout, "translationY", 0f, 10f, 0f, -10f, 0f)
        objectAnimator.duration = 800L
        objectAnimator.interpolator = LinearInterpolator()
        objectAnimator.start()
        objectAnimator.repeatCount = -1
        tipAnimator = objectAnimator
    }

    /**
     * Returns true unless the local defaults hold a non-zero sex, a birth value and a head URL.
     * onPostLogout resets all three, so this returns true after logout.
     */
    private fun hasNoLoginInfo(): Boolean {
        if (AvatarConfigStore.defaultConfig.sex != 0
                && !AvatarConfigStore.defaultConfig.birth.isNullOrEmpty()
                && !AvatarConfigStore.defaultConfig.headUrl.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * Closes the host activity when the user is not logged in or the launcher tag matches, and
     * clears the tag in both cases. The report code must contain a space, because its second
     * space-separated token picks the constellation icon.
     */
    override fun onPreLogout() {
        if (!AccountManager.isLoggedIn() || AccountLauncher.accountTag == "KEY_PERSON_REPORT_CODE_aws") {
            AccountLauncher.accountTag = ""
            (context as? FragmentActivity)?.finish()
        }
        loadUserImages()
        albumFragment?.onRefresh()
        val code = CloudManager.getPersonReportCode() ?: ""
        if (code.isNotEmpty()) {
            personReportCode = code
            ivPersonReportEnter.setImageDrawable(ZodiacHelper.getConstellationIcon(code.split(" ")[1]))
            tvPersonReportEnter.text = code
        }
        // The title re-layout is posted to run after the current frame's updates.
        layoutTitle.post {
            layoutTitle.requestLayout()
        }
    }

    /**
     * Springs the background scale back to 1 over 200 ms, starting from whatever scale overscroll
     * left.
     */
    fun animation() {
        ThreadUtils.runOnMainThread({
            val animatorScaleX = ObjectAnimator.ofFloat(ivBackground, "scaleX", ivBackground.scaleX, 1f)
            val animatorScaleY = ObjectAnimator.ofFloat(ivBackground, "scaleY", ivBackground.scaleY, 1f)
            val set = AnimatorSet()
            set.play(animatorScaleX).with(animatorScaleY)
            set.setDuration(200L).start()
        }, 0L, 1)
    }

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        updateScrollState(v, scrollX, scrollY, oldScrollX, oldScrollY)
    }

    /**
     * super.bindViews runs first. The registrations here must be balanced by onPostLogout, which
     * unregisters the bus, the receiver and the handler.
     */
    override fun bindViews() {
        super.bindViews()
        EventBus.getDefault().register(this)
        StorageService.register(context, broadcastReceiver)
        (context as? FragmentActivity)?.mainLooper?.let {
            mainHandler = object : Handler(it) {
                override fun handleMessage(msg: Message) {
                    // Strings are file paths and Bitmaps are decoded images; loadUserImages sends
                    // one of the two, and anything else is ignored.
                    when (val obj = msg.obj) {
                        is String -> loadHeadImage(null, obj)
                        is Bitmap -> loadHeadImage(obj, null)
                    }
                }
            }
        }
        ivBack = findViewById(R.id.iv_back)
        ivBack2 = findViewById(R.id.iv_back2)
        ivPick = findViewById(R.id.iv_pick)
        ivVip = findViewById(R.id.iv_personal_vip)
        ivBackground = findViewById(R.id.iv_bg)
        ivPersonReportEnter = findViewById(R.id.iv_person_report_enter)
        tvPersonReportEnter = findViewById(R.id.tv_person_report_enter)
        if (backgroundSize == null) {
            backgroundSize = listOf(ivBackground.width, ivBackground.height)
        }
        myCountLayout = findViewById(R.id.my_account_layout)
        layoutTitle = findViewById(R.id.layout_title)
        changeBgDialogLayout = findViewById(R.id.rl_dialog)
        superVipLayout = findViewById(R.id.ll_super_vip)
        changeBgDialogCameraItem = findViewById(R.id.ll_camera)
        changeBgDialogAlumeItem = findViewById(R.id.ll_album)
        changeBgDialogCancelItem = findViewById(R.id.ll_cancel)
        momentTitleLayout = findViewById(R.id.ll_moment_title)
        futureEntrence = findViewById(R.id.ll_future_entrence)
        futuretipLayout = findViewById(R.id.rl_future_tip)
        futureGuideLayout = findViewById(R.id.rl_future_guide)
        futureGuideBall = findViewById(R.id.iv_future_guide_ball)
        futureGuideHoroscope = findViewById(R.id.iv_future_guide_horoscope)
        futureGuideHoroscope.setImageDrawable(horoscopeDrawables[(0..4).random()])
        useCamera = findViewById(R.id.use_camera)
        futureGuideClose = findViewById(R.id.iv_close_future_guide)
        ivSetting = findViewById(R.id.iv_setting)
        ivSetting2 = findViewById(R.id.iv_setting2)
        ivChangeAccount = findViewById(R.id.iv_exchange)
        btnLogout = findViewById(R.id.btn_logout)
        viewPager = findViewById(R.id.personal_view_pager)
        personalTab = findViewById(R.id.personal_tab)
        mScrollView = findViewById(R.id.scroll_view)
        mSexIcon = findViewById(R.id.iv_sex)
        nestLayout = findViewById(R.id.layout_nest)
        personalLayout = findViewById(R.id.layout_person_view)
        mPersonTitle = findViewById(R.id.personal_tiltle)
        tickName = findViewById(R.id.tv_nickname)
        tickName2 = findViewById(R.id.tv_user_name)
        tvSuperVip = findViewById(R.id.tv_super_vip)
        FontUtils.applyFonts(tvSuperVip, tvPersonReportEnter)
        mScrollView.setOnScrollChangeListener(this)
        // Each callback adds −location/height to the background scale. For example, height 500 and
        // location −50 raise it by 0.1. Results below 1 are clamped to 1 on both axes.
        mScrollView.setOnScrollYListener { location ->
            // 10000 marks the end of an overscroll
            if (location == 10000) {
                animation()
                return@setOnScrollYListener
            }
            ivBackground.scaleX = ivBackground.scaleX + (ivBackground.height - location).toFloat() / ivBackground.height - 1
            ivBackground.scaleY = ivBackground.scaleY + (ivBackground.height - location).toFloat() / ivBackground.height - 1
            if (ivBackground.scaleX < 1f) {
                ivBackground.scaleX = 1f
                ivBackground.scaleY = 1f
            }
        }
        val clickViews = listOf(ivHead, ivBack, ivBack2, ivPick, btnLogout, ivChangeAccount, myCountLayout,
                superVipLayout, changeBgDialogLayout, changeBgDialogCameraItem, changeBgDialogAlumeItem,
                changeBgDialogCancelItem, futureEntrence, useCamera, futureGuideClose, futureGuideLayout,
                ivSetting, futuretipLayout)
        for (view in clickViews) {
            view?.setOnClickListener(this)
        }
        // The first showLoading call also inflates the loading stub. Loading stays visible when
        // information is missing, until a storage broadcast hides it.
        showLoading(true)
        // Copies locally collected defaults into the cloud config and uploads them, including the
        // head image. A sex value of 1 maps to "male" and anything else to "female".
        if (AppPreferences.getBoolean("fromEgg", false) && AccountManager.isLoggedIn()) {
            CloudManager.getUserConfig()?.let {
                it.storage.gender = if (AvatarConfigStore.defaultConfig.sex == 1) "male" else "female"
                it.storage.birthday = AvatarConfigStore.defaultConfig.birth
            }
            CloudManager.uploadConfig()
            AvatarConfigStore.defaultConfig.headUrl?.let {
                CloudManager.uploadAvatar(it, fromLogin = true)
            }
        }
        if (hasNoAccountInfo()) {
            showAccountInfo(true)
        } else {
            showLoading(false)
        }
        CloudManager.loadConfig()
        // applyPersonalLayout sizes the pager before bindVipAndTabs attaches its adapter and page
        // listener.
        applyPersonalLayout()
        bindVipAndTabs()
        refreshGenderIcon()
    }

    /**
     * Sets uploadingConfig first, so broadcasts triggered by the upload do not reopen the form.
     * The birthday is stored as year/month/day, joined with slashes.
     */
    fun saveUserInfo(year: String, month: String, day: String, gender: String) {
        uploadingConfig.set(true)
        CloudManager.getUserConfig()?.let {
            it.storage.birthday = "$year/$month/$day"
            it.storage.gender = gender
        }
        CloudManager.uploadConfig()
    }

    /**
     * Cancels the animators and drops pending handler messages, so no queued avatar load reaches
     * ivHead afterwards. The local profile defaults are also cleared.
     */
    override fun onPostLogout() {
        EventBus.getDefault().unregister(this)
        StorageService.unregister(context, broadcastReceiver)
        shakeAnimator?.cancel()
        shakeAnimator = null
        tipAnimator?.cancel()
        tipAnimator = null
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null
        AvatarConfigStore.defaultConfig.sex = 0
        AvatarConfigStore.defaultConfig.birth = null
        AvatarConfigStore.defaultConfig.headUrl = null
    }

    /**
     * A saved local file takes priority over the cloud URL for both images. A missing file path
     * falls back to the cloud. With no cloud URL either, the current images stay.
     */
    fun loadUserImages() {
        val backgroundPath = AppPreferences.getString("background_bitmap_path", "")
        if (backgroundPath != "" && FileUtils.exists(backgroundPath)) {
            ivBackground.setImageBitmap(BitmapFactory.decodeFile(backgroundPath))
        } else {
            CloudManager.getBackgroundUrl()?.let {
                CloudManager.loadBitmap(it, object : CloudManager.BitmapCallback {
                    override fun onBitmapLoaded(bitmap: Bitmap?) {
                        if (bitmap != null && !bitmap.isRecycled) {
                            ivBackground.setImageBitmap(bitmap)
                        }
                    }
                })
            }
        }
        val headFilePath = AppPreferences.getString("head_bitmap_path", "")
        // Avatar loads go through mainHandler, so loadHeadImage always runs on the main looper,
        // whichever thread the cloud callback uses.
        if (headFilePath != null && headFilePath.isNotEmpty() && FileUtils.exists(headFilePath)) {
            mainHandler?.let { handler ->
                val message = Message.obtain()
                message.obj = headFilePath
                handler.sendMessage(message)
            }
        } else {
            CloudManager.getAvatarUrl()?.let {
                CloudManager.loadBitmap(it, object : CloudManager.BitmapCallback {
                    override fun onBitmapLoaded(bitmap: Bitmap?) {
                        mainHandler?.let { handler ->
                            val message = Message.obtain()
                            message.obj = bitmap
                            handler.sendMessage(message)
                        }
                    }
                })
            }
        }
    }

    /**
     * Returns false while loading, and also while the form is showing. In that case it instead
     * asks for confirmation, and OK finishes the LoginActivity. Otherwise every page fragment gets
     * onBackPressedHook before true is returned.
     */
    override fun canLogout(): Boolean {
        if (loading) {
            return false
        }
        var canBack = false
        if (isAccountInfoShown) {
            DialogUtils.showConfirmDialog(context, R.string.camera_age_detect_diolag_title_tip,
                    R.string.new_account_infor_dialog_title, R.string.cancel, R.string.ok, {
                (context as? LoginActivity)?.let {
                    it.finish()
                    LoginActivity.notifyLoginFinished(it)
                }
            }, {
                (context as? LoginActivity)?.let {
                    LoginActivity.notifyLoginFinished(it)
                }
            }, false, false)
        } else {
            for (fragment in fragments) {
                fragment.onBackPressedHook()
            }
            canBack = true
        }
        return canBack
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.account_info -> {
                setKeyboardVisible(false)
            }
            R.id.btn_logout, R.id.iv_exchange -> {
                showConfirmDialog(v.id)
            }
            R.id.iv_back, R.id.iv_back2 -> {
                if (canLogout()) {
                    (context as AppCompatActivity).finish()
                }
            }
            R.id.iv_close_future_guide -> {
                futureGuideLayout.visibility = View.GONE
                animatorSet.cancel()
            }
            R.id.iv_head -> {
                FaceDiyActivity.start(context, if (CloudManager.getGender() != "male") 2 else 1)
            }
            // Opens the gallery and then closes this screen when canLogout allows it.
            R.id.iv_pick -> {
                GalleryActivity.startGallery(context, "personal_pick", false, 5)
                if (canLogout()) {
                    (context as AppCompatActivity).finish()
                }
            }
            R.id.iv_setting, R.id.iv_setting2 -> {
                SettingsActivity.start(AppHelper.getContext())
            }
            R.id.ll_album -> {
                changeBgDialogLayout.visibility = View.GONE
                GalleryActivity.startGalleryForAction(AppHelper.getContext(), "main", false, 11,
                        "intent_action_select_image_to_change_bg")
            }
            // The popup is created once and reused. It is suppressed while birthPickerShowing
            // holds, which lasts 500 ms past dismissal.
            R.id.ll_birday_number, R.id.ll_birday_number_line -> {
                if (birthPickerShowing) {
                    return
                }
                if (birthDayPopup == null) {
                    birthDayPopup = BirthDayPopupWindow(context, dismissListener = birthDayCallback)
                    birthDayPopup?.setOnDateSelected(object : LayoutPopupWindow.DateSelectListener<Int, Int, Int> {
                        // Values arrive unpadded, so March 7 1995 becomes 1995/3/7 when continue
                        // saves it. The date string must split into at least three slash-separated
                        // parts. The two separator labels are only recolored.
                        override fun onDateSelected(year: Int, month: Int, day: Int, time: Long, date: String) {
                            yearValue = year.toString()
                            monthValue = month.toString()
                            dayValue = day.toString()
                            val dates = date.split("/")
                            arrayOf(yearText, monthText, dayText, tap1Text, tap2Text)
                                    .forEachIndexed { index, view ->
                                        if (index < 3 && view != null) {
                                            view.text = dates[index]
                                        }
                                        view?.setTextColor(ResourceUtils.getColor(R.color.main_color_tone))
                                    }
                            continueButton?.background = ResourceUtils.getDrawable(R.drawable.user_info_continue_tab)
                            continueButton?.isClickable = true
                        }
                    })
                }
                birthDayPopup?.show(this, Gravity.BOTTOM, 0, 0)
                birthPickerShowing = true
            }
            R.id.ll_camera -> {
                changeBgDialogLayout.visibility = View.GONE
                ArCameraLauncher.startCamera(AppHelper.getContext(), 291, "my_account_camera")
            }
            R.id.ll_cancel -> {
                changeBgDialogLayout.visibility = View.GONE
            }
            R.id.ll_future_entrence, R.id.rl_future_tip -> {
                Analytics.logEvent("person_report_enter_click", "click", "1")
                // A known report code opens the report screen; otherwise the guide overlay and its
                // pulsing animation appear. Both paths retire the first-run tip.
                if (personReportCode != "" && personReportCode != null) {
                    PersonReportInfoActivity.start(context as AppCompatActivity, "", "my_account")
                } else {
                    futureGuideLayout.visibility = View.VISIBLE
                    startAnimator()
                }
                AppPreferences.putBoolean("isFirstEnterFuture", false)
                futuretipLayout.visibility = View.GONE
            }
            R.id.ll_super_vip -> {
                Billing.launchPurchase(AppHelper.getContext(), "super_vip", true)
            }
            R.id.my_account_layout -> {
                changeBgDialogLayout.visibility = View.VISIBLE
            }
            R.id.rl_dialog -> {
                changeBgDialogLayout.visibility = View.GONE
            }
            R.id.tv_gender_female -> {
                maleText?.isSelected = false
                femaleText?.isSelected = true
            }
            R.id.tv_gender_male -> {
                maleText?.isSelected = true
                femaleText?.isSelected = false
            }
            R.id.use_camera -> {
                Analytics.logEvent("person_report_glide_click", "click", "1")
                CameraLauncher.startCamera(AppHelper.getContext(), 9, fromPersonReport = true,
                        source = "try_person_report_camera")
                // The guide is hidden 2000 ms later, after the camera has been launched.
                ThreadUtils.runOnMainThread({
                    futureGuideLayout.visibility = View.GONE
                }, 2000L, 1)
                animatorSet.cancel()
            }
            // Hides the form before writing the selected date and gender and uploading. Unlike
            // saveUserInfo, this path leaves uploadingConfig untouched.
            R.id.user_info_continue -> {
                showAccountInfo(false)
                CloudManager.getUserConfig()?.let {
                    it.storage.birthday = "$yearValue/$monthValue/$dayValue"
                    it.storage.gender = if (maleText?.isSelected == true) "male" else "female"
                }
                CloudManager.uploadConfig()
            }
        }
    }

    @Subscribe
    fun onFaceDiySaveEvent(event: FaceDiySaveEvent) {
        // A saved face design completes the profile, so the form is closed.
        showAccountInfo(false)
    }

    override fun setData(accountInfo: AccountInfo) {
        this.accountInfo = accountInfo
        // An empty nickname falls back to a fixed prefix plus the first six characters of the user
        // id.
        tvNickname?.text = if (TextUtils.isEmpty(accountInfo.nickname)) {
            "PIXYer" + accountInfo.userId?.subSequence(0, 6)
        } else {
            accountInfo.nickname
        }
        ivHead?.let {
            val options = RequestOptions.bitmapTransform(CircleCrop())
            Glide.with(context).load(accountInfo.avatarUrl).apply(options).placeholder(R.drawable.icon_user).into(it)
            if (Billing.hasSubscription() && Billing.isSubscriptionActive()) {
                ivVip.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_me_vip_select))
            } else {
                ivVip.setImageDrawable(ResourceUtils.getDrawable(R.drawable.icon_me_vip_normal))
            }
        }
        tickName2.text = ResourceUtils.getString(R.string.personal_sapce_moment_title)
        // Saves tickName's current text, which this method does not itself change.
        AppPreferences.putString("userName", tickName.text.toString())
        accountFragment?.updateAccountInfo(accountInfo)
    }

    /**
     * The first call inflates the loading stub and binds the birthday views. Later calls only
     * toggle the loading view and the loading flag.
     */
    override fun showLoading(show: Boolean) {
        if (loadingStub == null) {
            loadingStub = findViewById(R.id.account_loading_progress_view)
            loadingStub?.inflate()
            loadingView = findViewById(R.id.loading_view)
            /*用户生日相关操作*/
            bindBirthdayViews()
        }
        loading = show
        if (show) {
            loadingView?.show()
        } else {
            loadingView?.hide()
        }
    }

    /**
     * Pulses the ball between 1 and 0.5 alpha and the horoscope icon between 0.3 and 0, repeating
     * indefinitely, 3400 ms per cycle. The close and camera clicks cancel the shared set.
     */
    fun startAnimator() {
        ThreadUtils.runOnMainThread({
            val animatorBall = ObjectAnimator.ofFloat(futureGuideBall, "alpha", 1f, 0.5f, 1f)
            animatorBall.repeatCount = -1
            val animatorHoroscope = ObjectAnimator.ofFloat(futureGuideHoroscope, "alpha", 0.3f, 0f, 0f, 0.3f)
            animatorHoroscope.repeatCount = -1
            animatorSet.play(animatorBall).with(animatorHoroscope)
            animatorSet.setDuration(3400L).start()
        }, 0L, 1)
    }

    companion object
}
