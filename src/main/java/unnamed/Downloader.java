package unnamed;

/**
 * The store's name for the download manager.
 */
public class Downloader {
    public static DownloadManager getInstance() {
        return DownloadManager.getInstance();
    }
}
