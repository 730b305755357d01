/*
 * Implements a two-step app-rating prompt: a confirm dialog and a star-picker dialog, with
 * persisted prompt bookkeeping and analytics. showRateDialog builds the RateConfirmDialog. Its OK
 * path either opens the store directly or opens a RateStarDialog, depending on the autoFill flag
 * from getOrCreateRateConfig. In the star dialog, a pick at or above fillSize also leads to the
 * store; a lower pick is saved locally. The companion holds the shared state: event-name
 * constants, the store package and URL, and a weak reference to the last star dialog. It also
 * reads and writes SharedPrefs values for the daily prompt count, last prompt time, saved star and
 * rated version, while trackAction, trackRateGuide and trackEvent send the matching Analytics
 * events.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageInfo
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.absbase.base.R
import com.android.absbase.utils.AdaptiveRunnable
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.SharedPrefs
import com.android.absbase.utils.TimeUtils
import java.lang.ref.WeakReference

/**
 * Acts as a namespace: the two dialogs, the listener contract and all shared helpers are nested in
 * it or live in its companion.
 */
open class RateDialogHelper {

    /**
     * Star-picker dialog. A tap highlights stars up to the tapped one, and a posted follow-up then
     * routes the rating, records it and closes the dialog.
     */
    class RateStarDialog(
        private val context: Context,
        private val packageName: String,
        private val listener: RateListener?
    ) : BaseDialog(context), View.OnClickListener {

        /**
         * Filled in onCreate in star order, so the 0-based star index from onClick picks the
         * matching label.
         */
        private var ratingTexts: Array<String>? = null
        private var bannerView: ImageView? = null
        private var star1: ImageView? = null
        private var star2: ImageView? = null
        private var star3: ImageView? = null
        private var star4: ImageView? = null
        private var star5: ImageView? = null

        private var rateText: TextView? = null

        companion object {
            private const val requestCode = 1001
        }


        /**
         * Views are looked up here, so the star fields and rateText stay null until this has run;
         * every later access goes through ?. for that reason.
         */
        override fun onCreate(context: Context) {
            super.onCreate(context)

            this.setContentView(R.layout.sc_dialog_virtual_rate)

            val window = this.window
            val lp = window?.attributes
            // The window takes 90% of the screen width, e.g. 1080 px gives 972; the attributes
            // object must be set back on the window for the change to apply.
            lp?.width = (DeviceUtils.getScreenWidth(AppHelper.getContext()) * 0.9).toInt()
            this.window?.attributes = lp

            // The five labels are read from resources through the companion getString, which uses
            // AppHelper's context rather than the dialog's.
            ratingTexts = arrayOf(
                getString(R.string.rate_start_1),
                getString(R.string.rate_start_2),
                getString(R.string.rate_start_3),
                getString(R.string.rate_start_4),
                getString(R.string.rate_start_5)
            )
            bannerView = this.findViewById(R.id.rate_banner)
            star1 = this.findViewById(R.id.iv_star_1)
            star1?.setOnClickListener(this)
            star2 = this.findViewById(R.id.iv_star_2)
            star2?.setOnClickListener(this)
            star3 = this.findViewById(R.id.iv_star_3)
            star3?.setOnClickListener(this)
            star4 = this.findViewById(R.id.iv_star_4)
            star4?.setOnClickListener(this)
            star5 = this.findViewById(R.id.iv_star_5)
            star5?.setOnClickListener(this)

            rateText = this.findViewById(R.id.tv_rate)

            // Showing sends the show action in the scorev_dlg event family and notifies the
            // listener.
            setOnShowListener {
                trackEvent(getShowAction())
                listener?.onShown()
            }

            // Every dismissal reports the close action and calls onRated, whether the dialog
            // closed after a rating or was cancelled by a touch outside.
            setOnDismissListener {
                trackEvent(getCloseAction())
                listener?.onRated()
            }
        }

        /**
         * Selecting star N marks stars 1..N selected and the rest unselected. For example, tapping
         * iv_star_3 sets star = 2, selects stars 1-3 and shows ratingTexts[2].
         */
        override fun onClick(v: View) {
            // Stays -1 when the clicked view matches none of the five star ids.
            var star = -1

            when (v.id) {
                R.id.iv_star_1 -> {
                    star = 0
                    star1?.isSelected = true
                    star2?.isSelected = false
                    star3?.isSelected = false
                    star4?.isSelected = false
                    star5?.isSelected = false
                }

                R.id.iv_star_2 -> {
                    star = 1
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = false
                    star4?.isSelected = false
                    star5?.isSelected = false
                }

                R.id.iv_star_3 -> {
                    star = 2
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = true
                    star4?.isSelected = false
                    star5?.isSelected = false
                }

                R.id.iv_star_4 -> {
                    star = 3
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = true
                    star4?.isSelected = true
                    star5?.isSelected = false
                }

                R.id.iv_star_5 -> {
                    star = 4
                    star1?.isSelected = true
                    star2?.isSelected = true
                    star3?.isSelected = true
                    star4?.isSelected = true
                    star5?.isSelected = true
                }

            }

            // Guards the array lookup. A -1 index would throw, so an unmatched click leaves the
            // label text unchanged.
            if (star != -1) {
                rateText?.text = ratingTexts?.get(star)
            }

            // The index is copied into a val so the runnable captures a fixed value and not the
            // var.
            val finalStar = star
            // The highlight and label change happen at once. Tracking, the store or local handling
            // and the dismissal run later, in this runnable posted to AdaptiveRunnable.launcher.
            // Inside it, the 0-based index becomes a 1-5 rating: tapping star 4 gives 4, and with
            // fillSize 4 that rating takes the store branch, while star 3 does not. An unmatched
            // click still posts, with rating 0.
            AdaptiveRunnable.launcher.post(Runnable {
                val star = finalStar + 1
                trackEvent(getStarAction(), star)
                // Ratings at or above the configured threshold go to the store
                if (star >= getOrCreateRateConfig().fillSize) {
                    // Remembers the major.minor version that was sent to the store, for example
                    // "2.15" for versionName "2.15.3". isSavedVersion later compares against it;
                    // an empty string is stored when no prefix can be derived.
                    trackEvent(getCallGpAction())
                    SharedPrefs.FACTORY.create().putString2("sp_key_rdcvn", getVersionPrefix(context, packageName)
                            ?: "")
                    // A listener returning true from isStoreHandled takes over opening the store,
                    // and in that case the toast is not shown either.
                    if (listener == null || !listener.isStoreHandled()) {
                        AppUtils.openStoreOrWeb(packageName, getPlayStorePackage(), getPlayStoreUrl())

                        val toast = Toast.makeText(AppHelper.getContext(), getString(R.string.rate_toast_go_gp), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                } else {
                    // A rating below the threshold is only stored locally, as a flag plus the
                    // 1-based rating that getSavedStar reads back.
                    SharedPrefs.FACTORY.create().putBoolean2("sp_key_rdgabr_dkfks", true)
                    SharedPrefs.FACTORY.create().putInt2("sp_key_rdgabrs_dfasdf", star)
                    // A listener returning true from onStarRated suppresses the toast.
                    if (listener == null || !listener.onStarRated(star)) {
                        val toast = Toast.makeText(AppHelper.getContext(), getString(R.string.rate_toast_not_go_gp), Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                // Dismisses whatever dialog showRateDialog last stored in dialogRef, not
                // necessarily this one. Nothing happens if that reference is null or its dialog
                // has been collected.
                dialogRef?.get()?.dismiss()
            }, 500L, 1)
        }
    }

    /**
     * First-step dialog with OK, "later" (cancel), close and a five-star shortcut. Outside code
     * supplies the button actions through setOkListener and setConfirmListener before the dialog
     * is shown.
     */
    class RateConfirmDialog(context: Context) : BaseDialog(context) {

        private var confirmListener: View.OnClickListener? = null
        private var okListener: View.OnClickListener? = null
        private var startOne: ImageView? = null
        private var startTwo: ImageView? = null
        private var startThree: ImageView? = null
        private var startFour: ImageView? = null
        private var startFive: ImageView? = null
        private var okButton: TextView? = null
        private var cancelButton: TextView? = null
        private var closeView: View? = null

        init {
            setDialogFlags(512)
        }

        override fun onCreate(context: Context) {
            super.onCreate(context)

            this.setContentView(R.layout.sc_dialog_rate_confirm)

            val window = this.window
            val lp = window?.attributes
            lp?.width = (DeviceUtils.getScreenWidth(AppHelper.getContext()) * 0.9).toInt()
            this.window?.attributes = lp

            rootView = findViewById(R.id.root_view)

            startOne = findViewById(R.id.start_one)
            startTwo = findViewById(R.id.start_two)
            startThree = findViewById(R.id.start_three)
            startFour = findViewById(R.id.start_four)
            startFive = findViewById(R.id.start_five)
            // The stars start hidden; animateStars makes each one visible only when its pop-in
            // begins.
            startOne?.visibility = View.INVISIBLE
            startTwo?.visibility = View.INVISIBLE
            startThree?.visibility = View.INVISIBLE
            startFour?.visibility = View.INVISIBLE
            startFive?.visibility = View.INVISIBLE

            okButton = this.findViewById(R.id.ok)
            // OK runs okListener first and then dismisses, so showRateDialog's OK handler can open
            // the star dialog before this one closes.
            okButton?.setOnClickListener {
                okListener?.onClick(it)
                dismiss()
            }


            cancelButton = this.findViewById(R.id.cancel)
            // Cancel is the "later" choice: it reports the suggestion action, then runs
            // confirmListener, which in showRateDialog may open feedback.
            cancelButton?.setOnClickListener {
                trackAction(getSuggestionAction())
                confirmListener?.onClick(it)
                dismiss()
            }

            closeView = findViewById(R.id.rate_close)
            closeView?.setOnClickListener {
                trackAction(getCloseAction())
                dismiss()
            }

            // Back presses are only logged. Returning false leaves the key unconsumed, so the
            // dialog still handles back as usual.
            setOnKeyListener { _, keyCode, event ->
                if (keyCode.equals(KeyEvent.KEYCODE_BACK)) {
                    // A back press delivers both DOWN and UP events; counting only DOWN logs one
                    // close per press.
                    if (event.action.equals(KeyEvent.ACTION_DOWN)) {
                        trackAction(getCloseAction())
                    }
                }
                return@setOnKeyListener false
            }


            // Tapping the fifth star is a shortcut for OK, logged under give_star instead.
            startFive?.setOnClickListener {
                trackAction(getGiveStarAction())
                okListener?.onClick(it)
                dismiss()
            }


            // Stars pop in one after another
            BackgroundExecutor.runDelayed(Runnable {
                // Starts are staggered by 80 ms, so the stars begin at 0, 80, 160, 240 and 320 ms
                // after the 400 ms run delay.
                val animationFrameIntervalMillis = 80
                animateStars(startOne, 0 * animationFrameIntervalMillis)
                animateStars(startTwo, 1 * animationFrameIntervalMillis)
                animateStars(startThree, 2 * animationFrameIntervalMillis)
                animateStars(startFour, 3 * animationFrameIntervalMillis)
                animateStars(startFive, 4 * animationFrameIntervalMillis)
            }, 400L)

        }


        /**
         * Stored for the cancel button, which calls it after tracking and before dismissing.
         */
        fun setConfirmListener(listener: View.OnClickListener?) {
            confirmListener = listener
        }

        /**
         * Shared by the OK button and the fifth-star shortcut.
         */
        fun setOkListener(listener: View.OnClickListener?) {
            okListener = listener
        }

        /**
         * Builds one scale-property tween. The start delay is counted from when the enclosing
         * AnimatorSet starts, which lets parallel tweens run in sequence.
         */
        private fun createScaleAnimator(view: View, propertyName: String, startScale: Float, endScale: Float, duration: Long, delay: Long): Animator {
            val animator = ObjectAnimator.ofFloat(view, propertyName, startScale, endScale).apply {
                setStartDelay(delay)
            }.setDuration(duration)

            return animator
        }


        /**
         * Plays a bounce on one star: 0.3 to 1.2 over 0-240 ms, down to 0.97 by 720 ms, up to 1.01
         * over 760-1240 ms, then settling at 1.0 by 1480 ms. A null view is skipped.
         */
        private fun animateStars(view: View?, delay: Int) {
            view ?: return

            view.visibility = View.INVISIBLE
            // The X and Y tweens use identical values, so the star scales uniformly.
            val scaleUpX: Animator = createScaleAnimator(view, "scaleX", 0.3f, 1.2f, 240, 0)
            val scaleUpY: Animator = createScaleAnimator(view, "scaleY", 0.3f, 1.2f, 240, 0)

            val scaleDownX: Animator = createScaleAnimator(view, "scaleX", 1.2f, 0.97f, 480, 240)
            val scaleDownY: Animator = createScaleAnimator(view, "scaleY", 1.2f, 0.97f, 480, 240)

            val scaleUpX2: Animator = createScaleAnimator(view, "scaleX", 0.97f, 1.01f, 480, 760)
            val scaleUpY2: Animator = createScaleAnimator(view, "scaleY", 0.97f, 1.01f, 480, 760)

            val scaleDownX2: Animator = createScaleAnimator(view, "scaleX", 1.01f, 1.0f, 240, 1240)
            val scaleDownY2: Animator = createScaleAnimator(view, "scaleY", 1.01f, 1.0f, 240, 1240)


            // playTogether starts all eight tweens at once; their own start delays, not the set,
            // put the phases in order.
            val animatorSet = AnimatorSet().apply { playTogether(scaleUpX, scaleDownX, scaleUpX2, scaleDownX2, scaleUpY, scaleDownY, scaleUpY2, scaleDownY2) }


            // Visibility and the animation start together after the per-star delay, so no star
            // appears at full size before its bounce.
            view.postDelayed(Runnable {
                view.visibility = View.VISIBLE
                animatorSet.start()
            }, delay.toLong())
        }


    }

    /**
     * Callbacks from both dialogs. A true result from any Boolean method tells the helper to skip
     * its own default action.
     */
    interface RateListener {
        fun onDismiss()
        fun onDisplayed()
        /**
         * True skips AppUtils.openStoreOrWeb on both store paths, and also skips the toast in the
         * star dialog.
         */
        fun isStoreHandled(): Boolean
        /**
         * True skips FeedbackHelper.sendFeedback after "later".
         */
        fun isLaterHandled(): Boolean
        /**
         * Gets the 1-based rating below the store threshold; true suppresses the toast.
         */
        fun onStarRated(star: Int): Boolean
        fun onRated()
        fun onShown()
    }


    /**
     * Shared state for all dialogs in the process: fixed event names, the store target, and the
     * last star dialog.
     */
    companion object {

        private val className: String
        private val scoreDlgAction: String
        private val showAction: String
        private val callGpAction: String
        private val suggestionAction: String
        private val closeAction: String
        private val scoreVDlgAction: String
        private val giveStarAction: String
        private val callVAction: String
        private val starAction: String
        /**
         * Returned by getRateConfig; when it is null, getOrCreateRateConfig resolves a config on
         * every call.
         */
        private var rateConfig: AdConfigParser.AdConfig? = null
        private var playStorePackage: String
        private var playStoreUrl: String
        /**
         * Weak, so a dismissed star dialog can still be collected while the posted rating runnable
         * keeps a way to close it.
         */
        private var dialogRef: WeakReference<RateStarDialog>? = null

        init {
            className = RateDialogHelper::class.java.name

            scoreDlgAction = "score_dlg"
            scoreVDlgAction = "scorev_dlg"

            showAction = "show"
            giveStarAction = "give_star"
            callVAction = "call_v"
            callGpAction = "call_gp"
            suggestionAction = "suggestion"
            closeAction = "close"
            starAction = "star"

            playStorePackage = "com.android.vending"
            // Built once from AppHelper.packageName when the companion initialises, not from the
            // packageName later passed to showRateDialog.
            playStoreUrl = "https://play.google.com/store/apps/details?id=${AppHelper.packageName}"
        }

        fun getPlayStoreUrl(): String = playStoreUrl

        fun getShowAction(): String = showAction

        fun getSuggestionAction(): String = suggestionAction

        fun getStarAction(): String = starAction

        fun getClassName(): String = className

        fun getScoreDialogAction(): String = scoreDlgAction

        fun getCallGpAction(): String = callGpAction

        fun getRateConfig(): AdConfigParser.AdConfig? = rateConfig

        fun getPlayStorePackage(): String = playStorePackage

        fun getScoreVDialogAction(): String = scoreVDlgAction

        fun getGiveStarAction(): String = giveStarAction

        fun getCallVAction(): String = callVAction

        fun getCloseAction(): String = closeAction

        /**
         * Entry point. It wires the confirm dialog's callbacks and shows it; nothing is checked
         * here against rateCount or the saved version before showing.
         */
        fun showRateDialog(context: Context, packageName: String, listener: RateListener?) {
            val rateDialog = RateConfirmDialog(context)
            // "Later" logs to rate_guide and falls back to sending feedback unless the listener
            // handles it.
            rateDialog.setConfirmListener {
                trackRateGuide("later")
                if (listener == null || !listener.isLaterHandled()) {
                    FeedbackHelper.sendFeedback(context)
                }
            }
            // "Like" either goes straight to the store or opens the star picker, depending on the
            // config's autoFill.
            rateDialog.setOkListener {
                trackRateGuide("like")
                val rateConfig = getOrCreateRateConfig()
                // With autoFill off, the store opens at once without asking for stars, and the
                // rated version prefix is saved just as in the star dialog's store branch.
                if (rateConfig == null || !rateConfig.autoFill) {
                    trackAction(getCallGpAction())
                    SharedPrefs.FACTORY.create().putString2("sp_key_rdcvn", getVersionPrefix(context, packageName)
                            ?: "")
                    if (listener == null || !listener.isStoreHandled()) {
                        AppUtils.openStoreOrWeb(packageName, getPlayStorePackage(), getPlayStoreUrl())
                    }
                } else {
                    trackAction(getCallVAction())


                    // The star dialog gets the same listener, so its store and rating callbacks
                    // apply too. The show and dismiss handlers set here also log the show and
                    // close actions.
                    val dialog = RateStarDialog(context, packageName, listener)
                    dialog.setCanceledOnTouchOutside(true)
                    dialog.setOnShowListener {
                        trackEvent(getShowAction())
                    }
                    dialog.setOnDismissListener {
                        trackEvent(getCloseAction())
                    }
                    dialog.show()
                    // Stored after show() so the dialog's delayed rating runnable can find and
                    // dismiss it.
                    dialogRef = WeakReference(dialog)

                }
            }
            // Each display counts as one prompt: recordPrompt bumps today's counter and stamps the
            // time before the listener and analytics hear of it.
            rateDialog.setOnShowListener {
                recordPrompt()
                listener?.onDisplayed()
                trackAction(getShowAction())
                trackRateGuide("display")
            }
            rateDialog.setOnDismissListener {
                trackRateGuide("close")
                listener?.onDismiss()
            }

            // Touches outside do not close the confirm dialog, unlike the star dialog.
            rateDialog.setCanceledOnTouchOutside(false)
            rateDialog.show()
        }

        /**
         * Epoch milliseconds of the last prompt, 0 if none is stored.
         */
        val lastRateTime: Long
            get() = SharedPrefs.FACTORY.create().getLong("sp_key_rdlst", 0)

        // The prompt counter only holds while the last prompt was on the same day
        val rateCount: Int
            get() {
                return if (TimeUtils.isSameDay(lastRateTime, System.currentTimeMillis())) {
                    SharedPrefs.FACTORY.create().getInt("sp_key_rdst", 0)
                } else {
                    // A new day resets the stored counter as a side effect of reading it. For
                    // example, a count of 3 stored yesterday reads as 0 and is written back as 0.
                    SharedPrefs.FACTORY.create().putInt2("sp_key_rdst", 0)
                    0
                }
            }

        /**
         * Returns the last below-threshold rating (1-5) saved by the star dialog, or 0 if none was
         * saved.
         */
        fun getSavedStar(): Int {
            return SharedPrefs.FACTORY.create().getInt("sp_key_rdgabrs_dfasdf", 0)
        }


        private fun saveLastRateTime(lastRateTime: Long) {
            SharedPrefs.FACTORY.create().putLong2("sp_key_rdlst", lastRateTime)
        }

        fun setRateCount(rateTime: Int) {
            SharedPrefs.FACTORY.create().putInt2("sp_key_rdst", rateTime)
        }

        /**
         * Reads rateCount before writing the new time, so the first prompt of a new day resets to
         * 0 and stores 1.
         */
        private fun recordPrompt() {
            val lastRateTime = System.currentTimeMillis()
            setRateCount(rateCount + 1)
            saveLastRateTime(lastRateTime)
        }

        /**
         * True when the installed app's major.minor matches the prefix saved when the store was
         * last opened.
         */
        fun isSavedVersion(packageName: String) = TextUtils.equals(getVersionPrefix(AppHelper.getContext(), packageName), SharedPrefs.FACTORY.create().readString("sp_key_rdcvn", ""))

        /**
         * Returns the first two dot-separated parts of the package's versionName. It returns null
         * if the context or package info is missing, if the lookup throws, or if there are fewer
         * than two parts.
         */
        fun getVersionPrefix(context: Context?, packageName: String?): String? {
            val version = context?.packageManager?.let {
                var packageInfo: PackageInfo? = null
                try {
                    packageInfo = it.getPackageInfo(packageName, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                packageInfo?.versionName
            }
            var prefix: String? = null
            if (version != null) {
                // Splits on a literal dot; trailing empty parts are dropped, so "3.2." gives ["3",
                // "2"].
                val result: Array<String> = version.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // A single-part version such as "7" gives no prefix.
                if (result.size >= 2) {
                    prefix = result[0] + "." + result[1]
                }
            }
            return prefix
        }


        /**
         * Logs a score_dlg event with the action plus country, buy-user flag and source, using
         * "unknown" for missing values.
         */
        fun trackAction(action: String) {
            val source = BuyUserManager.getInstance().source ?: "unknown"
            val isBuyUser = BuyUserManager.getInstance().isBuyUser().toString()
            val country = CountryHolder.getCountry() ?: "unknown"

            Analytics.logEvent("fun", getScoreDialogAction(),
                    "action", action,
                    "appcountry", country,
                    "usertype", isBuyUser,
                    "buyuser", source)
        }

        /**
         * Separate rate_guide event with only the action and source; showRateDialog sends display,
         * like, later and close through it.
         */
        fun trackRateGuide(action: String) {
            val source = BuyUserManager.getInstance().source ?: "unknown"
            Analytics.logEvent("fun", "rate_guide",
                    "action", action,
                    "buyuser", source)
        }


        /**
         * Logs a scorev_dlg event for the star dialog. The star is attached only when the action
         * is the star action.
         */
        fun trackEvent(action: String, star: Int? = null) {
            val selfSource = BuyUserManager.getInstance().source ?: "unknown"
            val isBuyUser = BuyUserManager.getInstance().isBuyUser().toString()
            val country = CountryHolder.getCountry() ?: "unknown"
            // Alternating key/value pairs, spread into Analytics.logEvent as varargs.
            val list = mutableListOf("action", action, "appcountry", country, "usertype", isBuyUser, "buyuser", selfSource)
            val starString = (star ?: -1).toString()
            // For a 4-star pick this adds the pairs star=4 and s_4=country; a null star is written
            // as -1.
            if (TextUtils.equals(action, getStarAction())) {
                list.add(getStarAction())
                list.add(starString)
                list.add("s_${starString}")
                list.add(country)
            }
            Analytics.logEvent("fun", getScoreVDialogAction(), *list.toTypedArray())
        }

        fun getString(id: Int): String {
            return AppHelper.getContext().resources.getString(id) ?: ""
        }

        /**
         * Resolves the config in order: the cached rateConfig, then the remote rule picked for id
         * 4, then a built-in default. The result is not stored back into rateConfig.
         */
        fun getOrCreateRateConfig(): AdConfigParser.AdConfig {
            var config = getRateConfig()
            if (config == null) {
                val configs = RemoteConfigManager.getInstance().getConfigList(4, AdConfigParser::class.java)
                config = StrategyRules.pickRule(4, configs) as AdConfigParser.AdConfig?
                if (config == null) {
                    // The built-in default turns on autoFill with a threshold of 4 only for buy
                    // users whose country is IN or ID, compared case-insensitively.
                    config = AdConfigParser.AdConfig()
                    val country = arrayOf("IN", "ID")
                    var isTargetCountry: String? = null
                    // Non-buy users and unknown countries leave isTargetCountry null and get
                    // autoFill off.
                    if (BuyUserManager.getInstance().isBuyUser()) {
                        val currentCountry = CountryHolder.getCountry()
                        if (currentCountry != null) {
                            for (i in 0 until country.size) {
                                if (country[i].equals(currentCountry, true)) {
                                    isTargetCountry = country[i]
                                    break
                                }
                            }
                        }
                    }
                    val fillRate = isTargetCountry != null
                    config.autoRefresh = true
                    if (fillRate) {
                        config.autoFill = true
                        // With this default, ratings of 4 or 5 go to the store and ratings of 1-3
                        // are stored locally.
                        config.fillSize = 4
                    } else {
                        config.autoFill = false
                    }
                }
            }
            return config
        }

    }
}
