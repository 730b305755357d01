package unnamed

/**
 * Result of a [ParsedRequest]: the parsed body, or the error that stopped it.
 */
interface ResponseCallback<T> {

    fun onSuccess(result: ValueListHolder<T>)

    fun onError(error: ErrorMessage?)
}
