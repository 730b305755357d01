package com.syneno.function.ar.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.kooky.R

/**
 * Full-screen notice shown when the horoscope service gives no answer, with back and retry.
 */
class HoroscopeNetworkErrorView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val errorLayout: View
    val mHoroscopeErrorBg: View
    val mError: TextView
    val mNetworkErrorBack: View
    val mNetworkErrorClick: View

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_horoscope_network_error, this, true)
        errorLayout = findViewById(R.id.horoscope_error_layout)
        mHoroscopeErrorBg = findViewById(R.id.horoscope_error_bg)
        mError = findViewById(R.id.horoscope_error_text)
        mNetworkErrorBack = findViewById(R.id.horoscope_error_back)
        mNetworkErrorClick = findViewById(R.id.horoscope_error_retry)
    }
}
