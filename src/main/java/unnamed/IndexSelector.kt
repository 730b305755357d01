package unnamed

import java.util.Random

/** Picks random list positions, for the background bar's "shuffle" button. */
class IndexSelector {
    private val random = Random()

    /** A random index from 0 to [lastIndex] inclusive (0 when lastIndex is below 1). */
    fun nextIndex(lastIndex: Int): Int = if (lastIndex < 1) 0 else random.nextInt(lastIndex + 1)
}
