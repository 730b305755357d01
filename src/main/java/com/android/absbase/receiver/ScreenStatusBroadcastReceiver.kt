package com.android.absbase.receiver

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Base64
import androidx.lifecycle.xw
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import unnamed.AppHelper

class ScreenStatusBroadcastReceiver : BroadcastReceiver() {

  companion object {
    private val listeners = ConcurrentHashMap<Int, Any>()
    private val TAG: String = ScreenStatusBroadcastReceiver::class.java.name
    private val instance: ScreenStatusBroadcastReceiver = ScreenStatusBroadcastReceiver()

    private val events = xw<Pair<String, Intent>>()

    /* Broadcast actions, stored Base64-encoded. */
    private val firstStatusAction = "".decodeBase64()
    private val secondStatusAction = "".decodeBase64()
    private val thirdStatusAction = "".decodeBase64()

    init {
      IntentFilter().apply {
        addAction(firstStatusAction)
        addAction(secondStatusAction)
        addAction(thirdStatusAction)
        AppHelper.context.registerReceiver(instance, this)
      }
    }

    @Synchronized
    fun register(listener: ScreenStateListener, useWeakReference: Boolean = false) {
      val any = listener as Any
      val key = listener.hashCode()
      if (!listeners.containsKey(key)) listeners[key] = if (useWeakReference) WeakReference(any) else any
    }

    @Synchronized
    fun unregister(listener: ScreenStateListener) {
      listener.hashCode().also {
        listeners.remove(it)
      }
    }

    private fun String.decodeBase64(): String {
      return Base64.decode(this, Base64.DEFAULT)?.let { String(it) }.orEmpty()
    }

    fun isKeyguardLocked(context: Context) =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.inKeyguardRestrictedInputMode()
            ?: false

    /* Registration happens when the class is loaded; calling this only triggers that. */
    fun init() {}
  }

  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action
    events.P(action.orEmpty() to intent)

    @Suppress("UNCHECKED_CAST")
    var listener: ScreenStateListener?
    listeners.values.toList().forEach { any ->
      listener = when (any) {
        is ScreenStateListener -> any
        is WeakReference<*> -> (any.get() as? ScreenStateListener)
        else -> null
      }

      listener?.let {
        it.onScreenEvent(context, intent)
        when (action) {
          firstStatusAction -> it.onFirstStatusAction(context, intent)
          secondStatusAction -> it.onSecondStatusAction(context, intent)
          thirdStatusAction -> it.onThirdStatusAction(context, intent)
        }
      }
    }
  }


  interface ScreenStateListener {
    fun onFirstStatusAction(context: Context, intent: Intent) {}
    fun onSecondStatusAction(context: Context, intent: Intent) {}
    fun onThirdStatusAction(context: Context, intent: Intent) {}
    fun onScreenEvent(context: Context, intent: Intent) {}
  }
}
