/*
 * Sends one request to the configured endpoint with type and scopes, adding year and date only
 * when they are given, and passes the parsed ConstellationBean to the optional callback.
 */
package unnamed

import com.syneno.function.http.bean.ConstellationBean

object ConstellationApi {

    fun fetchConstellation(
        type: Int,
        scopes: String,
        year: String? = null,
        date: String? = null,
        callback: ResponseCallback<ConstellationBean>? = null
    ) {
        val k = ParsedRequest(ApiEnvironment.getEndpoint(), ConstellationBean::class.java)
        k.addParam("type", type.toString()).addParam("scopes", scopes)
        year?.let {
            k.addParam("year", it)
        }
        date?.let {
            k.addParam("date", it)
        }
        k.setCallback(callback)
        k.execute()
    }

}
