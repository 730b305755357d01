/*
 * Extends TaskListener with URI-progress and size-change callbacks, which upload listeners take.
 * Its companion helpers forward to the TaskListener defaults, whose bodies are empty.
 */
package com.android.storage

import android.net.Uri

interface UriTaskListener : TaskListener {

	@Suppress("UNUSED_PARAMETER")
	fun onUriProgress(task: StorageTask, uri: Uri?, size: Long?)

	@Suppress("UNUSED_PARAMETER")
	fun onSizeChanged(task: StorageTask, oldSize: Long?, newSize: Long?)

	companion object {
		fun onErrorDefault(listener: UriTaskListener, task: StorageTask, err: String) {
			TaskListener.onErrorDefault(listener, task, err)
		}

		fun onSucceededDefault(listener: UriTaskListener, task: StorageTask) {
			TaskListener.onSucceededDefault(listener, task)
		}
	}
}
