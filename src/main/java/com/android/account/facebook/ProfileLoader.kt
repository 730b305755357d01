package com.android.account.facebook

import android.net.Uri
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.Profile

/**
 * Reads the signed-in Facebook user's id, name, e-mail and picture with a Graph "me" request.
 */
object ProfileLoader {
    fun load(listener: ProfileListener) {
        val token = AccessToken.getCurrentAccessToken()
        if (token == null) {
            listener.onProfileLoaded(null)
            return
        }
        val request = GraphRequest.newMeRequest(token) { json, _ ->
            val user = json?.let {
                val id = it.optString("id")
                val picture = Profile.getCurrentProfile()?.getProfilePictureUri(240, 240)
                    ?: it.optJSONObject("picture")?.optJSONObject("data")?.optString("url")?.let(Uri::parse)
                FacebookUser(
                    id, it.optString("name"), it.optString("email").takeIf { e -> e.isNotEmpty() },
                    picture, token.permissions.joinToString(",")
                )
            }
            listener.onProfileLoaded(user)
        }
        request.parameters = android.os.Bundle().apply { putString("fields", "id,name,email,picture") }
        request.executeAsync()
    }
}
