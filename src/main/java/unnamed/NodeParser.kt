package unnamed

import com.google.gson.FieldNamingStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Field

/**
 * Reads a config JSON into its classes, taking each field's key from its ConfigKey, ConfigNode,
 * FieldNode or JsonKey annotation (the field's own name otherwise).
 */
class NodeParser {
    private val gson: Gson = GsonBuilder().setFieldNamingStrategy(NodeNaming).create()

    fun <T> fromJson(text: String, type: Class<T>): T = gson.fromJson(text, type)

    private object NodeNaming : FieldNamingStrategy {
        override fun translateName(field: Field): String =
                field.getAnnotation(ConfigKey::class.java)?.node
                        ?: field.getAnnotation(ConfigNode::class.java)?.node
                        ?: field.getAnnotation(FieldNode::class.java)?.node
                        ?: field.getAnnotation(JsonKey::class.java)?.node
                        ?: field.name
    }
}
