package unnamed

/**
 * An entry of the share lists: the data one row shows.
 */
interface ListItem<T> {
    fun getItemData(): T
}
