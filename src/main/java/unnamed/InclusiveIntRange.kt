/*
 * An integer range built on IntStepProgression with step 1, adding a membership test and
 * value-based equality.
 */
package unnamed

class InclusiveIntRange(start: Int, endInclusive: Int) : IntStepProgression(start, endInclusive, 1) {
    val start: Int
        get() = first

    val endInclusive: Int
        get() = last

    fun containsValue(i: Int): Boolean {
        return first <= i && i <= last
    }

    override fun isEmpty() = first > last

    override fun equals(other: Any?): Boolean {
        if (other is InclusiveIntRange) {
            // All empty ranges equal each other and share hash -1, so EMPTY equals 5..3. Non-empty
            // ranges compare by first and last.
            return isEmpty() && other.isEmpty() || (first == other.first && last == other.last)
        }
        return false
    }

    override fun hashCode(): Int {
        return if (isEmpty()) -1 else (31 * first + last)
    }

    override fun toString() = "$first..$last"

    companion object {
        val EMPTY = InclusiveIntRange(1, 0)
    }
}
