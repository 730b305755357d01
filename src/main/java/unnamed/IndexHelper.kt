package unnamed

/**
 * Keeps the avatar widget list's selections (row -> positions marked true) so the presenter can
 * read which child of a row is chosen.
 */
object IndexHelper {
    private var current: Map<Int, Map<Int, Boolean>>? = null

    fun persist(selections: Map<Int, Map<Int, Boolean>>?) {
        current = selections
    }

    fun setCurrent(selections: Map<Int, Map<Int, Boolean>>?) {
        current = selections
    }

    /** The chosen position in row (the first marked one when selectedOnly), else def. */
    fun computeIndex(row: Int, selectedOnly: Boolean, def: Int): Int {
        val positions = current?.get(row) ?: return def
        return positions.entries.firstOrNull { !selectedOnly || it.value }?.key ?: def
    }
}
