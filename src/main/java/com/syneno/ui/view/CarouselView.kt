/*
 * Shows a premium banner carousel that pages sideways, appears endless and can advance on its own.
 * After inflation it finds its pager and dot row, picks a banner set from the billing style and a
 * setting, and builds one container per banner with an image or media view, a styled title and an
 * indicator dot. An anonymous PagerAdapter maps a very large virtual page count back onto those
 * prebuilt containers by modulo, and loads each page's image or media when the page is
 * instantiated. Selecting a page moves the highlighted dot and reposts the auto-scroller on a
 * main-thread Handler. Callers create that Handler with startAutoScroll and stop it with
 * cancelAutoScroll or releaseHandler.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.color
import com.android.absbase.utils.text
import com.bumptech.glide.Glide
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.function.billing.Billing
import com.syneno.function.camera.CameraDisplay
import com.syneno.utils.NotchHelper
import unnamed.DownloadListener
import unnamed.DownloadTarget
import unnamed.OnlineManager

class CarouselView : FrameLayout, ViewPager.OnPageChangeListener {
    /**
     * Delay between automatic advances, used by onPageSelected, startAutoScroll and
     * scheduleNextScroll, and read by the auto-scroller through the companion accessor.
     */
    private val autoScrollDelayMs = 3500L

    /**
     * Used when subscriptBannerStyle is 2. Type 4 entries are drawables shown in an ImageView. The
     * type 3 entry's url is passed to MediaView.setAssertDataSource.
     */
    private val defaultItems = arrayListOf(
        BannerBean(4, R.drawable.premium_banner_09),
        BannerBean(3, url = "v/dyn.mp4"),
        BannerBean(4, R.drawable.premium_banner_10),
        BannerBean(4, R.drawable.premium_banner_11)
    )

    /**
     * Light styles are used when NotchHelper reports no notch. Style lists are indexed by page
     * position, so each one needs as many entries as the banner set it is paired with.
     */
    private val lightStyles = arrayListOf(
            TextBean(20, 305, 90, 0, color(R.color.white)),
            TextBean(20, 305, 70, 10, color(R.color.white)),
            TextBean(20, 305, 73, 0, color(R.color.white)),
            TextBean(20, 305, 40, 25, color(R.color.white))
    )

    private val lightTipStyles = arrayListOf(
            TextBean(20, 205, 50, 24, color(R.color.premium_banner_tip))
    )

    /**
     * Used on notched screens; these values differ from the light set only in the fourth argument.
     */
    private val darkStyles = arrayListOf(
            TextBean(20, 305, 90, 25, color(R.color.white)),
            TextBean(20, 305, 70, 35, color(R.color.white)),
            TextBean(20, 305, 73, 25, color(R.color.white)),
            TextBean(20, 305, 40, 50, color(R.color.white))
    )

    private val darkTipStyles = arrayListOf(
            TextBean(20, 205, 50, 49, color(R.color.premium_banner_tip))
    )

    /**
     * Indexed by page position; the four entries cover both the three promo banners and the four
     * default ones.
     */
    private val titles = arrayListOf(text(R.string.premium_banner_age_camera), text(R.string.premium_banner_animate), text(R.string.premium_banner_private), text(R.string.premium_banner_collage_maker))

    private val vaultTitles = arrayListOf(text(R.string.premium_banner_secret_vault))

    val adEnters = arrayListOf("dl-age", "dl-animate", "dl-private", "dl-collage")

    private val promoItems = arrayListOf(
        BannerBean(4, R.drawable.premium_banner_09),
        BannerBean(4, R.drawable.premium_banner_10),
        BannerBean(4, R.drawable.premium_banner_11)
    )

    private val vaultItems = arrayListOf(
        BannerBean(4, R.drawable.premium_secret_vault_banner)
    )

    /**
     * Filled once by populatePages. The adapter reads it for its page count and its position
     * mapping.
     */
    private var items: ArrayList<BannerBean> = arrayListOf()
    private lateinit var viewPager: ViewPager
    private lateinit var navDotLayout: LinearLayout

    private lateinit var pagerAdapter: PagerAdapter

    /**
     * Prebuilt page containers, in the same order as items. The adapter hands these out again
     * instead of creating new views.
     */
    private var pageViews = arrayListOf<ViewGroup>()

    /**
     * Holds the raw pager position last selected, not an item index, so dot lookups take it modulo
     * the dot count.
     */
    private var currentIndex = 0

    /**
     * Null until startAutoScroll and again after releaseHandler; while null, every scheduling call
     * does nothing.
     */
    private var handler: Handler? = null

    private val autoScroller = CarouselAutoScroller(this)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // bindViews must run first, because populatePages uses the lateinit viewPager and
        // navDotLayout.
        bindViews()
        populatePages()
    }

    override fun onPageSelected(position: Int) {
        viewPager.currentItem = position
        val childCount = navDotLayout.childCount
        // With zero or one item no dots exist, so this returns before the dot update and also
        // before rescheduling the auto-scroll.
        if (childCount == 0) {
            return
        }
        // For example, with 4 dots and a previous position of 4, selecting 5 highlights dot 1 and
        // resets dot 0.
        navDotLayout.getChildAt(position % childCount).let {
            it as? ImageView
        }?.setImageResource(R.drawable.shape_carousel_dot_select_bg)
        navDotLayout.getChildAt(currentIndex % childCount).let {
            it as? ImageView
        }?.setImageResource(R.drawable.shape_carousel_dot_normal_bg)
        currentIndex = position
        // Clearing first keeps at most one auto-scroll pending, so a manual swipe restarts the
        // full delay.
        handler?.removeCallbacksAndMessages(null)
        handler?.postDelayed(autoScroller, autoScrollDelayMs)
    }

    /**
     * Builds one page per banner item, each with its title text, plus a navigation dot per page.
     */
    private fun populatePages() {
        // The vault scene overrides the setting. For setting values other than 1 or 2, items stays
        // empty, no pages or dots are built, and getCount returns 0.
        if (Billing.currentStyle == VAULT_SCENE_ID) {
            items.addAll(vaultItems)
        } else {
            when (AppSettings.subscriptBannerStyle) {
                1 -> {
                    items.addAll(promoItems)
                }

                2 -> {
                    items.addAll(defaultItems)
                }
            }
        }
        val itemCount = items.size
        // Starting at the last index makes the first onPageSelected(0) reset the last dot. With 4
        // items, currentIndex is 3, dot 0 is selected, dot 3 is reset, and currentIndex becomes 0.
        currentIndex = itemCount - 1
        val dotSize = DeviceUtils.dpToPxInt(context, 5f)
        items.forEachIndexed { index, item ->
            val divView =  if (item.type == 4) {
                ImageView(context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
            } else {
                val mediaView = LayoutInflater.from(context).inflate(R.layout.layout_media_view, null)
                mediaView as MediaView
            }
            // The same params object is shared by the media view and its container.
            val mediaLp = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            divView.layoutParams = mediaLp
            val textStyle: TextBean
            // The style index equals the page index. The vault scene uses the single-entry tip
            // lists, and otherwise the notch flag picks dark or light.
            if (Billing.currentStyle == VAULT_SCENE_ID) {
                textStyle = if (NotchHelper.hasNotch) darkTipStyles[index] else lightTipStyles[index]
            } else if (NotchHelper.hasNotch) {
                textStyle =  darkStyles[index]
            } else {
                textStyle =  lightStyles[index]
            }

            val textLp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textLp.topMargin = DeviceUtils.dpToPx(textStyle.marginTop)
            val textView = TextView(context)

            // Non-vault titles are drawn italic with FILL_AND_STROKE, so the 1.5 stroke width set
            // below thickens the glyphs. Vault titles keep the default fill, where stroke width
            // has no visible effect.
            if (Billing.currentStyle == VAULT_SCENE_ID) {
                textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
            } else {
                textView.paint.style = Paint.Style.FILL_AND_STROKE
                textView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC)
            }
            textView.text = if (Billing.currentStyle == VAULT_SCENE_ID) {
                vaultTitles[index]
            } else {
                titles[index]
            }
            textView.setTextColor(textStyle.color)
            textView.setTextSize(textStyle.textSize.toFloat())
            textView.paint.strokeWidth = 1.5f
            textView.setShadowLayer(1.5f, 0f, 1f, color(R.color.guide_icon_color))
            // A zero width or height leaves MATCH_PARENT or WRAP_CONTENT in place.
            if (textStyle.width != 0) {
                textLp.width = DeviceUtils.dpToPx(textStyle.width)
            }
            if (textStyle.height != 0) {
                textLp.height = DeviceUtils.dpToPx(textStyle.height)
            }
            // Centres the fixed-width text in screen pixels; for example, a 1080 px screen and 900
            // px text give a left margin of 90.
            textLp.leftMargin = (CameraDisplay.screenWidth - textLp.width) / 2
            textView.gravity = Gravity.CENTER
            textView.layoutParams = textLp

            val containerView = RelativeLayout(context)
            containerView.layoutParams = mediaLp
            containerView.addView(divView)
            containerView.addView(textView)
            pageViews.add(containerView)

            // A single banner gets no dots. Every dot, the first included, is dotSize square with
            // a left margin of dotSize.
            if (itemCount > 1) {
                val dotView = ImageView(context)
                val lp = LinearLayout.LayoutParams(dotSize, dotSize)
                lp.setMargins(dotSize, 0, 0, 0)
                dotView.layoutParams = lp
                dotView.setImageResource(R.drawable.shape_carousel_dot_normal_bg)
                navDotLayout.addView(dotView)
            }
        }
        pagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                // a very large count lets the carousel scroll on endlessly
                return if (items.size > 1) {
                    Int.MAX_VALUE / 2
                } else {
                    items.size
                }
            }

            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun instantiateItem(container: ViewGroup, p: Int): Any {
                // Maps a virtual position onto an item; for example, with 4 items, page 9 shows
                // item 1.
                var position = p % items.size
                if (position < 0) {
                    position = items.size + p
                }
                // Several virtual positions share one container, and a view can have only one
                // parent, so it is detached from any earlier parent before being added here.
                val pagerView = pageViews[position]
                (pagerView.parent as? ViewGroup)?.removeView(pagerView)
                container.addView(pagerView)
                // Content is loaded each time a page is instantiated. Type 3 starts media
                // playback, type 4 loads resId through Glide, and any other type is left empty.
                items[position].let {
                    when (it.type) {
                        3 -> {
                            val mediaView = pagerView.getChildAt(0) as? MediaView
                            mediaView?.let { showDefault(it, items[position]) }
                        }

                        4 -> {
                            val imageView = pagerView.getChildAt(0) as? ImageView
                            imageView?.let {
                                Glide.with(context).load(items[position].resId).into(it)
                            }
                        }
                    }
                }
                return pagerView
            }

            // Leaves the page attached; reuse relies on instantiateItem detaching the container
            // before adding it again.
            override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            }
        }
        viewPager.adapter = pagerAdapter
        viewPager.currentItem = 0
        // Called directly so the first dot is highlighted and currentIndex is set, whether or not
        // the pager reports the initial selection itself.
        onPageSelected(0)
    }

    private fun bindViews() {
        // The !! throws if the inflated layout lacks either id.
        navDotLayout = findViewById(R.id.ll_nav_dot)!!
        viewPager = findViewById(R.id.vp_carouse)!!
        // Registering this lets both swipes and auto-scroll steps go through onPageSelected.
        viewPager.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    /**
     * Sets the placeholder drawable first, so the page shows something while media loads.
     */
    private fun showDefault(mediaView: MediaView, item: BannerBean) {
        mediaView.setDefaultImage(R.drawable.main_premium_banner)
        loadMedia(mediaView, item)
    }

    /**
     * Either downloads a file or goes straight to loadImage or setupMediaView. A finished download
     * whose file exists is played looping, and a download error falls back to loadImage.
     */
    private fun loadMedia(mediaView: MediaView, item: BannerBean) {
        if (!TextUtils.isEmpty("")) {
            OnlineManager.download("", object : DownloadListener {
                override fun onTaskCompleted(taskInfo: DownloadTarget) {
                    if (taskInfo.exists()) {
                        mediaView.setVisibility(View.VISIBLE)
                        mediaView.setDataSource(taskInfo.absolutePath)
                        mediaView.setLooping(true)
                        mediaView.resume()
                    }
                }

                override fun onError(throwable: Exception) {
                    loadImage(mediaView, item)
                }
            })
        } else if (!TextUtils.isEmpty("")) {
            loadImage(mediaView, item)
        } else {
            setupMediaView(mediaView, item)
        }
    }

    /**
     * Plays the bundled asset at item.url on a loop; this is also where every failure path in
     * loadImage ends.
     */
    private fun setupMediaView(mediaView: MediaView, item: BannerBean) {
        mediaView.setVisibility(View.VISIBLE)
        mediaView.setAssertDataSource(item.url)
        mediaView.setLooping(true)
        mediaView.resume()
    }

    /**
     * A downloaded file that decodes to a bitmap replaces the placeholder. A missing file, a file
     * that decodes to null, or a download error all fall back to setupMediaView.
     */
    private  fun loadImage(mediaView: MediaView, item: BannerBean) {
        if (!TextUtils.isEmpty("")) {
            OnlineManager.download("", object : DownloadListener {
                override fun onTaskCompleted(taskInfo: DownloadTarget) {
                    val default: Bitmap? = if (taskInfo.exists()) {
                        val path = taskInfo.absolutePath
                        BitmapFactory.decodeFile(path)
                    } else {
                        null
                    }
                    if (default != null) {
                        mediaView.setDefaultImage(default)
                    } else {
                        setupMediaView(mediaView, item)
                    }
                }

                override fun onError(throwable: Exception) {
                    setupMediaView(mediaView, item)
                }
            })
        } else {
            setupMediaView(mediaView, item)
        }
    }

    /**
     * Drops pending posts and the handler itself; afterwards only startAutoScroll turns
     * auto-scrolling back on.
     */
    fun releaseHandler() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Keeps the handler, so scheduleNextScroll or the next page selection resumes the auto-scroll.
     */
    fun cancelAutoScroll() {
        handler?.removeCallbacksAndMessages(null)
    }

    /**
     * Creates the handler lazily on the main looper. It does not clear earlier posts, so repeated
     * calls without a cancel queue more than one run.
     */
    fun startAutoScroll() {
        if (handler == null) {
            handler = Handler(context.mainLooper)
        }
        handler?.postDelayed(autoScroller, autoScrollDelayMs)
    }

    /**
     * Posts without clearing pending runs, and does nothing while the handler is null.
     */
    fun scheduleNextScroll() {
        handler?.postDelayed(autoScroller, autoScrollDelayMs)
    }

    companion object {
        /**
         * The Billing.currentStyle value that switches the carousel to the vault banner, styles
         * and title.
         */
        private const val VAULT_SCENE_ID = 104

        /** The state CarouselAutoScroller steps the pages with. */
        @JvmStatic fun getViewPager(view: CarouselView): ViewPager = view.viewPager

        /**
         * Returns null before startAutoScroll and after releaseHandler.
         */
        @JvmStatic fun getHandler(view: CarouselView): Handler? = view.handler

        @JvmStatic fun getAutoScrollDelayMs(view: CarouselView): Long = view.autoScrollDelayMs
    }
}
