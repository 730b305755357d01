/*
 * Inflates a title, a body and an unfold label into itself and fills them from a
 * ConstellationBean. The title comes from HoroscopeHelper.scopeName and the body from the bean's
 * lucky text. The unfold label gets a listener that does nothing.
 */
package com.syneno.function.ar.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.kooky.R
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.http.bean.ConstellationBean
import unnamed.AppHelper

class HoroscopeContentView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private lateinit var titleView: TextView
    private lateinit var unfoldView: TextView
    private lateinit var contentView: TextView

    init {
        bindViews()
    }

    private fun bindViews() {
        // Inflated with the context from AppHelper rather than the constructor's, and attached to
        // this view because attachToRoot is true.
        val view = LayoutInflater.from(AppHelper.getContext()).inflate(R.layout.layout_horoscope_content, this, true)
        titleView = view.findViewById(R.id.tv_title)
        contentView = view.findViewById(R.id.tv_content)
        unfoldView = view.findViewById(R.id.tv_unfold)
    }

    fun bindConstellation(bean: ConstellationBean) {
        titleView.text = HoroscopeHelper.scopeName(bean)
        contentView.text = bean.lucky
        // Setting a listener makes the label clickable, so taps on it are consumed but change
        // nothing.
        unfoldView.setOnClickListener(NoOpClickListener)
    }

    companion object {
        private val TAG = HoroscopeContentView::class.java.getSimpleName()
    }

    // One shared instance with no state serves every view.
    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }

}
