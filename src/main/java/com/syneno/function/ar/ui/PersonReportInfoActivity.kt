/*
 * Collects a person's name, birthday, birth time, country and city, validates them, and runs a
 * horoscope prediction before opening the result screen. On start it registers for EventBus
 * events, reads face data from ExpiringCache, then fills the form from CloudManager when the
 * network is up and may start the prediction right away. Popups and text watchers write the
 * private form fields, and refreshDisplay copies them into views and enables or disables the show
 * button. startPrediction shows a loading overlay and calls ConstellationApi. On success,
 * constellationCallback leads to startProgressCompletion, which caches the results under fixed
 * keys and opens PersonReportResultActivity; on failure it shows a retry view.
 */
package com.syneno.function.ar.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.ResUtils
import com.android.absbase.utils.ToastUtils
import com.android.account.AccountManager
import com.android.account.LoginActivity
import com.android.permissions.compat.PermissionCallback
import com.android.permissions.compat.PermissionManager
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.app.Base2Activity
import com.syneno.function.ExpiringCache
import com.syneno.function.location.DateFormatter
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.location.LocationHelper
import com.syneno.function.ar.ui.widget.BirthDayPopupWindow
import com.syneno.function.ar.ui.widget.CountryPopupWindow
import com.syneno.function.ar.ui.widget.LayoutPopupWindow
import com.syneno.function.ar.ui.widget.TimePopupWindow
import com.syneno.function.edit.ui.DetectFaceAnimationView
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.function.http.bean.ConstellationBean
import com.syneno.ui.activity.MainActivity
import com.syneno.ui.fragment.FaceDetectBean
import com.syneno.utils.InputMethodUtils
import com.syneno.utils.NotchHelper

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import unnamed.AppHelper
import unnamed.Analytics
import unnamed.ConstellationApi
import unnamed.ErrorMessage
import unnamed.ResponseCallback
import unnamed.ShareContinueEvent
import unnamed.ValueListHolder

/**
 * The form values live in personName, birthDate, countryName, birthTime and cityName. Popups and
 * watchers write them, and saveInfo copies them to CloudManager.
 */
class PersonReportInfoActivity : Base2Activity(), View.OnClickListener, PermissionCallback {
    private val networkErrorView: HoroscopeNetworkErrorView by lazy {
        findViewById<HoroscopeNetworkErrorView>(
                R.id.person_report_network_error
        )
    }

    /**
     * Passed to every popup as its dismiss listener, so closing a popup moves focus back to the
     * root layout and no text field gets its cursor back.
     */
    private val refreshCallback = object : LayoutPopupWindow.DismissListener {

        override fun call() {
            resetFocus()
        }
    }

    /**
     * Handles the request started by startPrediction. Both branches post their work through
     * AdaptiveRunnable.launcher instead of changing views inside the callback.
     */
    private val constellationCallback = object : ResponseCallback<ConstellationBean> {
        override fun onSuccess(result: ValueListHolder<ConstellationBean>) {
            // Holds the result for 2000 before finishing the progress bar, the same figure passed
            // to startProgressAnimation. A null value is passed on, and startProgressCompletion
            // then caches no constellation entry.
            AdaptiveRunnable.launcher.post({ startProgressCompletion(result.value) }, 2000, 1)

        }

        override fun onError(error: ErrorMessage?) {
            AdaptiveRunnable.launcher.post({
                // Only an error whose type is 2 keeps the message already in mError. A null error
                // or any other type replaces it with the generic other-error string.
                if (error == null || error.type != 2) {
                    networkErrorView.mError.text =
                            AppHelper.getContext().resources.getString(R.string.horoscope_network_others_error)
                }
                networkErrorView.errorLayout.background = ResUtils.getDrawable(R.drawable.future_guide_bg)
                networkErrorView.mHoroscopeErrorBg.setVisibility(View.GONE)
                networkErrorView.setVisibility(View.VISIBLE)
                // Hiding the loading overlay leaves the error view as the visible layer.
                loadingLayout.setVisibility(View.GONE)
                networkErrorView.setOnClickListener(this@PersonReportInfoActivity)
                networkErrorView.mNetworkErrorBack.setOnClickListener {
                    networkErrorView.setVisibility(View.GONE)
                }
                // Retry runs the whole prediction again and restores the default network-error
                // text, which an earlier failure may have replaced with the other-error string.
                networkErrorView.mNetworkErrorClick.setOnClickListener {
                    startPrediction()
                    networkErrorView.setVisibility(View.GONE)
                    networkErrorView.mError.text =
                            AppHelper.getContext().resources.getString(R.string.horoscope_network_error)
                }
            }, 100, 1)
        }

    }

    /**
     * Replaces any existing filters on the field with one that drops input equal to exactly one
     * newline, so pressing Enter adds nothing. Returning null keeps any other input unchanged,
     * including pasted text that merely contains a newline.
     */
    private fun blockNewlines(text: EditText) {
        text.filters =
                arrayOf(InputFilter { source, _, _, _, _, _ ->
                    val sourceTmp = source.toString()
                    // 拦截回车键
                    if (sourceTmp.contentEquals("\n")) "" else null
                })
    }

    /**
     * Caps the name near 20 characters. onTextChanged records the full new text, and
     * afterTextChanged trims when that text is longer than 20. Example: typing a 21st character
     * with the cursor at 21 deletes the range 20 to 21, leaving 20 characters. The setText call
     * re-enters this watcher, which then sees 20 characters and does not trim again.
     */
    private fun limitNameLength() {
        nameEdit.addTextChangedListener(object : TextWatcher {
            private var selectionStart: Int? = null
            private var selectionEnd: Int? = null
            private var previousText: CharSequence? = null
            override fun afterTextChanged(editable: Editable?) {
                selectionStart = nameEdit.selectionStart
                selectionEnd = nameEdit.selectionEnd
                if (previousText!!.length > 20) {
                    if (editable != null) {
                        editable.delete(selectionStart!! - 1, selectionEnd!!)
                    }
                    val tempselection = selectionEnd
                    nameEdit.setText(editable)
                    nameEdit.setSelection(tempselection!!)
                }
                // Runs after every change, trimmed or not, so the submit button follows the name
                // field.
                refreshDisplay()
            }

            override fun beforeTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    sequence: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                previousText = sequence
                // Only insertions (count above 0) mark the form changed. A pure deletion leaves
                // infoChanged as it was.
                if (count > 0) {
                    infoChanged = true
                }
            }
        })
    }

    /**
     * Ends the loading flow. After the progress view finishes, it waits 1000 more, opens the
     * result screen with cache keys instead of the objects, and finishes this activity so that
     * back does not return to the form.
     */
    private fun startProgressCompletion(bean: ConstellationBean?) {
        // Once the progress finishes, wait a moment and open the result page
        predictProgressView.completeProgress(Runnable {
            postDelayed(Runnable {
                loadingAnimation.cancelAnimation()
                loadingAnimation.refreshDrawableState()
                loadingAnimation.visibility = View.GONE
                // The result screen receives both keys even when faceDetectBean or bean is null
                // and nothing was stored under that key.
                faceDetectBean?.let {
                    ExpiringCache.put("key_asqw_head", it)
                }
                bean?.let {
                    ExpiringCache.put("key_constellationBean", it)
                }
                loadingLayout.visibility = View.GONE
                // For a birthDate of "1990/05/17" the parts are 1990, 05 and 17, so 17 and then 05
                // are passed. A missing part falls back to "01".
                val dateParts = birthDate.split("/")
                PersonReportResultActivity.start(
                        this,
                        "key_asqw_head",
                        "key_constellationBean",
                        dateParts.getOrNull(2) ?: "01",
                        dateParts.getOrNull(1) ?: "01",
                        HoroscopeHelper.findConstellation(birthDayView.text.toString()).name,
                        "person_report_info"
                )
                finish()
            }, 1000)
        })
    }

    /**
     * Fills the form from CloudManager only when the network is up. Offline it just shows a toast,
     * every field stays empty, and submit stays disabled.
     */
    private fun loadCachedInfo() {
        if (HoroscopeHelper.isNetworkAvailable(AppHelper.getContext())) {
            var cloudName = CloudManager.getUserName()
            // A null cloud name leaves personName untouched. An empty one falls back to the
            // account display name, and a null display name becomes empty.
            if (cloudName != null) {
                if (cloudName.isEmpty()) {
                    cloudName =
                            AccountManager.getAccountInfo().displayName
                }
                this.personName = cloudName ?: ""
            }
            var cloudDate = CloudManager.getBirthday()
            if (cloudDate != null) {
                this.birthDate = cloudDate
            }
            var cloudCountry = CloudManager.getCountry()
            if (cloudCountry != null) {
                this.countryName = cloudCountry
            }
            // birthTime is taken as returned, unlike the other values, which are kept only when
            // not null.
            this.birthTime = CloudManager.getBirthTime()
            var cloudCity = CloudManager.getCity()
            if (cloudCity != null) {
                this.cityName = cloudCity

            }
            if (personName.isEmpty()) {
                titleView.setText(
                        ResUtils.getString(R.string.camera_person_no_info_title_text)
                )
            }
            // Cursors are placed at the end of the loaded text.
            nameEdit.setText(this.personName)
            cityEdit.setText(this.cityName)
            nameEdit.setSelection(this.personName.length)
            cityEdit.setSelection(this.cityName.length)
            // Cursors stay hidden until the user taps a field, and onClick shows them again.
            nameEdit.isCursorVisible = false
            cityEdit.isCursorVisible = false
            refreshDisplay()
            // Birth time is not required for the automatic start.
            allInfoFilled =
                    personName.isNotEmpty() && birthDate.isNotEmpty() && countryName.isNotEmpty() &&
                    cityName.isNotEmpty()
            var isNeedRefresh = CloudManager.getPersonReportCode()
            // The prediction starts without a tap only when all four fields are filled and the
            // stored report code is not empty.
            if (allInfoFilled && isNeedRefresh != "") {
                startPrediction()
            }
        } else {
            ToastUtils.instance.showToast(
                    ResUtils.getString(R.string.person_report_info_not_NetworkConnect)
            )
        }
    }

    /**
     * For whichever field has focus, hides the keyboard, moves focus to the root through
     * resetFocus and hides that field's cursor. With neither field focused it does nothing.
     */
    private fun clearFocusAndHideCursors() {
        if (nameEdit.hasFocus()) {
            nameEdit.requestFocus()
            InputMethodUtils.hideKeyboard(this, nameEdit)
            resetFocus()
            nameEdit.isCursorVisible = false
        }
        if (cityEdit.hasFocus()) {
            cityEdit.requestFocus()
            InputMethodUtils.hideKeyboard(this, cityEdit)
            resetFocus()
            cityEdit.isCursorVisible = false
        }
    }

    /** Moves focus off the text fields to the root, so no field keeps its cursor. */
    private fun resetFocus() {
        rootLayout.isFocusableInTouchMode = true
        rootLayout.requestFocus()
    }

    /**
     * Shows the loading overlay and starts the progress animation before the request is sent, so
     * the wait is visible at once. The response arrives in constellationCallback.
     */
    private fun startPrediction() {
        loadingAnimation.setVisibility(View.VISIBLE)
        loadingAnimation.playAnimation()
        loadingLayout.setVisibility(View.VISIBLE)
        predictProgressView.setVisibility(View.VISIBLE)
        predictProgressView.show()
        predictProgressView.setProgress(1)
        predictProgressView.startProgressAnimation(2000)
        predictProgressView.setTextColor(
                -1)
        // The constellation here comes from the birthDate field, while startProgressCompletion
        // takes the name from birthDayView's text. refreshDisplay keeps the two equal.
        val constellation = HoroscopeHelper.findConstellation(
                this.birthDate
        )
        // Sends the constellation type, the fixed value "1" and today's date as yyyy-MM-dd from
        // the current clock.
        ConstellationApi.fetchConstellation(
                constellation.type,
                "1",
                date = DateFormatter.formatTime(
                        System.currentTimeMillis(),
                        "yyyy-MM-dd"
                ),
                callback = constellationCallback
        )
    }

    /**
     * Face data handed over through ExpiringCache in onCreate and cached again under key_asqw_head
     * for the result screen.
     */
    private var faceDetectBean: FaceDetectBean? =
            null
    private val permissionHelper = PermissionManager.instance.getHelper()
    private val locationPermissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * Lets onPermissionsDenied ask once more per request. It is reset each time
     * requestLocationPermission runs.
     */
    private var permissionRetried = false

    private fun requestLocationPermission() {
        permissionRetried = false
        val rationale = resources.getString(R.string.tips_ration_gps)
        // Asks for fine and coarse location together, showing the GPS rationale text.
        permissionHelper.requestWithRationale(
                this, rationale, 0x05,
                *locationPermissions
        )
    }

    /**
     * infoChanged is set by any edit or popup choice and decides whether the show button saves
     * first. canSubmit mirrors the button state. allInfoFilled is computed only in loadCachedInfo.
     */
    private var infoChanged = false
    private var canSubmit = false
    private var allInfoFilled = false

    companion object {
        /**
         * Starts the form with a cache key for face data and a scene tag as extras. A null context
         * does nothing, and onCreate reads the key back from KEY_FACE_EXTRA.
         */
        fun start(
                context: Context?,
                keyExtra: String,
                scene: String
        ) {
            context?.also {
                val newIntent = Intent(it, PersonReportInfoActivity::class.java)
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                newIntent.putExtra("KEY_FACE_EXTRA", keyExtra)
                newIntent.putExtra("KEY_SCENE_EXTRA", scene)
                it.startActivity(newIntent)
            }
        }
    }

    /**
     * personName and cityName take the current edit text. commitConfig runs even when there is no
     * current setting.
     */
    private fun saveInfo() {
        val param = CloudManager.getCurrentSetting()
        if (param != null) {
            param.storage.birthday = this.birthDate
            personName = nameEdit.text.toString()
            param.storage.username = this.personName
            param.storage.userTime = this.birthTime
            param.storage.country = this.countryName
            cityName = cityEdit.text.toString()
            param.storage.city = this.cityName
        }
        CloudManager.commitConfig()
    }

    private var personName = ""
    private var birthDate = ""
    private var countryName = ""
    /**
     * -2 means no birth time has been chosen, and refreshDisplay then leaves timeView unchanged.
     */
    private var birthTime = -2L
    private var cityName = ""
    /**
     * Popups are built on first use and reused, so their listeners are set only once.
     */
    private var countryPopup: CountryPopupWindow? = null
    private var timePopup: TimePopupWindow? = null

    /**
     * Copies birthday, country and time into their views. Name and city are skipped because their
     * edit fields already hold the text.
     */
    private fun refreshDisplay() {
        birthDayView.setText(this.birthDate)
        countryView.setText(this.countryName)
        if (birthTime != -2L) {
            timeView.setText(DateFormatter.formatTime(birthTime, "HH:mm:ss"))
        }
        updateSubmitState()
    }

    /**
     * Returns true only when location permission is held and LocationHelper reports a provider.
     * Without permission it starts the rationale request. With permission but no provider it asks
     * for background location on API 23 and below, and on later versions just returns false.
     */
    private fun checkLocationEnabled(): Boolean {
        if (!permissionHelper.hasPermissions(
                this,
                *locationPermissions
        )
        ) {
            requestLocationPermission()
        } else if (Build.VERSION.SDK_INT <= 23) {
            if (!LocationHelper.hasLocationProvider()) {
                permissionHelper.requestBackgroundLocation(this)
            } else {
                return true
            }
        } else if (LocationHelper.hasLocationProvider()) {
            return true
        }
        return false
    }

    /**
     * Both backgrounds are loaded once, when the activity is constructed, and updateSubmitState
     * swaps between them.
     */
    private val enabledBackground = ResUtils.getDrawable(
            R.drawable.shape_horoscope_info_next_bg
    )
    private val disabledBackground = ResUtils.getDrawable(
            R.drawable.shape_horoscope_info_next_unable_bg
    )

    /**
     * Reads the views, not the fields, and ignores birth time. Example: with name and birthday
     * filled but city empty, canSubmit is false and the button becomes unclickable with the
     * disabled background.
     */
    private fun updateSubmitState() {
        canSubmit = nameEdit.text.toString().length > 0 && birthDayView.text.length > 0
                && countryView.text.length > 0 && cityEdit.text.toString().length > 0
        if (canSubmit) {
            showButton.isClickable = true
            showButton.background = enabledBackground
        } else {
            showButton.isClickable = false
            showButton.background = disabledBackground
        }
    }

    /**
     * Asks again once without the rationale text, whatever the request code.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (!permissionRetried) {
            permissionRetried = true
            permissionHelper.requestPermissions(this, *locationPermissions)
        }
    }

    /**
     * Fills the country from the device location on the launcher, with no delay, and only when a
     * provider exists. It does not set infoChanged, so this country is saved only if another edit
     * also set that flag.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (LocationHelper.hasLocationProvider()) {
            AdaptiveRunnable.launcher.post({
                countryName =
                        LocationHelper.getCountryName() ?: ""
                refreshDisplay()
            }, 0, 1
            )
        }
    }

    /**
     * A single click handler for every view registered in onCreate, dispatched by view id.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.rl_layout -> {
                clearFocusAndHideCursors()
            }

            R.id.iv_back -> {
                this.finish()
            }

            R.id.tv_info_birthday -> {
                clearFocusAndHideCursors()
                // The popup is built once, and later taps reuse it and its date listener.
                if (birthDayPopup == null) {
                    birthDayPopup =
                            BirthDayPopupWindow(
                                    this,
                                    dismissListener = refreshCallback
                            )
                    birthDayPopup?.run {
                        setOnDateSelected(object : LayoutPopupWindow.DateSelectListener<Int, Int, Int> {
                            override fun onDateSelected(
                                    year: Int,
                                    month: Int,
                                    day: Int,
                                    timeRow: Long,
                                    date: String
                            ) {
                                infoChanged = true
                                birthDate =
                                        date
                                refreshDisplay()
                            }
                        })
                    }
                }
                birthDayPopup?.showInPlace(rootLayout, Gravity.BOTTOM, 0, 0)
            }

            R.id.tv_info_country -> {
                clearFocusAndHideCursors()
                // The first country tap only runs the location check and sets the request-GPS
                // flag, and shows no popup. Once that flag is set, each tap opens the country list
                // instead.
                if (!AppSettings.isRequestGps()) {
                    checkLocationEnabled()
                    AppSettings.setRequestGps(true)
                } else {
                    if (countryPopup == null) {

                        countryPopup = CountryPopupWindow(
                                this, dismissListener = refreshCallback)
                        countryPopup?.run {
                            setOnCountrySelected(object :
                                    LayoutPopupWindow.CountrySelectListener {
                                override fun onCountrySelected(value: String) {
                                    infoChanged = true
                                    countryName = value
                                    refreshDisplay()
                                }
                            })
                        }
                    }
                    countryPopup?.showInPlace(rootLayout, Gravity.BOTTOM, 0, 0)
                }
            }

            // Tapping a text field shows its cursor again, after loadCachedInfo or
            // clearFocusAndHideCursors hid it.
            R.id.ed_info_name -> {
                nameEdit.isCursorVisible = true
            }

            R.id.ed_info_town -> {
                cityEdit.isCursorVisible = true
            }

            R.id.ed_info_time -> {
                clearFocusAndHideCursors()
                if (timePopup == null) {
                    timePopup =
                            TimePopupWindow(this, dismissListener = refreshCallback)
                    timePopup?.run {
                        setTimeListener(object : LayoutPopupWindow.DateSelectListener<Int, Int, String> {
                            override fun onDateSelected(
                                    hour: Int,
                                    minute: Int,
                                    thirdValue: String,
                                    time: Long,
                                    date: String
                            ) {
                                infoChanged = true
                                birthTime = time
                                refreshDisplay()
                            }
                        })
                    }
                }
                timePopup?.showInPlace(rootLayout, Gravity.BOTTOM, 0, 0)
            }

            // Saves only when something changed, and saves even if the form is incomplete. The
            // prediction then needs all four fields and a network, and shows a toast when offline.
            R.id.tv_show -> {
                Analytics.instance.logEvent(
                        "person_report_info_show_click",
                        "click", "1"
                )
                if (infoChanged) {
                    saveInfo()
                }
                if (nameEdit.text.toString().length > 0 &&
                        birthDayView.text.length > 0 &&
                        countryView.text.length > 0 && cityEdit.text.toString().length > 0
                ) {
                    if (HoroscopeHelper.isNetworkAvailable(
                                    AppHelper.getContext()
                            )
                    ) {
                        startPrediction()
                    } else {
                        ToastUtils.instance.showToast(
                                ResUtils.getString(R.string.person_report_info_not_NetworkConnect)
                        )
                    }
                }
            }
        }
    }

    private val titleView: TextView by lazy {
        findViewById<TextView>(R.id.tv_title)
    }

    private val nameEdit: EditText by lazy {
        findViewById<EditText>(R.id.ed_info_name)
    }

    private val birthDayView: TextView by lazy {
        findViewById<TextView>(R.id.tv_info_birthday)
    }

    private val timeView: TextView by lazy {
        findViewById<TextView>(R.id.ed_info_time)
    }

    private val countryView: TextView by lazy {
        findViewById<TextView>(R.id.tv_info_country)
    }

    private val cityEdit: EditText by lazy {
        findViewById<EditText>(R.id.ed_info_town)
    }

    private val closeButton: ImageView by lazy {
        findViewById<ImageView>(R.id.iv_back)
    }

    private val rootLayout: ViewGroup by lazy {
        findViewById<ViewGroup>(R.id.rl_layout)
    }

    private val showButton: TextView by lazy {
        findViewById<TextView>(R.id.tv_show)
    }

    private val predictProgressView: DetectFaceAnimationView by lazy {
        findViewById<DetectFaceAnimationView>(
                R.id.predict_baby_process
        )
    }

    private val loadingAnimation: LottieAnimationView by lazy {
        findViewById<LottieAnimationView>(
                R.id.anim_loading_view
        )
    }
    private val loadingLayout: ViewGroup by lazy {
        findViewById<ViewGroup>(
                R.id.rl_loading_layout
        )
    }

    private var birthDayPopup: BirthDayPopupWindow? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        NotchHelper.instance.setTranslucentBars(window)
        val faceUrl = intent.getStringExtra("KEY_FACE_EXTRA")
        intent.getStringExtra("KEY_SCENE_EXTRA")
        // The content must be set before any lazy view property is read, since each one calls
        // findViewById on first access.
        setContentView(R.layout.activity_person_report_info)
        val allClickView =
                arrayOf(
                        rootLayout,
                        closeButton,
                        birthDayView,
                        countryView,
                        nameEdit,
                        showButton,
                        cityEdit,
                        timeView
                )
        allClickView.forEach {
            it.setOnClickListener(this)
        }
        // The key comes from KEY_FACE_EXTRA. A missing entry, or one of another type, leaves
        // faceDetectBean null, and then nothing is cached under key_asqw_head.
        faceDetectBean = ExpiringCache.take(faceUrl) as? FaceDetectBean
        // Unlike the name field, city has no length limit. Its watcher refreshes the display and
        // marks insertions as changes.
        cityEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                refreshDisplay()
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
                if (count > 0) {
                    infoChanged = true
                }
            }

        })

        blockNewlines(cityEdit)
        blockNewlines(nameEdit)

        // Order matters here. The city watcher is already attached, so a non-empty cached city
        // sets infoChanged. The name watcher is attached only afterwards, so the loaded name
        // neither marks a change nor gets trimmed past 20 characters.
        loadCachedInfo()
        limitNameLength()
    }

    /**
     * Pairs with the register call in onCreate, so the event handler stops receiving events once
     * the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result to the permission helper, with this activity as the
        // PermissionCallback.
        permissionHelper.handleRequestResult(
                requestCode, permissions, grantResults,
                this
        )
    }

    /**
     * Reacts only to events keyed KEY_PERSON_REPORT_CODE_aws, and finishes the form only when the
     * event names MainActivity or LoginActivity. The finish is posted instead of running inside
     * the event delivery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareContinueEvent(event: ShareContinueEvent) {
        if (TextUtils.equals("KEY_PERSON_REPORT_CODE_aws", event.key)) {
            this.post {
                val cls = event.activityClass
                if (cls == MainActivity::class.java) {
                    this@PersonReportInfoActivity.finish()
                } else if (cls == LoginActivity::class.java) {
                    this@PersonReportInfoActivity.finish()
                }
            }
        }
    }
}
