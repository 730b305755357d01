package unnamed

/**
 * Runs one task of input I and reports to callbacks of type C.
 */
interface TaskExecutor<out I, out C> {
    fun addCallback(callback: @UnsafeVariance C)

    fun start()
}
