/*
 * Registers a receiver for package added, removed, replaced and restarted broadcasts with the
 * "package" data scheme when the companion first loads. Each broadcast is forwarded to every
 * registered PackageChangeListener along with the action and the package name. Each registration
 * chooses whether its listener is stored strongly or weakly, and listeners are keyed by hash code.
 */
package com.android.absbase.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import unnamed.AppHelper

class SystemInstallBroadcastReceiver : BroadcastReceiver() {

  companion object {
    private val TAG = SystemInstallBroadcastReceiver::class.java.name
    private val listeners = ConcurrentHashMap<Int, Any>()

    init {
      IntentFilter().apply {
        addAction(Intent.ACTION_PACKAGE_ADDED)
        addAction(Intent.ACTION_PACKAGE_REMOVED)
        addAction(Intent.ACTION_PACKAGE_REPLACED)
        addAction(Intent.ACTION_PACKAGE_RESTARTED)
        // These package broadcasts carry package: data URIs, so the filter needs this scheme for
        // them to match.
        addDataScheme("package")
      }.apply {
        AppHelper.getContext().registerReceiver(SystemInstallBroadcastReceiver(), this)
      }
    }

    @Synchronized
    fun register(listener: PackageChangeListener, useWeakReference: Boolean = false) {
      val any = listener as Any
      val key = listener.hashCode()
      if (!listeners.containsKey(key)) listeners[key] = if (useWeakReference) WeakReference(any) else any
    }

    @Synchronized
    fun unregister(listener: PackageChangeListener) {
      listeners.remove(listener.hashCode())
    }

    /* Registration happens when the class is loaded; calling this only triggers that. */
    fun init() {}
  }

  override fun onReceive(context: Context, intent: Intent?) {
    intent ?: return
    // Intents without an action are dropped before any listener runs.
    val action = intent.action ?: return
    // The scheme-specific part of a package: URI is the package name; it is null when the intent
    // has no data.
    val dataString = intent.data?.schemeSpecificPart

    @Suppress("UNCHECKED_CAST")
    var listener: PackageChangeListener?
    listeners.values.toList().forEach { any ->
      listener = when (any) {
        is PackageChangeListener -> any
        is WeakReference<*> -> (any.get() as? PackageChangeListener)
        else -> null
      }

      listener?.onPackageChanged(context, action, dataString, intent)
    }
  }

  interface PackageChangeListener {
    fun onPackageChanged(context: Context, action: String, pkgName: String?, intent: Intent)
  }
}
