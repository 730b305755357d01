/*
 * Shows a GuideVideoView tutorial and keeps its playback in step with screen state. A
 * screen-status listener, registered in onCreate and unregistered in onDestroy, calls
 * applyPlayback: screen-off while unlocked and user-present can reset the view, while screen-on
 * only refreshes its adapter. onStart resets the view and, depending on the "notification" extra,
 * logs a click event and scrolls to a fixed item. onStop refreshes the adapter and onDestroy
 * releases the view.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.android.absbase.receiver.ScreenStatusBroadcastReceiver
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.FontSetting
import com.syneno.ui.view.GuideVideoView
import unnamed.Analytics
import unnamed.SharedPrefsManager

class GuideVideoActivity : Base2Activity() {

    private var guideView: GuideVideoView? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideVideoActivity::class.java))
        }
    }

    private val screenReceiver = object : ScreenStatusBroadcastReceiver.ScreenStateListener {
        override fun onScreenEvent(context: Context, intent: Intent) {
            super.onScreenEvent(context, intent)
        }

        override fun onScreenOff(context: Context, intent: Intent) {
            super.onScreenOff(context, intent)
            // A screen-off while the keyguard is locked does nothing here.
            if (!ScreenStatusBroadcastReceiver.isKeyguardLocked(this@GuideVideoActivity)) {
                applyPlayback(true)
            }
        }

        override fun onScreenOn(context: Context, intent: Intent) {
            super.onScreenOn(context, intent)
            applyPlayback(false)
        }

        override fun onUserPresent(context: Context, intent: Intent) {
            super.onUserPresent(context, intent)
            applyPlayback(true)
        }
    }

    /**
     * reset() runs only when a reset is requested and the view is visible. Every other case,
     * including a hidden view, falls back to refreshAdapter().
     */
    private fun applyPlayback(reset: Boolean) {
        guideView?.let {
            if (it.visibility == View.VISIBLE && reset) it.reset() else it.refreshAdapter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pe_layout_guide_video_view)
        ScreenStatusBroadcastReceiver.register(screenReceiver)
        guideView = findViewById<GuideVideoView>(R.id.guide_video_view)?.apply {
            setTutorialType(GuideVideoView.TYPE_VIDEO)
            setCancelClickListener {
                finish()
            }
        }
        // The non-null assertion throws if the layout lacks guide_video_view.
        FontSetting.applyFontsRecursively(true, guideView!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        ScreenStatusBroadcastReceiver.unregister(screenReceiver)
        guideView?.release()
    }

    override fun onStart() {
        super.onStart()

        guideView?.reset()

        // A missing or unknown extra leaves the view at its reset position. "dynamic" also stores
        // a preference flag and scrolls without passing notifyOnSelect.
        when (intent?.getStringExtra("notification")) {
            "future" -> {
                Analytics.logEvent(
                    "future_notification_show_click", "click", "1"
                )
                guideView?.scrollToId("215", notifyOnSelect = true)
            }

            "age" -> {
                Analytics.logEvent(
                    "age_notification_show_click", "click", "1"
                )
                guideView?.scrollToId("201", notifyOnSelect = true)
            }

            "baby" -> guideView?.scrollToId("217", notifyOnSelect = true)
            "dynamic" -> {
                Analytics.logEvent(
                    "dynamic_notification_show_click", "click", "1"
                )
                SharedPrefsManager.saveBoolean(
                    "dynamic_notification", true
                )
                guideView?.scrollToId("208")
            }

            else -> {}
        }
    }

    override fun onStop() {
        super.onStop()
        guideView?.refreshAdapter()
    }
}
