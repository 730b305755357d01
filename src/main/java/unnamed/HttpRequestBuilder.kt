/*
 * Collects a URL, method, headers, form fields and an optional raw body through chainable setters,
 * then execute turns them into an OkHttp request and enqueues it asynchronously. The setters only
 * store values, and nothing is checked until execute, which throws when no URL was set. Each
 * execute builds a new OkHttpClient with fixed timeouts. The result is handed to
 * ForwardingCallback, so a missing callback still gets the response closed.
 */
package unnamed

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class HttpRequestBuilder {
    private var url: String? = null
    private var method: String = "GET"
    private val headers = HashMap<String, String>()
    /**
     * Map fields, so adding a key that is already present replaces its earlier value.
     */
    private val queryParams = HashMap<String, Any>()
    private val formParams = HashMap<String, Any>()
    /**
     * When set, this body takes the place of formParams for POST and PUT.
     */
    private var body: ByteArray? = null

    fun setUrl(url: String?): HttpRequestBuilder {
        this.url = url
        return this
    }

    fun setMethod(method: String): HttpRequestBuilder {
        this.method = method
        return this
    }

    fun addHeader(key: String, value: String): HttpRequestBuilder {
        headers[key] = value
        return this
    }

    fun addFormParams(params: Map<String, Any>): HttpRequestBuilder {
        formParams.putAll(params)
        return this
    }

    fun setBody(content: ByteArray): HttpRequestBuilder {
        this.body = content
        return this
    }

    fun execute(callback: Callback?) {
        val builder = Request.Builder()
        val targetUrl = url
        // Throws before any network work is done; an empty string counts as missing.
        if (targetUrl.isNullOrEmpty()) throw IllegalStateException("url is null or empty")
        builder.url(appendQuery(targetUrl, queryParams))
        headers.forEach { (key, value) -> builder.addHeader(key, value) }
        when (method) {
            "POST", "PUT" -> {
                // A raw body is sent as JSON, otherwise the form parameters are sent.
                val requestBody = if (body != null) {
                    RequestBody.create(jsonMediaType, body!!)
                } else {
                    val formBuilder = FormBody.Builder()
                    // Values go through toString, so an Int 5 is sent as "5"; with no form params
                    // an empty form body is still sent.
                    formParams.forEach { (key, value) -> formBuilder.add(key, value.toString()) }
                    formBuilder.build()
                }
                when (method) {
                    "POST" -> builder.post(requestBody)
                    "PUT" -> builder.put(requestBody)
                }
            }
            else -> builder.method(method, null)
        }
        // enqueue returns at once, and OkHttp calls the callback later on its own dispatcher
        // threads, not on the caller's thread.
        newClient().newCall(builder.build()).enqueue(ForwardingCallback(callback))
    }

    private class ForwardingCallback(private val callback: Callback?) : Callback {
        override fun onResponse(call: Call, response: Response) {
            // With no callback the response is closed here, so its connection is released.
            if (callback != null) callback.onResponse(call, response) else response.close()
        }

        override fun onFailure(call: Call, e: IOException) {
            callback?.onFailure(call, e)
        }
    }

    companion object {
        private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")

        private fun newClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(18, TimeUnit.SECONDS)
                .build()
        }

        private fun appendQuery(url: String, params: Map<String, Any>): String {
            // With no params the URL is returned as is, with no "?" added.
            if (params.isEmpty()) return url
            val encoded = params.map { (key, value) ->
                var valueStr = value.toString();
                try {
                    valueStr = URLEncoder.encode(valueStr, "UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    // If encoding fails in both charsets, the value is sent unencoded.
                    try {
                        valueStr = URLEncoder.encode(valueStr, "GBK")
                    } catch (encoding: UnsupportedEncodingException) {
                        encoding.printStackTrace();
                    }
                }
                "$key=$valueStr"
            }.joinToString("&")
            return if (url.contains("?")) "$url$encoded" else "$url?$encoded"
        }
    }
}
