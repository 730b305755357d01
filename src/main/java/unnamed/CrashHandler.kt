package unnamed

import android.content.Context
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The process's uncaught exception handler. A crash that a delegate or the handler callback
 * ignores is swallowed; any other is forwarded to the delegates, then to the handler callback,
 * and, unless that callback handled it, to the handler that was installed before.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    interface Callback {
        fun shouldIgnoreCrash(t: Thread, ex: Throwable): Boolean

        /**
         * True when the crash was handled and must not reach the previous handler.
         */
        fun handleCrash(t: Thread, ex: Throwable): Boolean
    }

    interface Delegate {
        fun shouldIgnoreCrash(thread: Thread, throwable: Throwable): Boolean

        fun forwardCrash(thread: Thread?, throwable: Throwable?)
    }

    private var context: Context? = null
    private var previousHandler: Thread.UncaughtExceptionHandler? = null
    private var started = false
    private var handler: Callback? = null
    private val delegates = CopyOnWriteArrayList<Delegate>()

    fun start() {
        if (started) return
        started = true
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun setHandler(callback: Callback?) {
        handler = callback
    }

    fun addCallback(delegate: Delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate)
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        if (delegates.any { it.shouldIgnoreCrash(t, e) } || handler?.shouldIgnoreCrash(t, e) == true) {
            return
        }
        delegates.forEach { it.forwardCrash(t, e) }
        if (handler?.handleCrash(t, e) != true) {
            previousHandler?.uncaughtException(t, e)
        }
    }

    companion object {
        private val instance = CrashHandler()

        @JvmStatic
        @JvmOverloads
        fun getInstance(context: Context? = null): CrashHandler {
            if (context != null) {
                instance.context = context.applicationContext ?: context
            }
            return instance
        }

        /**
         * Adds the delegate and makes sure the handler is installed.
         */
        @JvmStatic
        fun register(delegate: Delegate) {
            instance.addCallback(delegate)
            instance.start()
        }

        @JvmStatic
        fun getThrowableMessage(throwable: Throwable): String? = throwable.message

        /**
         * The throwable and its stack frames from frameIndex on, one a line; "" once frameIndex is
         * past the last frame.
         */
        @JvmStatic
        fun getThrowableStackTrace(throwable: Throwable, frameIndex: Int): String {
            val frames = throwable.stackTrace
            if (frameIndex >= frames.size && frameIndex > 0) return ""
            val builder = StringBuilder(throwable.toString())
            for (i in frameIndex until frames.size) {
                builder.append('\n').append(frames[i].toString())
            }
            return builder.toString()
        }
    }
}
