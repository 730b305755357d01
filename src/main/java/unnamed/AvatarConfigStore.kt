/*
 * Keeps the ComponentConfig parsed from a file or from text, saves suit lists as JSON in shared
 * preferences, and exposes the pending head image path through AlbumPrivate.
 */
package unnamed

import java.io.File

object AvatarConfigStore {
    var config: ComponentConfig? = null
        private set

    fun load(configFile: File) {
        this.parseConfig(configFile.readText(Charsets.UTF_8))
    }

    fun parseConfig(configText: String) {
        var text = configText
        // first() throws on blank text. Text not starting with '{' loses two characters at each
        // end and is Base64-decoded, as in AdPriorityConfig.parseData.
        if (configText.trim().first() != '{') {
            val endIndex = configText.length - 2
            text = configText.substring(2, endIndex)
            text = Base64Util.decodeBase64(text)
        }
        this.config = ComponentConfig.ComponentConfigParser.parse(text)
    }

    val defaultConfig: UserProfile = UserProfile(0, null, null)

    /**
     * A null key is stored as "unknown". Serialization or storage errors are printed and
     * swallowed, so nothing is saved.
     */
    fun saveSuits(suits: List<EffectItem>, key: String?) {
        var key = key
        if (key == null) {
            key = "unknown"
        }
        try {
            val m = SuitPayload()
            m.suits.addAll(suits)
            val s = m.toJson()
            SharedPrefsManager.getSpProxy("dasuia_sfd").putString(key, s)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** The head image kept on this device until the user signs in and it can be uploaded. */
    object AlbumPrivate {
        private const val KEY_HEAD_PATH = "pending_head_path"

        fun saveHeadPath(path: String) {
            SharedPrefsManager.saveString(KEY_HEAD_PATH, path)
        }

        fun getHeadPath(): String? = SharedPrefsManager.getString(KEY_HEAD_PATH, null)
    }

    fun getAlbumPrivate(): AlbumPrivate = AlbumPrivate
}
