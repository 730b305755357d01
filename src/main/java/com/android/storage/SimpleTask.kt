package com.android.storage

/**
 * A task that reports only the plain TaskListener callbacks.
 */
open class SimpleTask : StorageTask()
