package unnamed;

/**
 * Where a finished download lies: its directory and file name.
 */
public class DownloadResult {
    public final String directory;
    public final String fileName;

    public DownloadResult(String directory, String fileName) {
        this.directory = directory;
        this.fileName = fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public String getFileName() {
        return fileName;
    }
}
