package unnamed

import com.android.absbase.utils.AdaptiveRunnable
import java.net.HttpURLConnection
import java.net.URL

/**
 * Calls a tracking URL (a banner's impression beacon) once, off the main thread. The answer is
 * read and dropped; a failure is only logged.
 */
class VectorTask {

    fun execute(url: String) {
        AdaptiveRunnable.postFunction({
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                try {
                    connection.inputStream.use { it.readBytes() }
                } finally {
                    connection.disconnect()
                }
            } catch (e: Exception) {
                e.logException()
            }
        }, 0L, 2)
    }
}
