package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView

/**
 * Base of the rate and update prompts. Subclasses build their views in [setupViews] (run once,
 * on first use of the views or at creation) and may add work in [onCreate]. A non-zero
 * [windowType] is set on the window, so a prompt can show without an activity.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    private var viewsReady = false
    private var rootViewField: View? = null
    private var titleViewField: TextView? = null
    private var contentViewField: TextView? = null

    /** The layout's root, set by [setupViews]. */
    var rootView: View
        get() {
            ensureViews()
            return rootViewField!!
        }
        set(value) {
            rootViewField = value
        }

    var titleView: TextView
        get() {
            ensureViews()
            return titleViewField!!
        }
        set(value) {
            titleViewField = value
        }

    /** The body text, if the layout has one. */
    var contentView: TextView?
        get() {
            ensureViews()
            return contentViewField
        }
        set(value) {
            contentViewField = value
        }

    /** Window type for the prompt; 0 keeps the default. */
    open val windowType: Int
        get() = 0

    /** Builds the views once; subclasses call it before touching their own view fields. */
    protected fun ensureViews() {
        if (viewsReady) return
        viewsReady = true
        setupViews(context)
    }

    open fun setupViews(context: Context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        if (windowType != 0) {
            window?.setType(windowType)
        }
    }

    open fun onCreate(context: Context) {
        ensureViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreate(context)
    }

    override fun show() {
        ensureViews()
        super.show()
    }

    /** Views the subclasses look up are in their layouts, so the lookup is typed non-null. */
    @Suppress("UNCHECKED_CAST")
    override fun <T : View> findViewById(id: Int): T = super.findViewById<T>(id) as T

    /** Adds WindowManager.LayoutParams flags to the dialog's window. */
    fun setDialogFlags(flags: Int) {
        window?.addFlags(flags)
    }

    fun setTitleText(text: CharSequence?) {
        titleView.text = text
    }

    fun setSubtitle(text: CharSequence?) {
        contentView?.text = text
    }
}
