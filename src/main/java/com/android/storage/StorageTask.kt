/*
 * A base task that is also a TaskListener: each callback it receives is passed on, in insertion
 * order, to every listener added through addListener. Subclasses override the cancel, retry and
 * key hooks. TaskRegistry stores each task under the string its getKey returns.
 */
package com.android.storage

import java.util.concurrent.CopyOnWriteArrayList

open class StorageTask : TaskListener {

	/**
	 * Copy-on-write, so a listener added while callbacks are being dispatched is not reached by
	 * that dispatch.
	 */
	val listeners: CopyOnWriteArrayList<TaskListener> = CopyOnWriteArrayList()

	override fun onSucceeded(task: StorageTask) {
		for (listener in listeners) {
			listener.onSucceeded(task)
		}
	}

	fun addListener(listener: TaskListener?) {
		// Null listeners and listeners already present (compared with equals) are ignored, so each
		// listener is notified once per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener)
		}
	}

	/**
	 * The base defaults are: not cancellable, cancel does nothing and returns false, and not
	 * retryable.
	 */
	open fun isCancellable(): Boolean {
		return false
	}

	open fun cancel(): Boolean {
		return false
	}

	open fun getKey(): String {
		return ""
	}

	open fun isRetryable(): Boolean {
		return false
	}

	override fun onCancelled(task: StorageTask) {
		for (listener in listeners) {
			listener.onCancelled(task)
		}
	}

	override fun onError(task: StorageTask, err: String) {
		for (listener in listeners) {
			listener.onError(task, err)
		}
	}

	override fun onException(task: StorageTask, err: Exception) {
		for (listener in listeners) {
			listener.onException(task, err)
		}
	}

	override fun onStarted(task: StorageTask) {
		for (listener in listeners) {
			listener.onStarted(task)
		}
	}

	override fun onFinished(task: StorageTask) {
		for (listener in listeners) {
			listener.onFinished(task)
		}
	}

	/**
	 * The remote task settled (success, failure or cancel): it leaves the registry, so the next
	 * task for the same path may start.
	 */
	fun onComplete(task: StorageTask) {
		TaskRegistry.unregister(task)
	}
}
