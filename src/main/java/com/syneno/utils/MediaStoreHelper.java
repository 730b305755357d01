/*
 * Creates destination files for media, writes EXIF data, and registers finished files with the
 * system MediaStore, reporting each result through MediaSaveCallback. createMediaFile names a file
 * in the storage directory from StorageDirs or, for some types and storage locations, in the app's
 * MediaTemp directory. moveToSaveDir later copies a MediaTemp file into the storage directory
 * through a SafUtils stream. Registration happens either by a direct ContentResolver insert
 * (insertImageToMediaStore, insertVideoToMediaStore) or by the media scanner (scanAndNotify), and
 * insertVideoToMediaStore falls back to the scanner when its insert fails. mediaTempDir is fixed
 * once, when the class loads.
 */
package com.syneno.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.absbase.utils.AdaptiveRunnable;
import com.android.absbase.utils.FileUtils;
import com.syneno.function.share.ui.ShareActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import unnamed.AppHelper;
import unnamed.StorageDirs;

public class MediaStoreHelper {
    /** createMediaFile's type for a JPEG image. */
    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Absolute path of the MediaTemp directory, resolved once in the static initializer.
     * moveToSaveDir compares a file's parent against this exact string.
     */
    public static final String mediaTempDir;
    /**
     * Registers a file through the media scanner, then broadcasts a new-picture intent (under two
     * actions) or a new-video intent, stamps datetaken with the current time, and calls back with
     * the scanned path and Uri. resId is not used here and is only passed through to the callback.
     */
    public static void scanAndNotify(final Context context, File file, final boolean isImage,
                                     final boolean isVideo, final int resId,
                                     final MediaSaveCallback callback) {
        // A directory is not scanned: the callback fires at once with a null Uri.
        if (file.isDirectory()) {
            if (null != callback) {
                callback.onMediaSaved(file.getAbsolutePath(), null, resId);
            }
        } else {
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{file.getAbsolutePath()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if (isImage) {
                                context.sendBroadcast(new Intent("android.hardware.action.NEW_PICTURE", uri));
                                context.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
                            } else if (isVideo) {
                                context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", uri));
                            }

                            // Errors while updating datetaken are swallowed so that the callback
                            // still runs.
                            try {
                                ContentResolver cr = context.getContentResolver();
                                ContentValues values = new ContentValues();
                                values.put("datetaken", System.currentTimeMillis());
                                cr.update(uri, values, null, null);
                            } catch (Throwable e) {
                            }

                            // This runs on whichever thread the scanner delivers completion on;
                            // prepareShare posts its own work to the main looper.
                            if (null != callback) {
                                callback.onMediaSaved(path, uri, resId);
                            }
                        }
                    }
            );
        }
    }
    /**
     * Returns the storage directory path and creates the directory if it is missing. If
     * StorageDirs throws, the error is swallowed and null is returned; a failed mkdirs still
     * returns the path.
     */
    public static String getSaveDirPath() {
        String dir = null;
        try {
            dir = StorageDirs.getInstance().getStorageDirPath();
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Throwable e) {
        }
        return dir;
    }
    /**
     * Picks a file name that does not exist yet for the given type: 1 is an IMG_ jpg, 2 a VID_
     * mp4, 3 a VIDEO_ mp4, 4 an IMG_ gif and 5 an IMG_ png. Any other type returns null. ctx is
     * not used.
     */
    @SuppressLint("SimpleDateFormat")
    public static File createMediaFile(Context ctx, int type, boolean flag) {
        File dir = getSaveDir();
        // Types 2 to 5 go to MediaTemp when flag is set, or on Lollipop and later when the storage
        // directory lies outside external storage. JPEGs always use the storage directory.
        if ((type == 2 || type == 3 || type == 4 || type == 5)
                && ((DeviceUtils.isLollipopOrLater() && SafUtils.isOutsideExternalStorage(dir.getAbsolutePath()))
                || flag)) {
            dir = getMediaTempDir();
        }

        // Null is returned when the directory is missing and cannot be created.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        } else {
            String date = (new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US)).format(new Date());
            String prefix = "";
            File mediaFile = null;

            boolean addCountAtTail = FilePathFixer.isEnabled();

            // The first pass tries the bare timestamp, e.g. IMG_<yyyyMMdd_HHmmssSSS>.jpg. Each
            // clash adds a counter, giving ..._1.jpg, ..._2.jpg and so on, for at most 100 names
            // in all.
            for (int i = 1; i <= 100; ++i) {
                if (type == 1) {
                    String path = dir.getPath() + File.separator + "IMG_" + date + prefix + ".jpg";
                    if (addCountAtTail) {
                        // Only JPEG paths pass through FilePathFixer, and only when it is enabled.
                        path = FilePathFixer.fixPath(path);
                    }

                    mediaFile = new File(path);
                } else if (type == 2) {
                    mediaFile = new File(dir.getPath() + File.separator + "VID_" + date + prefix + ".mp4");
                } else if (type == 3) {
                    mediaFile = new File(dir.getPath() + File.separator + "VIDEO_" + date + prefix + ".mp4");
                } else if (type == 4) {
                    mediaFile = new File(dir.getPath() + File.separator + "IMG_" + date + prefix + ".gif");
                } else {
                    if (type != 5) {
                        return null;
                    }
                    mediaFile = new File(dir.getPath() + File.separator + "IMG_" + date + prefix + ".png");
                }

                if (!mediaFile.exists()) {
                    break;
                }

                prefix = "_" + i;
            }

            return mediaFile;
        }
    }

    /*保存图片
    *
    * */
    public static String saveBitmapSequence(List<Bitmap> seqs, boolean flag) {
        // Writes every bitmap as a PNG into one directory under a shared timestamp and returns a
        // path pattern for the sequence. flag, or a storage directory outside external storage on
        // Lollipop and later, sends the frames to MediaTemp instead.
        File dir = getSaveDir();
        if ((DeviceUtils.isLollipopOrLater() && SafUtils.isOutsideExternalStorage(dir.getAbsolutePath()))
                || flag) {
            dir = MediaStoreHelper.getMediaTempDir();
        }

        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        } else {
            String date = (new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US)).format(new Date());

            for(int i = 0; i < seqs.size(); ++i) {
                File file;
                // Indexes below 10 get a leading zero, so frames are named <date>IMG_00.png,
                // <date>IMG_01.png ... <date>IMG_10.png.
                if (i < 10) {
                    file = new File(dir.getPath() + File.separator + date + "IMG_0" + i + ".png");
                } else {
                    file = new File(dir.getPath() + File.separator + date + "IMG_" + i + ".png");
                }

                // Write errors are only logged inside saveBitmapAsPng, so the returned pattern
                // does not show whether every frame was actually written.
                saveBitmapAsPng(seqs.get(i), file);
            }

            // The pattern has a printf-style %2d where the frame index goes.
            return dir.getPath() + File.separator + date + "IMG_%2d.png";
        }
    }
    /**
     * Compresses the bitmap as a PNG into file; IOExceptions are printed and swallowed.
     */
    private static void saveBitmapAsPng(Bitmap bitmap, File file) {

        try {
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * A relative storage path is resolved under LocalFileUtils.rootDir by toFile.
     */
    public static File getSaveDir() {
        return toFile(StorageDirs.getInstance().getStorageDirPath());
    }
    /**
     * Returns a new File for the MediaTemp path on each call; the directory is not created here.
     */
    public static File getMediaTempDir() {
        return new File(mediaTempDir);
    }

    /**
     * Writes GPS, orientation, size, time and Make tags into the image's EXIF data and saves them
     * back into the file. A null file does nothing, and every error is printed and swallowed.
     */
    public static void writeExifAttributes(File file, int inWidth, int inHeight, int inRotate,long timeStamp, Location loc) {
        if(file != null) {
            try {
                ExifInterface exif = new ExifInterface(file.getCanonicalPath());
                if(loc != null) {
                    double latitudeValue = loc.getLatitude();
                    // Location.convert with FORMAT_SECONDS gives degrees:minutes:seconds, which is
                    // rebuilt as an EXIF rational triple with whole seconds. For example,
                    // "12:15:9.5" becomes "12/1,15/1,9/1".
                    String latitude = Location.convert(Math.abs(latitudeValue), 2);
                    String[] latitudeArry = latitude.split(":");
                    String latitudeRight = latitudeArry[2];
                    String[] latitudeSecondParts = latitudeRight.split("\\.");
                    if(latitudeSecondParts.length == 0) {
                        latitudeRight = latitudeArry[2];
                    } else {
                        latitudeRight = latitudeSecondParts[0];
                    }

                    latitude = latitudeArry[0] + "/" + "1" + "," + latitudeArry[1] + "/" + "1" + "," + latitudeRight + "/" + "1";
                    exif.setAttribute("GPSLatitude", latitude);
                    // The value is written without its sign, and the sign goes into the ref tag;
                    // exactly 0 is written as S here and as W for longitude.
                    exif.setAttribute("GPSLatitudeRef", latitudeValue > 0.0D?"N":"S");
                    double longitudeValue = loc.getLongitude();
                    String longitude = Location.convert(Math.abs(longitudeValue), 2);
                    String[] longitudeArry = longitude.split(":");
                    String longitudeRight = longitudeArry[2];
                    String[] longitudeSecondParts = longitudeRight.split("\\.");
                    if(longitudeSecondParts.length == 0) {
                        longitudeRight = longitudeArry[2];
                    } else {
                        longitudeRight = longitudeSecondParts[0];
                    }
                    longitude = longitudeArry[0] + "/" + "1" + "," + longitudeArry[1] + "/" + "1" + "," + longitudeRight + "/" + "1";
                    exif.setAttribute("GPSLongitude", longitude);
                    exif.setAttribute("GPSLongitudeRef", longitudeValue > 0.0D?"E":"W");
                }

                // inRotate is turned into the Orientation tag value by
                // getOrientationValueForRotation.
                exif.setAttribute("Orientation", String.valueOf(com.android.gallery3d.exif.ExifInterface.getOrientationValueForRotation(inRotate)));
                exif.setAttribute("ImageWidth", String.valueOf(inWidth));
                exif.setAttribute("ImageLength", String.valueOf(inHeight));
                // A timestamp of 0 or less leaves DateTime unset. Otherwise it is written in the
                // EXIF yyyy:MM:dd HH:mm:ss form, in the default time zone.
                if(timeStamp > 0L) {
                    String mFlipVerticalstamp = (new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)).format(new Date(timeStamp));
                    exif.setAttribute("DateTime", mFlipVerticalstamp);
                }

                exif.setAttribute("Make", "PhotoEditor");//set manufactor
                exif.saveAttributes();
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the image row on a new thread for each call, then calls back on that same thread.
     * The callback gets orientation in its resId slot, and a null Uri when the insert fails.
     */
    public static void insertImageInBackground(final Context context, final String displayName, final String mimeType, final long dateTaken, final Location loc, final int orientation, final int size, final String path, final int width, final int height, final MediaSaveCallback callback) {
        (new Thread() {
            public void run() {
                super.run();
                Uri uri = MediaStoreHelper.insertImageToMediaStore(context, displayName, mimeType, dateTaken, loc, orientation, size, path, width, height);
                if(null != callback) {
                    callback.onMediaSaved(path, uri, orientation);
                }

            }
        }).start();
    }
    /**
     * putResolution and putDimensions both fill the width and height columns, the first from
     * strings and the second from ints. Both do so only on API 16 or later; on older versions the
     * row gets no size.
     */
    @TargetApi(16)
    private static void putResolution(ContentValues values, String width, String height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put("width", width);
            values.put("height", height);
        }
    }
    @TargetApi(16)
    private static void putDimensions(ContentValues values, int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put("width", width);
            values.put("height", height);
        }
    }

    /**
     * Inserts a video row built from the file's metadata. Any failure, including a null Uri from
     * the insert, falls back to scanAndNotify as a video, so the callback still runs, this time
     * with the scanner's Uri.
     */
    public static void insertVideoToMediaStore(Context context, File file, Location loc, MediaSaveCallback callback) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String duration;
            String width;
            String height;
            String rotation;
            try {
                retriever.setDataSource(file.getAbsolutePath());
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } finally {
                retriever.release();
            }
            String fileName = file.getName();
            if(fileName != null) {
                // The title drops the last extension. A name that starts with a dot, such as
                // ".mp4", keeps its whole name.
                int len = fileName.lastIndexOf(".");
                if(len > 0) {
                    fileName = fileName.substring(0, len);
                }
            }

            long dateTaken = System.currentTimeMillis();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("title", fileName);
            contentvalues.put("_display_name", file.getName());
            contentvalues.put("datetaken", Long.valueOf(dateTaken));
            // datetaken is in milliseconds, while date_modified is in seconds.
            contentvalues.put("date_modified", Long.valueOf(dateTaken / 1000L));
            contentvalues.put("mime_type", "video/mp4");
            contentvalues.put("_data", file.getAbsolutePath());
            // For a rotation of 90 or 270, width and height are swapped so the stored size matches
            // how the video is shown. A 1920x1080 stream with rotation 90 is stored as 1080x1920.
            if(!"90".equals(rotation) && !"270".equals(rotation)) {
                contentvalues.put("resolution", width + "x" + height);
                putResolution(contentvalues, width, height);
            } else {
                contentvalues.put("resolution", height + "x" + width);
                putResolution(contentvalues, height, width);
            }

            if(loc != null) {
                contentvalues.put("latitude", Double.valueOf(loc.getLatitude()));
                contentvalues.put("longitude", Double.valueOf(loc.getLongitude()));
            }

            contentvalues.put("_size", Long.valueOf(file.length()));
            contentvalues.put("duration", duration);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(Uri.parse("content://media/external/video/media"), contentvalues);
            if(uri == null) {
                throw new RuntimeException();
            } else {
                if(null != callback) {
                    callback.onMediaSaved(file.getAbsolutePath(), uri, 0);
                }

            }
        } catch (Throwable e) {
            scanAndNotify(context, file, false, true, 0, callback);
        }
    }

    /**
     * Builds an image row from the given fields and inserts it into the external images table. Any
     * exception from the resolver is swallowed, and null is returned both then and when the insert
     * yields no Uri.
     */
    public static Uri insertImageToMediaStore(Context context, String displayName, String mimeType, long dateTaken, Location loc, int orientation, int size, String path, int width, int height) {
        Uri callbackUri = null;
        String title = displayName;
        // The title is displayName without its last extension, so IMG_1.jpg gives IMG_1. A null
        // name stays null.
        if(displayName != null) {
            int len = displayName.lastIndexOf(".");
            if(len > 0) {
                title = displayName.substring(0, len);
            }
        }

        // The 9 is only the initial capacity.
        ContentValues values = new ContentValues(9);
        values.put("title", title);
        values.put("_display_name", displayName);
        values.put("datetaken", Long.valueOf(dateTaken));
        values.put("mime_type", mimeType);
        values.put("orientation", Integer.valueOf(orientation));
        values.put("_data", path);
        values.put("_size", Integer.valueOf(size));
        putDimensions(values, width, height);
        if(loc != null) {
            values.put("latitude", Double.valueOf(loc.getLatitude()));
            values.put("longitude", Double.valueOf(loc.getLongitude()));
        }

        try {
            ContentResolver resolver = context.getContentResolver();
            callbackUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable e) {
            String exception = "Failed to write MediaStore" + e;
        }

        return callbackUri;
    }

    public static boolean isGifFileName(String fn) {
        int version = Build.VERSION.SDK_INT;
        // Returns true only on API 18 or later, for a name like IMG_<...>.gif, which is the form
        // createMediaFile uses for type 4.
        return version < 18?false:(TextUtils.isEmpty(fn)?false:fn.startsWith("IMG_") && fn.endsWith(".gif"));
    }
    public static boolean isGifPath(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        } else {
            // Checks only the part after the last slash, so /x/IMG_a.gif checks IMG_a.gif. A path
            // that ends in a slash is checked as a whole.
            int pos = path.lastIndexOf('/');
            if(pos >= 0 && pos < path.length() - 1) {
                path = path.substring(pos + 1);
            }

            return isGifFileName(path);
        }
    }
    /**
     * Moves a file out of MediaTemp into the storage directory by copying it through the stream
     * SafUtils opens for the target path, then deleting the source. A file anywhere else is
     * returned unchanged, and null gives null.
     */
    public static File moveToSaveDir(Context ctx, File fIn, String mimeType) {
        if(fIn == null) {
            return null;
        } else if(mediaTempDir.equals(fIn.getParent())) {
            String name = fIn.getName();
            String fpath = getSaveDir().getAbsolutePath() + File.separator + name;
            OutputStream out1 = SafUtils.openOutputStream(ctx, fpath, mimeType);
            FileInputStream fin = null;

            File fOut;
            try {
                fin = new FileInputStream(fIn);
                byte[] buffer = new byte[1024];

                int len;
                // Copies in 1 KB chunks until read returns no more bytes.
                while((len = fin.read(buffer)) > 0) {
                    out1.write(buffer, 0, len);
                }

                out1.flush();
                // The source is deleted only after the whole copy has been written and flushed.
                fIn.delete();
                fOut = new File(fpath);
            } catch (Throwable e) {
                // On any error, including a write to a null stream, the original file is returned
                // and left in place. Both streams are still closed in finally.
                e.printStackTrace();
                fOut = fIn;
                return fOut;
            } finally {
                if(out1 != null) {
                    try {
                        out1.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return fOut;
        } else {
            return fIn;
        }
    }

    public static boolean isVideoFileName(String fn) {
        // Only the VIDEO_ prefix counts, as used by type 3 in createMediaFile, so VID_ files of
        // type 2 do not match. The result is always false below API 18.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2?false:(TextUtils.isEmpty(fn)?false:fn.startsWith("VIDEO_") && fn.endsWith(".mp4"));
    }
    public static boolean isVideoPath(String path) {
        if(TextUtils.isEmpty(path)) {
            return false;
        } else {
            int pos = path.lastIndexOf('/');
            if(pos >= 0 && pos < path.length() - 1) {
                path = path.substring(pos + 1);
            }

            return isVideoFileName(path);
        }
    }

    /**
     * Drops one trailing slash. An absolute path is used as it is, and a relative one is resolved
     * under LocalFileUtils.rootDir. A null path throws.
     */
    public static File toFile(String path) {
        // For example, "Pictures/App/" is trimmed to "Pictures/App" and becomes new File(rootDir,
        // "Pictures/App").
        if ((path.length() > 0) && (path.lastIndexOf('/') == path.length() - 1)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/")) {
            return new File(path);
        }
        return new File(LocalFileUtils.rootDir, path);
    }

    /**
     * Reports the file as saved without scanning or inserting it, with a null Uri and resId 0.
     */
    public static void notifyFileSaved(File file, MediaSaveCallback callback) {
        if (null != callback) {
            callback.onMediaSaved(file.getAbsolutePath(), null, 0);
        }
    }

    static {
        // Resolved once at class load, so AppHelper's context must be available before this class
        // is first used.
        mediaTempDir = FileUtils.getDirPath(AppHelper.getContext(), "MediaTemp");
    }

    /**
     * Scans the saved file like scanAndNotify, then hands back, on the main thread, a new share
     * key and a task that opens the share page for the file under that key. The caller runs the
     * task (for example after an interstitial) and matches the key in ShareContinueEvent.
     */
    public static void prepareShare(final Context context, File file, boolean isImage, boolean isVideo,
                                    final int type, final ShareReadyCallback callback) {
        scanAndNotify(context, file, isImage, isVideo, type, new MediaSaveCallback() {
            @Override
            public void onMediaSaved(final String path, final Uri uri, final int resId) {
                // A fresh key is made for each completed scan, and the scanned Uri is captured for
                // the task.
                final String jumpKey = UUID.randomUUID().toString();
                final AdaptiveRunnable task = new AdaptiveRunnable(1) {
                    @Override
                    public void run() {
                        // Falls back to a file Uri when the scan gave none, as happens for a
                        // directory.
                        Uri shareUri = uri != null ? uri : Uri.fromFile(new File(path));
                        ShareActivity.launch(context, shareUri, resId, null, jumpKey, "dynamic", path);
                    }
                };
                // With no callback, the task is dropped and nothing opens. Otherwise it is handed
                // over on the main thread, whatever thread the scan finished on.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onShareReady(jumpKey, task);
                        }
                    });
                }
            }
        });
    }

    /**
     * Receives the key and the task from prepareShare, on the main thread.
     */
    public interface ShareReadyCallback {
        void onShareReady(String jumpKey, AdaptiveRunnable task);
    }

    /**
     * uri is null for directories, for notifyFileSaved and for failed image inserts. resId carries
     * whatever the caller passed; insertImageInBackground fills it with orientation, and the video
     * and notify paths with 0.
     */
    public interface MediaSaveCallback {
        void onMediaSaved(String path, Uri uri, int resId);
    }

}
