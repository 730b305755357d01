/*
 * Removes a task from TaskRegistry once it succeeds, is cancelled, throws or finishes, so that a
 * later request for the same source can start a new task. Errors and starts are passed to the
 * shared defaults, which have empty bodies.
 */
package com.android.storage

class CleanupListener : TaskListener {

	override fun onSucceeded(task: StorageTask) {
		TaskRegistry.unregister(task)
	}

	override fun onCancelled(task: StorageTask) {
		TaskRegistry.unregister(task)
	}

	override fun onError(task: StorageTask, err: String) {
		TaskListener.onErrorDefault(this, task, err)
	}

	override fun onException(task: StorageTask, err: Exception) {
		TaskRegistry.unregister(task)
	}

	override fun onStarted(task: StorageTask) {
		TaskListener.onStartedDefault(this, task)
	}

	override fun onFinished(task: StorageTask) {
		TaskRegistry.unregister(task)
	}
}
