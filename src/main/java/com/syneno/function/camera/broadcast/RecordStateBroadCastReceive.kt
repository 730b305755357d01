/*
 * Defines an in-process broadcast channel for camera, recorder and capture events: the companion's
 * send methods wrap a state value in an Intent and post it through LocalBroadcastManager, and
 * register subscribes a subclass instance to five action strings. onReceive matches the action,
 * reads the extra stored under the matching key and calls one abstract hook, so subclasses only
 * implement those hooks. A receiver gets nothing until register has been called with it, and
 * unregister must be given that same instance to stop delivery. Because LocalBroadcastManager is
 * used, these broadcasts stay inside the app process and are delivered asynchronously on the main
 * thread.
 */
package com.syneno.function.camera.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import unnamed.AppHelper
import androidx.localbroadcastmanager.content.LocalBroadcastManager as LocalBroadcastHelper

abstract class RecordStateBroadCastReceive : BroadcastReceiver() {

    companion object StateBroadcaster {
        fun sendRecorderState(state: Int) {
            val intent = Intent()
            intent.action = "com.kooky.recorder.state"
            intent.putExtra("com.kookykey.recorder.state", state)

            // The sender takes its context from AppHelper while register uses the caller's
            // context, so both must belong to the same application for the receiver to see the
            // broadcast.
            LocalBroadcastHelper.getInstance(AppHelper.getContext()).sendBroadcast(intent)
        }

        fun sendCameraState(state: Int) {
            val intent = Intent()
            intent.action = "com.kooky.camera.state"
            intent.putExtra("com.kookykey.camera.state", state)

            LocalBroadcastHelper.getInstance(AppHelper.getContext()).sendBroadcast(intent)
        }

        fun sendTakePictureState(filePath: String?, type: Int) {
            val intent = Intent()
            intent.action = "com.kooky.takepicture.state"
            intent.putExtra("com.kookykey.takepicture.filepath", filePath)
            intent.putExtra("com.kookykey.takepicture.type", type)

            LocalBroadcastHelper.getInstance(AppHelper.getContext()).sendBroadcast(intent)
        }

        fun register(context: Context, broadCastReceive: RecordStateBroadCastReceive) {
            val filter = IntentFilter()
            filter.addAction("com.kooky.recorder.state")
            filter.addAction("com.kooky.camera.state")
            filter.addAction("com.kooky.takepicture.state")
            // The countdown and orientation actions are accepted here, but none of the companion's
            // send methods posts them.
            filter.addAction("com.kooky.countdowntime.state")
            filter.addAction("com.kooky.orientation.state")

            LocalBroadcastHelper.getInstance(context).registerReceiver(broadCastReceive, filter)
        }

        fun unregister(context: Context, broadCastReceive: RecordStateBroadCastReceive) {
            LocalBroadcastHelper.getInstance(context).unregisterReceiver(broadCastReceive)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {

        // A null intent or an action outside the five branches falls through without calling any
        // hook.
        when (intent?.action) {
            "com.kooky.recorder.state" -> {
                // A recorder intent without the extra is reported as state 0.
                val state = intent.getIntExtra("com.kookykey.recorder.state", 0)
                onRecorderStateChanged(state)
            }
            "com.kooky.camera.state" -> {
                // A camera intent without the extra is reported as state 12, not 0, so a missing
                // value reads as that state.
                val state = intent.getIntExtra("com.kookykey.camera.state", 12)
                onCameraStateChanged(state)
            }
            "com.kooky.countdowntime.state" -> {
                // A missing countdown string returns early, so onCountdownTimeChanged is never
                // called with null.
                val countdownTime: String = intent.getStringExtra("com.kookykey.countdowntime.state") ?: return
                onCountdownTimeChanged(countdownTime)
            }
            "com.kooky.orientation.state" -> {
                onOrientationChanged()
            }
            "com.kooky.takepicture.state" -> {
                // The whole intent is passed on, and the hook reads the file path (which may be
                // null) and the type itself, using the keys set in sendTakePictureState.
                onTakePictureState(intent)
            }
        }
    }

    abstract fun onRecorderStateChanged(state: Int)
    abstract fun onCameraStateChanged(state: Int)
    abstract fun onCountdownTimeChanged(countdownTime: String)
    abstract fun onOrientationChanged()

    abstract fun onTakePictureState(intent: Intent)

}
