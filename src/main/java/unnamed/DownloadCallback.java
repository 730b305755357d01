package unnamed;

/**
 * A download listener that may also take the finished file as a DownloadResult (onComplete), its
 * size once known (onFileSize) and a pause (onPaused). Completion reaches onComplete unless
 * onTaskCompleted is handled itself.
 */
public interface DownloadCallback extends DownloadListener {
    @Override
    default void onTaskCompleted(DownloadTarget taskInfo) {
        onComplete(new DownloadResult(taskInfo.getDir(), taskInfo.getFileName()));
    }

    default void onComplete(DownloadResult downloadResult) {
    }

    default void onFileSize(long fileSize) {
    }

    default void onPaused(DownloadResult downloadResult) {
    }
}
