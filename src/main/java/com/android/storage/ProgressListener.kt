/*
 * Extends TaskListener with byte-progress and size-change callbacks, which download listeners use.
 * Its companion helpers pass their arguments unchanged to the TaskListener defaults, so an
 * implementation can delegate those callbacks without writing code of its own.
 */
package com.android.storage

interface ProgressListener : TaskListener {
	@Suppress("UNUSED_PARAMETER")
	fun onProgress(task: StorageTask, progress: Long)

	@Suppress("UNUSED_PARAMETER")
	fun onSizeChanged(task: StorageTask, oldSize: Long?, newSize: Long?)

	companion object {
		// Each of the three helpers forwards to a TaskListener default whose body is empty.
		fun onSucceededDefault(listener: ProgressListener, task: StorageTask) {
			TaskListener.onSucceededDefault(listener, task)
		}

		fun onErrorDefault(listener: ProgressListener, task: StorageTask, err: String) {
			TaskListener.onErrorDefault(listener, task, err)
		}

		fun onStartedDefault(listener: ProgressListener, task: StorageTask) {
			TaskListener.onStartedDefault(listener, task)
		}
	}
}
