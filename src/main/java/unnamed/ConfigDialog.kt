/*
 * A VungleAdProvider variant that reports type 63, ignores destroyObject and shows through its
 * parent.
 */
package unnamed

import android.content.Context

class ConfigDialog(context: Context, private val options: AdFactory.SourcedAdOptions) :
    VungleAdProvider(
        context, options
    ) {

    override fun destroyObject(obj: Any?) {
    }

    override val type: Int get() {
        return 63
    }

    override fun show() {
        super.show()
    }
}
