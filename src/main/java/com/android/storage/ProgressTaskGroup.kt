/*
 * A task that is also a ProgressListener. It relays progress and size changes to those of its
 * listeners that implement ProgressListener, and plain TaskListeners never get these two
 * callbacks.
 */
package com.android.storage

open class ProgressTaskGroup : StorageTask(), ProgressListener {

	override fun onProgress(task: StorageTask, progress: Long) {
		for (listener in listeners) {
			if (listener is ProgressListener) {
				listener.onProgress(task, progress)
			}
			listener.onSucceeded(task)
		}
	}

	override fun onSizeChanged(task: StorageTask, oldSize: Long?, newSize: Long?) {
		for (listener in listeners) {
			if (listener is ProgressListener) {
				listener.onSizeChanged(task, oldSize, newSize)
			}
		}
	}
}
