/*
 * Composes a feedback email and starts a multi-attachment send intent with it. sendFeedbackEmail
 * turns the selected labels of a MailBean into a category line, then adds the user's text and a
 * device summary from DeviceInfo, and attaches the MailBean's annex URIs as streams. DeviceInfo is
 * built once and cached in its companion object, so later emails reuse the values read on the
 * first call.
 */
package com.syneno.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.DeviceUtils
import com.kooky.R
import unnamed.AppHelper as App
import unnamed.CountryProvider

object Feedback {
    private val className = Feedback::class.java.name
    @JvmStatic
    val appName: String = App.getContext().resources.getString(R.string.app_name)
    @JvmStatic
    val supportEmail = "feedback@mail.example"

    /**
     * The constructor is private, so getInstance is the only way to obtain one, and every field is
     * read once when it is built.
     */
    class DeviceInfo private constructor(c: Context) {
        private val channel: String = DeviceUtils.getAndroidId(c) ?: ""
        private val country: String = DeviceUtils.getSimOrLocaleCountry(c) ?: ""
        private val locale: String = CountryProvider.getLocale()
        private val model: String = Build.MODEL
        private val androidVersion: String = Build.VERSION.RELEASE
        private val brand: String = Build.BRAND
        private val language: String = DeviceUtils.getStoredDeviceId(c) ?: ""
        private val versionCode: Int = AppUtils.getVersionCode(c)
        private val versionName: String = AppUtils.getVersionName(c)

        /**
         * Produces one "Label: value" line per field, with the version written as name-code, e.g.
         * "Version: 2.1-21".
         */
        override fun toString(): String {
            val sb = StringBuilder()
                .append("Package Name: ").append(App.packageName)
                .append("\nCountry: ").append(country)
                .append("\nBrand: ").append(brand)
                .append("\nModel: ").append(model)
                .append("\nVersion: ").append(versionName)
                .append("-").append(versionCode)
                .append("\nLocale: ").append(locale)
                .append("\nAndroid version: ").append(androidVersion)
            return sb.toString()
        }

        companion object {
            private var cachedInfo: DeviceInfo? = null
            /**
             * Returns the cached instance if there is one. Otherwise it builds one, stores it
             * through apply and returns it, so the context passed on later calls is not used.
             */
            fun getInstance(context: Context): DeviceInfo =
                cachedInfo ?: DeviceInfo(context)
                    .apply { cachedInfo = this }
        }
    }


    @JvmStatic
    fun sendFeedbackEmail(context: Context, mail: MailBean?) {
        val deviceInfo = DeviceInfo.getInstance(context).toString()
        val subject = String.format("Feedback for %s", appName)
        var categories = ""
        // Only selected top-level labels count, each followed by its selected subs joined with
        // slashes. For example, "Bug" with "Crash" and "UI" selected gives "Bug/Crash/UI", and a
        // second selected label is appended after ",\t". A null mail or labelList leaves
        // categories empty.
        mail?.labelList?.forEach {
            if (it.isSelected) {
                val subCats = it.subs?.asSequence()
                    ?.filter { sub -> sub.isSelected }
                    ?.fold("") { acc, next ->
                        "$acc/${next.labelText}"
                    }
                        ?: ""
                categories += "${if (categories != "") ",\t" else ""}${it.labelText}$subCats"
            }

        }
        // The run of newlines separates the user's text from the device block, and a null mail
        // leaves the text part empty.
        val body = "$categories\n\n${mail?.text ?: ""}" +
                "\n\n\n\n\n\n\n\n" +
                deviceInfo
        val mailto = "mailto:" + supportEmail
        val emailIntent =
            Intent(Intent.ACTION_SEND_MULTIPLE)
        emailIntent.type = "message/rfc822"
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context requires it.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
        emailIntent.putExtra(Intent.EXTRA_TEXT, body)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        // With no mail or no annexes, an empty list is still put under EXTRA_STREAM.
        val uriList = mail?.annexList?.map { it.uri } ?: listOf()
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uriList))
        val data = Uri.parse(mailto)
        // If no app handles the intent, startActivity throws ActivityNotFoundException, which is
        // printed here so the call returns quietly.
        try {
            context.startActivity(emailIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
