package unnamed

/**
 * Picker items start..end shown with two digits (e.g. minutes 00 to 59).
 */
class IntRangeAdapter(start: Int, end: Int) : NumberRangeAdapter(start, end) {

    override fun getText(position: Int): String = String.format("%02d", getItem(position))
}
