package unnamed

import android.os.Handler
import android.os.Message

object HandlerTaskQueue : Handler.Callback {

    // Tasks are accepted but not queued.
    @Synchronized
    fun enqueue(task: NamedTask) {
    }

    /**
     * Returning true marks every message as handled, so the Handler's own handleMessage is never
     * called.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }

}
