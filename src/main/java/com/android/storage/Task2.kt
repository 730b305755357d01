package com.android.storage

/**
 * The task type that sources hand back: a StorageTask, whose key is the remote path.
 */
typealias Task2 = StorageTask
