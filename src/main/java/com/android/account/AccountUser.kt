/*
 * Flattens a possibly null FirebaseUser into plain nullable fields plus per-provider
 * ProviderUserInfo records, giving a signed-out, empty result when the user is null. The
 * companion's fromFirebaseUser builds everything. It fills primaryProviderInfo from the user and
 * copies each providerData entry into providerInfos. When a "facebook.com" entry is seen and
 * FacebookDefaults' cache yields a picture, it swaps that picture in. The flat fields are copied
 * from primaryProviderInfo only at the end, so they reflect any swapped photo. Most setters are
 * private, so only the factory fills them.
 */
package com.android.account

import android.net.Uri
import com.android.account.facebook.FacebookDefaults
import com.google.firebase.auth.FirebaseUser

/**
 * POJO representation of [FirebaseUser].
 */
class AccountUser {
    var signedIn: Boolean = false
        private set
    var anonymous: Boolean = false
        private set
    var providerId: String? = null
        private set
    var uid: String? = null
        private set
    var displayName: String? = null
        private set
    var photoUrl: String? = null
        private set
    var email: String? = null
        private set
    var phoneNumber: String? = null
        private set
    var emailVerified: Boolean = false
        private set
    /**
     * Publicly settable. The factory sets it to the providerId of the last providerData entry, so
     * it stays null when there are no entries or no user.
     */
    var lastProviderId: String? = null
    var lastSignInTimestamp: Long = 0
        private set
    var creationTimestamp: Long = 0
        private set
    /**
     * nickname, avatarUrl and userId are read-through aliases of displayName, photoUrl and uid, so
     * they change only when those do.
     */
    val nickname: String?
        get() = displayName
    val avatarUrl: String?
        get() = photoUrl
    val userId: String?
        get() = uid
    /**
     * Holds the Uri-typed photo; the String photoUrl above is its string form, taken after the
     * picture swap.
     */
    var primaryProviderInfo: ProviderUserInfo? = null
    var providerInfos: List<ProviderUserInfo>? = null

    companion object factory {

        fun fromUser(user: FirebaseUser?): AccountUser = fromFirebaseUser(user)

        /**
         * A null user yields signedIn false, zero timestamps, anonymous false, and emailVerified
         * false. primaryProviderInfo then has all fields null, and providerInfos stays null.
         */
        fun fromFirebaseUser(user: FirebaseUser?): AccountUser {
            val accountUser = AccountUser()
            var facebookPhotoUrl: Uri? = null
            var showImg = false

            accountUser.signedIn = user != null
            accountUser.creationTimestamp = user?.metadata?.creationTimestamp ?: 0L
            accountUser.lastSignInTimestamp = user?.metadata?.lastSignInTimestamp ?: 0L
            accountUser.anonymous = user?.isAnonymous ?: false

            accountUser.primaryProviderInfo = ProviderUserInfo().apply {
                uid = user?.uid
                providerId = user?.providerId
                displayName = user?.displayName
                photoUrl = user?.photoUrl
                email = user?.email
                phoneNumber = user?.phoneNumber
                emailVerified = user?.isEmailVerified
            }

            // Each entry's providerId overwrites lastProviderId, so for entries A then B it ends
            // as B's providerId.
            user?.providerData?.let {

                val infoList = ArrayList<ProviderUserInfo>(10)

                for (info in it) {
                    accountUser.lastProviderId = info?.providerId

                    val item = ProviderUserInfo().apply {
                        uid = info?.uid
                        providerId = info?.providerId
                        displayName = info?.displayName
                        photoUrl = info?.photoUrl
                        email = info?.email
                        phoneNumber = info?.phoneNumber
                        emailVerified = info?.isEmailVerified
                    }

                    // Remembers the photo of the last "facebook.com" entry; the swap below uses it
                    // to decide which list entries to replace.
                    if ("facebook.com" == item.providerId) {
                        facebookPhotoUrl = item.photoUrl
                        showImg = true
                    }

                    infoList.add(item)
                }

                accountUser.providerInfos = infoList
            }

            // Runs only if a "facebook.com" entry existed and the cache returns non-null. The
            // primary photo is replaced unconditionally. List entries are replaced wherever their
            // photo equals the remembered one, so another provider sharing that same Uri is
            // replaced too.
            if (showImg) {
                val uri = FacebookDefaults.userCache.defaultPicture()

                if (null != uri) {
                    accountUser.primaryProviderInfo?.photoUrl = uri
                    accountUser.providerInfos?.forEach {
                        if (it.photoUrl == facebookPhotoUrl) {
                            it.photoUrl = uri
                        }
                    }
                }
            }

            // Must follow the swap so the flat photoUrl is the string of the replaced Uri; a null
            // emailVerified falls back to false.
            val primaryInfo = accountUser.primaryProviderInfo
            accountUser.providerId = primaryInfo?.providerId
            accountUser.uid = primaryInfo?.uid
            accountUser.photoUrl = primaryInfo?.photoUrl?.toString()
            accountUser.phoneNumber = primaryInfo?.phoneNumber
            accountUser.displayName = primaryInfo?.displayName
            accountUser.email = primaryInfo?.email
            accountUser.emailVerified = primaryInfo?.emailVerified ?: false

            return accountUser
        }
    }
}
