/*
 * Lets the user pick a month and day, shows a face image handed over through ExpiringCache, and
 * after a timed loading animation opens PredictFutureResultActivity with the chosen date. The date
 * is held as two zero-based indices, selectedMonth and selectedDay. The birthday popup callback
 * and the two grid holders write them, and the grid adapters and the final launch read them.
 * Tapping next shows the loading views and waits 2000 ms, then lets the progress bar complete.
 * After another 1000 ms, LoadingCompleteTask hides the loading views, caches the face data again
 * and starts the result screen.
 */
package com.syneno.function.ar.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.android.absbase.utils.AdaptiveRunnable
import com.bumptech.glide.Glide
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.ExpiringCache
import com.syneno.function.location.PredictManager
import com.syneno.function.ar.ui.widget.BirthDayPopupWindow
import com.syneno.function.ar.ui.widget.LayoutPopupWindow
import com.syneno.function.edit.ui.DetectFaceAnimationView
import com.syneno.ui.fragment.FaceDetectBean
import com.syneno.utils.NotchHelper

import unnamed.Analytics
import unnamed.ArAdapterBase
import unnamed.SharedPrefsManager

class PredictFutureActivity : Base2Activity(), View.OnClickListener {
    /**
     * Each view is looked up on first access, so none of these may be touched before
     * setContentView in onCreate; the first access there is the listener array built right after
     * it.
     */
    private val nextButton by lazy { findViewById<View>(R.id.rl_predict_future_next) }
    private val monthDateText by lazy { findViewById<TextView>(R.id.predict_future_date_mon) }
    private val monthText by lazy { findViewById<TextView>(R.id.tv_mon) }
    private val dateDayText by lazy { findViewById<TextView>(R.id.predict_future_date_day) }
    private val closeButton by lazy { findViewById<ImageView>(R.id.iv_back) }
    private val futureHead by lazy { findViewById<ImageView>(R.id.predict_future_head) }
    private val dayLayout by lazy { findViewById<RelativeLayout>(R.id.rl_date_day) }
    private val dayCloseButton by lazy { findViewById<ImageView>(R.id.future_day_close) }
    private val dayRecycler by lazy { findViewById<RecyclerView>(R.id.recycler_day_view) }
    private val monLayout by lazy { findViewById<RelativeLayout>(R.id.rl_date_mon) }
    private val monCloseButton by lazy { findViewById<ImageView>(R.id.future_mon_close) }
    private val monRecycler by lazy { findViewById<RecyclerView>(R.id.recycler_mon_view) }
    private val rootLayout by lazy { findViewById<ViewGroup>(R.id.rl_layout) }
    private val loadingAnim by lazy { findViewById<LottieAnimationView>(R.id.anim_loading_view) }
    private val loadingLayout by lazy { findViewById<ViewGroup>(R.id.feature_loading_layout) }
    private val processBar by lazy { findViewById<DetectFaceAnimationView>(R.id.predict_baby_process) }
    /**
     * Taken from ExpiringCache in onCreate; when it stays null, the head image keeps its layout
     * default and nothing is cached for the result screen.
     */
    private var faceDetectBean: FaceDetectBean? = null

    private var birthDayPopup: BirthDayPopupWindow? = null
    /**
     * Handed to the popup so that its dismissal runs onPopupDismiss.
     */
    private val popupCallback: LayoutPopupWindow.DismissListener = object : LayoutPopupWindow.DismissListener {
        override fun call() {
            onPopupDismiss()
        }
    }
    /**
     * Filled from the scene extra in onCreate, or left empty; it goes with the analytics event and
     * is passed on to the result screen.
     */
    private var sceneName = ""
    /**
     * Zero-based indices into the month and day lists, shared by the adapters, the popup callback
     * and LoadingCompleteTask; the launch converts the day back, so selectedDay 4 is sent as "5".
     */
    private var selectedMonth = 0
    private var selectedDay = 0
    /**
     * Field initializers run in declaration order, so selectedMonth is still 0 here. The list is
     * rebuilt when a month is picked from the month grid.
     */
    private var dayList = PredictManager.getDaysInMonth(this.selectedMonth)
    /**
     * Also the source of the month grid; the month holder's click handler reads the same
     * getMonthNames list for the header text.
     */
    private var monList = PredictManager.getMonthNames()

    /**
     * Highlights the cell whose position equals selectedDay; the position is also stored as the
     * cell's tag so DayHolder's listener can read it at click time.
     */
    private val dayAdapter: ArAdapterBase<Int> = object : ArAdapterBase<Int>() {
        override fun onBindHolder(holder: RecyclerView.ViewHolder?, i: Int) {
            holder as DayHolder
            // Set on every bind because holders are recycled; the listener attached once in
            // DayHolder reads this tag, so it reports the position currently bound rather than the
            // one the holder was created for.
            holder.itemLayout.tag = i
            holder.itemText.text = dayList[i].toString()
            if (selectedDay == i) {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_predict_future_day_bg)
                holder.itemText.setTextColor(0xffffffff.toInt())
            } else {
                holder.itemText.setTextColor(0xff000000.toInt())
                holder.itemLayout.background = null
            }
        }

        // Positions double as item ids.
        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun onCreateHolder(vG: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val root = LayoutInflater.from(this@PredictFutureActivity).inflate(R.layout.item_future_date_day, vG, false)
            val holder = DayHolder(root)
            root.tag = holder
            return holder
        }
    }
    /**
     * Same scheme as the day grid, keyed on selectedMonth; each label gets a trailing period.
     */
    private val monAdapter: ArAdapterBase<String> = object : ArAdapterBase<String>() {
        override fun onBindHolder(holder: RecyclerView.ViewHolder?, i: Int) {
            holder as MonHolder
            holder.itemLayout.tag = i
            holder.itemText.text = monList[i] + "."
            if (selectedMonth == i) {
                holder.itemLayout.setBackgroundResource(R.drawable.shape_predict_future_mon_bg)
                holder.itemText.setTextColor(0xffffffff.toInt())
            } else {
                holder.itemLayout.background = null
                holder.itemText.setTextColor(0xff000000.toInt())
            }
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun onCreateHolder(vG: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val root = LayoutInflater.from(this@PredictFutureActivity).inflate(R.layout.item_future_date_mon, vG, false)
            val holder = MonHolder(root)
            root.tag = holder
            return holder
        }
    }

    /** The picked date is already shown; focus goes back to the screen. */
    private fun onPopupDismiss() {
        rootLayout.requestFocus()
    }

    /**
     * Builds the popup only on first use and reuses it afterwards, so its date listener is
     * registered once.
     */
    private fun showBirthDayPopup() {
        if (birthDayPopup == null) {
            // The second constructor argument keeps its default value
            birthDayPopup = BirthDayPopupWindow(this, isLunar = false, dismissListener = popupCallback)
            if (birthDayPopup != null) {
                birthDayPopup!!.setOnDateSelected(object : LayoutPopupWindow.DateSelectListener<Int, Int, Int> {
                    // The popup reports a one-based month and day; for March 7 the header shows
                    // getMonthNumbers()[2] and "07", and the indices become 2 and 6.
                    override fun onDateSelected(year: Int, monthOfYear: Int, dayOfMonth: Int, timeInMill: Long, date: String) {
                        monthDateText.text = PredictManager.getMonthNumbers()[monthOfYear - 1]
                        dateDayText.text = if (dayOfMonth < 10) ("0" + dayOfMonth) else dayOfMonth.toString()
                        selectedMonth = monthOfYear - 1
                        selectedDay = dayOfMonth - 1 }
                })
            }
        }
        if (birthDayPopup != null) {
            birthDayPopup!!.show(rootLayout, 80, 0, 0)
        }
    }

    /**
     * Shows the loading overlay with a Lottie animation loaded from assets and starts the progress
     * view from 1.
     */
    private fun startLoading() {
        loadingLayout.visibility = View.VISIBLE
        loadingAnim.visibility = View.VISIBLE
        loadingAnim.imageAssetsFolder = "images/"
        loadingAnim.setAnimation("feature_loading.json")
        loadingAnim.playAnimation()
        processBar.visibility = View.VISIBLE
        processBar.show()
        processBar.setProgress(1)
        // 5 × 400 = 2000 ms, the same span onClick waits before calling waitLoadingEnd.
        processBar.startProgressAnimation(5 * 400L)
        processBar.setTextColor(0xffffffff.toInt())
    }

    // Hides the loading views and opens the result screen
    private class LoadingCompleteTask(private val activity:PredictFutureActivity ) : Runnable {
        override fun run() {
            activity. loadingAnim.cancelAnimation()
            activity. loadingAnim.refreshDrawableState()
            activity. loadingAnim.visibility = View.GONE
            activity. loadingLayout.visibility = View.GONE
            // Stores the face data again under the key handed to the result screen so that screen
            // can fetch it from the cache; without face data nothing is stored, but the key is
            // still passed.
            if (activity. faceDetectBean != null) {
                ExpiringCache.put("key_asqw_head", activity.faceDetectBean!!);
            }
            // The day goes out one-based as plain text (index 0 gives "1"), and the month as the
            // entry of getMonthNumbers at selectedMonth.
            PredictFutureResultActivity.start(activity, "key_asqw_head", (activity.selectedDay+1).toString(), PredictManager.getMonthNumbers()[activity.selectedMonth], activity.sceneName);
        }
    }

    private fun waitLoadingEnd() {
        // The result launch is posted 1000 ms after the progress view finishes its completion.
        // After tapping next, that makes about 2000 ms of loading, then completion, then one more
        // second.
        processBar.completeProgress(Runnable { postDelayed(LoadingCompleteTask(this@PredictFutureActivity), 1000L) })
    }

    override fun onClick(view: View?) {
        if (view == null) return
        when (view.id) {
            // Shows the loading views, logs the tap with the scene name, and defers the end of
            // loading by 2000 ms.
            R.id.rl_predict_future_next -> {
                startLoading()
                Analytics.AnalyticsSingleton.logEvent("enterCamera", sceneName, "next")
                AdaptiveRunnable.launcher.post({ waitLoadingEnd() }, 2000L, 1)
            }
            R.id.iv_back -> {
                finish()
            }
            // Both date texts open the same popup, which sets month and day together.
            R.id.predict_future_date_day -> {
                showBirthDayPopup()
            }
            R.id.predict_future_date_mon -> {
                showBirthDayPopup()
            }
            // The close buttons only hide their grid; a selection already made is kept.
            R.id.future_day_close -> {
                dayLayout.visibility = View.GONE
            }
            R.id.future_mon_close -> {
                monLayout.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Records that this screen has been opened, before the layout is set.
        SharedPrefsManager.instance.saveBoolean("openFuture", true)
        NotchHelper.instance.setTranslucentBars(window)

        val faceKey = intent.getStringExtra("KEY_FACE_EXTRA");
        sceneName = intent.getStringExtra("KEY_Scene_EXTRA") ?: ""
        // A missing key, or a cached value that is not a FaceDetectBean, leaves faceDetectBean null.
        val cached = ExpiringCache.take(faceKey)
        faceDetectBean = if(cached is FaceDetectBean) cached else null
        // Must come before the listener array below, which triggers the first lazy view lookups.
        setContentView(R.layout.activity_predict_future)
        val arrayOfView: Array<View> = arrayOf(closeButton,nextButton, futureHead, monthDateText, dateDayText, dayCloseButton, monCloseButton)
        var i = 0
        while (i < arrayOfView.size) {
            (arrayOfView[i] as View).setOnClickListener(this)
            i += 1
        }
        faceDetectBean?.let {
            // A positive scaleFactor selects tempPath, otherwise originalPath; a null path skips
            // loading and leaves the layout's image in place.
            val path = if (it.scaleFactor > 0) it.tempPath else it.originalPath
            path?.let { Glide.with(this).load(it).placeholder(R.drawable.icon_user).into(futureHead) }
        }

        // Seven columns for the day grid, three for the month grid.
        val manager = GridLayoutManager(this, 7)
        val monManager = GridLayoutManager(this, 3)
        dayAdapter.setData(dayList)
        dayRecycler.layoutManager = manager
        dayRecycler.setHasFixedSize(true)
        dayRecycler.adapter = dayAdapter
        monAdapter.setData(monList)
        monRecycler.layoutManager = monManager
        monRecycler.setHasFixedSize(true)
        monRecycler.adapter = monAdapter
        // With both indices still 0, the day shows "01" and the month shows getMonthNumbers()[0];
        // the popup callback uses the same zero padding.
        dateDayText.text = if (selectedDay + 1 < 10) ("0" + (selectedDay + 1)) else (selectedDay + 1).toString()
        monthDateText.text = PredictManager.getMonthNumbers()[selectedMonth]
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Each holder registers one click listener when created and reads the position from the tag
     * that onBindHolder writes.
     */
    private inner class DayHolder(paramView: View) : RecyclerView.ViewHolder(paramView) {
        val  itemText = paramView.findViewById<TextView>(R.id.item_tv)
        val itemLayout = paramView.findViewById<LinearLayout>(R.id.item_layout)

        init {
            itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // A missing or non-Int tag falls back to index 0. The header copies the cell's
                    // shown text rather than formatting selectedDay.
                    selectedDay = (view.tag as? Int) ?: 0
                    dayLayout.visibility = View.GONE
                    dateDayText.text = itemText.text
                }
            })
        }
    }

    private inner class MonHolder(paramView: View) : RecyclerView.ViewHolder(paramView) {
        val itemText = paramView.findViewById<TextView>(R.id.item_tv)
        val itemLayout = paramView.findViewById<LinearLayout>(R.id.item_layout)

        init {
            itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Picking a month resets the day to the first index, then rebuilds and
                    // redisplays the day grid for that month's list.
                    selectedMonth = (view.tag as? Int) ?: 0
                    selectedDay = 0
                    dayList = PredictManager.getDaysInMonth(selectedMonth)
                    dayAdapter.setData(dayList)
                    dayAdapter.notifyDataSetChanged()
                    monLayout.visibility = View.GONE
                    // Here the header takes its text from getMonthNames, and the day text is reset
                    // to "1".
                    monthDateText.text = PredictManager.getMonthNames()[selectedMonth]
                    dateDayText.text = "1"
                }
            })
        }
    }

    companion object {
        /**
         * A null context starts nothing. The two extras use the keys that onCreate reads back, and
         * the face key names an ExpiringCache entry.
         */
        fun start(context: Context?, keyExtra:String, scene:String) {
            if (context != null) {
                val intent = Intent(context, PredictFutureActivity::class.java)
                intent.addFlags(262144)
                intent.putExtra("KEY_FACE_EXTRA", keyExtra)
                intent.putExtra("KEY_Scene_EXTRA", scene)
                context.startActivity(intent)
            }
        }
    }
}
