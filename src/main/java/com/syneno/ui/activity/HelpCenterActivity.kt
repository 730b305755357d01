/*
 * Loads help-center entries for the device language and lists them in a RecyclerView, holding back
 * any entries beyond a server-given count until "see all" is tapped. loadData shows the loading
 * animation and hands the callback to HelpCenterLoader; the callback splits the result into items
 * and pendingItems, then calls setupRecyclerView and hides the animation. setupRecyclerView
 * rebuilds the adapter from items and shows "see all" only while pendingItems is non-null. Tapping
 * "see all" moves pendingItems into items and rebuilds the list, which also hides that link.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.bean.HelpCenterItem
import unnamed.HelpCenterAdapter
import unnamed.HelpCenterLoader

class HelpCenterActivity : Base2Activity(), View.OnClickListener {
    /**
     * Entries currently shown; stays null if the loader returns null data.
     */
    private var items: MutableList<HelpCenterItem>? = null
    /**
     * Entries held back until "see all"; null when nothing is held back.
     */
    private var pendingItems: MutableList<HelpCenterItem>? = null

    private var seeAllView: TextView? = null
    private var contactButton: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var loadingView: LottieAnimationView? = null
    private var listLayout: LinearLayout? = null
    private var adapter: HelpCenterAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_center)

        initViews()
    }

    private fun initViews() {
        seeAllView = findViewById(R.id.tvSeeAll)
        recyclerView = findViewById(R.id.rvHelpCenter)
        contactButton = findViewById(R.id.btnContact)
        listLayout = findViewById(R.id.llHelpCenterList)
        loadingView = findViewById(R.id.loadingView)

        seeAllView?.setOnClickListener(this)
        contactButton?.setOnClickListener(this)
        findViewById<ImageView>(R.id.helpCenterBack)?.setOnClickListener(this)

        loadData()
    }

    // Shows the first showNumbers items; the rest wait until "see all" is tapped.
    private val callback = object : HelpCenterLoader.ResultCallback {
        override fun onResult(showNumbers: Int?, datas: List<HelpCenterItem>?) {
            datas?.let {
                // With showNumbers 3 and 5 entries, items gets the first 3 and pendingItems the
                // last 2; with showNumbers 7, items gets all 5 and pendingItems stays null.
                if (showNumbers != null && showNumbers > 0) {
                    items = if (showNumbers > datas.size) {
                        datas.take(datas.size).toMutableList()
                    } else {
                        datas.take(showNumbers).toMutableList()
                    }
                    if (showNumbers < datas.size) {
                        pendingItems = datas.takeLast(datas.size - showNumbers).toMutableList()

                    }
                } else {
                    items = datas as MutableList<HelpCenterItem>
                }
            }
            if (items != null) {
                listLayout?.isVisible = true
                contactButton?.isVisible = true
            } else {
                listLayout?.isVisible = true
                contactButton?.isVisible = true
            }

            // Runs even when datas is null, so the list is built with null items.
            setupRecyclerView()
            showLoading(false)
        }
    }

    private fun loadData() {
        showLoading(true)
        val language = getLanguage()
        HelpCenterLoader.fetchHelpCenter(language, callback)
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            loadingView?.isVisible = true
            loadingView?.playAnimation()
        } else {
            loadingView?.isGone = true
            loadingView?.cancelAnimation()
        }
    }

    private fun getLanguage(): String {
        // From API 24 the configuration holds a locale list, and its first entry is used.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0].language
        } else {
            resources.configuration.locale.language
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = LinearLayoutManager(this)
        // A new adapter is built on every call, so the full current items list is rebound each
        // time.
        adapter = HelpCenterAdapter(this).apply {
            setData(this@HelpCenterActivity.items)
        }
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = adapter
        adapter?.notifyDataSetChanged()
        // This keeps the "see all" link tied to whether anything is still held back.
        if (pendingItems == null) {
            seeAllView?.isGone = true
        } else {
            seeAllView?.isVisible = true

        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSeeAll -> {
                pendingItems?.let {
                    items?.addAll(it)
                    // Clearing pendingItems before the rebuild makes setupRecyclerView hide "see
                    // all".
                    pendingItems = null
                    setupRecyclerView()
                }
            }

            R.id.btnContact -> {
                FeedbackActivity.start(this)
            }

            R.id.helpCenterBack -> {
                finish()
            }
        }
    }

    companion object {
        fun launch(context: Context) {
            val intent = Intent(context, HelpCenterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
