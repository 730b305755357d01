/*
 * Encodes single boolean, int, long, float, string or string-set values into byte arrays that
 * start with a 7-byte header, and decodes such arrays back into a pair of type code and value.
 * Every encoder writes through DEFAULT_HEADER with its own type code, then writes the value in
 * DataOutputStream format. decode parses the header with Header.parse, which accepts only matching
 * magic bytes and version 1. It then reads the value that the type byte selects.
 */
package unnamed

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

internal object BinaryValueCodec {
    /**
     * A ChainedHeader built from null, so it writes version 1 and size 7. write takes the type as
     * an argument, so encoding never changes this shared instance.
     */
    private val DEFAULT_HEADER = ChainedHeader(null)

    private fun getDefaultHeader(): Header {
        return DEFAULT_HEADER
    }

    fun encodeFloat(value: Float): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        DataOutputStream(byteArrayOutputStream).use { dataOutputStream ->
            getDefaultHeader().write(4, dataOutputStream)
            dataOutputStream.writeFloat(value)
        }

        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Null yields null. After the header come an int count and then each string as writeUTF's
     * 2-byte length plus modified UTF-8, in the set's iteration order; a string over 65,535
     * encoded bytes makes writeUTF throw.
     */
    fun encodeStringSet(set: Set<String>?): ByteArray? {
        if (set == null) {
            return null
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        DataOutputStream(byteArrayOutputStream).use { dataOutputStream ->
            this.getDefaultHeader().write(6, dataOutputStream)
            dataOutputStream.writeInt(set.size)
            for (next in set) {
                dataOutputStream.writeUTF(next)
            }
        }

        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Returns null when fewer than 7 bytes are available, when the magic does not match or when
     * the version is not 1. Type codes 1 to 6 match the encoders, and any other type gives a Pair
     * with a null value. A body shorter than its type needs makes the read throw EOFException.
     */
    fun decode(bytes: ByteArray): Pair<Int, Any?>? {
        var header: Header?
        val arrayInputStream = ByteArrayInputStream(bytes)
        DataInputStream(arrayInputStream).use { dataInputStream ->
            header = Header.parse(dataInputStream)
            if (header === null) {
                return null
            }
            dataInputStream.mark(header!!.size)
            val returnType = header!!.type
            val value = when (returnType) {
                1 -> dataInputStream.readBoolean() as Any
                2 -> dataInputStream.readInt() as Any
                3 -> dataInputStream.readLong() as Any
                4 -> dataInputStream.readFloat() as Any
                5 -> dataInputStream.readUTF() as Any
                6 -> {
                    (0 until dataInputStream.readInt()).map {
                        dataInputStream.readUTF()
                    }.toSet()
                }
                else -> {
                    null
                }
            }

            return Pair(returnType, value)
        }
    }

    /**
     * Output is the 7-byte header with type 2 followed by 4 big-endian int bytes, so it is 11
     * bytes for any value.
     */
    fun encodeInt(value: Int): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        DataOutputStream(byteArrayOutputStream).use { dataOutputStream ->
            this.getDefaultHeader().write(2, dataOutputStream)
            dataOutputStream.writeInt(value)
        }
        return byteArrayOutputStream.toByteArray()
    }

    fun encodeString(s: String?): ByteArray? {
        if (s == null) {
            return null
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        DataOutputStream(byteArrayOutputStream).use { dataOutputStream ->
            getDefaultHeader().write(5, dataOutputStream)
            dataOutputStream.writeUTF(s)
        }
        return byteArrayOutputStream.toByteArray()
    }

    fun encodeBoolean(value: Boolean): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        DataOutputStream(byteArrayOutputStream).use { dataOutputStream ->
            getDefaultHeader().write(1, dataOutputStream)
            dataOutputStream.writeBoolean(value)
        }
        return byteArrayOutputStream.toByteArray()
    }

    fun encodeLong(value: Long): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        DataOutputStream(byteArrayOutputStream).use { dataOutputStream ->
            getDefaultHeader().write(3, dataOutputStream)
            dataOutputStream.writeLong(value)
        }
        return byteArrayOutputStream.toByteArray()
    }

    // Header layout: 4 magic bytes, then version, value type and header size as single bytes
    internal open class Header {
        private val magic = byteArrayOf(102, 116, -1, -1)
        open var version: Int = 0
        open var type = 1
        /**
         * Set from headerLength at construction, so 7 here; read replaces it with the byte found
         * in the stream.
         */
        var size: Int = headerLength()

        open fun headerLength(): Int {
            return 7
        }

        open fun readExtra(dataInputStream: DataInputStream): Header? {
            return this
        }

        @Throws(IOException::class)
        fun read(dataInputStream: DataInputStream): Header {
            // Reads straight into this instance's magic array, replacing the expected bytes so
            // that isValid judges what the stream held.
            dataInputStream.read(this.magic, 0, 4)
            this.version = dataInputStream.readByte().toInt()
            this.type = dataInputStream.readByte().toInt()
            this.size = dataInputStream.readByte().toInt()
            return this
        }

        @Throws(IOException::class)
        open fun write(type: Int, dataOutputStream: DataOutputStream) {
            dataOutputStream.write(this.magic, 0, this.magic.size)
            dataOutputStream.writeByte(this.version)
            dataOutputStream.writeByte(type)
            dataOutputStream.writeByte(this.size)
        }

        val isValid: Boolean
            get() {
                // 255.toByte() equals -1, the same value the magic initializer stores, so bytes
                // written by write pass this check.
                if (magic[0] != 102.toByte() || magic[1] != 116.toByte() || magic[2] != 255.toByte() || magic[3] != 255.toByte()) {
                    return false
                }

                return true
            }

        fun copyFrom(header: Header) {
            version = header.version
            type = header.type
            size = header.size
        }

        companion object {
            @Throws(IOException::class)
            fun parse(dataInputStream: DataInputStream): Header? {
                // Needs at least headerLength bytes before reading. A version-1 header is wrapped
                // in a ChainedHeader that copies its version, type and size, and readExtra returns
                // it unchanged, so decoding starts right after the 7 header bytes.
                val header: Header? = Header()

                val available = dataInputStream.available()
                val i = header!!.headerLength()
                if (available < i) {
                    return null
                }
                header.read(dataInputStream)
                if (!header.isValid) {
                    return null
                }

                if (header.version == 1) {
                    val chainedHeader = ChainedHeader(header)
                    chainedHeader.readExtra(dataInputStream)
                    return chainedHeader
                }
                return null
            }
        }
    }

    /**
     * version is backed by chainedVersion, which defaults to 1; when a header is given, copyFrom
     * overwrites version, type and size from it.
     */
    internal class ChainedHeader constructor(private val wrapped: Header?) : Header() {
        private var chainedVersion = 1

        override var version: Int
            get() = chainedVersion
            set(value) {
                chainedVersion = value
            }

        init {
            wrapped?.let { copyFrom(it) }
        }
    }
}
