package unnamed

/**
 * The ints from start towards endInclusive by step (step 0 is not allowed); last is the final
 * element actually reached.
 */
open class IntStepProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    val first: Int = start
    val last: Int = lastElement(start, endInclusive, step)

    init {
        require(step != 0) { "Step must be non-zero." }
    }

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    override fun equals(other: Any?): Boolean =
        other is IntStepProgression && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last && step == other.step)

    override fun hashCode(): Int = if (isEmpty()) -1 else 31 * (31 * first + last) + step

    override fun toString(): String = if (step > 0) "$first..$last step $step" else "$first downTo $last step ${-step}"

    private companion object {
        fun mod(a: Int, b: Int): Int = ((a % b) + b) % b

        /** E.g. 1..10 step 4 ends at 9, and 10 downTo 1 step 4 ends at 2. */
        fun lastElement(start: Int, end: Int, step: Int): Int = when {
            step > 0 -> if (start >= end) end else end - mod(mod(end, step) - mod(start, step), step)
            step < 0 -> if (start <= end) end else end + mod(mod(start, -step) - mod(end, -step), -step)
            else -> end
        }
    }
}
