package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper

/**
 * Loads the sticker packs (StickerManager) off the main thread for a screen's sticker bar, and
 * tells the screen when they are ready.
 */
class StickerLoader(context: Context) {
    private val context = context.applicationContext
    @Volatile
    private var loaded = false
    @Volatile
    private var released = false

    fun isLoaded(): Boolean = loaded

    fun load(callback: () -> Unit) {
        Thread {
            StickerManager.getInstance().load(context)
            loaded = true
            if (!released) Handler(Looper.getMainLooper()).post { if (!released) callback() }
        }.start()
    }

    fun release() {
        released = true
    }
}
