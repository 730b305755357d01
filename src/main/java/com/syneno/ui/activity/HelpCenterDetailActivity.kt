/*
 * Shows one help-center entry passed in the launching intent, with its title and details. When the
 * entry allows it, solved/unsolved buttons are shown. Choosing one restyles both buttons as a
 * selected/unselected pair and logs an analytics event. "Solved" hides the contact button and
 * shows either a toast or a forced rate guide. "Unsolved" shows the contact button, which opens
 * the feedback screen.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.bean.HelpCenterItem
import com.syneno.ui.RateGuide
import com.syneno.utils.ToastUtils
import unnamed.Analytics
import unnamed.RateDialogHelper

class HelpCenterDetailActivity : Base2Activity(), View.OnClickListener {
    private var titleView: TextView? = null
    private var detailView: TextView? = null
    private var solvedButton: TextView? = null
    private var unsolvedButton: TextView? = null
    private var contactButton: TextView? = null
    private var lineView: View? = null
    private var solveTitleView: TextView? = null
    /**
     * Read from the intent in loadItem; the click handlers run after that.
     */
    private var item: HelpCenterItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center_detail)
        initViews()
    }

    private fun initViews() {
        titleView = findViewById(R.id.helpCenterTitle)
        solveTitleView = findViewById(R.id.tvSolveTitle)
        detailView = findViewById(R.id.tvDetail)
        solvedButton = findViewById(R.id.tvSolved)
        unsolvedButton = findViewById(R.id.tvUnsolved)
        lineView = findViewById(R.id.lineDetail)
        contactButton = findViewById(R.id.btnContact)

        contactButton?.setOnClickListener(this)
        unsolvedButton?.setOnClickListener(this)
        solvedButton?.setOnClickListener(this)
        findViewById<ImageView>(R.id.helpCenterBack)?.setOnClickListener(this)


        loadItem()
    }

    private fun loadItem() {
        // The entry has to come from launch; with no extra, the cast of null to the non-null type
        // throws.
        item = intent?.getSerializableExtra(EXTRA_ITEM) as HelpCenterItem
        titleView?.text = item?.title
        // The same title appears both in the header and above the solve buttons.
        solveTitleView?.text = item?.title
        detailView?.text = item?.details

        // These views are made visible only here; when isShowSolve is false they keep whatever
        // visibility the layout gives them.
        if (item!!.isShowSolve) {
            lineView?.visibility = View.VISIBLE
            solveTitleView?.visibility = View.VISIBLE
            solvedButton?.visibility = View.VISIBLE
            unsolvedButton?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnContact -> {
                FeedbackActivity.start(this)
            }

            R.id.tvSolved -> {
                // Hiding contact on "solved" and showing it on "unsolved" means only one of the
                // two states offers feedback.
                contactButton?.visibility = View.GONE
                solvedButton?.background =
                    ContextCompat.getDrawable(this, R.drawable.default_button_bg)
                solvedButton?.setTextColor(resources.getColor(R.color.help_center_btn_text_select_color))

                unsolvedButton?.background =
                    ContextCompat.getDrawable(this, R.drawable.default_button_notselect_bg)
                unsolvedButton?.setTextColor(resources.getColor(R.color.help_center_btn_text_unselect_color))
                Analytics.AnalyticsSingleton.logEvent(
                    "help_center", "detail", "solved"
                )
                // When isSavedVersion is true for this package, only a toast appears; otherwise
                // the rate guide is shown with setForce(true).
                if (RateDialogHelper.isSavedVersion(packageName)) {
                    ToastUtils.show(R.string.solved_toast)
                } else {
                    RateGuide.RateGuideOptions().setForce(true).show(this)
                }
            }

            R.id.tvUnsolved -> {
                // The button backgrounds and text colours mirror the "solved" branch, so the
                // tapped button always looks selected.
                contactButton?.visibility = View.VISIBLE

                unsolvedButton?.background =
                    ContextCompat.getDrawable(
                        this, R.drawable.default_button_bg
                    )
                unsolvedButton?.setTextColor(resources.getColor(R.color.help_center_btn_text_select_color))

                solvedButton?.background =
                    ContextCompat.getDrawable(
                        this, R.drawable.default_button_notselect_bg
                    )
                solvedButton?.setTextColor(resources.getColor(R.color.help_center_btn_text_unselect_color))
                Analytics.AnalyticsSingleton.logEvent(
                    "help_center", "detail", "unsolve"
                )
            }

            R.id.helpCenterBack -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * Key shared by launch, which puts the item, and loadItem, which reads it back as
         * Serializable.
         */
        private const val EXTRA_ITEM = "extra_item"
        fun launch(context: Context, item: HelpCenterItem) {
            val intent = Intent(context, HelpCenterDetailActivity::class.java).apply {
                putExtra(EXTRA_ITEM, item)
            }
            context.startActivity(intent)
        }
    }
}
