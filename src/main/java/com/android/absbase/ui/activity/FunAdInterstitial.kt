package com.android.absbase.ui.activity

import android.content.Context
import android.content.Intent
import com.android.absbase.browser.Browser

/**
 * A full-screen ad page: the in-app browser showing the ad's URL, with its close button.
 */
class FunAdInterstitial : Browser() {
    companion object {
        private const val LIMIT_KEY = "limit"

        /** limit is the placement's ad cap, handed on with the page. */
        fun start(context: Context, url: String, limit: Int) {
            context.startActivity(Intent(context, FunAdInterstitial::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(SHOW_CLOSE_KEY, true)
                .putExtra(LIMIT_KEY, limit)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
