package unnamed

/**
 * value is covariant (out T), so a MakeItem<Int> can be used as a MakeItem<Any>.
 */
data class MakeItem<out T>(
  val iconResId: Int,
  val textId: Int,
  val value: T,
  val itemId: Int,
  val text: String? = null,
  val needBuy: Boolean = false
) {
  /** The tool (category) the item belongs to. */
  fun getCategoryId(): Int = itemId

  fun getData(): T = value
}
