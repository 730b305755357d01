/*
 * Shows five rows of star icons (overall, love, health, career, fortune) from the overall lucky
 * data of a ConstellationBean. When reportType is non-null, the view inflates the report layout
 * and uses white stars. Otherwise it inflates the horoscope layout with regular stars. The
 * constructor inflates and looks up all rows. bindLucky then appends one ImageView per icon id
 * from HoroscopeHelper to each row.
 */
package com.syneno.function.ar.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.kooky.R
import com.syneno.function.location.HoroscopeHelper
import com.syneno.function.http.bean.ConstellationBean
import unnamed.AppHelper

class HoroscopeRankView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        reportType: String? = null
) : RelativeLayout(context, attrs, defStyle) {
    companion object {
        private val TAG = HoroscopeRankView::class.java.simpleName
    }

    /**
     * Only compared with null; its text is never read here.
     */
    private val reportType: String?

    private lateinit var title: TextView
    /**
     * The star rows start empty in both layouts as far as this class is concerned; bindLucky fills
     * them.
     */
    private lateinit var startOverall: LinearLayout
    private lateinit var startLove: LinearLayout
    private lateinit var startHealth: LinearLayout
    private lateinit var startCareer: LinearLayout
    private lateinit var startFortune: LinearLayout

    init {
        this.reportType = reportType
        // Runs after reportType is assigned, because initViews reads it to choose a layout.
        initViews()
    }

    private fun initViews() {
        val rootView: View
        if (reportType != null) {
            rootView = LayoutInflater.from(AppHelper.getContext()).inflate(R.layout.layout_person_report_rank, this, true)
        } else {
            rootView = LayoutInflater.from(AppHelper.getContext()).inflate(R.layout.layout_horoscope_rank, this, true)
        }

        // These casts throw if either layout lacks one of the six ids or uses a different view
        // type, so both layouts must define them all.
        title = rootView.findViewById(R.id.tv_title) as TextView
        startOverall = rootView.findViewById(R.id.ll_start_overall) as LinearLayout
        startLove = rootView.findViewById(R.id.ll_start_love) as LinearLayout
        startHealth = rootView.findViewById(R.id.ll_start_health) as LinearLayout
        startCareer = rootView.findViewById(R.id.ll_start_career) as LinearLayout
        startFortune = rootView.findViewById(R.id.ll_start_fortune) as LinearLayout
    }

    fun bindLucky(constellationBean: ConstellationBean) {
        // If overallLucky is null, nothing is added and the rows keep their current contents.
        val luckyBean = constellationBean.overallLucky ?: return

        if (reportType != null) {
            // Overall passes 1 as the first argument, while the other four rows pass 2. Each
            // returned resource id becomes one wrap_content ImageView, so the number of stars
            // equals the list size.
            HoroscopeHelper.getWhiteStarIcons(1, luckyBean.overall).forEach {
                startOverall.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getWhiteStarIcons(2, luckyBean.love).forEach {
                startLove.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getWhiteStarIcons(2, luckyBean.health).forEach {
                startHealth.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getWhiteStarIcons(2, luckyBean.occupation).forEach {
                startCareer.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getWhiteStarIcons(2, luckyBean.wealth).forEach {
                startFortune.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        } else {
            // Same row sequence and arguments as the report branch, but it uses getStarIcons for
            // the non-report layout.
            HoroscopeHelper.getStarIcons(1, luckyBean.overall).forEach {
                startOverall.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getStarIcons(2, luckyBean.love).forEach {
                startLove.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getStarIcons(2, luckyBean.health).forEach {
                startHealth.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getStarIcons(2, luckyBean.occupation).forEach {
                startCareer.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
            HoroscopeHelper.getStarIcons(2, luckyBean.wealth).forEach {
                startFortune.addView(ImageView(context).apply {
                    setImageResource(it)
                    scaleType = ImageView.ScaleType.CENTER_INSIDE
                }, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }

    }
}
