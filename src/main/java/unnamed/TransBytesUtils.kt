package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * The MMKV value encoding: one tag byte (1 boolean, 2 int, 3 long, 4 float, 5 string, 6 string set)
 * then the value. A null string or set is stored as the tag alone.
 */
object TransBytesUtils {
    private const val TYPE_BOOLEAN = 1
    private const val TYPE_INT32 = 2
    private const val TYPE_INT64 = 3
    private const val TYPE_FLOAT = 4
    private const val TYPE_STRING = 5
    private const val TYPE_STRING_SET = 6

    private inline fun encode(type: Int, body: (DataOutputStream) -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use {
            it.writeByte(type)
            body(it)
        }
        return bytes.toByteArray()
    }

    fun encodeBoolean(value: Boolean): ByteArray = encode(TYPE_BOOLEAN) { it.writeBoolean(value) }

    fun encodeInt32(value: Int): ByteArray = encode(TYPE_INT32) { it.writeInt(value) }

    fun encodeInt64(value: Long): ByteArray = encode(TYPE_INT64) { it.writeLong(value) }

    fun encodeFloat(value: Float): ByteArray = encode(TYPE_FLOAT) { it.writeFloat(value) }

    fun encodeString(value: String?): ByteArray = encode(TYPE_STRING) { out ->
        value?.let { out.writeUTF(it) }
    }

    fun encodeStringSet(values: Set<String>?): ByteArray = encode(TYPE_STRING_SET) { out ->
        values?.let {
            out.writeInt(it.size)
            it.forEach(out::writeUTF)
        }
    }

    /**
     * Tag and value, or null for an empty or unreadable payload.
     */
    fun decodePayload(bytes: ByteArray): Pair<Int, Any?>? {
        if (bytes.isEmpty()) return null
        return try {
            DataInputStream(ByteArrayInputStream(bytes)).use { input ->
                val type = input.readUnsignedByte()
                val empty = bytes.size == 1
                val value: Any? = when (type) {
                    TYPE_BOOLEAN -> input.readBoolean()
                    TYPE_INT32 -> input.readInt()
                    TYPE_INT64 -> input.readLong()
                    TYPE_FLOAT -> input.readFloat()
                    TYPE_STRING -> if (empty) null else input.readUTF()
                    TYPE_STRING_SET -> if (empty) null else {
                        val set = HashSet<String>()
                        repeat(input.readInt()) { set.add(input.readUTF()) }
                        set
                    }
                    else -> return null
                }
                type to value
            }
        } catch (e: Exception) {
            null
        }
    }
}
