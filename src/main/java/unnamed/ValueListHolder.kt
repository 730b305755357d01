/*
 * Holds an optional value and an optional list of the same type, both null by default.
 */
package unnamed

class ValueListHolder<T>(var value: T? = null, var items: List<T>? = null)
