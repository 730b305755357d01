/*
 * Mutable holder pairing a nullable ValueListHolder of T with a nullable ErrorMessage, each
 * exposed through a plain getter and setter.
 */
package unnamed

class ValueHolder<T> {
    private var settings: ErrorMessage? = null
    private var value: ValueListHolder<T>? = null

    private var position: Int = -1

    companion object {
    }


    fun setValue(value: ValueListHolder<T>?) {
        this.value = value;
    }

    fun getSettings(): ErrorMessage? {
        return settings
    }


    fun setSettings(settings: ErrorMessage?) {
        this.settings = settings
    }

    fun getValue(): ValueListHolder<T>? {
        return value
    }


}
