/*
 * Holds the settings of an app-update prompt and moves them between a push message, the
 * AppUpdateManager preferences and callers. readFrom builds an instance from a PushMessage, and
 * loadFromPreferences rebuilds one from keys prefixed with UPDATE_. save writes every field back
 * under those same keys, so calling loadFromPreferences after save restores the saved values. The
 * constructor is private, so instances come only from those two companion builders. Apart from
 * updateMode, which changes and persists only the mode, callers can only read the fields.
 */
package unnamed

import com.android.absbase.utils.BitFlags
import com.android.absbase.utils.SharedPrefs
import unnamed.PushMessageHelper.PushMessage

class UpdateInfo private constructor() {

    /**
     * Bit set tested by hasFlagTwo and hasFlagFour. 2 is both the default and the value readFrom
     * falls back to when the message carries no flags.
     */
    private var flags: Int = 2
    private var cancelText: String = ""
    private var msgId: String = ""
    private var mode = 1
    private var okText: String = ""
    private var forced: Boolean = false
    private var silent: Boolean = false
    private var version: Int = 0
    /**
     * -1 means no interval was given; any other value is in milliseconds. readFrom converts from
     * minutes, so 5 becomes 300_000.
     */
    private var intervalMillis: Long = -1;
    private var title: String = ""
    private var body: String = ""
    private var url: String = ""
    private var packageName: String = ""

    companion object UpdateInfoStore {

        private val PACKAGE_NAME_KEY = PushMessage.UpdateKeys.CONSTANTS.PACKAGE_NAME

        private val BODY_KEY = PushMessage.MessageKeys.CONSTANTS.BODY

        private val TITLE_KEY = PushMessage.MessageKeys.CONSTANTS.TITLE

        private val VERSION_KEY = PushMessage.UpdateKeys.CONSTANTS.VERSION

        private val URL_KEY = PushMessage.UpdateKeys.CONSTANTS.URL

        private val FORCIBLY_KEY = PushMessage.UpdateKeys.CONSTANTS.FORCIBLY

        private val SILENT_KEY = PushMessage.MessageKeys.CONSTANTS.SILENT

        private val MSG_ID_KEY = PushMessage.MessageKeys.CONSTANTS.MSGID

        private val MODE_KEY = PushMessage.UpdateKeys.CONSTANTS.FREQ

        private val OK_TEXT_KEY = PushMessage.UpdateKeys.CONSTANTS.OK_TEXT

        private val CANCEL_TEXT_KEY = PushMessage.UpdateKeys.CONSTANTS.CANCEL_TEXT

        private val FLAGS_KEY = PushMessage.UpdateKeys.CONSTANTS.SCENE

        private val INTERVAL_KEY = PushMessage.UpdateKeys.CONSTANTS.SHOW_INTERVAL

        /**
         * Each read falls back to the fresh instance's default, so a missing key keeps its
         * default. A null string read becomes an empty string.
         */
        fun loadFromPreferences(): UpdateInfo {
            val state = UpdateInfo()
            val preferences = AppUpdateManager.prefs
            state.packageName =
                preferences.readString(withUpdatePrefix(PACKAGE_NAME_KEY), state.packageName) ?: ""
            state.body = preferences.readString(withUpdatePrefix(BODY_KEY), state.body) ?: ""
            state.title = preferences.readString(withUpdatePrefix(TITLE_KEY), state.title) ?: ""
            state.url = preferences.readString(withUpdatePrefix(URL_KEY), state.url) ?: ""
            state.forced = preferences.getBoolean(withUpdatePrefix(FORCIBLY_KEY), state.forced)
            state.version = preferences.readInt(withUpdatePrefix(VERSION_KEY), state.version)
            state.silent = preferences.getBoolean(withUpdatePrefix(SILENT_KEY), state.silent)
            state.mode = preferences.readInt(withUpdatePrefix(MODE_KEY), state.mode)
            state.msgId = preferences.readString(withUpdatePrefix(MSG_ID_KEY), state.msgId) ?: ""
            state.okText = preferences.readString(withUpdatePrefix(OK_TEXT_KEY), state.okText) ?: ""
            state.cancelText =
                preferences.readString(withUpdatePrefix(CANCEL_TEXT_KEY), state.cancelText) ?: ""
            state.flags = preferences.readInt(withUpdatePrefix(FLAGS_KEY), state.flags)
            state.intervalMillis =
                preferences.readLong(withUpdatePrefix(INTERVAL_KEY), state.intervalMillis)

            return state
        }

        /**
         * Starts from defaults, so any key the message lacks keeps its default value. The result
         * is not persisted until save is called.
         */
        fun readFrom(msg: PushMessage): UpdateInfo {
            val state = UpdateInfo()
            state.title = msg.getString(TITLE_KEY, state.title)
            state.body = msg.getString(BODY_KEY, state.body)
            state.version = msg.getInt(VERSION_KEY, state.version)
            state.url = msg.getString(URL_KEY, state.url)
            state.packageName = msg.getString(PACKAGE_NAME_KEY, state.packageName)
            state.forced = msg.getBoolean(FORCIBLY_KEY, state.forced)
            state.silent = msg.getBoolean(SILENT_KEY, state.silent)
            state.msgId = msg.getString(MSG_ID_KEY, state.msgId)
            state.mode = msg.getInt(MODE_KEY, state.mode)
            state.okText = msg.getString(OK_TEXT_KEY, state.okText)
            state.cancelText = msg.getString(CANCEL_TEXT_KEY, state.cancelText)
            // the message carries the interval in minutes
            state.intervalMillis = msg.getInt(INTERVAL_KEY, -1).takeUnless { it == -1 }
                ?.let { it * 60_000L } ?: -1
            // Flag 0 adds bit 2 and flag 1 adds bit 4 to the default of 2, and other values are
            // ignored. A missing or empty list resets flags to 2.
            msg.getIntList(FLAGS_KEY, arrayListOf())?.takeIf { it.isNotEmpty() }?.let { flags ->
                for (flag in flags) {
                    if (flag == 0) {
                        state.flags = BitFlags.addFlag(state.flags, 2)
                    } else if (flag == 1) {
                        state.flags = BitFlags.addFlag(state.flags, 4)
                    }

                }
            } ?: run {
                state.flags = 2
            }

            return state
        }

        /**
         * Shared by loadFromPreferences, save and updateMode, so all three address the same keys.
         */
        private fun withUpdatePrefix(str: String) = "UPDATE_$str"
    }

    fun save() {
        // All fields go into one editor and are committed together by the single apply at the end.
        SharedPrefs.Editor.from(AppUpdateManager.prefs)
            .withBoolean(withUpdatePrefix(FORCIBLY_KEY), forced)
            .withString(withUpdatePrefix(PACKAGE_NAME_KEY), packageName)
            .withString(withUpdatePrefix(BODY_KEY), body)
            .withString(withUpdatePrefix(TITLE_KEY), title)
            .withString(withUpdatePrefix(URL_KEY), url)
            .withInt(withUpdatePrefix(VERSION_KEY), version)
            .withInt(withUpdatePrefix(MODE_KEY), mode)
            .withBoolean(withUpdatePrefix(SILENT_KEY), silent)
            .withString(withUpdatePrefix(MSG_ID_KEY), msgId)
            .withString(withUpdatePrefix(OK_TEXT_KEY), okText)
            .withString(withUpdatePrefix(CANCEL_TEXT_KEY), cancelText)
            .withInt(withUpdatePrefix(FLAGS_KEY), flags)
            .withLong(withUpdatePrefix(INTERVAL_KEY), intervalMillis)

            .apply()
    }

    fun getBody(): String {
        return body
    }

    fun getIntervalMillis(): Long {
        return intervalMillis
    }

    fun getTitle(): String {
        return title
    }

    fun getPackageName(): String {
        return packageName
    }

    /**
     * Reports the bit that readFrom sets when the message lists flag 1.
     */
    fun hasFlagFour(): Boolean {
        return BitFlags.hasFlag(flags, 4)
    }

    fun getFlags(): Int {
        return flags
    }

    /**
     * Reports the bit that is set by default and that readFrom adds for flag 0.
     */
    fun hasFlagTwo(): Boolean {
        return BitFlags.hasFlag(flags, 2)
    }

    /**
     * This is a strict comparison. With the default version of 0, no non-negative value is below
     * it.
     */
    fun isBelowVersion(value: Int): Boolean {
        return value < version
    }

    fun getUrl(): String {
        return url
    }

    fun getVersion(): Int {
        return version
    }

    fun getMsgId(): String {
        return msgId
    }

    fun getCancelText(): String {
        return cancelText
    }

    fun getMode(): Int {
        return mode
    }

    /**
     * Writes only the mode key at once, leaving the other stored fields as they were.
     */
    fun updateMode(mode: Int) {
        this.mode = mode
        AppUpdateManager.prefs
            .putInt2(withUpdatePrefix(MODE_KEY), this.mode)
    }

    fun isForced(): Boolean {
        return forced
    }

    fun isSilent(): Boolean {
        return silent
    }

    fun getOkText(): String {
        return okText
    }
}
