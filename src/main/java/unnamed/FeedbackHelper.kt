/*
 * Builds a feedback email addressed to the stored address and hands it to a mail app. setEmail and
 * setSubject store values that sendFeedback reads, and both default to empty strings, so they need
 * calling first. sendFeedback puts the stored subject after "Feedback for " and places eight
 * newlines before the DeviceInfo text. It then starts a SENDTO intent on a mailto URI, and any
 * exception from startActivity, such as having no handler, is caught and printed.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.android.absbase.utils.AppUtils
import com.android.absbase.utils.DeviceUtils

@Suppress("DEPRECATION")
object FeedbackHelper {

    private val TAG = FeedbackHelper::class.java.name
    private var subject = ""
    private var email = ""

    fun setEmail(email: String) {
        this.email = email
    }

    fun setSubject(subject: String) {
        this.subject = subject
    }

    fun sendFeedback(context: Context) {
        val text = DeviceInfo.getInstance(context).toString()
        val subject = String.format("Feedback for %s", subject)
        val msg = "\n\n\n\n\n\n\n\n" + text

        val uriText = "mailto:$email"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(Intent.EXTRA_TEXT, msg)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        val uri = Uri.parse(uriText)
        intent.action = Intent.ACTION_SENDTO
        // Intent.setData clears the message/rfc822 type set earlier, so the intent resolves by the
        // mailto scheme with action SENDTO.
        intent.data = uri
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Gathers device and app details once. getInstance caches the first instance, so later calls
     * ignore their context and return the same values. toString prints the package name, country,
     * brand, model, app version, locale and Android version.
     */
    class DeviceInfo private constructor(context: Context) {

        private val deviceId: String
        private val country: String
        private val locale: String
        private val model: String
        private val androidVersion: String
        private val brand: String
        private val carrier: String
        private val appVersionCode: Int
        private val appVersionName: String

        init {
            // Null results from DeviceUtils become empty strings, keeping these fields non-null.
            deviceId = DeviceUtils.getAndroidId(context) ?: ""
            country = DeviceUtils.getSimOrLocaleCountry(context) ?: ""
            locale = CountryHolder.getLocale()
            model = Build.MODEL
            androidVersion = Build.VERSION.RELEASE
            brand = Build.BRAND
            carrier = DeviceUtils.getStoredDeviceId(context) ?: ""
            appVersionCode = AppUtils.getVersionCode(context)
            appVersionName = AppUtils.getVersionName(context)
        }

        override fun toString(): String {
            return "Package Name: " + AppHelper.packageName +
                    "\nCountry: " + country +
                    "\nBrand: " + brand +
                    "\nModel: " + model +
                    "\nVersion: " + appVersionName + "-" + appVersionCode +
                    "\nLocale: " + locale +
                    "\nAndroid version: " + androidVersion
        }

        companion object {

            private var instance: DeviceInfo? = null

            /**
             * This creates the instance from the given context only on the first call and returns
             * the cached one afterwards.
             */
            fun getInstance(context: Context): DeviceInfo {
                var info = instance
                if (info == null) {
                    info = DeviceInfo(context)
                    instance = info
                }
                return info
            }
        }
    }
}
