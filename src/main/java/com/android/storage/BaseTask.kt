package com.android.storage

/**
 * A single remote operation; each subclass says how it is keyed, cancelled and retried.
 */
abstract class BaseTask : StorageTask() {

	abstract override fun isCancellable(): Boolean

	abstract override fun cancel(): Boolean

	abstract override fun getKey(): String

	abstract override fun isRetryable(): Boolean
}
