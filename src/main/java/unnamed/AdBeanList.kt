/*
 * Keeps CameraSettings in insertion order, adding each only if no equal item is already held.
 */
package unnamed

class AdBeanList: EffectBitmapRenderer() {
    private val items: ArrayList<CameraSettings> = ArrayList()

    fun addBean(bean: CameraSettings) {
        if (!items.contains(bean)) {
            items.add(bean)
        }
    }

    fun getItems(): ArrayList<CameraSettings> {
        return items
    }
}
