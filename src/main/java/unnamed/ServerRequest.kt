package unnamed

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * One request to a config or statistics server: parameters are posted as a form through
 * HttpRequestBuilder, and the body of the answer is handed to the callback or listener on OkHttp's
 * worker thread. A body that onSuccess does not accept, a non-2xx status or a failed call ends in
 * onError.
 */
open class ServerRequest(private val url: String) {
    private val params = LinkedHashMap<String, Any>()
    private var callback: ResponseCallback? = null
    private var listener: RequestListener? = null
    private var encrypted = false
    private var cacheable = false

    interface ResponseCallback {
        fun onResponse(data: String?)
        fun onError(e: Exception?)
        fun onSuccess(data: String?): Boolean
    }

    abstract class RequestListener {
        abstract fun onResponse(s: String?)
        abstract fun onData(s: String?)
        abstract fun onError(e: Exception?)
        abstract fun onSuccess(s: String?): Boolean
    }

    /**
     * Kept with the request; the servers' payload encoding is theirs, so bodies go out and come
     * back as they are.
     */
    fun setEncryption(encrypted: Boolean, cacheable: Boolean): ServerRequest {
        this.encrypted = encrypted
        this.cacheable = cacheable
        return this
    }

    /** Null values are left out. */
    fun addParams(params: Map<String, Any?>): ServerRequest {
        params.forEach { (key, value) -> if (value != null) this.params[key] = value }
        return this
    }

    fun addParam(key: String, value: Any?): ServerRequest {
        if (value != null) params[key] = value
        return this
    }

    fun setCallback(callback: ResponseCallback?): ServerRequest {
        this.callback = callback
        return this
    }

    fun setListener(listener: RequestListener?) {
        this.listener = listener
    }

    fun execute() {
        post()
    }

    fun post() {
        try {
            HttpRequestBuilder().setUrl(url).setMethod("POST").addFormParams(params).execute(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    val body = response.body()?.string()
                    if (response.isSuccessful) deliver(body) else fail(IOException("HTTP ${response.code()}"))
                }

                override fun onFailure(call: Call, e: IOException) {
                    fail(e)
                }
            })
        } catch (e: Exception) {
            fail(e)
        }
    }

    private fun deliver(body: String?) {
        listener?.let {
            it.onResponse(body)
            if (it.onSuccess(body)) it.onData(body) else it.onError(IOException("rejected answer"))
        }
        callback?.let {
            if (it.onSuccess(body)) it.onResponse(body) else it.onError(IOException("rejected answer"))
        }
    }

    private fun fail(e: Exception) {
        listener?.onError(e)
        callback?.onError(e)
    }
}
