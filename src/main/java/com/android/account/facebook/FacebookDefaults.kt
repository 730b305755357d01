package com.android.account.facebook

import android.net.Uri

/**
 * Holds the user of the last Facebook sign-in, whose picture stands for the account photo.
 */
object FacebookDefaults {
    val userCache = UserCache()

    class UserCache {
        @Volatile
        private var user: FacebookUser? = null

        fun setUser(user: FacebookUser?) {
            this.user = user
        }

        fun defaultPicture(): Uri? = user?.picture
    }
}
