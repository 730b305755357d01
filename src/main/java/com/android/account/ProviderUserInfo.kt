package com.android.account

import android.net.Uri

/**
 * One sign-in provider's view of the user, copied from the sign-in service.
 */
class ProviderUserInfo {
    var uid: String? = null
    var providerId: String? = null
    var displayName: String? = null
    var photoUrl: Uri? = null
    var email: String? = null
    var phoneNumber: String? = null
    var emailVerified: Boolean? = null
}
