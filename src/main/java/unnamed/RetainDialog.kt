/*
 * Builds its views in initDialog, shows four images one after another, runs a countdown to one day
 * past AppSettings.sessionStartTime and logs a show event. The try, quit and close buttons and the
 * back key each report to listener and then dismiss. dismiss also pauses the countdown, so it
 * stops on every exit path.
 */
package unnamed

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.function.billing.Billing
import com.syneno.ui.BaseDialog
import com.syneno.ui.RippleHelper
import com.syneno.ui.view.CountDownView

/**
 * 挽留弹窗：依次展示高级功能图片，提供免费试用和退出入口
 */
class RetainDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * onTryForFree comes only from the try button. onQuit comes from the quit button, the close
     * icon and the back key.
     */
    interface RetainListener {
        fun onTryForFree()
        fun onQuit()
    }

    private var retainTitle: TextView? = null
    private var retainDescription: TextView? = null
    private var premiumImage1: ImageView? = null
    private var premiumImage2: ImageView? = null
    private var premiumImage3: ImageView? = null
    private var premiumImage4: ImageView? = null
    private var tryForFreeButton: Button? = null
    private var quitButton: Button? = null
    private var closeButton: ImageView? = null
    private var timeCountTip: TextView? = null
    private var countDownView: CountDownView? = null
    /**
     * May be null, in which case every exit just dismisses.
     */
    var listener: RetainListener? = null

    /**
     * The same value holders are shared by all four animators. Each runs for 500 ms with delays of
     * 0, 500, 1000 and 1500 ms, so the images pop in one by one, overshoot to 1.1 scale and settle
     * at 1; the sequence ends at 2000 ms.
     */
    private fun playEntranceAnimation() {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        ObjectAnimator.ofPropertyValuesHolder(premiumImage1, alpha, scaleX, scaleY).setDuration(500)
            .start()
        ObjectAnimator.ofPropertyValuesHolder(premiumImage2, alpha, scaleX, scaleY)
            .setDuration(500).apply { startDelay = 500 }.start()
        ObjectAnimator.ofPropertyValuesHolder(premiumImage3, alpha, scaleX, scaleY)
            .setDuration(500).apply { startDelay = 1000 }.start()
        ObjectAnimator.ofPropertyValuesHolder(premiumImage4, alpha, scaleX, scaleY)
            .setDuration(500).apply { startDelay = 1500 }.start()
    }

    /**
     * Looks up its own views, so it must run after setContentView in initDialog.
     */
    private fun updateCountDown() {
        timeCountTip = findViewById<TextView?>(R.id.time_count_tip)
        countDownView = findViewById<CountDownView?>(R.id.countDownView)

        // One day minus the time since sessionStartTime; a session started 6 hours ago leaves
        // 64,800,000 ms.
        val timeLeft = (DateUtils.DAY_IN_MILLIS - (System.currentTimeMillis() - AppSettings.sessionStartTime))

        // At zero or below the tip is hidden and the countdown is never prepared or resumed.
        if (timeLeft > 0) {
            timeCountTip?.visibility = View.VISIBLE
            countDownView?.prepare(timeLeft)
            countDownView?.resume()
        } else {
            timeCountTip?.visibility = View.GONE
        }
    }

    override fun dismiss() {
        countDownView?.pause()
        // The countdown is paused before the dialog closes.
        super.dismiss()
    }

    override fun initDialog(context: Context) {
        super.initDialog(context)
        this.setContentView(R.layout.dialog_retain)
        retainTitle = findViewById<TextView>(R.id.tv_retain_title)
        retainDescription = findViewById<TextView>(R.id.tv_retain_description)
        premiumImage1 = findViewById<ImageView>(R.id.iv_premium_dialog_01)
        premiumImage2 = findViewById<ImageView>(R.id.iv_premium_dialog_02)
        premiumImage3 = findViewById<ImageView>(R.id.iv_premium_dialog_03)
        premiumImage4 = findViewById<ImageView>(R.id.iv_premium_dialog_04)
        tryForFreeButton = findViewById<Button>(R.id.btn_try_for_free)
        closeButton = findViewById<ImageView>(R.id.iv_close)
        // A value of 1 picks the first label, and any other value picks the test label.
        if (AppSettings.firstContentStyle == 1) {
            tryForFreeButton?.text = context.getString(R.string.gp_retain_try_for_free)
        } else {
            tryForFreeButton?.text = context.getString(R.string.gp_retain_try_for_free_test)
        }
        // The ripple is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tryForFreeButton?.let { RippleHelper.setViewRipple(it) }
        }
        quitButton = findViewById<Button>(R.id.btn_quit)
        tryForFreeButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        // Float division, so a splashInterval of 30 gives an alpha of 0.3 rather than truncating
        // to 0.
        closeButton?.alpha = (Billing.splashInterval.toFloat() / 100)
        // Not cancelable, so the default back handling does not close the dialog. The key listener
        // below reports onQuit and dismisses instead, and returning false leaves the event
        // unconsumed.
        setCancelable(false)
        setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        listener?.onQuit()
                        dismiss()
                    }
                }
                return false
            }
        })
        // The animation, countdown and show event all start while the dialog is being initialised,
        // not when it is shown.
        playEntranceAnimation()
        updateCountDown()
        EventLogger.logEvent(
            "iab_rt_show",
            "style",
            AppSettings.firstStyle.toString(),
            "ageBannerStyle",
            AppSettings.subscriptBannerStyle.toString()
        )
    }

    /**
     * The quit and close ids act the same: listener first, then dismiss, so the listener runs
     * while the dialog is still showing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_try_for_free -> {
                listener?.onTryForFree()
                dismiss()
            }

            R.id.btn_quit -> {
                listener?.onQuit()
                dismiss()
            }

            R.id.iv_close -> {
                listener?.onQuit()
                dismiss()
            }
        }
    }
}
