/*
 * Gson deserializer that reads a JSON primitive as a Boolean: booleans pass through, numbers are
 * true unless zero, and any other primitive gives false.
 */
package unnamed

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class BooleanDeserializer : JsonDeserializer<Boolean> {
    @Throws(JsonParseException::class)
    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Boolean {
        val bool = json.asJsonPrimitive
        return when {
            bool.isBoolean -> json.asBoolean
            // asInt truncates, so 0.5 reads as 0 and gives false.
            bool.isNumber -> json.asInt != 0
            else -> false
        }
    }
}
