/*
 * Submits an AppConversionTracker link request until one succeeds. A default token is built at
 * load time from a hex byte table through Base64, and a token passed to createLink takes its
 * place. The request is skipped once a stored flag is false, and LinkCallback clears that flag on
 * success before forwarding to the caller's listener.
 */
package unnamed

import android.content.Context
import android.util.Base64
import com.android.absbase.utils.SharedPrefs

object LinkCreator {

    private val devToken: String
    private val defaultLinkKey: String = AppConversionTracker.LINK_KEY

    init {
        val hexBytes = arrayOf(
                "54", "57", "35", "30", "62", "55", "56", "52", "56", "58", "51", "35", "64", "6d", "51", "79",
                "4e", "48", "4e", "34", "54", "6e", "46", "6c", "4c", "58", "46", "6b", "5a", "77", "3d", "3d"
        )
        // Each two-digit string is parsed as a base-16 byte, and the resulting text is then
        // Base64-decoded.
        val byteArray = hexBytes.map { it.toByte(16) }.toByteArray()
        devToken = base64Decode(String(byteArray))
    }

    private fun base64Decode(source: String): String {
        val bytes = Base64.decode(source, Base64.DEFAULT)
        // A null decode result yields the empty string.
        return if (bytes != null) String(bytes) else ""
    }

    fun createLink(context: Context, linkId: String, token: String? = null,
            callback: AppConversionTracker.Listener? = null) {
        val preferences = SharedPrefs.FACTORY.create()
        // The flag defaults to true, so calls proceed until a success sets it to false; an error
        // leaves it unchanged.
        if (!preferences.getBoolean(KEY_LINK_PREFIX, true)) {
            return
        }
        val devToken: String = token ?: devToken
        // Each call builds a new tracker with a 2000 ms timeout, and its listener is wrapped so
        // that a success is remembered.
        AppConversionTracker(
                context, devToken, linkId,
                timeoutMillis = 2000,
                listener = LinkCallback(callback))
                .submitTrack(-1)
    }

    private const val KEY_LINK_PREFIX: String = "gpddlna_dkfekfkkdf"

    private class LinkCallback(private val listener: AppConversionTracker.Listener?) :
            AppConversionTracker.Listener {

        override fun onSuccess(tracker: AppConversionTracker) {
            SharedPrefs.FACTORY.create().putBoolean(KEY_LINK_PREFIX, false)
            listener?.onSuccess(tracker)
        }

        override fun onError(tracker: AppConversionTracker, e: Throwable) {
            listener?.onError(tracker, e)
        }
    }

}
