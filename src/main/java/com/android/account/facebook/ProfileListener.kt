package com.android.account.facebook

interface ProfileListener {
    /**
     * Null when no profile could be read.
     */
    fun onProfileLoaded(user: FacebookUser?)
}
