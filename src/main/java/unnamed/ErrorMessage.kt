/*
 * Holds an integer error type with an optional message text and prints both.
 */
package unnamed

data class ErrorMessage(
        val type: Int,
        val msg: String? = null) {
    override fun toString(): String {
        return "ErrorMsg(type=$type, msg=$msg)"
    }
}
