/*
 * Value holder for a Facebook profile, immutable except for permissions, whose equals, hashCode
 * and toString all cover the same five fields, including the private id.
 */
package com.android.account.facebook

import android.net.Uri

class FacebookUser(private val id: String,
                   val name: String, val email: String?, val picture: Uri?, var permissions: String?) {

    override fun equals(other: Any?): Boolean {
        return (this === other) || (
                other is FacebookUser
                        && id == other.id
                        && name == other.name && email == other.email && picture == other.picture
                        && permissions == other.permissions)
    }

    /**
     * Null optional fields hash as 0 and each step multiplies by 31, consistent with equals.
     * Because permissions is a var, changing it after the user is stored in a hash-based
     * collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (picture?.hashCode() ?: 0)
        result = 31 * result + (permissions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "User(id=$id, name=$name, email=$email, picture=$picture, permissions=$permissions)"
    }
}
