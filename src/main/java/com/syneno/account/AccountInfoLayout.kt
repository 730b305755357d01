/*
 * Drives a three-step account setup screen: gender buttons, then a year/month/day birthday picker,
 * then a grid of avatars. Each step is a state object built around this layout, and currentState
 * points at the active one. Clicks call the active state's goNext or goBack. Gender and birthday
 * choices are kept in the current* fields and written into AvatarConfigStore.defaultConfig by the
 * click handler and updateBirthdayResult. Views are looked up lazily, so the wiring in initView
 * runs only from onFinishInflate, after inflation.
 */
package com.syneno.account

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.account.AccountManager
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.location.PredictManager
import com.syneno.function.ar.ui.widget.BasePickerView
import com.syneno.function.ar.ui.widget.CenterDecoration
import com.syneno.function.ar.ui.widget.PickerView
import com.syneno.ui.RippleHelper
import com.kooky.R
import unnamed.Analytics
import unnamed.AvatarConfigStore
import unnamed.ListAdapter
import unnamed.NumberRangeAdapter
import unnamed.SharedPrefsManager
import java.util.ArrayList
import java.util.Calendar

class AccountInfoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : RelativeLayout(context, attrs,
    defStyleAttr), View.OnClickListener {

  companion object {
    /**
     * Both lists have nine entries and share the same final drawable.
     */
    val boyAvatars: List<Int> = listOf(R.drawable.boy_01, R.drawable.boy_02, R.drawable.boy_03,
        R.drawable.boy_04, R.drawable.boy_05, R.drawable.boy_06, R.drawable.boy_07,
        R.drawable.boy_08, R.drawable.sign_button_custom)

    val girlAvatars: List<Int> = listOf(R.drawable.girl_01, R.drawable.girl_02, R.drawable.girl_03,
        R.drawable.girl_04, R.drawable.girl_05, R.drawable.girl_06, R.drawable.girl_07,
        R.drawable.girl_08, R.drawable.sign_button_custom)

    fun getMaleAvatars(): List<Int> = boyAvatars

    fun getFemaleAvatars(): List<Int> = girlAvatars
  }

  /**
   * Lazy lookups resolve on first access, which must come after the layout is inflated.
   */
  val tvTitle: TextView by lazy { findViewById<TextView>(R.id.tv_title) }
  val btnBack: ImageView by lazy { findViewById<ImageView>(R.id.back) }

  val tips: TextView by lazy { findViewById<TextView>(R.id.tips) }

  val tips2: TextView by lazy { findViewById<TextView>(R.id.tips2) }

  val genderPicker: ViewGroup by lazy { findViewById<ViewGroup>(R.id.gender_picker) }

  val btnMale: View by lazy { findViewById<View>(R.id.male) }
  val tvMale: TextView by lazy { findViewById<TextView>(R.id.boy) }

  val btnFemale: View by lazy { findViewById<View>(R.id.female) }
  val tvFemale: TextView by lazy { findViewById<TextView>(R.id.girl) }

  val birthdayPicker: ViewGroup by lazy { findViewById<ViewGroup>(R.id.birthday_picker) }

  val pickYear: PickerView<Int> by lazy { findViewById<PickerView<Int>>(R.id.pick_first) }
  val pickMonth: PickerView<String> by lazy { findViewById<PickerView<String>>(R.id.pick_second) }
  val pickDay: PickerView<String> by lazy { findViewById<PickerView<String>>(R.id.pick_third) }

  val avatarPicker: RecyclerView by lazy { findViewById<RecyclerView>(R.id.avatar_picker) }

  val btnContinue: View by lazy { findViewById<View>(R.id.btn_continue) }

  val genderBirthdayResult: TextView by lazy { findViewById<TextView>(R.id.gender_birthday_result) }

  /**
   * Becomes true only once, through setOnlyShowAvatarInfo, and nothing in this class sets it back.
   */
  val onlyShowAvatarInfo: Boolean
    get() = _onlyShowAvatarInfo

  private var _onlyShowAvatarInfo: Boolean = false

  val genderState: GenderState = GenderState(this)
  val birthdayState: BirthdayState = BirthdayState(this)
  val avatarState: AvatarState = AvatarState(this)

  /**
   * Starts at the gender step, which initView shows. setOnlyShowAvatarInfo can jump straight to
   * avatarState.
   */
  var currentState: AccountState = genderState

  var currentConstraintId: Int = R.id.gender_picker

  /**
   * Stays -1 until a non-custom avatar is tapped in the grid.
   */
  var currentAvatarPosition: Int = -1

  /**
   * The defaults 2000/1/1 match the year picker's initial position 80 (1920 + 80) and the first
   * entries of the month and day lists.
   */
  var currentYearValue: Int = 2000
    private set
  var currentMonthValue: Int = 1
    private set
  var currentDayValue: Int = 1
    private set
  var currentGenderCode: Int = 1
    private set
  var currentGenderStr: String = ""
    private set
  var custom: Boolean = false

  /**
   * Order matters: matchHoroscope maps an unrecognised name to the first entry.
   */
  private val horoscopes: ArrayList<String> = arrayListOf(
      ResourceUtils.getString(
          R.string.horoscope_constellation_1),
      ResourceUtils.getString(R.string.horoscope_constellation_2),
      ResourceUtils.getString(R.string.horoscope_constellation_3),
      ResourceUtils.getString(R.string.horoscope_constellation_4),
      ResourceUtils.getString(R.string.horoscope_constellation_5),
      ResourceUtils.getString(R.string.horoscope_constellation_6),
      ResourceUtils.getString(R.string.horoscope_constellation_7),
      ResourceUtils.getString(R.string.horoscope_constellation_8),
      ResourceUtils.getString(R.string.horoscope_constellation_9),
      ResourceUtils.getString(R.string.horoscope_constellation_10),
      ResourceUtils.getString(R.string.horoscope_constellation_11),
      ResourceUtils.getString(R.string.horoscope_constellation_12))

  override fun onClick(v: View?) {
    if (null != v) {
      when (v.id) {
        R.id.male, R.id.female -> {
          // Gender codes are 1 for male and 2 for female. The label text is kept for the summary
          // line, which is refreshed before the state advances.
          val gender = if (v.id == R.id.male) {
            currentGenderCode = 1
            currentGenderStr = tvMale.text.toString()
            1
          } else {
            currentGenderCode = 2
            currentGenderStr = tvFemale.text.toString()
            2
          }

          AvatarConfigStore.defaultConfig.sex = gender
          updateBirthdayResult()
          currentState.goNext()
        }
        R.id.btn_continue -> {
          // The event is chosen after goNext runs. So the old-user event fires only when the
          // preference flag is set and the step just reached is the avatar step.
          currentState.goNext()
          if (SharedPrefsManager.getBoolean("setOnlyShowAvatarInfo", false) && currentState == avatarState) {
            Analytics.logEvent("choose_head_old_user_click", "click", "1")
          } else {
            Analytics.logEvent("choose_head_new_user_click", "click", "1")
          }
        }
        R.id.back -> {
          // With no account available, pressing back on the first step hides the whole layout
          // before goBack runs.
          if (!AccountManager.isAvailable() && currentState == genderState) this.visibility = View.GONE
          currentState.goBack()
        }
      }
    }
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    initView()
    setupViewStyles()
  }

  /**
   * Only the first call takes effect. It sets the gender code and shows the avatar step directly,
   * skipping the gender and birthday steps.
   */
  fun setOnlyShowAvatarInfo(code: Int) {
    if (!_onlyShowAvatarInfo) {
      _onlyShowAvatarInfo = true
      currentGenderCode = code
      currentState = avatarState
      currentState.show()
    }
  }

  /**
   * Returns the input unchanged when it equals one of the twelve loaded strings, and the first
   * string otherwise, so the summary always shows one of them.
   */
  fun matchHoroscope(horoscope: String): String {
    return when (horoscope) {
      horoscopes[0] -> horoscopes[0]
      horoscopes[1] -> horoscopes[1]
      horoscopes[2] -> horoscopes[2]
      horoscopes[3] -> horoscopes[3]
      horoscopes[4] -> horoscopes[4]
      horoscopes[5] -> horoscopes[5]
      horoscopes[6] -> horoscopes[6]
      horoscopes[7] -> horoscopes[7]
      horoscopes[8] -> horoscopes[8]
      horoscopes[9] -> horoscopes[9]
      horoscopes[10] -> horoscopes[10]
      horoscopes[11] -> horoscopes[11]
      else -> horoscopes[0]
    }
  }

  private fun isLeapYear(): Boolean {
    // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
    return currentYearValue % 4 == 0 && currentYearValue % 100 != 0 || currentYearValue % 400 == 0
  }

  // In the current year and month only days up to today can be picked.
  private fun updateDayPicker() {
    val nowYear: Int = getNowYear()
    val nowMonth: Int = getNowMonth()
    var nowDay: Int = getNowDay()

    // Example: with today being 15 March and March of the current year selected, the list is 01 to
    // 15. February 2023 gives 28 entries. Other months take their length from getMonthDays,
    // indexed from 0.
    nowDay = if (currentYearValue == nowYear && currentMonthValue == nowMonth) nowDay
    else if (currentMonthValue == 2) {
      if (isLeapYear()) 29 else 28
    } else PredictManager.getMonthDays()[currentMonthValue - 1]

    val days = ArrayList<String>()
    // Entries are zero-padded and start at 01, so the day listener's position + 1 is the day
    // number.
    for (i: Int in 1.rangeTo(nowDay)) {
      days.add(if (i < 10) "0$i" else "$i")
    }

    pickDay.setAdapter(ListAdapter(days))
  }

  private fun updateMonthPicker() {
    val nowYear: Int = getNowYear()
    val nowMonth: Int = getNowMonth()

    // In the current year only months up to the current one are offered, so no future birthday can
    // be picked.
    pickMonth.setAdapter(if (currentYearValue == nowYear) ListAdapter(
        PredictManager.getMonthNamesUntil(nowMonth)) else ListAdapter(
        PredictManager.getMonthNames()))
  }

  @SuppressLint("SetTextI18n")
  private fun updateBirthdayResult() {
    // The lookup key is unpadded (2000/1/5), while the displayed text (2000.01.05) and the stored
    // birth string (2000/01/05) are zero-padded.
    val horoscope: HoroscopeHelper.Horoscope = HoroscopeHelper.findConstellation(
        "$currentYearValue/${currentMonthValue}/$currentDayValue")
    genderBirthdayResult.text =
        "$currentYearValue.${if (currentMonthValue < 10) "0$currentMonthValue" else currentMonthValue.toString()}.${if (currentDayValue < 10) "0$currentDayValue" else currentDayValue.toString()} ${matchHoroscope(
            horoscope.name)} $currentGenderStr"

    AvatarConfigStore.defaultConfig.birth = "$currentYearValue/${if (currentMonthValue < 10) "0$currentMonthValue" else currentMonthValue.toString()}/${if (currentDayValue < 10) "0$currentDayValue" else currentDayValue.toString()}"
  }

  /**
   * Each of these calendar reads returns a fixed fallback if the read throws.
   */
  private fun getNowDay(): Int {
    val calendar = Calendar.getInstance()
    return try {
      calendar.get(Calendar.DAY_OF_MONTH)
    } catch (e: Exception) {
      1
    }
  }

  private fun getNowMonth(): Int {
    val calendar = Calendar.getInstance()
    return try {
      calendar.get(Calendar.MONTH) + 1
    } catch (e: Exception) {
      1
    }
  }

  private fun getNowYear(): Int {
    val calendar = Calendar.getInstance()
    return try {
      calendar.get(Calendar.YEAR)
    } catch (e: Exception) {
      2020
    }
  }

  /**
   * All three wheels share this setup: vertical, wrapping around at the ends, and changed only by
   * scrolling, not by tapping.
   */
  private fun stylePicker(view: PickerView<*>) {
    with(view) {
      setHorizontal(false)
      setTextSize(15, 20)
      setIsCirculation(true)
      setCanTap(false)
      setDisallowInterceptTouch(false)
      setTextColors(Color.BLACK, ResourceUtils.getColor(
          R.color.pick_view_out_color))
      setItemSize(50)
      val margin = DeviceUtils.dpToPxInt(view.context, 5f)
      setCenterDecoration(
          CenterDecoration(view.context).setLineColor(0).setMargin(
              margin, margin, margin, margin).setLineWidth(3f).setRadius(0f))
    }
  }

  private fun setupViewStyles() {
    // Ripples are applied to the four buttons only on API 23 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      val btnList = listOf(btnBack, btnMale, btnFemale, btnContinue)
      btnList.forEach { RippleHelper.setViewRipple(it) }
    }
  }

  private fun initView() {
    setClickable(true)
    // The gender step is shown before any listener is attached.
    currentState.show()

    btnBack.setOnClickListener(this)

    btnMale.setOnClickListener(this)
    btnFemale.setOnClickListener(this)
    btnContinue.setOnClickListener(this)
    pickYear.setShadowColors(null)
    pickMonth.setShadowColors(null)
    pickDay.setShadowColors(null)

    avatarPicker.addItemDecoration(AvatarItemDecoration())
    avatarPicker.layoutManager = GridLayoutManager(avatarPicker.context, 3)
    avatarAdapter = AvatarAdapter()
    // A custom item clears the adapter and advances from the avatar step. Any other item records
    // its position and enables the continue button.
    avatarAdapter?.setOnItemClickListener { position, custom ->
      this@AccountInfoLayout.custom = custom
      if (custom) {
        avatarAdapter?.reset()
        avatarState.goNext()
      } else {
        currentAvatarPosition = position
        btnContinue.isEnabled = true
      }
    }
    avatarPicker.adapter = avatarAdapter

    val daysStr = ArrayList<String>()

    // Starts with 31 days. updateDayPicker rebuilds the list once a month or year is picked.
    for (i: Int in 1.rangeTo(31)) {
      daysStr.add(if (i < 10) "0$i" else "$i")
    }

    pickDay.setAdapter(ListAdapter(daysStr))
    stylePicker(pickDay)

    pickDay.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
      override fun onSelected(view: BasePickerView<Any>?, position: Int) {
        currentDayValue = position + 1

        updateBirthdayResult()
      }
    })

    pickMonth.setAdapter(ListAdapter(PredictManager.getMonthNames()))
    stylePicker(pickMonth)

    pickMonth.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
      override fun onSelected(view: BasePickerView<Any>?, position: Int) {
        currentMonthValue = position + 1
        // The day resets to 1 because the rebuilt day list may be shorter than the old selection.
        currentDayValue = 1
        updateDayPicker()
        updateBirthdayResult()
      }

    })

    // Positions run from 1920 to the current year, so position 80 is 2000, and the listener adds
    // 1920 back.
    pickYear.setAdapter(NumberRangeAdapter(1920, getNowYear()))
    pickYear.setSelectedPosition(80)
    stylePicker(pickYear)

    pickYear.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
      override fun onSelected(view: BasePickerView<Any>?, position: Int) {
        currentYearValue = position + 1920
        // The month list is rebuilt first. Month and day are then reset to 1 before the day list
        // is rebuilt for January of the new year.
        updateMonthPicker()
        currentMonthValue = 1
        currentDayValue = 1
        updateDayPicker()
        updateBirthdayResult()
      }

    })
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Clears the adapter's state whenever the layout leaves the window.
    avatarAdapter?.reset()
  }

  /**
   * Null until initView creates it. Other code can read it but only this class can replace it.
   */
  var avatarAdapter: AvatarAdapter? = null
    private set

}
