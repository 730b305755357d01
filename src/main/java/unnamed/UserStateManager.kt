package unnamed

/**
 * The in-memory first-launch flag of the running app, kept beside the stored one in AppSettings.
 */
class UserStateManager private constructor() {

    @Volatile
    private var flag: Boolean = false

    fun isFlagSet(): Boolean = flag

    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    companion object {
        private val instance = UserStateManager()

        @JvmStatic
        fun getInstance(): UserStateManager = instance
    }
}
