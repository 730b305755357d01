/*
 * Base RelativeLayout for an account panel that shows a nickname and avatar, with logout and
 * change-account buttons. After inflation it finds its child views by id and sends button clicks
 * to an OnLogoutClickListener. setData fills the nickname and avatar from an AccountUser. A
 * progress overlay is tracked by progressBarShowed and hidden again when the window regains focus
 * or becomes visible. The hooks onPreLogout, onPostLogout, canLogout and showLoading do nothing
 * here, or return true, unless a subclass overrides them.
 */
package com.android.account

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.android.account.compat.R
import com.bumptech.glide.Glide

open class AccountLayout : RelativeLayout, View.OnClickListener {

    protected var tvNickname: TextView? = null
    protected var ivHead: ImageView? = null
    protected var btnLogout: TextView? = null
    protected var btnChangeAccount: TextView? = null
    var onLogoutClickListener: OnLogoutClickListener? = null
    protected var proBarLayout: RelativeLayout? = null
    /**
     * Set by showProgressBar and read by both window callbacks below, so the overlay is hidden
     * only if this class showed it.
     */
    protected var progressBarShowed: Boolean = false


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )


    open fun onPreLogout() {}

    /**
     * Runs from onFinishInflate, after the children exist; an id missing from the layout leaves
     * its field null, and the null-safe calls below then skip it.
     */
    open fun bindViews() {
        tvNickname = findViewById(R.id.tv_nickname)
        ivHead = findViewById(R.id.iv_head)
        btnLogout = findViewById(R.id.btn_logout)
        btnChangeAccount = findViewById(R.id.btn_change_account)
        proBarLayout = findViewById(R.id.progress_bar_layout)

        btnLogout?.setOnClickListener(this)
        btnChangeAccount?.setOnClickListener(this)
    }

    open fun onPostLogout() {}

    open fun canLogout(): Boolean {
        return true
    }


    open fun showProgressBar(show: Boolean) {
        if (show) {
            progressBarShowed = true
            proBarLayout?.visibility = View.VISIBLE
        } else {
            proBarLayout?.visibility = View.GONE
            progressBarShowed = false
        }
    }

    /**
     * Clicks do nothing while no listener is set, and ids other than the two buttons are ignored.
     */
    override fun onClick(v: View) {
        if (onLogoutClickListener != null) {
            val i = v.id
            if (i == R.id.btn_logout) {
                onLogoutClickListener?.onLogoutClick()
            } else if (i == R.id.btn_change_account) {
                onLogoutClickListener?.onChangeAccountClick()
            }
        }

    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Requires both the flag and regained focus, so losing focus never hides the overlay.
        if (progressBarShowed && hasFocus) {
            showProgressBar(false)
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        // Only the change to VISIBLE clears a shown overlay; becoming hidden leaves it as it is.
        if (visibility == View.VISIBLE) {
            if (progressBarShowed) {
                showProgressBar(false)
            }
        }
    }


    open fun setData(accountInfo: AccountUser) {
        // The label is built from the uid, not from a name field.
        tvNickname?.text = "nickname:${accountInfo.uid}"
        ivHead?.let {
            // Glide shows icon_user until photoUrl has loaded into the avatar view.
            Glide.with(context)
                .load(accountInfo.photoUrl)
                .placeholder(R.drawable.icon_user)
                .into(it)
        }
    }

    interface OnLogoutClickListener {
        fun onLogoutClick()

        //change account
        fun onChangeAccountClick()
    }


    /**
     * Only forwards to showLoading, which is empty here, so loading state appears only if a
     * subclass overrides it.
     */
    open fun onLoadingChanged(loading: Boolean) {
        showLoading(loading)
    }

    open fun showLoading(show: Boolean) {}
}
