/*
 * Runs each submitted task by posting it to the given Handler's thread.
 */
package unnamed

import android.os.Handler
import java.util.concurrent.Executor

internal class MainThreadExecutor(private val handler: Handler) : Executor {

    override fun execute(command: Runnable) {
        handler.post(command)
    }

}
