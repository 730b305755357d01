package unnamed

import android.content.Context

/** The application context, for code that has no other context at hand. */
object AppContextHolder {
    @JvmStatic
    fun getContext(): Context = AppHelper.getContext()
}
