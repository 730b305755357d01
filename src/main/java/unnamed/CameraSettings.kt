package unnamed

import com.syneno.ui.view.camera.CameraState
import java.util.Collections

open class CameraSettings {
    var isEditable: Boolean = true
    var isScalable: Boolean = true
    var flagA = false
    private var flagB = false
    var mode: Int = CameraState.INSTANCE.invalid
    var quality: Int = 0
    /** Whether the user may select and move this item on the camera preview. */
    var isSelectable: Boolean = true
    /** Set once the item's frame and bounds are loaded. */
    var isPrepared: Boolean = false

    /**
     * a list to store objects
     */
    private val items: MutableList<*> = Collections.synchronizedList(ArrayList<Any>())

    /**
     * Taken once at construction; later changes to the fields don't change it.
     */
    val hash = hashCode()

    fun setFlagB(flagB: Boolean) {
        this.flagB = flagB
    }

}
