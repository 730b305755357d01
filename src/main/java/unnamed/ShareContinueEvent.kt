package unnamed

/**
 * Posted on the EventBus when a share or result screen hands control back. The constructor key is
 * what receivers compare against (read as action, key, path or shareUrl); source is the scene
 * string, sourceClass the posting screen and targetClass the screen to continue with.
 */
class ShareContinueEvent(var key: String?) {

    var source: String? = null

    /** The scene the share started from: the same value as [source]. */
    val scene: String?
        get() = source

    private var sourceClass: Class<*>? = null

    var targetClass: Class<*>? = null

    val action: String?
        get() = key

    val shareUrl: String?
        get() = key

    val activityClass: Class<*>?
        get() = targetClass

    fun getPath(): String? = key

    fun getActionType(): String? = key

    fun setEnterFrom(enterFrom: String?) {
        source = enterFrom
    }

    fun setSource(cls: Class<*>?) {
        sourceClass = cls
    }

    fun getSourceClass(): Class<*>? = sourceClass

    fun setTargetActivity(cls: Class<*>?) {
        targetClass = cls
    }

    fun getTargetActivity(): Class<*>? = targetClass
}
