/*
 * Holds a name, a Marker and a tag, and replaces a null tag with "Task:" plus the current
 * milliseconds, "_" and hashCode().
 */
package unnamed

open class NamedTask(objectName: String, taskTag: String?, marker: Marker?) {
    private val name: String = objectName
    private val listener: Marker? = marker
    private var taskTag: String? = taskTag

    init {
        if (taskTag == null) {
            this.taskTag =
                "Task:" + System.currentTimeMillis() + "_" + hashCode()
        }
    }

}
