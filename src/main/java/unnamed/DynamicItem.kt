package unnamed

/**
 * A tool in an editor's bottom bar: its title, its icon, its icon when selected, and the tool
 * code (type) a click reports.
 */
class DynamicItem(val titleRes: Int, val normalIconRes: Int, val selectedIconRes: Int, val type: Int) {
    /** The item's state is fixed, so there is nothing to prepare or refresh before it is shown. */
    fun prepare() {}

    fun refresh() {}
}
