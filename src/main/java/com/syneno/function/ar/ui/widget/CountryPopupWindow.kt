/*
 * Shows a single wheel of country names and reports the chosen name when OK is pressed. The
 * wheel's positions index CountryList.countryNames, so both the selection listener and
 * updateSelectedCountry turn a position straight back into a name, and the title shows that name.
 * OK is ignored while the wheel scrolls; otherwise the popup is dismissed before the listener
 * runs.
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
import com.syneno.utils.CountryList
import unnamed.ListAdapter

class CountryPopupWindow @JvmOverloads constructor(context: Context, layoutId: Int
                                                   = R.layout.pop_country, dismissListener: LayoutPopupWindow.DismissListener? = null) : LayoutPopupWindow(context, layoutId, dismissListener) {

    /**
     * Starts as the first country so a value exists before any scroll; updateSelectedCountry then
     * replaces it using the wheel position.
     */
    private lateinit var selectedCountry: String

    /**
     * Stays null until setOnCountrySelected is called; in that case OK only dismisses the popup.
     */
    private var pickListener: LayoutPopupWindow.CountrySelectListener? = null

    private val rawCountry: PickerView<String> by lazy {
        findView(R.id.pick_first) as PickerView<String>
    }

    private val okButton: TextView by lazy {
        findView(R.id.ok) as TextView
    }

    private val titleView: TextView by lazy {
        findView(R.id.tv_title) as TextView
    }

    init {
        selectedCountry = CountryList.countryNames[0]

        okButton.setOnClickListener {
            if (rawCountry.isScrolling) {
                return@setOnClickListener
            }

            // Dismissing first also runs the base class DismissListener and hides its overlay
            // before the selection is reported.
            dismiss()

            pickListener?.onCountrySelected(selectedCountry)
        }

        rawCountry.setAdapter(ListAdapter(CountryList.countryNames))
        rawCountry.setHorizontal(false)
        rawCountry.setTextSize(15, 20)
        rawCountry.setIsCirculation(true)
        rawCountry.setCanTap(false)
        rawCountry.setDisallowInterceptTouch(false)
        rawCountry.setColors(Color.BLACK, ResourceUtils.getColor(R.color.pick_view_out_color))
        rawCountry.setItemSize(50)
        val padding = DeviceUtils.dpToPxInt(context, 5f)
        rawCountry.setCenterDecoration(CenterDecoration(context).setStyle(0)
            .setMargin(padding, padding, padding, padding)
            .setRadius(3f)
            .setFillColor(Color.TRANSPARENT))
        rawCountry.setOnSelectedListener(object : BasePickerView.OnSelectedListener {
            override fun onSelected(view: BasePickerView<Any>, position: Int) {
                // Positions index CountryList.countryNames, the same list given to the adapter, so
                // they line up.
                selectedCountry = CountryList.countryNames[position]
                updateSelectedCountry()
            }
        })

        // Fills the screen in both directions, and the transparent background replaces the white
        // one set by LayoutPopupWindow.
        withWidth(DeviceUtils.getScreenWidth2())
        withHeight(DeviceUtils.getScreenHeight())
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        updateSelectedCountry()
    }

    @SuppressLint("SetTextI18n")
    private fun updateSelectedCountry() {
        // Assumes the wheel position lies inside countryNames.
        selectedCountry = CountryList.countryNames[rawCountry.selectedPosition]
        titleView.text = selectedCountry
    }

    fun setOnCountrySelected(listener: LayoutPopupWindow.CountrySelectListener?) {
        pickListener = listener
    }
}
