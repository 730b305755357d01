package com.syneno.ui.view

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.ResourceUtils
import com.kooky.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers
import unnamed.AppHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ViewWidgetsTest {

    @Test
    fun emptyListShowsItsEmptyPageAsItemsComeAndGo() {
        val app = RuntimeEnvironment.getApplication()
        val items = arrayListOf("tutorial")
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(app)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            override fun getItemCount() = items.size
        }
        val empty = View(app)
        val list = EmptyRecyclerView(app, null).apply { setEmptyView(empty) }
        list.setAdapter(adapter)
        // The same adapter set again, as a screen does when it refreshes.
        list.setAdapter(adapter)
        assertEquals(View.GONE, empty.visibility)

        items.clear()
        adapter.notifyItemRemoved(0)
        assertEquals(View.VISIBLE, empty.visibility)
        items.add("tutorial")
        adapter.notifyItemInserted(0)
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, list.visibility)
    }

    @Test
    fun tabBarTakenOffTheScreenAndPutBackStillChecksATab() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val items = listOf(BottomTabView.TabItem(R.drawable.icon_edit_background), BottomTabView.TabItem(R.drawable.icon_edit_picture))
        val tabs = BottomTabView(activity, null).apply {
            addView(HorizontalRecyclerView(activity, null).apply { id = R.id.recycler_view })
            addView(IndicatorView(activity, null).apply { id = R.id.indicator_view })
            addView(View(activity).apply { id = R.id.divider })
            onFinishInflate()
            setItemLayoutId(R.layout.item_bottom_tab)
            setData(items)
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        content.addView(tabs)
        content.removeView(tabs)
        content.addView(tabs)

        tabs.setChecked(1)
        assertTrue(items[1].isSelected)
    }

    @Test
    fun tabBarGivesEachTabTheConfiguredSize() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recycler = HorizontalRecyclerView(activity, null).apply { id = R.id.recycler_view }
        val tabs = BottomTabView(activity, null).apply {
            addView(recycler)
            addView(IndicatorView(activity, null).apply { id = R.id.indicator_view })
            addView(View(activity).apply { id = R.id.divider })
            onFinishInflate()
            setItemLayoutId(R.layout.item_bottom_tab)
            configureItems(150, 90, -1, -1, -1, -1, -1, -1)
            setData(listOf(BottomTabView.TabItem(R.drawable.icon_edit_background)))
        }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(tabs)
        shadowOf(Looper.getMainLooper()).idle()

        val tab = recycler.getChildAt(0)
        assertEquals(150, tab.width)
        assertEquals(90, tab.height)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun progressLabelBorderGrowsToFillTheViewAtFullProgress() {
        val label = AnimationTextView(RuntimeEnvironment.getApplication(), null)
        label.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        label.layout(0, 0, 100, 100)
        label.setBgColor(Color.RED)
        label.setProgress(100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        label.draw(Canvas(bitmap))
        assertEquals(Color.RED, bitmap.getPixel(25, 50))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun scanLaserIsDrawnInsideTheScanWindow() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val scan = ScanLaserView(activity, null).also { ReflectionHelpers.callInstanceMethod<Unit>(it, "onFinishInflate") }
        val parent = FrameLayout(activity).apply { addView(scan) }
        val width = DeviceUtils.getScreenWidth(activity)
        val top = ResourceUtils.getDimension(R.dimen.age_camera_scan_top).toInt()
        val height = ResourceUtils.getDimension(R.dimen.age_camera_scan_height).toInt()
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(top + height * 2, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, width, top + height * 2)
        val bitmap = Bitmap.createBitmap(width, top + height * 2, Bitmap.Config.ARGB_8888)
        parent.draw(Canvas(bitmap))
        // The sweep starts half way down the window, where its leading line is drawn.
        assertEquals(ResourceUtils.getColor(R.color.main_scan_laser_color), bitmap.getPixel(width / 2, top + height / 2))
    }
}
