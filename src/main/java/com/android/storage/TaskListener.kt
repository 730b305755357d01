/*
 * Defines the six lifecycle callbacks that every task listener implements. The companion defaults
 * have empty bodies, so an implementation that delegates to them does nothing for that event, as
 * CleanupListener does for errors and starts.
 */
package com.android.storage

interface TaskListener {
	fun onSucceeded(task: StorageTask)
	fun onCancelled(task: StorageTask)
	fun onError(task: StorageTask, err: String)
	fun onException(task: StorageTask, err: Exception)
	fun onStarted(task: StorageTask)
	fun onFinished(task: StorageTask)

	companion object {

		fun onSucceededDefault(listener: TaskListener, task: StorageTask) {
		}

		fun onErrorDefault(listener: TaskListener, task: StorageTask, err: String) {
		}

		fun onStartedDefault(listener: TaskListener, task: StorageTask) {
		}
	}
}
