/*
 * Watches ACTION_CLOSE_SYSTEM_DIALOGS and turns its "reason" extra into listener callbacks for
 * recent apps, home key (including full-screen gesture) and lock. Registration is lazy and happens
 * once through register, using double-checked locking on the class so concurrent callers register
 * a single instance. Every received intent is posted to a LiveData before dispatch.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.ConcurrentHashMap

class CloseSystemDialogsWatcherReceiver : BroadcastReceiver() {


  companion object {
    private val TAG = CloseSystemDialogsWatcherReceiver::class.java.simpleName

    private const val REASON_KEY = "reason"
    private const val RECENT_APPS_REASON = "recentapps"
    private const val HOME_KEY_REASON = "homekey"
    private const val LOCK_REASON = "lock"
    private const val ASSIST_REASON = "assist"
    private const val FS_GESTURE_REASON = "fs_gesture"

    /**
     * Null until the first register call; once set, later register calls return without
     * registering again.
     */
    private var instance: CloseSystemDialogsWatcherReceiver? = null

    private val listeners: ConcurrentHashMap<Int, CloseDialogListener> = ConcurrentHashMap()
    private val events = MutableLiveData<Pair<String, Intent>>()

    fun register(context: Context) {
      instance ?: kotlin.run {
        synchronized(CloseSystemDialogsWatcherReceiver::class.java) {
          instance ?: kotlin.run {
            instance = CloseSystemDialogsWatcherReceiver()
            // The highest filter priority asks to receive this broadcast ahead of lower-priority
            // receivers when it is delivered in order.
            context.registerReceiver(
                instance,
                IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).apply { priority = Int.MAX_VALUE }
            )
          }
        }
      }
    }
  }

  override fun onReceive(context: Context, intent: Intent?) {
    if (intent == null) return
    events.postValue(intent.action.orEmpty() to intent)

    when (intent.action) {
      Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
        val reason = intent.getStringExtra(REASON_KEY)

        // An absent reason gives null and matches no branch. "assist" matches, but its branch does
        // nothing.
        when (reason) {
          RECENT_APPS_REASON -> {
            listeners.apply { if (isNotEmpty()) values.forEach { it.onRecentApps() } }
          }

          HOME_KEY_REASON, /* Home button pressed event.*/
          FS_GESTURE_REASON /* Full-screen gesture. */ -> {
            listeners.apply { if (isNotEmpty()) values.forEach { it.onHomeKey() } }
          }

          LOCK_REASON -> {
            listeners.apply { if (isNotEmpty()) values.forEach { it.onLock() } }
          }

          ASSIST_REASON -> {

          }
        }
      }
    }
  }

  interface CloseDialogListener {
    fun onHomeKey()
    fun onRecentApps()
    fun onLock()
  }
}
