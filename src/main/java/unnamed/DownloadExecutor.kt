package unnamed

/**
 * Runs one download and reports it to its callbacks; its state is one of Status's values.
 */
interface DownloadExecutor : TaskExecutor<DownloadTarget, DownloadCallback> {

    object Status {
        @JvmStatic
        fun idle(): Int = 0

        @JvmStatic
        fun running(): Int = 1

        @JvmStatic
        fun completed(): Int = 2

        @JvmStatic
        fun failed(): Int = 3

        @JvmStatic
        fun canceled(): Int = 4
    }
}
