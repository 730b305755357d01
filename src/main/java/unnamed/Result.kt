/*
 * Holds an immutable pair with value equality, destructuring through component1 and component2,
 * and first and second as aliases for t1 and t2.
 */
package unnamed

class Result<T1, T2>(val t1: T1, val t2: T2) {
    val first: T1
        get() = t1

    val second: T2
        get() = t2

    operator fun component1(): T1 = t1

    operator fun component2(): T2 = t2

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Result<*, *>) return false
        if (t1 != other.t1) return false
        if (t2 != other.t2) return false
        return true
    }

    /**
     * Null values hash as 0, combined with the usual 31 multiplier.
     */
    override fun hashCode(): Int {
        var result = t1?.hashCode() ?: 0
        result = 31 * result + (t2?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Result(t1=$t1, t2=$t2)"
    }

    companion object {
        private val successResult: Result<Boolean, Any?> = Result(true, null)
    }
}
