/*
 * Describes one app version by name, package, version name, version code and protocol. Only these
 * five decide equality, hashing and the underscore key. The data rows, sequence and enabled flag
 * travel with the object without affecting its identity, and merge and clone copy row references
 * into this object's own list.
 */
package unnamed

class AppVersionInfo(val name: String,
                     val packageName: String,
                     val versionName: String,
                     val versionCode: Int,
                     val protocol: Int) : Cloneable {
    var sequence: Int? = null
    val data: ArrayList<HashMap<String, Any>> = ArrayList()
    var enabled: Boolean = false

    val dataCount: Int
        get() = data.size

    /**
     * Appends every row of each given entry to this list in argument order and returns this;
     * repeated rows are kept.
     */
    fun merge(vararg entrys: AppVersionInfo): AppVersionInfo {
        entrys.forEach {entry ->
            data.addAll(entry.data)
        }
        return this
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is AppVersionInfo)
            return false
        return this.name == other.name &&
                this.packageName == other.packageName &&
                this.versionName == other.versionName &&
                this.versionCode == other.versionCode &&
                this.protocol == other.protocol
    }

    override fun hashCode(): Int = (((name.hashCode() * 31 + packageName.hashCode()) * 31 +
            versionName.hashCode()) * 31 + versionCode) * 31 + protocol

    /**
     * The copy shares the row maps with this entry but has its own list, and sequence is not
     * copied.
     */
    public override fun clone(): AppVersionInfo {
        return AppVersionInfo(name,
                packageName,
                versionName,
                versionCode,
                protocol).also {
            it.enabled = this.enabled
            it.data.addAll(this.data)
        }
    }

    /**
     * Reflection lists every field declared on this class, so sequence, data and enabled appear
     * too.
     */
    override fun toString(): String =
        AppVersionInfo::class.java.declaredFields.joinToString(",") {
            it.isAccessible = true
            "${it.name}=${it.get(this)}"
        }

    fun toKey(): String {
        return "${name}_${packageName}_${versionName}_${versionCode}_${protocol}"
    }

    fun toMap(): Map<String, Any> {
        return hashMapOf(
            "name" to name,
            "packageName" to packageName,
            "versionName" to versionName,
            "versionCode" to versionCode,
            "protocol" to protocol,
            "data" to data
        )
    }

    companion object

}
