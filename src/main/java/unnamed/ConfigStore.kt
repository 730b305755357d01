/*
 * Resolves the app's distribution channel and keeps it in memory, in a JSON file on external
 * storage and in shared preferences. Changes are published through LiveData. initChannel takes a
 * saved value, or else a country-based, default or manifest value, then writes it back. A failed
 * file read or save is retried on the main thread 3 seconds later through InitChannelTask or
 * SaveChannelTask.
 */
package unnamed

import android.content.pm.PackageManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.android.absbase.utils.DeviceUtils
import com.android.absbase.utils.MiscUtils
import java.io.File
import org.json.JSONObject

object ConfigStore {

    private const val PREFS_NAME = "userconfig"
    private const val KEY_CHANNEL = "channel"
    private val channelLiveData = MutableLiveData<String>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One retry budget is shared by read and save retries, and a failure in either path uses it
     * up. Only a read that does not fail in initChannel resets it to 5.
     */
    private var retryCount = 5
    /**
     * Set by readSavedChannel when the file exists but cannot be read. It is cleared before each
     * read.
     */
    private var fileReadFailed = false

    var channel: String? = null
        private set

    fun initChannel(defaultChannel: String?, useCountry: Boolean) {
        var savedChannel: String? = null
        val ilcConfig =
            RemoteConfigManager.getInstance().getConfigItem(18, IlcConfigParser::class.java)
                as IlcConfigParser.IlcConfig?
        val values = ilcConfig?.ilcValues
        // The stored channel is ignored when the manifest channel is one of the remotely listed ones
        val useIlcChannel = values != null && values.isNotEmpty() && run {
            // readUmengChannel throws when the manifest value is missing or blank, which aborts
            // initChannel.
            val umengChannel = readUmengChannel()
            umengChannel.isNotEmpty() && values.contains(umengChannel)
        }
        if (!useIlcChannel) {
            fileReadFailed = false
            savedChannel = readSavedChannel()
            if (fileReadFailed) {
                if (retryCount > 0) {
                    // This call does not wait for the retry. It goes on with a null saved channel
                    // and uses the fallbacks below.
                    handler.postDelayed(InitChannelTask(defaultChannel, useCountry), 3000)
                    retryCount--
                }
            } else {
                retryCount = 5
                fileReadFailed = false
            }
        }
        // Order of choice: the saved value first. With useCountry, the country provider's channel
        // comes next, then the SIM or locale country, then "unknown_channel". Without useCountry,
        // a non-empty defaultChannel is used, else the manifest value. For example, with no saved
        // value, useCountry false and defaultChannel "", the manifest value is chosen. An empty
        // result throws.
        val finalChannel = savedChannel
                ?: (if (useCountry) CountryProvider.ChannelProvider.getChannel()
                    ?: DeviceUtils.getSimOrLocaleCountry(AppHelper.getContext()) ?: "unknown_channel"
                else if (!defaultChannel.isNullOrEmpty()) defaultChannel
                else readUmengChannel()).takeUnless { it.isNullOrEmpty() }
                ?: throw RuntimeException("must designated channel")
        val normalizedChannel = finalChannel.trim()
        val previousChannel = channel
        channel = normalizedChannel
        // The channel is saved only when the stored value was consulted; a manifest channel found
        // on the remote list is not written.
        if (!useIlcChannel) {
            persistChannel(normalizedChannel)
        }
        if (previousChannel != normalizedChannel) {
            // setValue on LiveData must run on the main thread. Observers hear only real changes,
            // so repeated calls with the same trimmed channel stay silent.
            channelLiveData.value = normalizedChannel
        }
    }

    internal fun persistChannel(channel: String) {
        try {
            val configFile = configFile()
            val config = if (configFile != null && configFile.exists()) {
                JSONObject(configFile.readText())
            } else {
                JSONObject()
            }
            // Neither store is overwritten: the file and the preferences each keep the first
            // channel written to them.
            if (!config.has(KEY_CHANNEL)) {
                config.put(KEY_CHANNEL, channel)
                configFile?.writeText(config.toString())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A missing directory, unreadable file or malformed JSON ends up here. A save retry is
            // scheduled while the budget lasts, and the preferences step below still runs.
            if (retryCount > 0) {
                handler.postDelayed(SaveChannelTask(channel), 3000)
                retryCount--
            }
        }
        try {
            val spProxy = SharedPrefsManager.instance.getSpProxy(PREFS_NAME, 4)
            if (!spProxy.contains(KEY_CHANNEL)) {
                spProxy.putString(KEY_CHANNEL, channel)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Suppress("DEPRECATION")
    fun readUmengChannel(): String {
        val context = AppHelper.getContext()
        val info = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        info.metaData?.get("UMENG_CHANNEL")
            ?.toString()
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }
        throw RuntimeException("Could not read UMENG_CHANNEL meta-data from AndroidManifest.xml.")
    }

    /**
     * A non-empty trimmed file value wins. A missing file, malformed JSON or an empty value falls
     * back to preferences.
     */
    private fun readSavedChannel(): String? {
        var savedChannel: String? = null
        val configFile = configFile()
        if (configFile != null && configFile.exists()) {
            val content = try {
                configFile.readText()
            } catch (e: Exception) {
                e.printStackTrace()
                fileReadFailed = true
                // A read failure returns null at once without consulting preferences, so
                // initChannel can schedule a retry.
                return null
            }
            savedChannel = try {
                JSONObject(content)
                    .optString(KEY_CHANNEL, null)
                    ?.trim()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return if (savedChannel.isNullOrEmpty()) {
            SharedPrefsManager.instance.getSpProxy(PREFS_NAME, 4)
                .getString(KEY_CHANNEL, null)
        } else {
            savedChannel
        }
    }

    private fun configFile(): File? = try {
        File(
            File(
                Environment.getExternalStorageDirectory(),
                AppHelper.getContext().packageName
            ).apply { if (!exists()) mkdirs() },
            ".config"
        )
    } catch (e: Exception) {
        // Callers treat null as "no file": reads skip it and writes do nothing.
        null
    }

    fun observe(observer: Observer<String?>, lifecycleOwner: LifecycleOwner? = null) {
        MiscUtils.observe(channelLiveData, observer, lifecycleOwner)
    }
}
