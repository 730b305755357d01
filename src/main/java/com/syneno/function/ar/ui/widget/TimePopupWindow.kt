/*
 * Builds a 12-hour time picker from three vertical wheels: hours 0 to 11, minutes 0 to 59, and two
 * period strings. Any wheel selection refreshes the title to the current positions. Pressing OK
 * closes the popup and turns the choice into a 24-hour "HH:mm:ss" string. It sends that string,
 * its parsed value and the raw picker values to the DateSelectListener. All views are found lazily
 * from inflatedView, which the parent class provides by the time this init block runs.
 */
package com.syneno.function.ar.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.TextView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import com.syneno.function.location.DateFormatter
import unnamed.IntRangeAdapter
import unnamed.ListAdapter

class TimePopupWindow(context: Context, layoutId: Int = R.layout.pop_time,
                      dismissListener: LayoutPopupWindow.DismissListener? = null) : LayoutPopupWindow(context, layoutId, dismissListener) {
    /**
     * The lazy lookups are first used inside init, so the casts fail there if the layout lacks
     * these ids.
     */
    private val okBtn by lazy { inflatedView.findViewById(R.id.ok) as TextView }

    private val hourPickView by lazy { inflatedView.findViewById(R.id.pick_first) as PickerView<Int> }
    private val minutePickView by lazy { inflatedView.findViewById(R.id.pick_second) as PickerView<Int> }
    private val periodPickView by lazy { inflatedView.findViewById(R.id.pick_third) as PickerView<String> }
    private val timeTitle by lazy { inflatedView.findViewById(R.id.tv_title) as TextView }

    /**
     * If no listener is set, OK only dismisses the popup.
     */
    private var timeListener: LayoutPopupWindow.DateSelectListener<Int, Int, String>? = null

    private var hour: Int = 0
    private var minute: Int = 0
    /**
     * Index 0 and 1 match the period wheel positions, and index 0 is the period that is not
     * shifted.
     */
    private val timeStringList: ArrayList<String> = arrayListOf()
    private var period: String

    init {
        timeStringList.apply {
            add(ResourceUtils.getString(R.string.horoscope_time_1))
            add(ResourceUtils.getString(R.string.horoscope_time_2))
        }
        period = timeStringList[0]

        okBtn.setOnClickListener {
            // Taps are ignored while any wheel is still moving, so the values read below are
            // settled positions.
            if (hourPickView.isScrolling() || minutePickView.isScrolling() || periodPickView.isScrolling()) return@setOnClickListener

            dismiss()
            val minuteStr = if (minute < 10) "0$minute" else "$minute"
            // Any period other than the first is shifted by 12 hours
            val hourStr = if (period == timeStringList[0]) {
                if (hour < 10) "0$hour" else "$hour"
            } else {
                "${hour + 12}"
            }
            // For example, hour 7 and minute 5 in the second period give "19:05:00". Hour 0 in the
            // first period gives "00:05:00".
            val content = "$hourStr:$minuteStr:00"
            // The listener receives the unshifted 0 to 11 hour, together with the period string
            // and the 24-hour text.
            timeListener?.onDateSelected(hour, minute, period, DateFormatter.parseTime(content, "HH:mm:ss"), content)
        }

        hourPickView.apply {
            // The hour adapter starts at 0, so the selected position equals the hour value. The
            // listener and updateTimeText rely on this.
            setAdapter(IntRangeAdapter(0, 11))
            setHorizontal(false)
            setTextSize(15, 20)
            setIsCirculation(true)
            setCanTap(false)
            setDisallowInterceptTouch(false)
            setTextColor(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
            setItemSize(50)
            val margin = DeviceUtils.dpToPxInt(context, 5f)
            // The transparent line and fill leave no visible selection band around the centre
            // item.
            setCenterDecoration(DefaultCenterDecoration(context)
                    .setLineColor(Color.TRANSPARENT)
                    .setMargin(margin, margin, margin, margin)
                    .setLineWidth(3f).setFillColor(Color.TRANSPARENT))

            setOnSelectedListener { view, position ->
                hour = position
                updateTimeText()
            }
        }

        minutePickView.apply {
            // The minute wheel also starts at 0, so position equals minute.
            setAdapter(IntRangeAdapter(0, 59))
            setHorizontal(false)
            setTextSize(15, 20)
            setIsCirculation(true)
            setCanTap(false)
            setDisallowInterceptTouch(false)
            setItemSize(50)
            setTextColor(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
            val margin = DeviceUtils.dpToPxInt(context, 5f)
            setCenterDecoration(DefaultCenterDecoration(context)
                    .setLineColor(Color.TRANSPARENT)
                    .setMargin(margin, margin, margin, margin)
                    .setLineWidth(3f).setFillColor(Color.TRANSPARENT))

            setOnSelectedListener { view, position ->
                minute = position
                updateTimeText()
            }
        }

        periodPickView.apply {
            // The period adapter is backed by timeStringList, so a wheel position indexes straight
            // into it.
            setAdapter(ListAdapter(timeStringList))
            setHorizontal(false)
            setTextSize(15, 20)
            setIsCirculation(true)
            setCanTap(false)
            setDisallowInterceptTouch(false)
            setTextColor(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
            setItemSize(50)
            val margin = DeviceUtils.dpToPxInt(context, 5f)
            setCenterDecoration(DefaultCenterDecoration(context)
                    .setLineColor(Color.TRANSPARENT)
                    .setMargin(margin, margin, margin, margin)
                    .setLineWidth(3f).setFillColor(Color.TRANSPARENT))

            setOnSelectedListener { view, position ->
                period = timeStringList[position]
                updateTimeText()
            }
        }

        // Spans the full screen width, with a fixed height from resources.
        withWidth(DeviceUtils.getScreenWidth())
        withHeight(ResourceUtils.getDimension(R.dimen.popuwindow_birthday_height).toInt())
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Sets the title from the wheels' initial positions before any selection happens.
        updateTimeText()
    }

    fun getTimeListener(): LayoutPopupWindow.DateSelectListener<Int, Int, String>? {
        return timeListener
    }

    fun setTimeListener(timeListener: LayoutPopupWindow.DateSelectListener<Int, Int, String>?) {
        this.timeListener = timeListener
    }

    @SuppressLint("SetTextI18n")
    private fun updateTimeText() {
        // Reads all three wheels again, so the title stays correct even though each listener sets
        // only its own field.
        period = timeStringList[periodPickView.selectedPosition]
        minute = minutePickView.selectedPosition
        hour = hourPickView.selectedPosition
        val minuteStr = if (minute < 10) "0$minute" else "$minute"
        val hourStr = if (hour < 10) "0$hour" else "$hour"

        // The title stays in 12-hour form, such as "07:05" plus the period string, unlike the
        // 24-hour text sent on OK.
        timeTitle.text = "$hourStr:$minuteStr $period"
    }
}
