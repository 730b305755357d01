/*
 * Holds a user's identity fields as nullable strings plus an email-verified flag, and converts
 * them to and from a JSONObject. toJson and fromJson use the same keys, so a round trip restores
 * the fields. fromJson fills the receiver in place, copy builds a separate instance, and copyFrom
 * overwrites the receiver from another.
 */
package com.android.storage.config

import org.json.JSONObject

class UserInfo : ConfigItem<UserInfo> {
    var uid: String? = null
    var providerId: String? = null
    var displayName: String? = null
    var photoUrl: String? = null
    var email: String? = null
    var phoneNumber: String? = null
    /**
     * Nullable though it starts as false: create, copyFrom and copy pass null through, but
     * fromJson always sets true or false.
     */
    var emailVerified: Boolean? = false


    companion object{
        fun create(uid: String?, providerId: String?,
                    displayName: String?, photoUrl: String?, email: String?,
                    phoneNumber: String?,emailVerified: Boolean?): UserInfo {
            val u = UserInfo()
            u.uid=uid
            u.providerId=providerId
            u.displayName=displayName
            u.photoUrl=photoUrl
            u.email=email
            u.phoneNumber=phoneNumber
            u.emailVerified=emailVerified
            return u
        }
    }


    fun copyFrom(t: UserInfo) {
        this.uid = t.uid
        this.providerId = t.providerId
        this.displayName = t.displayName
        this.photoUrl = t.photoUrl
        this.email = t.email
        this.phoneNumber = t.phoneNumber
        this.emailVerified=t.emailVerified
    }

    override fun toJson(): JSONObject {
        val obj = JSONObject()
        obj.put("uid", uid)
        obj.put("providerId", providerId)
        obj.put("displayName", displayName)
        obj.put("photoUrl", photoUrl)
        obj.put("email", email)
        obj.put("phoneNumber", phoneNumber)
        // The key is isEmailVerified, not the property name; fromJson reads this same key.
        obj.put("isEmailVerified", emailVerified)
        return obj
    }

    /**
     * Mutates this instance and returns it, so UserInfo().fromJson(obj) works in one expression;
     * an absent key yields null for the strings and false for the flag.
     */
    fun fromJson(jsonObject: JSONObject
                          ): UserInfo {
        this.uid = jsonObject.optString("uid",null)
        this.providerId = jsonObject.optString("providerId",null)
        this.displayName = jsonObject.optString("displayName",null)
        this.photoUrl = jsonObject.optString("photoUrl",null)
        this.email = jsonObject.optString("email",null)
        this.phoneNumber = jsonObject.optString("phoneNumber",null)
        this.emailVerified=jsonObject.optBoolean("isEmailVerified",false)
        return this
    }
    /**
     * Copies each field into a new instance; all fields hold immutable values, so later changes to
     * either object do not affect the other.
     */
    override fun copy(): UserInfo {
        val u=UserInfo()
        u.uid = uid
        u.providerId = providerId
        u.displayName = displayName
        u.photoUrl = photoUrl
        u.email = email
        u.phoneNumber = phoneNumber
        u.emailVerified=emailVerified
        return u
    }


}
