/*
 * Hands out one shared PermissionHelper and carries permission results between components as
 * in-process local broadcasts. sendPermissionBroadcast packs a permission string and three flags
 * into an Intent with a single action, and registerReceiver listens for exactly that action. So
 * every PermissionBroadcastReceiver subclass gets each such broadcast through onPermissionResult.
 * Receivers stay registered until unregisterReceiver is called with the same receiver.
 */
package com.android.permissions.compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

object PermissionManager {
   private const val ACTION_PERMISSION_GOT = "action_permission_got"
   private const val PERMISSION_EXTRA = "action_permission_title"
   private const val PERMISSION_GOT_ALL_EXTRA = "action_permission_got_all"
   private const val PERMISSION_CANCEL_EXTRA = "action_permission_cancel"
   private const val PERMISSION_FINISH_EXTRA = "action_permission_finish"

   fun createHelperInstance(): PermissionHelper {
      return PermissionHelperImpl()
   }

   /**
    * Gives Java callers a static PermissionManager.instance field that points at this object.
    */
   @JvmField
   val instance: PermissionManager = this

   /**
    * Created on first use and then reused by both getHelper() and helper. createHelperInstance()
    * itself returns a new, unshared object on each call.
    */
   private val sharedHelper: PermissionHelper by lazy { createHelperInstance() }

   fun getHelper(): PermissionHelper = sharedHelper

   @get:JvmName("helper")
   val helper: PermissionHelper
      get() = sharedHelper

   fun registerReceiver(context: Context, receiver: PermissionBroadcastReceiver) {
      val instance = LocalBroadcastManager.getInstance(
         context
      )
      instance.registerReceiver(receiver, buildFilter())
   }

   private fun buildFilter(): IntentFilter {
      val intentFilter = IntentFilter()
      intentFilter.addAction(ACTION_PERMISSION_GOT)
      return intentFilter
   }

   fun unregisterReceiver(context: Context, receiver: PermissionBroadcastReceiver) {
      val instance = LocalBroadcastManager.getInstance(
         context
      )
      instance.unregisterReceiver(receiver)
   }

   /**
    * updatePermissionLog is stored under the "got all" extra. The return value is
    * LocalBroadcastManager's answer to whether any registered receiver matched, so false means
    * nobody was listening.
    */
   fun sendPermissionBroadcast(
      context: Context,
      permission: String,
      updatePermissionLog: Boolean = false,
      isCancel: Boolean = false,
      isFinish: Boolean = false
   ): Boolean {
      val instance = LocalBroadcastManager.getInstance(
         context
      )
      return instance.sendBroadcast(createResultIntent(permission, updatePermissionLog, isCancel, isFinish))
   }

   private fun createResultIntent(
      permission: String,
      allGot: Boolean,
      cancel: Boolean,
      finish: Boolean
   ): Intent {
      val intent = Intent()
      intent.action = ACTION_PERMISSION_GOT
      intent.putExtra(PERMISSION_EXTRA, permission)
      intent.putExtra(PERMISSION_GOT_ALL_EXTRA, allGot)
      intent.putExtra(PERMISSION_CANCEL_EXTRA, cancel)
      intent.putExtra(PERMISSION_FINISH_EXTRA, finish)
      return intent
   }

   abstract class PermissionBroadcastReceiver : BroadcastReceiver() {
      abstract fun onPermissionResult(context: Context, intent: Intent)
      public override fun onReceive(context: Context, intent: Intent) {
         onPermissionResult(context, intent)
      }
   }
}
