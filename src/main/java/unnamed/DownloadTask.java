package unnamed;

/**
 * One file to fetch: saved as dir/fileName from url; the listener hears its progress.
 */
public class DownloadTask {
    private final String fileName;
    private final String dir;
    private final String url;
    private final DownloadListener listener;

    public DownloadTask(String fileName, String dir, String url, DownloadListener listener) {
        this.fileName = fileName;
        this.dir = dir;
        this.url = url;
        this.listener = listener;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDir() {
        return dir;
    }

    public String getUrl() {
        return url;
    }

    /** Tasks are known by their url. */
    public String getKey() {
        return url;
    }

    public DownloadListener getListener() {
        return listener;
    }
}
