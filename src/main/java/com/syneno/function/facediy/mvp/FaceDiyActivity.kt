/*
 * Runs the face-avatar editor screen. A FaceDiyLayout shows the face, a bottom tab row picks the
 * part being edited, and three lists pick its widget, color and size. Every pick, tab change and
 * random tap goes to the presenter, and the view callbacks overridden below refill those lists,
 * mark their selections and show or hide the loading state. Saving either starts a purchase, when
 * the selected widgets need one, or writes the face to a JPEG, stores its path, uploads it or
 * sends the user to sign in, posts FaceDiySaveEvent and finishes. Exit and back both open a dialog
 * whose save button stores the current suits.
 */
package com.syneno.function.facediy.mvp

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.absbase.ui.widget.RippleButton
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResUtils
import com.android.account.AccountManager
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.billing.Billing
import com.syneno.function.facediy.adapter.ColorListAdapter
import com.syneno.function.facediy.adapter.ColorSelectListener
import com.syneno.function.facediy.adapter.FaceDiySizeAdapter
import com.syneno.function.facediy.adapter.ItemSelectListener
import com.syneno.function.facediy.adapter.SelectionListener
import com.syneno.function.facediy.adapter.WidgetListAdapter
import com.syneno.function.facediy.adapter.WidgetSelectListener
import com.syneno.function.facediy.diy.FaceDiyApi
import com.syneno.function.facediy.diy.FaceDiyLayout
import com.syneno.function.facediy.diy.Type
import com.syneno.function.gallery.alumbprivate.CloudManager
import com.syneno.media.BitmapSaver
import com.syneno.ui.view.BottomTabView
import com.syneno.utils.AccountLauncher
import com.syneno.utils.EventTracker
import com.syneno.utils.FontUtils
import com.syneno.utils.NotchHelper

import org.greenrobot.eventbus.EventBus

import unnamed.BlinkAnimator
import unnamed.ColorAdjustment
import unnamed.AvatarConfigStore
import unnamed.ElementConfig
import unnamed.FaceDiySaveEvent
import unnamed.FileNameUtil
import unnamed.GridSpaceItemDecoration
import unnamed.SizeConfig
import unnamed.DefaultPrefsWriter

import java.util.ArrayList

/**
 * Implements the four listener interfaces so the color, widget and size adapters can report picks
 * straight to this activity, which forwards them to the presenter.
 */
class FaceDiyActivity : Base2Activity(), FaceDiyView,
        SelectionListener, ColorSelectListener, WidgetSelectListener, ItemSelectListener {

    /**
     * Assigned as the last step of initViews, after every adapter and the tab row exist, so
     * presenter start() can already push data into them.
     */
    private lateinit var presenter: BaseFaceDiyPresenter
    /**
     * Starts at 0 to match the tab preselected in initViews; onTabSelected compares against it to
     * ignore taps on the tab already shown.
     */
    private var selectedTabIndex = 0
    /**
     * The adapters stay null until initViews creates them; every view callback reaches them
     * through ?. so a call made earlier does nothing.
     */
    private var sizeAdapter: FaceDiySizeAdapter? = null
    private var exitDialog: AlertDialog? = null
    /**
     * Built on the first setLoading call and reused afterwards; saving starts it and finishing
     * cancels it.
     */
    private var loadingAnimator: Animator? = null
    private var colorAdapter: ColorListAdapter? = null
    private var widgetAdapter: WidgetListAdapter? = null

    /**
     * Lazy lookups resolve on first use, so none of these may be read before setContentView in
     * onCreate.
     */
    private val cover: View by lazy { findViewById<View>(R.id.cover) }
    private val btnExit: View by lazy { findViewById<View>(R.id.exit) }
    private val btnSave: TextView by lazy { findViewById<TextView>(R.id.save) }
    /**
     * The FaceDiyLayout is used through the FaceDiyApi type; setLoading casts it back to View to
     * read its height.
     */
    private val faceDiyAPI: FaceDiyApi by lazy { findViewById<FaceDiyLayout>(R.id.face_diy_layout) }
    private val loadingView: View by lazy { findViewById<View>(R.id.loading_view) }
    private val btnRandom: View by lazy { findViewById<View>(R.id.btn_random) }
    private val colorBar: ViewGroup by lazy { findViewById<ViewGroup>(R.id.color_bar) }
    private val rvColorList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.color_list) }
    private val widgetBarTitle: TextView by lazy { findViewById<TextView>(R.id.widget_bar_title) }
    private val widgetBar: ViewGroup by lazy { findViewById<ViewGroup>(R.id.widget_bar) }
    private val rvWidgetList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.widget_list) }
    private val sizeBar: ViewGroup by lazy { findViewById<ViewGroup>(R.id.size_bar) }
    private val rvSizeList: RecyclerView by lazy { findViewById<RecyclerView>(R.id.size_list) }
    private val bottomTabView: BottomTabView by lazy { findViewById<BottomTabView>(R.id.bottom_tab) }

    /**
     * Carries the save button's enabled state; setLoading writes !saving into it and the observer
     * below applies it.
     */
    private val saveBtnEnabledLiveData = MutableLiveData<Boolean>()

    init {
        // Registered in the constructor, before btnSave can be looked up; LiveData only delivers
        // values once the lifecycle is at least started, so the observer body reads btnSave after
        // setContentView has run.
        saveBtnEnabledLiveData.observe(this::getLifecycle, Observer<Boolean> { enable ->
            btnSave.isEnabled = enable
            // The text color follows the enabled state: white while enabled, gray while disabled.
            btnSave.setTextColor(if (btnSave.isEnabled)
                ResUtils.getColor(R.color.colorWhite) else Color.GRAY)
        })
    }

    private fun setColorBarVisible(visible: Boolean) {
        BlinkAnimator.animateVisibility(colorBar, visible)
    }

    private fun setSizeBarVisible(visible: Boolean) {
        BlinkAnimator.animateVisibility(sizeBar, visible)
    }

    /**
     * Builds the dialog on the first call only and shows the same instance again on later calls.
     */
    private fun showExitDialog() {
        val dialog = exitDialog
        if (dialog == null) {
            exitDialog = AlertDialog.Builder(this).create()
            // show() runs before setContentView because AlertDialog installs its own content when
            // first shown; calling them in the other order would overwrite the custom layout.
            exitDialog?.show()

            val window = exitDialog?.window
            window?.setContentView(R.layout.layout_alert_dialog)
            window?.setBackgroundDrawableResource(R.color.transparent)

            val title = window?.findViewById<TextView>(R.id.title)
            val detail = window?.findViewById<TextView>(R.id.detail)
            val btnCancel = window?.findViewById<RippleButton>(R.id.btn_cancel)
            val btnOk = window?.findViewById<RippleButton>(R.id.btn_ok)

            title?.setText(R.string.edit_exit_dialog_title)
            detail?.setText(R.string.edit_exit_dialog_message)
            btnCancel?.setText(R.string.edit_exit_dialog_cancel)
            btnCancel?.setOnClickListener {
                exitDialog?.dismiss()
            }

            btnOk?.setText(R.string.edit_exit_dialog_save)
            // This path stores the current suits for the signed-in user id and finishes without
            // writing a bitmap or posting FaceDiySaveEvent, unlike the save button.
            btnOk?.setOnClickListener {
                val suits = faceDiyAPI.currentSuits
                AvatarConfigStore.saveSuits(suits,
                        AccountManager.getAccountInfo().userId)
                finish()
            }

            // Back dismisses the dialog, but a touch outside it does not.
            exitDialog?.setCancelable(true)
            exitDialog?.setCanceledOnTouchOutside(false)

            FontUtils.initWith(exitDialog)
            FontUtils.applyFonts(title, detail, btnCancel, btnOk)
        } else {
            dialog.show()
        }
    }

    private fun initViews() {
        btnExit.setOnClickListener { showExitDialog() }

        btnSave.setOnClickListener {
            // selected widgets may have to be bought before the face can be saved
            var needBuy = false
            // needBuy stays false when the adapter is missing or returns no selection, so the face
            // is then saved without a purchase check.
            widgetAdapter?.getSelectedItems()?.let { params -> needBuy = presenter.needPurchase(params) }

            if (needBuy) {
                EventTracker.trackEvent("face_diy_buy_show", null)
                Billing.launchPurchase(this, "facediy-save")
            } else {
                val bitmap = faceDiyAPI.drawnBitmap

                // Quality 100 is passed to BitmapSaver, and the same path is kept in preferences
                // under head_bitmap_path.
                val path = FileNameUtil.generatePath("", ".jpg")
                BitmapSaver.save(bitmap, path, 100)
                DefaultPrefsWriter.putString("head_bitmap_path", path)
                // Signed out, the path is held by the private album store and the login screen
                // opens; signed in, the file goes straight to CloudManager.
                if (!AccountManager.isSignedIn()) { // not sign in
                    AvatarConfigStore.getAlbumPrivate().saveHeadPath(path)
                    DefaultPrefsWriter.putBoolean("fromEgg", true)
                    AccountLauncher.launchAccountLogin(this)
                } else {
                    DefaultPrefsWriter.putBoolean("shouldHideMainEgg", true)
                    CloudManager.uploadAvatar(path)
                }
                // Posted in both account branches, right before the screen closes.
                EventBus.getDefault().post(FaceDiySaveEvent())
                finish()
            }
        }

        btnRandom.setOnClickListener { presenter.random() }

        rvColorList.apply {
            isNestedScrollingEnabled = false
            addItemDecoration(object : RecyclerView.ItemDecoration() {

                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)

                    // Adds a 15 dp left gap before every color item except the first, so the row
                    // starts flush with its padding.
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.left = DeviceUtils.dpToPxInt(15F)
                    }
                }
            })
            layoutManager = LinearLayoutManager(this@FaceDiyActivity, LinearLayoutManager.HORIZONTAL, false)
            this@FaceDiyActivity.colorAdapter = ColorListAdapter().apply {
                listener = this@FaceDiyActivity
                setData(defaultColors)
                adapter = this
            }
        }

        rvWidgetList.apply {
            isNestedScrollingEnabled = false
            // Three columns, with the same spacing values used for the size grid below.
            addItemDecoration(GridSpaceItemDecoration(3, 25F, 50F))
            layoutManager = GridLayoutManager(this@FaceDiyActivity, 3)
            val widgetSelectListener: WidgetSelectListener = this@FaceDiyActivity
            this@FaceDiyActivity.widgetAdapter = WidgetListAdapter().apply {
                setWidgetListener(widgetSelectListener)
                selectionListener = this@FaceDiyActivity
                adapter = this
            }
        }

        rvSizeList.apply {
            isNestedScrollingEnabled = false
            addItemDecoration(GridSpaceItemDecoration(3, 25F, 50F))
            layoutManager = GridLayoutManager(this@FaceDiyActivity, 3)
            sizeAdapter = FaceDiySizeAdapter().apply {
                // Three fixed choices whose second field runs 0, 1, 2 from large to small.
                setData(listOf(
                        FaceDiySizeAdapter.SizeItem(R.string.facediy_size_large, 0),
                        FaceDiySizeAdapter.SizeItem(R.string.facediy_size_medium, 1),
                        FaceDiySizeAdapter.SizeItem(R.string.facediy_size_small, 2)))
                setListener(this@FaceDiyActivity)
                adapter = this
            }
        }

        bottomTabView.apply {
            setItemLayoutId(R.layout.item_bottom_tab)
            setIndicatorColor(Color.parseColor("#B3000000"))
            updateIndicator(dp(10F), dp(3F), dimenPx(R.dimen.default_margin))
            setItemAlphas(0.3F, 0.7F)
            setShowTextView(false)
            setDividerVisibility(View.VISIBLE)

            // Builds one tab per Type constant, in declaration order; the first one is preselected
            // and its label becomes the widget bar title.
            val data = Type.values().map {
                BottomTabView.TabItem(it.icon, it.ordinal).apply {
                    setLabel(ResUtils.getString(it.text))
                    if (it.ordinal == 0) {
                        setSelected(true)
                        widgetBarTitle.text = label
                    }
                }
            }
            setData(ArrayList<BottomTabView.TabItem>().apply { addAll(data) })
            refresh()
            setOnItemClickListener(object : BottomTabView.TabSelectListener {

                override fun onTabSelected(index: Int, tabItem: BottomTabView.TabItem?) {
                    // A repeated tap on the current tab returns early, so presenter.switchTab is
                    // not called twice for one tab.
                    if (selectedTabIndex == index) return

                    selectedTabIndex = index

                    getItem(index)?.let {
                        widgetBarTitle.text = it.label

                        presenter.switchTab(index)
                    }
                }
            })
        }

        // The intent extra defaults to 1 when the screen is started without it.
        presenter = FaceDiyPresenter(this, faceDiyAPI, intent.getIntExtra(EXTRA_KEY, 1)).apply { start() }
    }

    override fun onColorSelected(type: Int, color: ColorAdjustment?) {
        presenter.selectColor(type, color)
    }

    override fun onSizeSelected(type: Int, size: Float) {
        presenter.selectSize(type, size)
    }

    override fun onWidgetSelected(type: Int, elementConfig: ElementConfig?) {
        presenter.selectWidget(type, elementConfig)
    }

    /**
     * Presenter-driven selection changes: setSelectedItem marks the widget list, setStyleIndex the
     * color list and setTypeFlag the size list.
     */
    override fun setSelectedItem(type: Int, position: Int) {
        widgetAdapter?.updateSelection(type, position)
    }

    override fun setStyleIndex(type: Int, position: Int) {
        colorAdapter?.updateSelection(type, position)
    }

    override fun setTypeFlag(type: Int, position: Int) {
        sizeAdapter?.updateSelection(type, position)
    }

    override fun setTypes(list: List<Type>?) {
        // An empty list leaves the current tabs in place, but a null list replaces them with an
        // empty set.
        if (list != null && list.isEmpty()) return

        bottomTabView.setData(ArrayList<BottomTabView.TabItem>().apply {
            list?.forEach {
                add(BottomTabView.TabItem(it.icon, it.ordinal).apply {
                    setLabel(ResUtils.getString(it.text))
                    // The item found first in the list is preselected and its label is shown as
                    // the widget bar title.
                    if (list.indexOf(it) == 0) {
                        setSelected(true)
                        widgetBarTitle.text = label
                    }
                })
            }
        })
        bottomTabView.refresh()
    }

    override fun setStyleList(type: Int, list: List<ElementConfig>?) {
        widgetAdapter?.apply {
            setType(type)
            // A null list keeps the previous widgets but still switches the adapter's type and
            // redraws it.
            list?.let { setData(it) }
            notifyDataSetChanged()
        }
    }

    override fun setColorList(type: Int, list: List<ColorAdjustment>?) {
        colorAdapter?.apply {
            setType(type)

            // With a null or empty list the adapter is disabled, keeps its old colors and the
            // color bar is hidden.
            if (list != null && !list.isEmpty()) {
                setEnable(true)
                setData(list)
            } else {
                setEnable(false)
            }
            setColorBarVisible(list != null && !list.isEmpty())
            notifyDataSetChanged()
        }
    }

    override fun setPreview(type: Int, size: SizeConfig?) {
        sizeAdapter?.apply {
            setType(type)
            // A null size disables the size list and hides its bar; setSize still receives the
            // null.
            setEnable(null != size)
            setSize(size)

            setSizeBarVisible(null != size)
        }
    }

    override fun setLoading(saving: Boolean) {
        // Posted to the save button's queue, so the body runs on the main thread whatever thread
        // calls it, and setValue below is allowed there.
        btnSave.post {
            if (loadingAnimator == null) {
                AnimatorSet().apply {
                    interpolator = LinearInterpolator()
                    addListener(object : AnimatorListenerAdapter() {

                        // Canceling puts the loading view back to invisible and unmoved, so the
                        // next start begins from the same spot; its rotation is left as it was.
                        override fun onAnimationCancel(animation: Animator?) {
                            super.onAnimationCancel(animation)
                            loadingView.alpha = 0F
                            loadingView.translationY = 0F
                        }
                    })

                    // One full turn every 400 ms, repeating forever, so the set only stops when it
                    // is canceled.
                    val rotateAnimator = ValueAnimator.ofFloat(0F, 360F).apply {
                        duration = 400
                        repeatCount = ValueAnimator.INFINITE
                        addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            loadingView.rotation = value
                        }
                    }
                    val showAlphaAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
                        duration = 250
                        addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            loadingView.alpha = value
                        }
                    }
                    // The lift distance is taken from the layout height when the animator is first
                    // built, for example height 800 px gives a move of 400 px up over 150 ms;
                    // later height changes do not change it.
                    val moveAnimator = ValueAnimator.ofFloat(0F, -((faceDiyAPI as View).height / 2F)).apply {
                        duration = 150
                        addUpdateListener { valueAnimator ->
                            val value = valueAnimator.animatedValue as Float
                            loadingView.translationY = value
                        }
                    }
                    // Rotation, fade-in and lift all start together.
                    play(rotateAnimator).with(showAlphaAnimator).with(moveAnimator)

                    loadingAnimator = this
                }
            }

            // The cover is visible only while saving, and the save button is disabled for the same
            // span.
            cover.visibility = if (saving) View.VISIBLE else View.GONE
            if (saving) {
                loadingAnimator?.start()
            } else {
                loadingAnimator?.cancel()
            }
            saveBtnEnabledLiveData.setValue(!saving)
        }
    }

    override fun onRefresh() {}

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is handled on key release and consumed, so it opens the exit dialog instead of
        // closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_diy)
        NotchHelper.setTranslucentBars(window)

        initViews()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplied on each focus change, so the fullscreen, hidden-navigation sticky state is set
        // again whenever the window gains or loses focus.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is torn down; canceling the animator
        // afterwards also runs its cancel listener, which resets the loading view.
        exitDialog?.dismiss()
        super.onDestroy()
        loadingAnimator?.cancel()
    }

    override fun onResume() {
        super.onResume()
    }

    companion object {
        /**
         * Written by start() and read in initViews to build the presenter.
         */
        private const val EXTRA_KEY = "dshgnaon_eg"

        /**
         * The single color the color list shows until setColorList supplies real data.
         */
        private val defaultColors = listOf(ColorAdjustment().apply { color = "#F7FBFF" })

        /**
         * Converts a dimension resource to pixels for the tab indicator margin.
         */
        private fun dimenPx(dimen: Int): Float {
            return ResUtils.getDimension(dimen)
        }

        /**
         * Converts dp to pixels for the tab indicator size.
         */
        private fun dp(dp: Float): Float {
            return DeviceUtils.dpToPx(dp)
        }

        /**
         * Opens the editor with extraValue stored under EXTRA_KEY; initViews reads it back, using
         * 1 when it is absent.
         */
        fun start(context: Context, extraValue: Int) {
            val intent = Intent(context, FaceDiyActivity::class.java)
            intent.putExtra(EXTRA_KEY, extraValue)
            context.startActivity(intent)
        }
    }
}
