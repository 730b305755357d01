/*
 * Gson deserializer that reads an Int from a JSON string or number, e.g. "42" gives 42. An empty
 * string, or a primitive that is neither string nor number, gives 0; a non-numeric string throws
 * NumberFormatException.
 */
package unnamed

import android.text.TextUtils
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class IntegerDeserializer : JsonDeserializer<Int> {
    override fun deserialize(json: JsonElement, typeOfT: Type,
            context: JsonDeserializationContext): Int? {
        val primitive = json.asJsonPrimitive
        return when {
            primitive.isString -> json.asString.let { value ->
                value.takeUnless { TextUtils.isEmpty(value) }?.toInt() ?: 0
            }
            primitive.isNumber -> json.asInt
            else -> 0
        }
    }

}
