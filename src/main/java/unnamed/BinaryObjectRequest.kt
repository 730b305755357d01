/*
 * Named task that also holds an optional byte array, replaced on each setData call.
 */
package unnamed

class BinaryObjectRequest(objectName: String,
                          tag: String?,
                          marker: Marker?) : NamedTask(objectName, tag, marker) {

    private var data: ByteArray? = null

    fun setData(data: ByteArray?) {
        this.data = data
    }
}
