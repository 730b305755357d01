/*
 * Holds one horoscope entry mapped field by field from JSON nodes; scope and type start at 1 until
 * a value is set.
 */
package com.syneno.function.http.bean

import androidx.annotation.Keep
import unnamed.JsonNode

@Keep
class ConstellationBean {
    @JsonNode(node = "date")
    var date: String = ""
    @JsonNode(node = "lucky")
    var lucky: String = ""
    @JsonNode(node = "overallLucky")
    var overallLucky: OverallLucky? = null
    @JsonNode(node = "scope")
    var scope: Int = 1
    @JsonNode(node = "type")
    var type: Int = 1
}
