/*
 * A process-wide map from task key to a weak reference to the task, guarded by a single lock.
 * RemoteStorage registers tasks and looks them up by source string, and CleanupListener
 * unregisters them when they complete.
 */
package com.android.storage

import java.lang.ref.WeakReference

object TaskRegistry {

	private const val MODE_PLAIN = 0
	private const val MODE_PROGRESS = 1
	private const val MODE_SIMPLE = 2
	private const val MODE_ANY = 3

	/**
	 * A task can be garbage-collected while still listed. findTask skips cleared entries, and
	 * unregister removes a cleared entry under the key it is given.
	 */
	private val tasksByKey = HashMap<String, WeakReference<StorageTask>>()
	private val lock = Any()

	val anyMode get() = MODE_ANY

	fun findTask(reference: StorageSource, mode: Int): StorageTask? {
		synchronized(lock) {
			val key = reference.toString()
			// A linear scan filtered by task type. anyMode accepts every live task, so the match
			// then depends only on the key equalling the source's string.
			for ((k, v) in tasksByKey) {
				val task = v.get() ?: continue
				if (mode == MODE_ANY || (mode == MODE_PLAIN && (task is TaskGroup))
					|| (mode == MODE_PROGRESS && (task is ProgressTaskGroup))
					|| (mode == MODE_SIMPLE && (task is SimpleTask))
				) {
					if (k == key) {
						return task
					}
				}
			}
			return null
		}
	}

	fun unregister(targetTask: StorageTask) {
		synchronized(lock) {
			val key = targetTask.getKey()
			val task = tasksByKey[key]?.get()
			// Removes the entry only if it is cleared or holds this same task, so a newer task
			// registered under the same key is kept.
			if (task == null || task == targetTask) tasksByKey.remove(key)
		}
	}

	fun register(targetTask: StorageTask) {
		synchronized(lock) {
			// A task whose key is already in use replaces the earlier entry.
			tasksByKey[targetTask.getKey()] = WeakReference<StorageTask>(targetTask)
		}
	}
}
