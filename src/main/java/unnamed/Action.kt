/*
 * Holds a value tagged with a type string and a mutable integer state. Equality and hashing use
 * all three, so changing state also changes both.
 */
package unnamed

class Action<out T>(val type: String, value: T, var state: Int = 0) {

    var value: @UnsafeVariance T = value
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Action<*>) {
            if (type == other.type && value == other.value && state == other.state) return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (value?.hashCode() ?: 0)
        result = 31 * result + state
        return result
    }

    override fun toString(): String = "Action(type=$type, value=$value, state=$state)"

}
