/*
 * Wraps a Firebase-backed StorageSource and avoids starting a second task while TaskRegistry holds
 * one for this source. Each download, upload or sync first looks up a task by this source's string
 * and reuses it if one is found. Otherwise it starts the delegate's task, attaches a
 * CleanupListener and registers the task, so the task leaves the registry when it completes.
 * Equality and hashing both go through toString, which comes from the delegate.
 */
package com.android.storage

import android.net.Uri
import unnamed.FirebaseStorageSource
import java.io.File

class RemoteStorage(
	private val rootPath: String,
	private val remotePath: String
) : StorageSource() {

	private val delegate: StorageSource = FirebaseStorageSource(rootPath, remotePath)

	override val path get() = delegate.path

	/**
	 * The registry keeps only a weak reference, so registering does not keep the task alive.
	 */
	private fun attachCleanup(task: StorageTask) {
		task.addListener(CleanupListener())
		TaskRegistry.register(task)
	}

	override fun download(destinationFile: File, listener: ProgressListener?): StorageTask {
		var task = TaskRegistry.findTask(this, TaskRegistry.anyMode)
		// When a task is reused, the caller's listener is first told "task processing" through
		// onError. It then joins the task's listeners and receives that task's later callbacks.
		if (task != null) {
			listener?.onError(task, "task processing")
			task.addListener(listener)
			return task
		}
		task = delegate.download(destinationFile, listener)
		attachCleanup(task)
		return task
	}

	/**
	 * Two sources are equal when their strings match, even if they are different StorageSource
	 * subclasses. hashCode hashes the same string, so equals and hashCode stay consistent.
	 */
	override fun equals(other: Any?): Boolean {
		return if (other !is StorageSource) false
		else other.toString() == this.toString()
	}

	override fun upload(uri: Uri, metadata: UploadMetadata?, listener: UriTaskListener?): StorageTask {
		var task = TaskRegistry.findTask(this, TaskRegistry.anyMode)
		if (task != null) {
			listener?.onError(task, "task processing")
			task.addListener(listener)
			return task
		}
		task = delegate.upload(uri, metadata, listener)
		attachCleanup(task)
		return task
	}

	override fun hashCode(): Int {
		return this.toString().hashCode()
	}

	override fun sync(listener: TaskListener?): StorageTask {
		var task = TaskRegistry.findTask(this, TaskRegistry.anyMode)
		if (task != null) {
			listener?.onError(task, "task processing")
			task.addListener(listener)
			return task
		}
		task = delegate.sync(listener)
		attachCleanup(task)
		return task
	}

	override fun toString(): String {
		return delegate.toString()
	}
}
