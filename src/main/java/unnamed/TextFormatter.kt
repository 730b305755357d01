package unnamed

import android.os.Build
import android.text.Html

/**
 * Turns a tutorial's description, which may hold simple HTML (line breaks, bold), into text.
 */
object TextFormatter {

    @JvmStatic
    fun format(text: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }
}
