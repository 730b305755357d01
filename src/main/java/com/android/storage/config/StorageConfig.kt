/*
 * Holds the account's storage figures (uid, capacity, used), profile fields, and a list of
 * UserInfo entries that addUserInfo merges by uid. fromJson and toJson map each field to a fixed
 * key, some of them renamed, such as country to "usercountry". copy produces a separate duplicate
 * with a fresh list of UserInfo copies.
 */
package com.android.storage.config

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class StorageConfig : ConfigItem<StorageConfig> {
    var uid: String? = null
    var capacity = -1L
    var used = -1L

    private var phone: String? = null
    var gender: String? = null

    var birthday: String? = null

    var username: String? = null

    var country: String? = null

    var city: String? = null

    /**
     * -2 marks an unset time here, unlike the -1 used for capacity and used; fromJson restores the
     * same default.
     */
    var userTime: Long = -2





    private var userInfos: CopyOnWriteArrayList<UserInfo> =
        CopyOnWriteArrayList()

    var headUrl: String? = null

    var backgroundUrl: String? = null


    /**
     * An entry whose uid equals the new one's, with null matching null, is updated in place
     * through copyFrom. Only when no entry matches is the argument itself added, so repeated calls
     * for one uid add no duplicates.
     */
    fun addUserInfo(userInfoConfig: UserInfo) {
        userInfos.find { info ->
            info.uid.equals(userInfoConfig.uid)
        }?.let {
            it.copyFrom(userInfoConfig)
        } ?: run {
            userInfos.add(userInfoConfig)
        }
    }

    fun fromJson(jsonObj: JSONObject): StorageConfig {
        // Cleared first so that parsing into a reused instance replaces the list instead of
        // appending to it.
        userInfos.clear()
        uid = jsonObj.optString("uid", null)
        capacity = jsonObj.optLong("capacity", -1)
        used = jsonObj.optLong("used", -1)
        phone = jsonObj.optString("phone", null)
        gender = jsonObj.optString("gender", null)
        birthday = jsonObj.optString("birthday", null)
        username = jsonObj.optString("username", null)
        country = jsonObj.optString("usercountry", null)
        city = jsonObj.optString("usercity", null)
        userTime = jsonObj.optLong("usertime", -2)
        headUrl = jsonObj.optString("userheadUrl", null)
        backgroundUrl = jsonObj.optString("userbackgroundUrl", null)

        val infoArray = jsonObj.optJSONArray("userInfos")
        if (infoArray != null) {
            for (i in 0 until infoArray.length()) {
                infoArray.optJSONObject(i)?.let {
                    userInfos.add(UserInfo().fromJson(it))
                }
            }
        }
        // If the text does not parse as an array, the exception is swallowed and the list stays
        // empty. A missing key also ends here, because opt returns null.
        if (infoArray == null) {
            // The list may have been stored in its string form
            try {
                val value = jsonObj.opt("userInfos")
                if (value != null) {
                    val parsedArray = JSONArray(value.toString())
                    for (i in 0 until parsedArray.length()) {
                        parsedArray.optJSONObject(i)?.let {
                            userInfos.add(UserInfo().fromJson(it))
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
        return this
    }

    override fun toJson(): JSONObject {
        return JSONObject().also { config ->
            with(config) {
                put("uid", uid)
                put("capacity", capacity)
                put("used", used)
                put("phone", phone)
                put("gender", gender)
                put("birthday", birthday)
                put("username", username)
                put("usercountry", country)
                put("usercity", city)
                put("usertime", userTime)
                put("userheadUrl", headUrl)
                put("userbackgroundUrl", backgroundUrl)
                // Omitted when empty, and fromJson treats a missing key as an empty list.
                if (userInfos.isNotEmpty()) {
                    put("userInfos", userInfos.map { it.toJson() })
                }
            }
        }
    }

    override fun copy(): StorageConfig {
        return StorageConfig().also { config ->
            with(config) {
                uid = this@StorageConfig.uid
                capacity = this@StorageConfig.capacity
                used = this@StorageConfig.used
                phone = this@StorageConfig.phone
                gender = this@StorageConfig.gender
                birthday = this@StorageConfig.birthday
                username = this@StorageConfig.username
                country = this@StorageConfig.country
                city = this@StorageConfig.city
                userTime = this@StorageConfig.userTime
                // New UserInfo objects are filled through copyFrom, so edits to one config's
                // entries do not reach the other. The list is replaced rather than filled, which
                // requires userInfos to be a var.
                userInfos = CopyOnWriteArrayList(this@StorageConfig.userInfos.map { info -> UserInfo().also { it.copyFrom(info) } })
                headUrl = this@StorageConfig.headUrl
                backgroundUrl = this@StorageConfig.backgroundUrl
            }
        }
    }
}
