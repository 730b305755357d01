/*
 * Hosts the AR mask picker: a tab bar, a ViewPager of AR fragments and a button that restores the
 * original image. initViews runs after inflation and builds a default grid fragment
 * (ArItemFragment) and a paged fragment (ArPageFragment), but only the grid one goes into the
 * pager at first; setType later swaps which of the two is the only page and whether the tabs show.
 * Data and the click listener are handed down to the fragments, and item clicks and the
 * original-image click come back through ArItemClickListener. currentFragment tracks whichever
 * fragment last got data or was made the page, so clears and data loads go to it.
 */
package com.syneno.function.camera.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.ResourceUtils
import com.google.android.material.tabs.TabLayout
import com.kooky.R
import com.syneno.bean.EmojiCategory
import com.syneno.ui.view.EnhanceTabLayout
import unnamed.EmojiPage

/**
 * AR面具显示控件
 *
 */
class ARLayout : LinearLayout {

    private lateinit var arViewPager: ArViewPager // 切换面具分类
    private lateinit var ivOriginal: ImageView // 原图
    private lateinit var llTabLayout: LinearLayout
    private lateinit var arTabLayout: EnhanceTabLayout
    private var currentIndex = 0 // 当前选中tab索引
    private var itemClickListener: ArItemClickListener? = null
    private var currentFragment: ArBaseFragment? = null
    private var defaultFragment: ArItemFragment? = null // 默认AR选中
    private var secondaryFragment: ArPageFragment? = null
    /**
     * Holds the fragments the pager shows; tab selection indexes into it by tab position.
     */
    private var fragments: ArrayList<ArBaseFragment> = arrayListOf()
    private lateinit var arFragmentAdapter: ArPagerAdapter
    private var arDataList: List<EmojiCategory> = arrayListOf()
    /**
     * Starts with one title from a string resource until setTabTitle replaces it.
     */
    private var tabTitles: Array<String> = arrayOf(ResourceUtils.getString(R.string.camera_ar_ternding)) // 面具分类标题

    companion object {}

    /**
     * Only the two-argument constructor exists, so the view is meant to be inflated from XML.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        initViews()
    }

    private fun initViews() {
        // Outside a FragmentActivity this returns before the lateinit views are assigned, so
        // setTabTitle and setType would then throw when they touch those views.
        val activity = (context as? FragmentActivity) ?: return
        ivOriginal = findViewById(R.id.iv_original)
        arTabLayout = findViewById(R.id.ar_tab_layout)
        llTabLayout = findViewById(R.id.ll_tag)
        arViewPager = findViewById(R.id.ar_viewpager)
        // 分类初始化
        fragments.clear()

        val itemFragment = ArItemFragment.newInstance(0)
        currentFragment = itemFragment
        defaultFragment = itemFragment
        secondaryFragment = ArPageFragment.newInstance(1)
        fragments.add(itemFragment)

        arFragmentAdapter = ArPagerAdapter(activity.supportFragmentManager, fragments)
        // With one fragment this is 0, and ViewPager raises any limit below 1 to 1.
        arViewPager.offscreenPageLimit = arFragmentAdapter.count - 1
        arViewPager.adapter = arFragmentAdapter
        arViewPager.setCanScroll(false)
        arViewPager.setPadding(0, 0, 0, 0)
        arViewPager.addOnPageChangeListener(PageChangeListener())

        tabTitles.forEach {
            arTabLayout.addTab(it)
        }

        arTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                currentIndex = tab?.position ?: 0
                when (currentIndex) {
                    0 -> currentIndex = 0
                    1 -> currentIndex = 1
                }
                arViewPager.setCurrentItem(currentIndex, true)
                // The stored list is pushed again so a fragment shown by switching tabs gets the
                // latest data.
                fragments[currentIndex].onDataLoaded(arDataList)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })

        ivOriginal.setOnClickListener {
            // Clearing and the callback both happen only once a listener is set, so without one
            // the click does nothing.
            if (itemClickListener != null) {
                currentFragment?.onDataCleared()
                itemClickListener?.onOriginalClick()
            }
        }
    }

    /**
     * 重置面具数据
     */
    fun refreshCurrentItem() {
        currentFragment?.onDataCleared()
    }

    /**
     * 设置数据
     *
     */
    fun setARDataList(dataList: List<EmojiCategory>) {
        this@ARLayout.arDataList = dataList
        // Only the current fragment is told now; others get the list from the tab listener when
        // their tab is selected.
        this.currentFragment?.onDataLoaded(dataList)
    }

    /**
     * 设置监听事件
     * @param listener
     */
    fun setOnARItemClickListener(listener: ArItemClickListener) {
        this.itemClickListener = listener
        // Only fragments in the list at this moment get the listener, so a fragment that setType
        // adds afterwards does not get it until this is called again.
        for (fragment in fragments) {
            fragment.setArLayoutListener(listener)
        }
    }

    /**
     * 设置顶部tab
     * @param titles Array<String>
     */
    fun setTabTitle(titles: Array<String>) {
        this.tabTitles = titles
        // Tabs are removed from the inner TabLayout first so the new titles replace the old ones
        // instead of being added after them.
        arTabLayout.tabLayout.removeAllTabs()
        tabTitles.forEach {
            arTabLayout.addTab(it)
        }
    }

    /**
     * 设置类型
     * @param type Int
     */
    fun setType(type: Int) {
        fragments.clear()
        // Type 1 shows only the paged fragment with the tabs hidden, and type 2 only the grid
        // fragment with the tabs shown; any other value leaves the pager empty and currentFragment
        // unchanged.
        when (type) {
            1 -> {
                secondaryFragment?.apply {
                    fragments.add(this)
                    this@ARLayout.currentFragment = this
                }
                llTabLayout.visibility = View.GONE
            }
            2 -> {
                defaultFragment?.apply {
                    fragments.add(this)
                    this@ARLayout.currentFragment = this
                }
                llTabLayout.visibility = View.VISIBLE
            }
        }
        arFragmentAdapter.setFragments(fragments)
        // The adapter is set again so the ViewPager rebuilds its pages from the new fragment list.
        arViewPager.adapter = arFragmentAdapter
        arFragmentAdapter.notifyDataSetChanged()
    }

    /**
     * onItemClick is forwarded from a fragment's adapter clicks, and onOriginalClick comes from
     * the original-image button.
     */
    interface ArItemClickListener {
        fun onItemClick(position: Int, bean: EmojiPage, typeFace: Resources?)

        fun onOriginalClick()
    }

    class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }

    }

}
