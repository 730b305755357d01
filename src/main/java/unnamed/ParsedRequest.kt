/*
 * Sends a ServerRequest and turns the response body into type T for a single ResponseCallback. The
 * listener installed in init sends both data and errors through deliver. A value reaches
 * onSuccess, and anything else reaches onError with its ErrorMessage. setCallback returns this for
 * chaining. A response that arrives while no callback is set is dropped.
 */
package unnamed

import java.net.ConnectException
import javax.net.ssl.SSLHandshakeException

public class ParsedRequest<T> public constructor(url: String, private val classOfT: Class<T>) :
    ServerRequest(url) {
    private var callback2: unnamed.ResponseCallback<T>? = null

    init {
        val callback = object : ServerRequest.RequestListener() {
            override fun onResponse(s: String?) {}
            override fun onData(s: String?) {
                // A null or empty body is reported as error code 1 without any parsing.
                if (s == null || s.isEmpty()) {
                    val result: ValueHolder<T> = ValueHolder<T>()
                    result.setSettings(ErrorMessage(1))
                    deliver(result)
                    return
                }
                deliver(parse(s))
            }

            override fun onError(e: Exception?) {
                // connection and TLS failures get their own error code
                val code = if (e is ConnectException || e is SSLHandshakeException) 2 else 1
                val result: ValueHolder<T> = ValueHolder<T>()
                result.setSettings(ErrorMessage(code, e?.message))
                deliver(result)
            }

            override fun onSuccess(s: String?): Boolean {
                return true
            }
        }
        setListener(callback)
    }

    private fun deliver(result: ValueHolder<T>) {
        val value = result.getValue()
        if (value != null) {
            callback2?.onSuccess(value)
        } else {
            callback2?.onError(result.getSettings())
        }
    }

    private fun parse(s: String?): ValueHolder<T> {
        val result: ValueHolder<T> = ValueHolder<T>()
        // For String the body is handed over as it is, with no JSON parsing.
        if (classOfT == String::class.java) {
            result.setValue(ValueListHolder<T>(s as T, null))
        } else {
            try {
                val holder: ValueListHolder<T> = ValueListHolder<T>()
                val items: ArrayList<T> = ArrayList<T>()
                val t = JsonMapper().fromJsonList(s!!, classOfT, items)
                // Several parsed elements go into items. Exactly one element, or a non-null
                // return, goes into value. For a three-element array, items.size is 3, so value is
                // left unset. The holder is set even when it ends up holding nothing.
                if (items.size > 1) {
                    holder.items = items
                } else {
                    if (items.size == 1 || t != null) {
                        holder.value = t
                    }
                }
                result.setValue(holder)
            } catch (e: Throwable) {
                // Any parse failure becomes error code 1 carrying the exception's message.
                result.setSettings(ErrorMessage(1, e.message))
            }
        }
        return result
    }

    public fun setCallback(callback: unnamed.ResponseCallback<T>?): ParsedRequest<T> {
        this.callback2 = callback
        return this
    }
}
