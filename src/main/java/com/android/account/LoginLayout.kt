/*
 * A RelativeLayout sign-in screen that shows a progress overlay once a sign-in button is released
 * inside its bounds. It hides the overlay again when the window regains focus, becomes visible, or
 * is detached. onFinishInflate calls initViews, which looks up child views by ID and registers
 * this layout as touch listener on the four sign-in buttons. onTouch then drives showProgressBar,
 * while progressBarShowed records the state the window callbacks check. Releasing the Facebook
 * button never shows the overlay.
 */
package com.android.account

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.android.account.compat.R

/**
 * Login view with progress bar
 */
open class LoginLayout : RelativeLayout, View.OnTouchListener {
    protected var btnPhone: View? = null

    protected var ivLogo: ImageView? = null

    protected var btnGoogle: View? = null

    protected var btnEmail: View? = null

    /**
     * True after showProgressBar(true) until showProgressBar(false); the window callbacks read it
     * so they hide the overlay only when it is showing.
     */
    protected var progressBarShowed: Boolean = false

    protected var tvPrivacy: View? = null

    protected var proBarLayout: RelativeLayout? = null

    protected var btnFacebook: View? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Switch the progress bar
     *
     * @param is true, shows the progress bar, otherwise hides it
     */
    open fun showProgressBar(`is`: Boolean) {
        // Both branches use ?. so a layout lacking progress_bar_layout still flips the flag
        // without crashing.
        if (`is`) {
            progressBarShowed = true
            proBarLayout?.visibility = View.VISIBLE
        } else {
            proBarLayout?.visibility = View.GONE
            progressBarShowed = false
        }
    }

    /**
     * Determines if the event's position is in the view
     *
     * @param view  the view to test
     * @param event the touch event
     * @return true if the event position is in, otherwise false
     */
    open fun isTouchInside(view: View, event: MotionEvent): Boolean {
        val w = view.width
        val h = view.height
        // Coordinates are relative to the view and the right and bottom edges are exclusive. For a
        // 100x40 button, (99.5, 39) counts as inside, but (100, 0) does not.
        return event.x >= 0 && event.y >= 0 && event.x < w && event.y < h
    }

    /**
     * Binds the UI view with IDs
     */
    @SuppressLint("ClickableViewAccessibility")
    open fun initViews() {
        // A missing ID leaves its field null, and the ?. calls below then skip it.
        btnEmail = findViewById(R.id.btn_email_sign_in)
        btnFacebook = findViewById(R.id.btn_facebook_sign_in)
        btnPhone = findViewById(R.id.btn_phone_sign_in)
        btnGoogle = findViewById(R.id.btn_google_sign_in)
        tvPrivacy = findViewById(R.id.tv_privacy_policy)
        ivLogo = findViewById(R.id.iv_logo)
        proBarLayout = findViewById(R.id.progress_bar_layout)

        btnPhone?.setOnTouchListener(this)
        btnEmail?.setOnTouchListener(this)
        btnFacebook?.setOnTouchListener(this)
        btnGoogle?.setOnTouchListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        showProgressBar(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Binding happens here because child views exist only once inflation has finished.
        initViews()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Returning false lets the button still process the event, so its own click handling runs
        // as well.
        if (event.action == MotionEvent.ACTION_UP && isTouchInside(v, event) && v != btnFacebook) {
            showProgressBar(true)
        }

        return false
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)

        // Hides an overlay left showing when this window gets focus back.
        if (progressBarShowed && hasWindowFocus) {
            showProgressBar(false)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        if (visibility == View.VISIBLE && progressBarShowed) {
            showProgressBar(false)
        }
    }

}
