/*
 * Forwards time-set and date-changed broadcasts to one listener. register stores the listener,
 * then registers this instance with the app context.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import unnamed.AppHelper

class TimeChangedReceiver : BroadcastReceiver() {
  private var listener: TimeChangeListener? = null

  fun setListener(changeListener: TimeChangeListener) {
    // Replaces any previous listener, so only the latest one is called.
    listener = changeListener
  }

  fun register(changeListener: TimeChangeListener) {
    setListener(changeListener)
    IntentFilter().apply {
      addAction(Intent.ACTION_TIME_CHANGED)
      addAction(Intent.ACTION_DATE_CHANGED)
    }.apply {
      // Each register call registers this instance again.
      AppHelper.getContext().registerReceiver(this@TimeChangedReceiver, this)
    }
  }

  override fun onReceive(context: Context, intent: Intent?) {
    intent ?: return
    listener?.onTimeChanged()
  }

  interface TimeChangeListener {
    fun onTimeChanged()
  }
}
