package com.syneno.ui.view

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import unnamed.AppHelper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomNumSeekBarTest {

    @Test
    fun draggingSetsTheProgressFromTheFingerWithinZeroToMax() {
        AppHelper.init(RuntimeEnvironment.getApplication())
        val bar = CustomNumSeekBar(RuntimeEnvironment.getApplication()).apply { layout(0, 0, 400, 80) }
        val seen = ArrayList<String>()
        bar.setOnSeekBarChangeListener(object : OnNumSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: CustomNumSeekBar) { seen.add("start") }
            override fun onProgressChanged(seekBar: CustomNumSeekBar, progress: Int, fromUser: Boolean) { seen.add("$progress $fromUser") }
            override fun onStopTrackingTouch(seekBar: CustomNumSeekBar) { seen.add("stop") }
        })
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200f))
        bar.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1000f))
        bar.onTouchEvent(touch(MotionEvent.ACTION_UP, -50f))
        assertEquals(listOf("start", "50 true", "100 true", "0 true", "stop"), seen)

        // Set from code: not the user's; a smaller max pulls the progress down.
        seen.clear()
        bar.progress = 80
        bar.max = 60
        assertEquals(listOf("80 false", "60 false"), seen)
        bar.isEnabled = false
        bar.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0f))
        assertEquals(60, bar.progress)
    }

    private fun touch(action: Int, x: Float): MotionEvent =
        MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 40f, 0)
}
