/*
 * Crash filter registered with CrashHandler. A crash is ignored if the optional delegate says so,
 * or if an IllegalStateException matches known Google Play services patterns. forwardCrash always
 * hands off to the delegate, when one is set.
 */
package unnamed

import unnamed.CrashHandler.Delegate

class CrashInterceptor : Delegate {

    private var delegate: Delegate? = null

    fun setDelegate(crashReporterDelegate: Delegate?) {
        delegate = crashReporterDelegate
    }

    fun install() {
        // Registers this object both as the handler's delegate and as a callback.
        CrashHandler.register(this)
        CrashHandler.getInstance().addCallback(this)
    }

    override fun shouldIgnoreCrash(thread: Thread, throwable: Throwable): Boolean {
        delegate?.let {
            if (it.shouldIgnoreCrash(thread, throwable)) {
                return true
            }
        }

        if (throwable is IllegalStateException) {
            // A null stack trace means the crash is not ignored.
            val stack = CrashHandler.getThrowableStackTrace(throwable, 0) ?: return false

            val message = CrashHandler.getThrowableMessage(throwable)
            // Both conditions are required: this message text and a com.google.android.gms frame
            // anywhere in the stack.
            if (message != null && message.contains("Results have already been set")
                    && stack.contains("com.google.android.gms")) {
                return true
            }
            // Any one of these frame names suffices, whatever the message.
            if (stack.contains("com.google.android.gms.common.internal.zzbs.zza")
                    || stack.contains("com.google.android.gms.common.internal.zzbo.zza")
                    || stack.contains("com.google.android.gms.common.internal.hi.J")
                    || stack.contains("com.google.android.gms.common.internal.li.J")) {
                return true
            }
        }
        return false
    }

    override fun forwardCrash(thread: Thread?, throwable: Throwable?) {
        delegate?.forwardCrash(thread, throwable)
    }
}
