/*
 * Fills objects from JSON by reflection, but only fields marked with JsonNode are filled.
 * buildFieldMap collects those fields. instantiate creates the object with its no-arg constructor
 * and looks up each field's value in the JSON object through MiscUtils.getBySiameseKeys. setField
 * then converts the value to the field's type. List and Map fields are filled element by element
 * from JSON arrays and objects. Other values go through coerceValue, which parses plain values
 * from their text and recurses into nested annotated classes.
 */
package unnamed

import com.android.absbase.utils.MiscUtils
import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.lang.reflect.WildcardType
import org.json.JSONArray
import org.json.JSONObject

/**
 * Json转对象的工具类
 */
class JsonMapper {

    /**
     * 类型强制转换
     */
    private fun coerceValue(c: Class<*>, o1: Any): Any? {
        // Numbers are parsed from toString, so "12a" as Int gives null. Booleans use toBoolean, so
        // only "true" in any case gives true. For a nested class, any exception is turned into
        // null.
        return when {
            c == String::class.java -> o1.toString()
            c == Int::class.java || c == Int::class.javaObjectType ->
                o1.toString().toIntOrNull()
            c == Float::class.java || c == Float::class.javaObjectType ->
                o1.toString().toFloatOrNull()
            c == Double::class.java || c == Double::class.javaObjectType ->
                o1.toString().toDoubleOrNull()
            c == Long::class.java || c == Long::class.javaObjectType ->
                o1.toString().toLongOrNull()
            c == Boolean::class.java || c == Boolean::class.javaObjectType ->
                o1.toString().toBoolean()
            c == Any::class.java -> o1
            else -> try { instantiate(c, buildFieldMap(c), o1) } catch (e: Exception) { null }
        }
    }

    /**
     * 转Map
     */
    private fun <T> fromJsonMap(c: Class<T>, obj: JSONObject): HashMap<String, T> {
        val map: HashMap<String, T> = hashMapOf()
        val iterator = obj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            val o1 = obj.opt(key)
            // Map values always go through instantiate, even when they are plain values, so the
            // value class needs JsonNode fields or buildFieldMap throws out of setField.
            if (o1 != null) map[key] = instantiate(c, buildFieldMap(c), o1)
        }
        return map
    }

    /**
     * 构建字段映射图
     */
    private fun buildFieldMap(c: Class<*>): HashMap<Field, JsonNode> {
        val declaredFields = c.declaredFields
        val map: HashMap<Field, JsonNode> = hashMapOf()
        for (field in declaredFields) {
            val jsonField = getJsonField(field)
            if (jsonField != null) map[field] = jsonField
        }

        // A class with no JsonNode fields fails at once instead of producing an empty object.
        if (map.isEmpty()) {
            throw RuntimeException("${c.name} not specified JSONField")
        }

        return map
    }

    /**
     * 为字段设置值
     */
    private fun setField(o1: Any?, field: Field, o2: Any) {
        // Needed so that private fields can be written.
        field.isAccessible = true
        val value: Any? = when (field.type) {
            // The declared type is matched exactly. When the element class cannot be found or the
            // JSON value is not an array, the field is set to null.
            List::class.java, ArrayList::class.java -> {
                elementClass(field)?.let { elementClass ->
                    val jsonArray = o2 as? JSONArray
                    jsonArray?.let {
                        val jsonList: ArrayList<Any?> = arrayListOf()
                        for (i in 0 until it.length()) {
                            jsonList.add(coerceValue(elementClass, it.opt(i)))
                        }
                        jsonList
                    }
                }
            }
            Map::class.java, HashMap::class.java -> {
                elementClass(field)?.let { elementClass ->
                    val jsonObject = o2 as? JSONObject
                    jsonObject?.let { fromJsonMap(elementClass, it) }
                }
            }
            else -> coerceValue(field.type, o2)
        }
        field.set(o1, value)
    }

    private fun <T> instantiate(c: Class<T>, map: Map<Field, JsonNode>, o1: Any): T {
        val o2: T = c.newInstance()
        // A value that is not a JSONObject yields an instance with every field left at its
        // constructor default.
        if (o1 !is JSONObject) return o2
        val iterator = map.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            // An empty node name falls back to the field's own name: a field id with node "" is
            // read from key id.
            val jsonFieldName = if (entry.value.node.isEmpty()) entry.key.name else entry.value.node
            val fieldValue = MiscUtils.getBySiameseKeys(root = o1,
                    key = jsonFieldName, separator = entry.value.separator)
            // Keys that are missing from the JSON leave the field untouched rather than setting it
            // to null.
            if (fieldValue != null) setField(o2, entry.key, fieldValue)
        }
        return o2
    }

    private fun getJsonField(element: AnnotatedElement): JsonNode? = element.getAnnotation(JsonNode::class.java)

    private fun elementClass(field: Field): Class<*>? {
        // The last type argument is used, so Map<String, Foo> gives Foo. A wildcard such as ?
        // extends Foo gives its upper bound Foo.
        val genericType = field.genericType as? ParameterizedType ?: return null
        val elementType = genericType.actualTypeArguments?.lastOrNull() ?: return null
        if (elementType is Class<*>) return elementType
        return (elementType as? WildcardType)?.upperBounds?.firstOrNull() as? Class<*>
    }

    fun <T> fromJson(text: String, clazz: Class<T>): T = fromJsonObject(JSONObject(text), clazz)

    fun <T> fromJsonList(text: String, clazz: Class<T>, out: ArrayList<T>): T? {
        // Text whose first non-blank character is '[' is read as an array, and its elements that
        // are not objects are dropped. Any other non-blank text is read as a single object, and
        // blank text adds nothing.
        val firstChar = text.trim().firstOrNull()
        if (firstChar == '[') {
            val jsonArray = JSONArray(text)
            out.addAll(jsonArray.run {
                val jsonList = ArrayList<JSONObject?>(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    jsonList.add(jsonArray.opt(i) as? JSONObject)
                }
                jsonList
            }.filterNotNull().map {
                instantiate(c = clazz, map = buildFieldMap(clazz), o1 = it)
            })
        } else if (firstChar != null) {
            out.add(instantiate(c = clazz, map = buildFieldMap(clazz), o1 = JSONObject(text)))
        }
        // This returns the first element of out, which may have been there before the call.
        return out.getOrNull(0)
    }

    fun <T> fromJsonObject(jsonObject: JSONObject, clazz: Class<T>): T = instantiate(clazz, buildFieldMap(clazz), jsonObject)
}
