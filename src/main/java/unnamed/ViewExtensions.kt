/*
 * Detaches a view from its parent when that parent is a ViewGroup, otherwise does nothing.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

fun View.removeSelf() {
    val parent = this.parent
    if (parent is ViewGroup) {
        parent.removeView(this)
    }
}
