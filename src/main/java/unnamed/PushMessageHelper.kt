/*
 * Routes push messages that arrive as string key/value pairs. handleMessage reads the type key. A
 * type of "update" is handed to AppUpdateManager, which then checks for an update; any other
 * non-empty type is rebroadcast through LocalBroadcastManager under an action built from that
 * type. PushMessage wraps a Bundle whose keys and values are trimmed on write and parsed leniently
 * on read, falling back to the caller's default on missing or malformed text. When appContext is
 * null, AppHelper.getContext() is used instead.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.absbase.utils.DebugUtils
import java.util.concurrent.ConcurrentHashMap

object PushMessageHelper {

    private val defaultOptions = DefaultOptions(DebugUtils.isDebug())
    private var appContext: Context? = null

    private val BROADCAST_ACTION = "broadcast_action_push_message"

    private fun actionForType(type: String): String {
        // For example, type "chat" gives "broadcast_action_push_message_type_chat"; receivers must
        // register for that exact action with LocalBroadcastManager.
        return BROADCAST_ACTION + "_type_" + type
    }

    fun sendBroadcast(context: Context,
                      type: String,
                      msg: PushMessage) {
        val manager = LocalBroadcastManager.getInstance(context)
        val intent = Intent(actionForType(type))
        // Every field of the message travels as an intent extra.
        intent.putExtras(msg.bundle)
        manager.sendBroadcast(intent)
    }

    fun handleMessage(msg: PushMessage): Int {

        val dstStr = msg.dst

        // Returns 1 when the message was dispatched somewhere and 0 when it named no type.
        if (!TextUtils.isEmpty(dstStr)) {

            if (TextUtils.equals(dstStr, PushMessage.UpdateKeys.CONSTANTS.UPDATE)) {
                AppUpdateManager.onModuleMessage(msg)
                AppUpdateManager.instance.checkUpdate(appContext ?: AppHelper.getContext())
            } else {
                sendBroadcast(appContext ?: AppHelper.getContext(), dstStr, msg)
            }

            return 1
        } else {

            msg.title
            msg.body
            msg.style
            return 0
        }
    }

    class PushMessage {

        interface MessageKeys {
            companion object CONSTANTS {
                val TYPE = "type"
                val STYLE = "style"
                val SILENT = "silent"
                val TRUE_KEY = "true"
                val FALSE_KEY = "false"
                val MSGID = "msgid"
                val BODY = "body"
                val TITLE = "title"
            }
        }

        interface UpdateKeys : MessageKeys {
            companion object CONSTANTS {
                val UPDATE = "update"
                val FREQ = "freq"
                val VERSION = "version"
                val PACKAGE_NAME = "packagename"
                val SHOW_INTERVAL = "showinterval"
                val FORCIBLY = "forcibly"
                val OK_TEXT = "oktext"
                val CANCEL_TEXT = "canceltext"
                val SCENE = "scene"
                val URL = "url"
            }
        }

        /**
         * All values are stored as strings; the typed getters parse them on each read.
         */
        val bundle = Bundle()

        fun getString(key: String, defaultVersion: String): String {
            // Returns defaultVersion when the key is absent. Keys are not trimmed here, so callers
            // must pass the trimmed form that putString stored.
            return bundle.getString(key, defaultVersion)
        }

        fun putString(key: String, value: String): PushMessage {
            // Trimming drops spaces and control characters at both ends, so " 5 " is stored as
            // "5".
            bundle.putString(key.trim { it <= ' ' }, value.trim { it <= ' ' })
            return this
        }

        fun getBoolean(key: String, defaultValue: Boolean): Boolean {
            val textValue = getString(key, "")
            return parseBoolean(textValue, defaultValue)
        }

        fun getInt(key: String, defaultValue: Int): Int {
            val textValue = getString(key, "")
            return parseInt(textValue, defaultValue)
        }

        /**
         * For example, "1, x ,3" gives [1, 3]. Empty text returns defaultValue, but text with no
         * valid numbers returns an empty list.
         */
        fun getIntList(key: String, defaultValue: List<Int>): List<Int> {
            var result = defaultValue

            val textValue = getString(key, "")
            if (!TextUtils.isEmpty(textValue)) {

                val values = splitValues(textValue)

                val array = ArrayList<Int>()
                result = array

                for (value in values) {
                    try {
                        array.add(Integer.parseInt(value))
                    } catch (ignore: Exception) {
                    }

                }
            }

            return result
        }

        val title: String
            get() = getString(MessageKeys.CONSTANTS.TITLE, "")

        val body: String
            get() = getString(MessageKeys.CONSTANTS.BODY, "")

        /**
         * The destination comes from the "type" key.
         */
        val dst: String
            get() = getString(MessageKeys.CONSTANTS.TYPE, "")

        val style: String
            get() {
                val style = getString(MessageKeys.CONSTANTS.STYLE, "")
                return style
            }

        companion object PARSER {

            private val DST_MSG_KEY = "dst_msg"

            fun create(): PushMessage {
                return PushMessage()
            }

            fun parseInt(value: String, defaultValue: Int): Int {
                @Suppress("NAME_SHADOWING") var defaultValue = defaultValue
                try {
                    if (!TextUtils.isEmpty(value)) {
                        // " 42 " parses to 42, while "4.2" or "abc" throws and leaves the default.
                        defaultValue = value.trim { it <= ' ' }.toInt()
                    }
                } catch (ignore: Exception) {
                }

                return defaultValue
            }

            fun parseBoolean(value: String, defaultValue: Boolean): Boolean {
                var result = defaultValue
                if (!TextUtils.isEmpty(value)) {
                    val m = value.trim { it <= ' ' }
                    // Matching is case-sensitive, so "True" or "yes" match neither branch and
                    // yield defaultValue.
                    if (TextUtils.equals(m, MessageKeys.CONSTANTS.TRUE_KEY) || TextUtils.equals(m, "1") || TextUtils.equals(m, "t")) {
                        result = true
                    } else if (TextUtils.equals(m, MessageKeys.CONSTANTS.FALSE_KEY) || TextUtils.equals(m, "0") || TextUtils.equals(m, "f")) {
                        result = false
                    }
                }

                return result
            }

            protected fun splitValues(valueStr: String): Array<String> {
                // Splits on commas with any surrounding whitespace and drops trailing empty
                // pieces, so "1, 2," gives ["1", "2"].
                return valueStr.trim { it <= ' ' }.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            }
        }
    }

    abstract class BaseOptions(private val options: BaseOptions.Options) {
        open class Options(enable: Boolean) {
            private val enabled: Boolean

            init {
                this.enabled = enable
            }
        }
    }

    class DefaultOptions(enable: Boolean) : BaseOptions(BaseOptions.Options(enable)) {
        private var list: List<BaseOptions> = ArrayList()
        private val map = ConcurrentHashMap<String, BaseOptions>()
    }
}
