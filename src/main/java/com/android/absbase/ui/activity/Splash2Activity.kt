package com.android.absbase.ui.activity

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import unnamed.AppHelper

/**
 * A blank host screen for ad SDKs that need an Activity while the app shows none of its own.
 * Its companion knows the app's most recent activity (resumed last), hands it to callers that
 * have only a Context, and holds work that must wait until an activity is in front: that work runs
 * on the next resume, and starting this screen brings one to the front.
 */
open class Splash2Activity : Activity() {

    override fun onResume() {
        super.onResume()
        // Nothing of its own to show: once waiting work has run, it steps aside.
        if (pending.isEmpty()) finish()
    }

    companion object {
        private var last: WeakReference<Activity>? = null
        private var resumed = false
        private val pending = ConcurrentLinkedQueue<Runnable>()

        private val tracker = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (last?.get() == null) last = WeakReference(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                last = WeakReference(activity)
                resumed = true
                while (true) pending.poll()?.run() ?: break
            }

            override fun onActivityPaused(activity: Activity) {
                resumed = false
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (last?.get() === activity) last = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }

        init {
            (AppHelper.getContext().applicationContext as? Application)?.registerActivityLifecycleCallbacks(tracker)
            last = AppHelper.getCurrentActivity()
        }

        /** The app's most recent activity; fails when the app has none alive. */
        fun currentActivity(): Activity =
            last?.get() ?: throw IllegalStateException("no activity of the app is alive")

        fun defaultActivity(): Activity = currentActivity()

        fun getActivityContext(): Activity = currentActivity()

        fun getFallbackWindow(): Activity = currentActivity()

        fun getStubActivity(): Activity = currentActivity()

        val fallbackActivity: Activity
            get() = currentActivity()

        /** The most recent activity, or the application when none is alive. */
        fun fallbackContext(): Context = last?.get() ?: AppHelper.getContext()

        val fallbackContext: Context
            get() = fallbackContext()

        val hostContext: Context
            get() = fallbackContext()

        /** Runs at once while an activity is in front; else on the next resume, bringing this screen up. */
        fun runWhenReady(runnable: Runnable) {
            if (resumed) {
                runnable.run()
                return
            }
            pending.add(runnable)
            val context = AppHelper.getContext()
            context.startActivity(Intent(context, Splash2Activity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

/* The ad host screen under the names that ad request checks use. */
typealias SuggestActivity = Splash2Activity

typealias SplashSuggestActivity = Splash2Activity

typealias DialogSuggestActivity = Splash2Activity
