package com.android.storage.ui

/**
 * Thrown when remote storage is used with nobody signed in.
 */
class LoginException(message: String) : Exception(message)
