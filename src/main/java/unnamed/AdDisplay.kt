/*
 * Defines a displayable ad whose only required member is show(). The default methods decide how to
 * reach a usable screen: they run code directly, defer it through Splash2Activity, or start
 * AdActivity with the callback.
 */
package unnamed

import android.app.Activity
import android.content.Context
import com.android.absbase.ui.AdActivity
import com.android.absbase.ui.activity.Splash2Activity
import com.android.absbase.utils.MiscUtils

interface AdDisplay {
    fun show()

    fun bindActivity(activity: Activity) {
    }

    fun runWhenForeground(context: Context?, runnable: Runnable) {
        if (MiscUtils.isForeground(context ?: AppHelper.getContext())) {
            runnable.run()
        } else {
            Splash2Activity.runWhenReady(runnable)
        }
    }

    fun runOnActivity(context: Context?, runnable: AdActivity.ResumeCallback) {
        val ctx = context ?: AppHelper.getContext()
        // AdActivity and Splash2Activity are excluded, so the callback never runs directly on them
        // and goes through AdActivity.start instead.
        if (ctx is Activity
                && ctx !is AdActivity && ctx !is Splash2Activity) run { runnable.onResume(ctx) } else {
            AdActivity.start(ctx, runnable)
        }
    }

    fun showFromActivity(activity: Activity) {
        show()
    }
}
