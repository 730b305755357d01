/*
 * Decides whether to show the app rating dialog and reacts to what the user picks in it. A caller
 * builds RateGuideOptions and calls show. tryShowRateGuide runs canShowRateGuide, a chain of
 * checks in which the first failure sets the logged reason, and then asks RateDialogHelper to show
 * the dialog with a RateGuideCallback. The callback logs each user step, gives the options' own
 * listener the first chance to handle it and otherwise opens feedback. For options with an
 * operation, a daily counter kept in SharedPrefs allows one showing per day.
 */
package com.syneno.ui

import android.content.Context
import android.widget.Toast
import com.android.absbase.utils.NetworkUtils
import com.android.absbase.utils.SharedPrefs
import com.android.absbase.utils.TimeUtils
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.ui.activity.FeedbackActivity
import com.syneno.utils.Feedback
import unnamed.AppHelper
import unnamed.Analytics
import unnamed.BuyUserManager
import unnamed.CountryProvider
import unnamed.FeedbackHelper
import unnamed.RateDialogHelper
import unnamed.Result

object RateGuide : RateDialogHelper() {
    private const val KEY_OPERATION = "sk_roidt_dkdkfd"
    private const val KEY_LAST_OPEN_TIME = "sk_rolt_dkfkekf"
    /**
     * Time of the last counter change. It is read and written straight through SharedPrefs and is
     * 0 when never set.
     */
    private var lastOpenTime: Long
        get() = SharedPrefs.getInstance().getLong(KEY_LAST_OPEN_TIME, 0L)
        set(value) {
            SharedPrefs.getInstance().putLong(KEY_LAST_OPEN_TIME, value)
        }

    /**
     * A null increase only reads, true adds 1 and false subtracts 1. On a different day from
     * lastOpenTime the count is reset first. Example: with 1 stored yesterday, updateCounter()
     * today writes 0 and returns 0 while lastOpenTime stays yesterday. updateCounter(true) then
     * writes 1 and moves lastOpenTime to now, so a later read that day returns 1.
     */
    private fun updateCounter(increase: Boolean? = null): Int {
        val now = System.currentTimeMillis()
        var operationStep = SharedPrefs.getInstance().getInt(KEY_OPERATION, 0)

        if (TimeUtils.isSameDay(now, lastOpenTime)) {
            if (increase != null) {
                operationStep += if (increase) 1 else -1
                SharedPrefs.getInstance().putInt(KEY_OPERATION, operationStep)
                lastOpenTime = now
            }
        } else {
            var value = 0
            if (increase != null) {
                lastOpenTime = now
                value = 1
            }
            SharedPrefs.getInstance().putInt(KEY_OPERATION, value)
            operationStep = value
        }
        return operationStep
    }

    private fun tryShowRateGuide(context: Context, options: RateGuideOptions): Boolean {
        // A failed check returns false before the feedback settings are touched. True only means
        // the dialog was requested; the shown mark waits for onDisplayed.
        if (!canShowRateGuide(context, options)) return false
        FeedbackHelper.setSubject(Feedback.appName)
        FeedbackHelper.setEmail(Feedback.supportEmail)

        RateDialogHelper.showRateDialog(context, AppHelper.packageName, RateGuideCallback(options, context))
        return true
    }

    private class RateGuideCallback(
            private val options: RateGuideOptions,
            private val context: Context
    ) : RateDialogHelper.RateListener {
        override fun onShown() {}

        /**
         * The daily counter is raised here, on display, so a request that never shows a dialog
         * uses no slot.
         */
        override fun onDisplayed() {
            RateGuide.logEvent("rate_guide_show")
            RateGuide.markShown(options)
        }

        /**
         * With the redirect config on, this always reports the tap as handled. The options'
         * callback goes first, and feedback opens only if it does not return true. With the config
         * off, false leaves the handling to RateDialogHelper.
         */
        override fun isLaterHandled(): Boolean {
            RateGuide.logEvent("rate_guide_unaccept")
            if (RateDialogHelper.getOrCreateRateConfig().isRedirectToFeedback()) {
                if (options.getCallback()?.isLaterHandled() != true) {
                    FeedbackActivity.start(context)
                }
                return true
            }
            return false
        }

        override fun onDismiss() {}

        override fun isStoreHandled(): Boolean {
            RateGuide.logEvent("rate_guide_accept")
            // The options' callback is told, but its answer is ignored and false is returned
            // either way.
            options.getCallback()?.isStoreHandled()
            return false
        }

        /**
         * Always returns true. With redirect on, a toast and the feedback screen follow unless the
         * options' callback returns true. Example: a 2-star tap with no callback shows the toast
         * and starts FeedbackActivity. With redirect off, feedback is sent at once.
         */
        override fun onStarRated(star: Int): Boolean {
            RateGuide.logEvent("rate_guide_start", "star", star.toString())
            if (RateDialogHelper.getOrCreateRateConfig().isRedirectToFeedback()) {
                if (options.getCallback()?.onStarRated(star) != true) {
                    Toast.makeText(AppHelper.getContext(), RateDialogHelper.getString(R.string.rate_toast_not_go_gp), Toast.LENGTH_SHORT).show()
                    FeedbackActivity.start(context)
                }
                return true
            }

            FeedbackHelper.sendFeedback(context)
            return true
        }

        override fun onRated() {}
    }

    private fun logEvent(eventCode: String, vararg params: String) {
        // Appends two name-value pairs after the caller's, using "unknown" for missing values. For
        // example, logEvent("x", "star", "4") sends star, 4, buyusersource, the source, country
        // and the country code.
        Analytics.logEvent(eventCode, *params.toMutableList().apply {
            add("buyusersource")
            add(BuyUserManager.getInstance().source ?: "unknown")
            add("country")
            add(CountryProvider.getCountry() ?: "unknown")
        }.toTypedArray())
    }

    private fun markShown(options: RateGuideOptions) {
        // Only operation-scoped requests touch the daily counter.
        if (options.getOperation() != null) {
            updateCounter(true)
        }
    }

    private fun canShowRateGuide(context: Context, options: RateGuideOptions): Boolean {
        var result = Result<Boolean, String?>(true, null)
        if (options.isForceEnabled()) {
            result = Result(true, "force")
        } else {
            // Each later check runs only while result is still true, so the logged reason is that
            // of the first check that failed.
            if (result.first) {
                val isRealConfig = RateDialogHelper.getOrCreateRateConfig().isRateEnabled()
                result = Result(isRealConfig, if (isRealConfig) null else "real false")
            }
            if (result.first) {
                val isNetworkAvailable = NetworkUtils.isNetworkAvailable()
                result = Result(isNetworkAvailable, if (isNetworkAvailable) null else "no network")
            }
            if (result.first) {
                val isNotClicked = !RateDialogHelper.isSavedVersion(context.packageName)
                result = Result(isNotClicked, if (isNotClicked) null else "clicked")
            }
            if (result.first) {
                val savedStar = RateDialogHelper.getSavedStar()
                val isEnough = savedStar == 0
                result = Result(isEnough, if (isEnough) null else "give a bad $savedStar star")
            }
            if (result.first) {
                val isNotYet = RateDialogHelper.rateCount < 2
                result = Result(isNotYet, if (isNotYet) null else "max times")
            }
            if (options.getOperation() != null) {
                if (result.first) {
                    // This read can also write: on a new day it stores 0 and returns it, so the
                    // check passes.
                    val counter = updateCounter()
                    val isEnough = counter < 1
                    result = Result(isEnough, if (isEnough) options.getOperation() ?: "unknown op" else "operation max times")
                }
            } else {
                if (result.first) {
                    val now = System.currentTimeMillis()
                    val firstOpenTime = AppSettings.firstLaunchTime
                    val openCount = AppSettings.sessionCount
                    // Blocks the first day of use while fewer than two sessions are counted. For
                    // example, a first launch today with sessionCount 1 logs "first open 1".
                    val isRecentOpen = TimeUtils.isSameDay(firstOpenTime, now) && openCount < 2
                    result = Result(!isRecentOpen, if (isRecentOpen) "first open $openCount" else null)
                }
            }
        }
        // Both outcomes log check_rate_guide with info "1: reason" or "0: reason". A pass with no
        // operation logs "1: null".
        return if (result.first) {
            RateDialogHelper.getClassName()
            val logMessage = "need show rate: true (${result.second})"
            val msg = "1: ${result.second}"
            logEvent("check_rate_guide", "info", msg)
            true
        } else {
            RateDialogHelper.getClassName()
            val logMessage = "need show rate: false (${result.second})"
            val msg = "0: ${result.second}"
            logEvent("check_rate_guide", "info", msg)
            false
        }
    }

    class RateGuideOptions {
        private var callback: RateDialogHelper.RateListener? = null
        private var isForce: Boolean = false
        private var operation: String? = null
        private var packageName: String = AppHelper.packageName

        fun getOperation(): String? = operation

        fun getCallback(): RateDialogHelper.RateListener? = callback

        /**
         * Setters return this, so calls chain before show.
         */
        fun setForce(force: Boolean): RateGuideOptions {
            this.isForce = force
            return this
        }

        fun isForceEnabled(): Boolean = isForce

        fun show(context: Context): Boolean {
            return RateGuide.tryShowRateGuide(context, this)
        }

        fun setOperation(operation: String): RateGuideOptions {
            this.operation = operation
            return this
        }
    }
}
