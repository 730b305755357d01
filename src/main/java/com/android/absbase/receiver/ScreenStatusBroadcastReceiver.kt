/*
 * Registers one receiver for screen-on, screen-off and user-present broadcasts when the companion
 * first loads, and fans each broadcast out to the registered ScreenStateListeners. Each
 * registration chooses whether its listener is held strongly or through a WeakReference, and
 * listeners are keyed by hash code. Each received intent is posted to a LiveData. Every live
 * listener then gets onScreenEvent, followed by the callback that matches the action.
 */
package com.android.absbase.receiver

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Base64
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import unnamed.AppHelper

class ScreenStatusBroadcastReceiver : BroadcastReceiver() {

  companion object {
    /**
     * Values are either a ScreenStateListener or a WeakReference to one. A collected reference
     * stays in the map and is skipped at dispatch.
     */
    private val listeners = ConcurrentHashMap<Int, Any>()
    private val TAG: String = ScreenStatusBroadcastReceiver::class.java.name
    private val instance: ScreenStatusBroadcastReceiver = ScreenStatusBroadcastReceiver()

    private val events = MutableLiveData<Pair<String, Intent>>()

    /* Broadcast actions: screen on, screen off, user present. */
    private val firstStatusAction = Intent.ACTION_SCREEN_ON
    private val secondStatusAction = Intent.ACTION_SCREEN_OFF
    private val thirdStatusAction = Intent.ACTION_USER_PRESENT

    init {
      IntentFilter().apply {
        addAction(firstStatusAction)
        addAction(secondStatusAction)
        addAction(thirdStatusAction)
        AppHelper.getContext().registerReceiver(instance, this)
      }
    }

    @Synchronized
    fun register(listener: ScreenStateListener, useWeakReference: Boolean = false) {
      val any = listener as Any
      val key = listener.hashCode()
      // The first registration for a hash code wins, so registering again with a different
      // reference mode changes nothing.
      if (!listeners.containsKey(key)) listeners[key] = if (useWeakReference) WeakReference(any) else any
    }

    fun addListener(listener: ScreenStateListener) = register(listener)

    @JvmStatic
    fun getScreenOnAction(): String = firstStatusAction

    @Synchronized
    fun unregister(listener: ScreenStateListener) {
      listener.hashCode().also {
        // Removal is by hash code alone, so it also drops a different listener that has the same
        // hash code.
        listeners.remove(it)
      }
    }

    private fun String.decodeBase64(): String {
      return Base64.decode(this, Base64.DEFAULT)?.let { String(it) }.orEmpty()
    }

    /**
     * Returns false when the keyguard service is unavailable.
     */
    fun isKeyguardLocked(context: Context) =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.inKeyguardRestrictedInputMode()
            ?: false

    /* Registration happens when the class is loaded; calling this only triggers that. */
    fun init() {}
  }

  override fun onReceive(context: Context, intent: Intent) {
    val action = intent.action
    events.postValue(action.orEmpty() to intent)

    // The values are copied to a list before iterating, so callbacks that register or unregister
    // during dispatch do not change this pass.
    @Suppress("UNCHECKED_CAST")
    var listener: ScreenStateListener?
    listeners.values.toList().forEach { any ->
      listener = when (any) {
        is ScreenStateListener -> any
        is WeakReference<*> -> (any.get() as? ScreenStateListener)
        else -> null
      }

      // onScreenEvent runs for every action, including an action that matches none of the three
      // cases below.
      listener?.let {
        it.onScreenEvent(context, intent)
        when (action) {
          firstStatusAction -> it.onScreenOn(context, intent)
          secondStatusAction -> it.onScreenOff(context, intent)
          thirdStatusAction -> it.onUserPresent(context, intent)
        }
      }
    }
  }


  interface ScreenStateListener {
    fun onScreenOn(context: Context, intent: Intent) {}
    fun onScreenOff(context: Context, intent: Intent) {}
    fun onUserPresent(context: Context, intent: Intent) {}
    fun onScreenEvent(context: Context, intent: Intent) {}
  }

  interface ScreenStatusListener : ScreenStateListener

  interface ScreenStateListenerDefaults : ScreenStateListener
}
