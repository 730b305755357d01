package unnamed

import android.content.Context

/**
 * The application context, for code that runs before any screen.
 */
object ContextHolder {
    @JvmStatic
    fun getContext(): Context = AppHelper.getContext()
}
