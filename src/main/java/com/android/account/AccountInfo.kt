package com.android.account

/**
 * The account page's name for the signed-in user's details.
 */
typealias AccountInfo = AccountUser
