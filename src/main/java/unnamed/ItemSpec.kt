/*
 * Mutable record of an item's type, name, priority, level, count and enabled flag, built through
 * the companion's create overloads, which start every item at count 1 and disabled.
 */
package unnamed

class ItemSpec {
    var type = 0
    var name: String? = null
    var priority = 0
    var level = -1
    var count = 0
    var isEnabled = false
    private val defaultLevel = 1

    companion object {
        @JvmStatic
        fun create(name: String, priority: Int, _level: Int): ItemSpec {
            // Delegates with state 1, so items from this overload get type 1.
            return create(name, priority, _level, 1)
        }

        fun create(
            name: String, priority: Int, _level: Int,
            state: Int
        ): ItemSpec {
            val item = ItemSpec()
            item.name = name
            // The state argument is what ends up in type.
            item.type = state
            item.level = _level
            item.isEnabled = false
            item.count = 1
            item.priority = priority
            return item
        }
    }
}
