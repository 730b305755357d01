/*
 * Registers one receiver instance for battery, power-connection and USB state broadcasts when the
 * companion is first loaded. Every received intent is republished as an action-and-intent pair on
 * a LiveData. The per-action branches in onReceive are empty, so all actions take the same path to
 * the LiveData.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData
import unnamed.AppHelper

class BatteryStatusBroadcastReceiver : BroadcastReceiver() {

  companion object {
    private val TAG = BatteryStatusBroadcastReceiver::class.java.name
    private val instance: BatteryStatusBroadcastReceiver = BatteryStatusBroadcastReceiver()
    private val events = MutableLiveData<Pair<String, Intent>>()

    init {
      val context = AppHelper.getContext()

      val filter = IntentFilter().apply {
        addAction(Intent.ACTION_BATTERY_CHANGED)
        addAction(Intent.ACTION_BATTERY_LOW)
        addAction(Intent.ACTION_BATTERY_OKAY)
        addAction(Intent.ACTION_POWER_CONNECTED)
        addAction(Intent.ACTION_POWER_DISCONNECTED)
        // The same instance is registered a second time below with a filter that holds only this
        // USB action.
        addAction("android.hardware.usb.action.USB_STATE")
      }

      // 注册状态监听
      context.registerReceiver(instance, filter)
      // 注册连接监听
      context.registerReceiver(instance, IntentFilter("android.hardware.usb.action.USB_STATE"))
    }

    /* Registration happens when the class is loaded; calling this only triggers that. */
    fun init() {}
  }

  override fun onReceive(context: Context, intent: Intent?) {
    if (intent == null) return
    when (intent.action) {
      Intent.ACTION_BATTERY_CHANGED -> {

      }

      Intent.ACTION_BATTERY_LOW -> {

      }

      Intent.ACTION_BATTERY_OKAY -> {

      }

      "android.hardware.usb.action.USB_STATE" -> {

      }

      Intent.ACTION_POWER_CONNECTED -> {

      }

      Intent.ACTION_POWER_DISCONNECTED -> {

      }
    }

    // postValue may be called from any thread. Observers get the latest value on the main thread,
    // so bursts of broadcasts can collapse into one delivery. A null action becomes an empty
    // string.
    events.postValue(intent.action.orEmpty() to intent)
  }
}
