package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's folders: downloaded effects, fonts, stickers and config under the app's own files
 * folder, and the public picture folder that saved photos go to.
 */
public class StorageDirs {
    public static final String rootDir;
    public static final String ROOT_DIR;
    public static final String baseDir;
    public static final String downloadDir;
    public static final String DOWNLOAD_DIR;
    public static final String unzipDir;
    public static final String UNZIP_DIR;
    public static final String configDir;
    public static final String effectDir;
    public static final String generalDir;
    public static final String type7Dir;
    public static final String type8Dir;
    public static final String type11Dir;
    public static final String STICKER_DIR;
    public static final String iconDir;
    public static final String tutorialDir;
    public static final String fontDir;
    public static final String fontZipDir;
    public static final String fontDownloadDir;
    public static final String fontUnzipDir;

    private static final StorageDirs INSTANCE = new StorageDirs();

    static {
        Context context = AppHelper.getContext();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        rootDir = base.getAbsolutePath();
        ROOT_DIR = rootDir;
        baseDir = rootDir;
        downloadDir = rootDir + File.separator + "download";
        DOWNLOAD_DIR = downloadDir;
        unzipDir = rootDir + File.separator + "unzip";
        UNZIP_DIR = unzipDir;
        configDir = rootDir + File.separator + "config";
        effectDir = rootDir + File.separator + "effect";
        generalDir = rootDir + File.separator + "general";
        type7Dir = rootDir + File.separator + "background";
        type8Dir = rootDir + File.separator + "background2";
        type11Dir = rootDir + File.separator + "makeup";
        STICKER_DIR = rootDir + File.separator + "sticker";
        iconDir = rootDir + File.separator + "icon";
        tutorialDir = rootDir + File.separator + "tutorial";
        fontDir = rootDir + File.separator + "font";
        fontZipDir = fontDir + File.separator + "zip";
        fontDownloadDir = fontDir + File.separator + "download";
        fontUnzipDir = fontDir + File.separator + "ttf";
    }

    public static StorageDirs getInstance() {
        return INSTANCE;
    }

    public void createDirs() {
        String[] dirs = {downloadDir, unzipDir, configDir, effectDir, generalDir, type7Dir, type8Dir, type11Dir,
                STICKER_DIR, iconDir, tutorialDir, fontDir, fontZipDir, fontDownloadDir, fontUnzipDir};
        for (String dir : dirs) {
            new File(dir).mkdirs();
        }
    }

    /**
     * The public folder saved pictures and videos go to: Pictures/<app name>.
     */
    public String getStorageDirPath() {
        Context context = AppHelper.getContext();
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, name).getAbsolutePath();
    }

    /**
     * Remembers the app (package and activity) a video was last shared to.
     */
    public void saveFile(String packageName, String activityName) {
        File file = new File(configDir, "last_video_share");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((packageName + "/" + activityName).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
