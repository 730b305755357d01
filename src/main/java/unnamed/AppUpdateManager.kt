/*
 * Decides whether and how to show app update dialogs. It works from update info that a push
 * message stores and that is loaded from preferences into a weakly held singleton. checkUpdate
 * compares the app's version code with the info, the remaining mode count, a flag chosen by
 * whether BaseApplication.tasks is enabled, and a minimum show interval. showByType then moves to
 * the main thread and opens the matching dialog. Show times and the last handled message id are
 * written to shared preferences so later checks can throttle, and the available dialog logs show,
 * download and cancel events.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import com.analytics.base.R
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.NetworkUtils
import com.android.absbase.utils.SharedPrefs
import java.lang.ref.WeakReference

class AppUpdateManager private constructor() {

    /**
     * Read from preferences by loadUpdateInfo in init and after each push message; checkUpdate and
     * the helpers it calls dereference it with !!.
     */
    private var updateInfo: UpdateInfo? = null

    /**
     * showByType has a branch for 0, 1 and 3; any other value only records the show time.
     */
    private val TYPE_NO_UPDATE = 0
    private val TYPE_UPDATE_AVAILABLE = TYPE_NO_UPDATE + 1
    private val TYPE_ALTERNATE = TYPE_UPDATE_AVAILABLE + 1
    private val TYPE_NO_NETWORK = TYPE_ALTERNATE + 1

    /**
     * Holds the dialog opened by showLatestUpdate so a later one can dismiss it first; the
     * no-update and no-network dialogs are not kept here.
     */
    private var currentDialog: UpdateAvailableDialog? = null

    /**
     * Needs loaded update info. When tasks are enabled the info must have flag four, otherwise
     * flag two. False is also returned while the last show is within the interval, so a dialog
     * shown 20 minutes ago under the one-hour default blocks the check.
     */
    private fun isUpdateCheckAllowed(): Boolean {
        if (BaseApplication.tasks.isEnabled()) {
            if (!updateInfo!!.hasFlagFour()) return false
        } else {
            if (!updateInfo!!.hasFlagTwo()) return false
        }
        if (isWithinShowInterval()) return false

        return true
    }


    /**
     * Off the main thread it re-posts itself to the launcher and returns, so dialog creation and
     * recordShowTime only happen on the UI thread.
     */
    private fun showByType(context: Context, type: Int) {
        if (Looper.getMainLooper().thread != Thread.currentThread()) {// not in UI thread
            AdaptiveRunnable.launcher.post(Runnable { showByType(context, type) }, 0, 1)
            return
        }
        // The current activity from AppHelper is preferred as the dialog context; the passed
        // context is used when there is no reference or it has been cleared.
        var alertContext = context
        val ref = AppHelper.getCurrentActivity()
        if (ref != null) {
            val ac = ref.get()
            if (ac != null) {
                alertContext = ac
            }
        }
        if (type == TYPE_NO_UPDATE) {
            UpdateUnavailableDialog(alertContext).show()
        } else if (type == TYPE_UPDATE_AVAILABLE) {
            // Stores the update's message id as the last handled one.
            val p = SharedPrefs.FACTORY.createDefault().apply {
                this.putString2(LAST_UPDATE_HANDLE_MSG_ID_KEY, updateInfo!!.getMsgId())
            }
            // Each shown update dialog passes getMode() - 1 to updateMode. checkUpdate stops
            // offering an unforced update once the mode is 0 or below.
            updateInfo!!.updateMode(updateInfo!!.getMode() - 1)
            showLatestUpdate(alertContext)
        } else if (type == TYPE_NO_NETWORK) {
            UpdateUnavailableDialog(alertContext).apply {
                setMessageResId(R.string.no_network)
                show()
            }
        }
        // Every type, including the no-update and no-network dialogs, restarts the show interval.
        recordShowTime()
    }

    /**
     * Compares now minus the stored last show time (0 when never shown) with the info's interval,
     * or one hour when the info reports -1. For example, with a 7,200,000 ms interval and a show
     * 3,600,000 ms ago it returns true.
     */
    fun isWithinShowInterval(): Boolean {
        val lastShown = prefs.getLong(LAST_SHOW_UPDATE_TIME_KEY, 0L)
        var showInterval = ONE_HOUR_MS
        if (updateInfo?.getIntervalMillis() != -1L) {
            showInterval = updateInfo?.getIntervalMillis()!!
        }
        return System.currentTimeMillis() - lastShown < showInterval
    }

    /**
     * Stores the wall-clock time that isWithinShowInterval measures against.
     */
    fun recordShowTime() {
        val p = prefs
        p.putLong2(LAST_SHOW_UPDATE_TIME_KEY, System.currentTimeMillis())
    }

    fun isDialogShowing(): Boolean {
        return currentDialog?.isShowing ?: false
    }

    /**
     * Replaces the in-memory info with the stored one; onModuleMessage calls it right after saving
     * so the singleton sees the new message.
     */
    fun loadUpdateInfo() {
        updateInfo = UpdateInfo.loadFromPreferences()
    }

    /**
     * Each new instance, including one made after the weak reference is cleared, starts with the
     * stored info.
     */
    init {
        loadUpdateInfo()
    }

    companion object {

        private val CLASS_NAME = AppUpdateManager::class.java.name
        private val LAST_UPDATE_TIME_KEY = "lastUpdateTime"
        private val LAST_SHOW_UPDATE_TIME_KEY = "lastShowUpdateTime"
        private val LAST_UPDATE_HANDLE_MSG_ID_KEY = "lastUpdateHandleMsgId"

        private val EVENT_CATEGORY = "appupdate"
        private val EVENT_SHOW = "show"
        private val EVENT_DOWNLOAD = "download"
        private val EVENT_CANCEL = "cancel"

        /**
         * Held weakly so the manager can be collected; instance then builds a fresh one that
         * reloads the info.
         */
        private var instanceRef = WeakReference<AppUpdateManager>(null)
        /**
         * 8 × 60 × 60 × 1000 = 28,800,000 ms. Shifting right once halves it to 14,400,000 (four
         * hours), and shifting that right by two divides by four to 3,600,000 (one hour), the
         * default show interval.
         */
        private val EIGHT_HOURS_MS = 8 * 60 * 60 * 1000L
        private val FOUR_HOURS_MS = EIGHT_HOURS_MS shr 1
        private val ONE_HOUR_MS = FOUR_HOURS_MS shr 2
        val instance: AppUpdateManager
            /**
             * Synchronized so concurrent callers cannot each create and store a separate manager
             * while the reference is empty.
             */
            @Synchronized get() {
                var rc = instanceRef.get()
                if (rc == null) {
                    rc = AppUpdateManager()
                    instanceRef = WeakReference(rc)
                }
                return rc
            }
        /**
         * Preferences named "update", fetched through the factory on each access; they hold the
         * last show time.
         */
        val prefs: SharedPrefs
            get() = SharedPrefs.FACTORY.create("update")

        /**
         * Opens the download link of [m] in a browser, or the market page of
         * its package (this app's package when it has none) when there is no link.
         *
         * @param context the context used to start the activity
         * @param m the update info; nothing happens when it is null
         */
        fun openUpdateLink(context: Context, m: UpdateInfo?) {
            if (m == null) return
            // clear the previous status
            m.updateMode(0)
            val url = m.getUrl()
            if (TextUtils.isEmpty(url)) {
                val packageName = m.getPackageName()
                AppUtils.openMarket(if (TextUtils.isEmpty(packageName)) AppHelper.packageName else packageName!!)
            } else {
                var httpLink = url
                if (!httpLink!!.startsWith("http://", true) && !httpLink.startsWith("https://", true)) httpLink = "http://$url"
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(httpLink)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        /**
         * The info is saved first so that loadUpdateInfo reads the new values; accessing instance
         * creates the manager if none is alive.
         */
        fun onModuleMessage(msg: PushMessageHelper.PushMessage) {
            UpdateInfo.readFrom(msg).save()
            AppUpdateManager.instance.loadUpdateInfo()
        }

        /**
         * The key is sent both as the action and as the label, with the message id as the final value.
         */
        private fun sendEvent(key: String, m: UpdateInfo) {
            Analytics.logEvent(EVENT_CATEGORY, "action", key, key, m.getMsgId())
        }
    }

    /**
     * Shows a message and one OK button that only dismisses; the body comes from the layout unless
     * setMessageResId replaces it.
     */
    private class UpdateUnavailableDialog internal constructor(context: Context) : BaseDialog(context) {

        private var messageText: TextView? = null
        private var okButton: View? = null

        override val windowType: Int
            get() = WindowManager.LayoutParams.TYPE_TOAST

        override fun setupViews(context: Context) {
            super.setupViews(context)
            setContentView(R.layout.update_unavailable_layout)
            rootView = findViewById<View>(R.id.root_view)
            messageText = findViewById<View>(R.id.tv_body) as TextView
            okButton = findViewById<View>(R.id.btn_ok)
            okButton!!.setOnClickListener { dismiss() }
        }

        /**
         * messageText is only assigned in setupViews, so ensureViews runs before it is used.
         */
        fun setMessageResId(resId: Int) {
            ensureViews()
            messageText!!.setText(resId)
        }
    }

    /**
     * The reference is cleared even when the dialog was already closed, so isDialogShowing then
     * reports false.
     */
    fun dismissDialog() {
        if (isDialogShowing()) {
            currentDialog?.dismiss()
        }
        currentDialog = null
    }

    /**
     * Any previous update dialog is closed first, so at most one is tracked; nothing is shown when
     * no info is loaded.
     */
    fun showLatestUpdate(context: Context) {
        dismissDialog()
        updateInfo?.let {
            currentDialog = UpdateAvailableDialog(context, it)
            currentDialog?.show()
        }
    }


    /**
     * With [criteria] the update dialog is only shown when the update info allows it;
     * without it the matching result dialog is always shown.
     */
    fun checkUpdate(context: Context, criteria: Boolean = true): Boolean {
        // Requires loaded update info. An update exists when the current version code is below the
        // info's version.
        val hasUpdate = updateInfo!!.isBelowVersion(AppHelper.getVersionCode())
        // For example, an unforced update with mode 2 that passes the flag and interval checks
        // shows the dialog and drops the mode to 1. The next allowed check shows it again and
        // leaves 0, and from then on this branch returns false. True is returned whenever the
        // checks pass, even if there is no network and so no dialog appears.
        if (criteria) {
            if (hasUpdate) {
                // An unforced update with no remaining mode is never offered.
                if (!updateInfo!!.isForced() && updateInfo!!.getMode() <= 0) {
                    return false
                }
                if (isUpdateCheckAllowed()) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        showByType(context, TYPE_UPDATE_AVAILABLE)
                    }
                    return true
                }
            }
        } else if (hasUpdate) {
            if (NetworkUtils.isNetworkAvailable()) {
                showByType(context, TYPE_UPDATE_AVAILABLE)
            } else {
                showByType(context, TYPE_NO_NETWORK)
            }
        } else {
            showByType(context, TYPE_NO_UPDATE)
        }
        return false
    }

    /**
     * Its title, body, buttons and key handling come from the info given at construction, so later
     * reloads in the manager do not change an open dialog.
     */
    private class UpdateAvailableDialog internal constructor(context: Context, private val updateInfo: UpdateInfo) : BaseDialog(context) {

        private var okButton: View? = null
        private var cancelButton: View? = null
        private var closeButton: View? = null
        private var divider: View? = null

        override val windowType: Int
            get() = WindowManager.LayoutParams.TYPE_TOAST

        override fun setupViews(context: Context) {
            super.setupViews(context)
            setContentView(R.layout.update_available_layout)
            rootView = findViewById<View>(R.id.root_view)
            okButton = findViewById<View>(R.id.btn_ok)
            cancelButton = findViewById<View>(R.id.btn_cancel)
            closeButton = findViewById<View>(R.id.btn_close)
            divider = findViewById<View>(R.id.divider)
            val tv = findViewById<View>(R.id.tv_body) as TextView
            contentView = tv
            // ScrollingMovementMethod lets the body text scroll within the view's bounds.
            tv.movementMethod = ScrollingMovementMethod.getInstance()
            titleView = findViewById<View>(R.id.tv_title) as TextView
            // Download opens the link, logs the download event and dismisses; dismiss does not
            // call the cancel listener, so no cancel event is logged for it.
            okButton!!.setOnClickListener {
                openUpdateLink(getContext(), updateInfo)
                sendEvent(EVENT_DOWNLOAD, updateInfo)
                dismiss()
            }
            // Cancel and close share one handler that calls cancel(). That triggers the cancel
            // listener and logs the cancel event, as any other cancel of the dialog does.
            val h = View.OnClickListener { cancel() }
            cancelButton?.setOnClickListener(h)
            closeButton?.setOnClickListener(h)
            setOnCancelListener { sendEvent(EVENT_CANCEL, updateInfo) }
        }

        override fun show() {
            super.show()
            // The show event is logged only after super.show() returns.
            sendEvent(EVENT_SHOW, updateInfo)
        }

        /**
         * Used for forced updates: a back key event with no repeats is consumed so the dialog
         * stays open, and from an Activity context the task is moved to the background instead.
         */
        private class UpdateDialogKeyListener internal constructor(private val context: Context) : DialogInterface.OnKeyListener {

            override fun onKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean {
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (event.repeatCount == 0) {
                        if (context is Activity) {
                            context.moveTaskToBack(true)
                        }
                        return true
                    }
                }
                return false
            }
        }

        init {
            // The title view is hidden when the info has no title.
            val title = updateInfo.getTitle()
            if (!TextUtils.isEmpty(title)) {
                titleView.visibility = View.VISIBLE
                setTitleText(title)
            } else titleView.visibility = View.GONE
            val body = updateInfo.getBody()
            setSubtitle(body)
            val okText = updateInfo.getOkText()
            // The layout's button text stays unless the button is a TextView and the info gives
            // non-empty text.
            if (okButton is TextView && !TextUtils.isEmpty(okText)) {
                (okButton as TextView).text = okText
            }
            divider?.visibility = View.GONE
            // A forced update shows no cancel or close button, and the back key is diverted.
            if (updateInfo.isForced()) {
                // Outside taps do not cancel an Activity-hosted forced dialog; the back key is
                // handled by the key listener set below.
                if (context is Activity) {
                    setCancelable(true)
                    setCanceledOnTouchOutside(false)
                }
                cancelButton?.visibility = View.GONE
                closeButton?.visibility = View.GONE
                setOnKeyListener(UpdateDialogKeyListener(context))
                rootView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // cancels the first pending draw pass once
                        rootView.viewTreeObserver.removeOnPreDrawListener(this)
                        return false
                    }
                })
            } else {
                // Exactly one of cancel and close is shown: cancel carries the cancel text, and
                // close is used when the cancel text is empty.
                val cancelText = updateInfo.getCancelText()
                if (TextUtils.isEmpty(cancelText)) {
                    cancelButton?.visibility = View.GONE
                    closeButton?.visibility = View.VISIBLE
                } else {
                    if (cancelButton != null) {
                        cancelButton!!.visibility = View.VISIBLE
                        if (cancelButton is TextView && !TextUtils.isEmpty(cancelText)) {
                            (cancelButton as TextView).text = cancelText
                        }
                    }
                    closeButton?.visibility = View.GONE
                }
            }
        }
    }


}
