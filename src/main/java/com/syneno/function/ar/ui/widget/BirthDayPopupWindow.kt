/*
 * Shows a popup with up to three wheel pickers for year, month and day, and reports the chosen
 * birthday when OK is pressed. Each picker's selection listener writes its field and then calls
 * updateDateText, which reads all three selected positions again and rewrites the title. This
 * makes the pickers, not the fields, the source of truth. Picking a year rebuilds the month list,
 * and picking a year or a month rebuilds the day range. In lunar mode the year picker is shown and
 * the title includes the year; otherwise the year picker is hidden and the title shows only month
 * and day.
 */
package com.syneno.function.ar.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.location.DateFormatter
import com.syneno.function.location.PredictManager
import unnamed.ListAdapter
import unnamed.NumberRangeAdapter
import java.util.Calendar

class BirthDayPopupWindow @JvmOverloads constructor(context: Context, layoutId: Int
                                                    = R.layout.pop_birthday, isLunar: Boolean = true, dismissListener: LayoutPopupWindow.DismissListener? = null) : LayoutPopupWindow(context, layoutId, dismissListener) {

    /**
     * Starts at 2000, which matches the year picker's first position of 80 (1920 + 80).
     */
    private var year = 2000

    /**
     * Month and day are one-based, so the value 1 is the first picker row.
     */
    private var month = 1

    private var day = 1

    /**
     * Copied from the constructor argument after the visibility step; updateDateText uses it to
     * choose the title format.
     */
    private var isLunar = true

    /**
     * Read through !! elsewhere, so the layout must contain pick_first. In non-lunar mode the
     * picker is only hidden, and updateDateText still reads its position.
     */
    private var rawYear: PickerView<Int?>? = null

    private var rawMonth: PickerView<String?>

    private var rawDay: PickerView<Int?>

    private val okButton: TextView by lazy {
        findView(R.id.ok) as TextView
    }

    private val titleView: TextView by lazy {
        findView(R.id.tv_title) as TextView
    }

    private val yearView by lazy {
        findView(R.id.tv_year) as TextView
    }

    /**
     * Receives the date on OK; it is set or cleared through setOnDateSelected.
     */
    private var pickListener: LayoutPopupWindow.DateSelectListener<Int, Int, Int>? = null

    init {

        rawYear = findView(R.id.pick_first) as PickerView<Int?>?

        rawMonth = findView(R.id.pick_second) as PickerView<String?>

        rawDay = findView(R.id.pick_third) as PickerView<Int?>

        if (isLunar) {
            rawYear!!.visibility = View.VISIBLE
            yearView.visibility = View.VISIBLE
        } else {
            rawYear!!.visibility = View.GONE
            yearView.visibility = View.GONE
        }
        this.isLunar = isLunar

        // Taps are ignored while any wheel is still scrolling, so a selection that has not settled
        // is never reported.
        okButton.setOnClickListener {
            if (!rawYear!!.isScrolling && !rawMonth.isScrolling && !rawDay.isScrolling) {
                dismiss()

                // Zero-padding gives the "yyyy/MM/dd" form the parser expects. For example, year
                // 1985, month 3 and day 7 become "1985/03/07", which is passed both as text and as
                // the parsed time.
                val dayStr = if (day < 10) {
                    "0$day"
                } else {
                    day.toString()
                }

                val monthStr = if (month < 10) {
                    "0$month"
                } else {
                    month.toString()
                }

                val birthdayStr = year.toString() + "/" + monthStr + "/" + dayStr
                pickListener?.onDateSelected(year, month, day, DateFormatter.parseTime(birthdayStr, "yyyy/MM/dd"), birthdayStr)
            }
        }

        // Starts with 31 days; rebuildDayAdapter narrows the range once a month or year is picked.
        rawDay.setAdapter(NumberRangeAdapter(1, 31))
        rawDay.setHorizontal(false)
        rawDay.setTextSize(15, 20)
        rawDay.setIsCirculation(true)
        rawDay.setCanTap(false)
        rawDay.setDisallowInterceptTouch(false)
        rawDay.setColors(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
        rawDay.setItemSize(50)
        val padding = DeviceUtils.dpToPxInt(context, 5f)
        rawDay.setCenterDecoration(CenterDecoration(context).setStyle(0)
                .setMargin(padding, padding, padding, padding)
                .setRadius(3f)
                .setFillColor(Color.TRANSPARENT))
        rawDay.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
            override fun onSelected(view: BasePickerView<Any>, pos: Int) {
                // Positions are zero-based, so position 0 is day 1.
                day = pos + 1
                updateDateText()
            }
        })

        // updateDateText looks up the title text in the same name list by month - 1, so the two
        // stay aligned.
        if (isLunar) {
            rawMonth.setAdapter(ListAdapter(PredictManager.getLunarMonthNames()))
        } else {
            rawMonth.setAdapter(ListAdapter(PredictManager.getMonthNames()))
        }

        rawMonth.setHorizontal(false)
        rawMonth.setTextSize(15, 20)
        rawMonth.setIsCirculation(true)
        rawMonth.setCanTap(false)
        rawMonth.setDisallowInterceptTouch(false)
        rawMonth.setColors(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
        rawMonth.setItemSize(50)
        val padding1 = DeviceUtils.dpToPxInt(context, 5f)
        rawMonth.setCenterDecoration(CenterDecoration(context).setStyle(0)
                .setMargin(padding1, padding1, padding1, padding1)
                .setRadius(3f)
                .setFillColor(Color.TRANSPARENT))
        rawMonth.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
            override fun onSelected(view: BasePickerView<Any>, pos: Int) {
                // A new month can change the number of days, so the day range is rebuilt before
                // the title is refreshed.
                month = pos + 1
                rebuildDayAdapter()
                updateDateText()
            }
        })

        rawYear?.let {
            // Years run from 1920 to the current year, so position p is the year 1920 + p.
            it.setAdapter(NumberRangeAdapter(1920, getCurrentYear()))
            it.selectedPosition = 80
            it.setHorizontal(false)
            it.setTextSize(15, 20)
            it.setIsCirculation(true)
            it.setCanTap(false)
            it.setDisallowInterceptTouch(false)
            it.setItemSize(50)
            it.setColors(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
            val padding3 = DeviceUtils.dpToPxInt(context, 5f)
            it.setCenterDecoration(CenterDecoration(context).setStyle(0)
                    .setMargin(padding3, padding3, padding3, padding3)
                    .setRadius(3f)
                    .setFillColor(Color.TRANSPARENT))
            it.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
                override fun onSelected(view: BasePickerView<Any>, pos: Int) {
                    // Month is reset to 1 before rebuildDayAdapter, so the day range is computed
                    // for the first month of the new year.
                    year = pos + 1920
                    rebuildMonthAdapter()
                    month = 1
                    rebuildDayAdapter()
                    updateDateText()
                }
            })
        }

        // The transparent background replaces the white one set by LayoutPopupWindow.
        withWidth(DeviceUtils.getScreenWidth2())
        withHeight(ResourceUtils.getDimension(R.dimen.popuwindow_birthday_height).toInt())
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Brings the fields and the title in line with the pickers' starting positions.
        updateDateText()
    }

    /**
     * Falls back to a fixed year if Calendar throws.
     */
    private fun getCurrentYear(): Int = try {
        Calendar.getInstance()[Calendar.YEAR]
    } catch (e: Exception) {
        2020
    }

    @SuppressLint("SetTextI18n")
    private fun updateDateText() {
        // All three fields are recomputed from picker positions, replacing whatever the listeners
        // wrote.
        year = rawYear!!.selectedPosition + 1920
        month = rawMonth.selectedPosition + 1
        day = rawDay.selectedPosition + 1
        if (isLunar) {
            // For example, year 2000, month 1 and day 5 give "2000." plus the first lunar month
            // name plus ".05"; the other mode drops the year.
            titleView.text = "$year.${PredictManager.getLunarMonthNames()[month - 1]}.${if (day < 10) "0$day" else day.toString()}"
        } else {
            titleView.text = "${PredictManager.getMonthNames()[month - 1]}.${if (day < 10) "0$day" else day.toString()}"
        }
    }

    private val currentMonth: Int
        get() = try {
            // Calendar.MONTH is zero-based, hence the + 1.
            Calendar.getInstance()[Calendar.MONTH] + 1
        } catch (e: Exception) {
            1
        }

    private val currentDayOfMonth: Int
        get() = try {
            Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        } catch (e: Exception) {
            1
        }

    /**
     * Uses the year field. Because && binds tighter than ||, 2000 is a leap year (divisible by
     * 400), 1924 is a leap year, and 1900 is not.
     */
    private fun isLeapYear(): Boolean = year % 4 == 0 && year % 100 != 0 || year % 400 == 0

    /**
     * In the current year the list comes from PredictManager.getMonthNamesUntil(currentMonth); any
     * other year gets the lunar month names, whatever mode the popup is in.
     */
    private fun rebuildMonthAdapter() {
        val currentYear = getCurrentYear()
        val currentMonth = currentMonth
        if (year == currentYear) {
            rawMonth.setAdapter(ListAdapter(PredictManager.getMonthNamesUntil(currentMonth)))
        } else {
            rawMonth.setAdapter(ListAdapter(PredictManager.getLunarMonthNames()))
        }
    }

    /**
     * Months other than February take their length from PredictManager.monthData[month - 1]. For
     * example, February 2000 gives 29, and today's month in the current year with today being the
     * 12th gives days 1 to 12.
     */
    private fun rebuildDayAdapter() {
        val currentYear = getCurrentYear()
        val currentMonth = currentMonth
        val i = currentDayOfMonth
        val count: Int
        // In the current year and month the days end at today
        count = if (year != currentYear || month != currentMonth) {
            if (month == 2) {
                if (isLeapYear()) 29 else 28
            } else {
                PredictManager.monthData[month - 1]
            }
        } else {
            i
        }
        rawDay.setAdapter(NumberRangeAdapter(1, count))
    }

    /**
     * Replaces any earlier listener; passing null stops reporting.
     */
    fun setOnDateSelected(listener: LayoutPopupWindow.DateSelectListener<Int, Int, Int>?) {
        pickListener = listener
    }

    companion object
}
