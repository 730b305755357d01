/*
 * Drives a four-digit PIN pad for the secret vault: digits from KeyboardView light bubble
 * indicators, and the fourth digit triggers checkInput. checkInput acts by stage: it sets a new
 * PIN, confirms it, or verifies the one stored in AppSettings.ksvpValue. initialize must run
 * before use, and a prompt method or setStage must choose a stage first. Success and failure
 * feedback run on the given Handler after a 200 ms delay. Success ends with isUnlocked true and
 * onPasswordSuccess; failure ends with red bubbles and a shake with vibration.
 */
package com.syneno.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.kooky.R
import com.syneno.app.AppSettings
import com.syneno.function.gallery.alumbprivate.PrivateGalleryManager
import com.syneno.function.gallery.common.KeyboardView
import unnamed.AppHelper

class SecretVaultPasswordController(
    private val handler: Handler,
    val callback: UnlockCallback?
) {
    /**
     * onPasswordSuccess has an empty default, so a callback may leave it out.
     */
    interface UnlockCallback {
        fun onPasswordSuccess() {}
    }

    companion object

    private val passwordLength = 4
    private val inputDigits = ArrayList<Int>()
    private val bubbles = ArrayList<View>()
    private var rootView: View? = null
    private var bubblesLayout: LinearLayout? = null
    private var tipView: TextView? = null
    private var vibrator: Vibrator? = null
    /**
     * With 1 the controller unlocks once the stored PIN is verified; with 0 it moves on to
     * entering a new PIN, which changes it.
     */
    private var mode = 1
    private var shakeAnimator: ObjectAnimator? = null
    private val shakeDistance = 25f
    private var shakeOffset = 0f
    private val shakeDuration = 500L
    private var isUnlocked = false
    private var keyboardView: KeyboardView? = null
    private val feedbackDelay = 200L
    /**
     * Holds the first entry between stage 0 and its confirmation in stage 1.
     */
    private var savedPassword: String? = null
    // 0: enter new password, 1: confirm new password, 2: verify stored password
    private var stage = -1

    fun getRootView(): View? = rootView

    fun isUnlocked(): Boolean = isUnlocked

    /**
     * Returns to no stage (-1). In that state a full entry matches no branch of checkInput and
     * stays on the pad until deleted. The bubbles list is emptied, so initialize must run again
     * before any bubble can be lit.
     */
    fun reset() {
        isUnlocked = false
        shakeAnimator?.cancel()
        vibrator?.cancel()
        inputDigits.clear()
        bubbles.clear()
        mode = 1
        stage = -1
    }

    /**
     * inflateViews must come before createShakeAnimation, because the animator targets
     * bubblesLayout, which is found during inflation.
     */
    fun initialize() {
        inflateViews()
        initVibrator()
        createShakeAnimation()
    }

    private fun inflateViews() {
        val root = LayoutInflater.from(AppHelper.getContext()).inflate(
            R.layout.secret_vault_password_layout,
            null
        )
        rootView = root
        bubblesLayout = root?.findViewById(R.id.ll_bubbles)
        tipView = root?.findViewById(R.id.tv_password_tip)

        keyboardView = root?.findViewById(R.id.keyboard_view)
        tipView?.let {
            // An empty stored PIN selects the new-password tip, otherwise the old-password tip is
            // shown.
            val messageRes = if (AppSettings.ksvpValue.length == 0)
                R.string.enter_new_pwd
            else
                R.string.enter_old_pwd
            it.setText(AppHelper.getContext().getString(messageRes))
        }
        keyboardView?.setOnKeyboardClick(object : KeyboardView.OnKeyboardClickListener {
            override fun onNumberClick(digit: Int) {
                // Input stops at four digits, and the fourth one triggers checkInput at once.
                if (inputDigits.size < passwordLength) {
                    inputDigits.add(digit)
                    updateBubbles()
                    if (inputDigits.size == passwordLength) {
                        checkInput()
                    }
                }
            }

            override fun onDeleteClick() {
                if (inputDigits.size > 0) {
                    inputDigits.removeAt(inputDigits.size - 1)
                    updateBubbles()
                }
            }
        })

        for (index in 0 until passwordLength) {
            val bubbleView = View.inflate(AppHelper.getContext(), R.layout.view_password_bubble, null)
            // Throws if the inflated bubble layout lacks the bubble id.
            val bubble = bubbleView.findViewById<View>(R.id.bubble)!!
            bubbles.add(bubble)
            bubblesLayout?.addView(bubbleView)
        }
    }

    /**
     * Resets all bubbles, then lights the first inputDigits.size of them, e.g. two digits light
     * bubbles 0 and 1.
     */
    private fun updateBubbles() {
        bubbles.forEach { bubble ->
            bubble.setBackgroundResource(R.drawable.icon_secret_enter_normal)
        }
        for (index in 0 until inputDigits.size) {
            bubbles[index].setBackgroundResource(R.drawable.icon_secret_enter_highlight)
        }
    }

    // Horizontal shake of the bubbles with vibration, shown after a wrong password
    private fun createShakeAnimation() {
        // Keyframes swing ±25 px around a centre that drifts to -5, then to -10, and returns to 0,
        // all over 500 ms.
        shakeAnimator = ObjectAnimator.ofFloat(
            bubblesLayout,
            "translationX",
            shakeOffset,
            shakeDistance,
            shakeOffset,
            -shakeDistance,
            shakeOffset,
            shakeOffset - 5,
            shakeDistance,
            shakeOffset - 5,
            -shakeDistance,
            shakeOffset - 5,
            shakeOffset - 10,
            shakeDistance,
            shakeOffset - 10,
            -shakeDistance,
            shakeOffset - 10,
            shakeOffset
        )
        shakeAnimator?.setDuration(shakeDuration)
        shakeAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            // The digits were cleared before the shake began, so this returns every bubble to the
            // normal icon.
            override fun onAnimationEnd(animation: Animator) {
                updateBubbles()
                vibrator?.cancel()
            }

            override fun onAnimationCancel(animation: Animator) {}

            // The vibration lasts as long as the shake, and onAnimationEnd cancels it.
            override fun onAnimationStart(animation: Animator) {
                if (vibrator != null && vibrator!!.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator?.vibrate(
                            VibrationEffect.createOneShot(
                                shakeDuration,
                                254
                            )
                        )
                    } else {
                        vibrator?.vibrate(shakeDuration)
                    }
                }
            }
        })
    }

    private fun checkInput() {
        val input = StringBuilder()
        // The digits are concatenated, e.g. [1, 2, 0, 9] gives "1209".
        for (digit in inputDigits) {
            input.append(digit)
        }

        when (stage) {
            0 -> {
                savedPassword = input.toString()
                tipView?.setText(AppHelper.getContext().getString(R.string.album_select_secret_vault_comfirm_password_tip))
                inputDigits.clear()
                updateBubbles()
                stage = 1
            }
            // A mismatch keeps stage 1 and savedPassword, so only the confirmation is retried. On
            // a match the PIN is stored and synced at once, while the unlock and the callback
            // follow after the delay.
            1 -> {
                if (input.toString() == savedPassword) {
                    AppSettings.ksvpValue = savedPassword!!
                    savedPassword = null
                    notifyUnlocked()
                    PrivateGalleryManager.syncPassword()
                } else {
                    showWrongPassword()
                }
            }
            2 -> {
                if (input.toString() == AppSettings.ksvpValue) {
                    // A correct PIN in mode 0 clears the input and switches to stage 0 for
                    // entering a new PIN.
                    if (mode == 0) {
                        inputDigits.clear()
                        updateBubbles()
                        tipView?.setText(AppHelper.getContext().getString(R.string.enter_new_pwd))
                        stage = 0
                    } else {
                        notifyUnlocked()
                    }
                } else {
                    showWrongPassword()
                }
            }
        }
    }

    /**
     * After the delay the bubbles turn red and the input clears. The shake follows, and its end
     * listener restores the normal bubbles.
     */
    private fun showWrongPassword() {
        handler.postDelayed({
            bubbles.forEach { bubble ->
                bubble.setBackgroundResource(R.drawable.icon_secret_wrong_highlight)
            }
            inputDigits.clear()
            shakeAnimator?.start()
        }, feedbackDelay)
    }

    private fun initVibrator() {
        vibrator = AppHelper.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * Setting stage -1 makes any further full entry do nothing until a prompt or setStage picks a
     * stage again.
     */
    private fun notifyUnlocked() {
        handler.postDelayed({
            stage = -1
            inputDigits.clear()
            updateBubbles()
            isUnlocked = true
            callback?.onPasswordSuccess()
        }, feedbackDelay)
    }

    fun setStage(currentStage: Int) {
        stage = currentStage
    }

    fun promptNewPassword() {
        tipView?.setText(AppHelper.getContext().getString(R.string.album_select_secret_vault_new_password_tip))
        stage = 0
    }

    /**
     * Begins verification of the stored PIN and clears isUnlocked, and also passes false to
     * AppSettings.setWsxzer.
     */
    fun promptPassword() {
        tipView?.setText(AppHelper.getContext().getString(R.string.album_select_secret_vault_password_tip))
        stage = 2
        AppSettings.setWsxzer(false)
        isUnlocked = false
    }

    /**
     * Read only when a stage-2 entry matches, so it must be set before the PIN is completed.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }
}
