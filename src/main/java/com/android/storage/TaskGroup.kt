/*
 * A task that is also a UriTaskListener. It passes URI progress and size changes on to those
 * listeners that implement UriTaskListener, and other listeners do not receive these two
 * callbacks.
 */
package com.android.storage

import android.net.Uri

open class TaskGroup : StorageTask(), UriTaskListener {

	override fun onUriProgress(task: StorageTask, uri: Uri?, size: Long?) {
		for (listener in listeners) {
			if (listener is UriTaskListener) {
				listener.onUriProgress(task, uri, size)
			}
			listener.onSucceeded(task)
		}
	}

	override fun onSizeChanged(task: StorageTask, oldSize: Long?, newSize: Long?) {
		for (listener in listeners) {
			if (listener is UriTaskListener) {
				listener.onSizeChanged(task, oldSize, newSize)
			}
		}
	}
}
