package unnamed;

/**
 * The state of a download, by its url.
 */
public class DownloadState {
    public enum Status {
        IDLE, DOWNLOADING, COMPLETED, FAILED
    }
}
