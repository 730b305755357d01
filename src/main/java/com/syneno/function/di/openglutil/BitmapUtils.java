package com.syneno.function.di.openglutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import unnamed.AppHelper;

/**
 * Picture helpers of the animate screen: sampling, orientation, composing the still and moving
 * layers, and where pictures and videos are written.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The largest power of two that keeps the decoded picture at least reqWidth x reqHeight. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Degrees the picture must be turned to stand upright, from its EXIF orientation. */
    public static int getRotation(Uri uri, Context context) {
        if (uri == null || context == null) {
            return 0;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** The background with the foreground (if any) drawn over it. */
    public static Bitmap composeBase(Bitmap background, Bitmap foreground, Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), config);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(background, 0, 0, paint);
        if (foreground != null) {
            canvas.drawBitmap(foreground, 0, 0, paint);
        }
        return result;
    }

    /** The foreground alone, on a transparent picture the size of the background. */
    public static Bitmap composeOverlay(Bitmap background, Bitmap foreground, Bitmap.Config config) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), config);
        if (foreground != null) {
            new Canvas(result).drawBitmap(foreground, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    /** A folder for exported files under the app's movies folder. */
    public static File getOutputDir(String name) {
        Context context = AppHelper.getContext();
        File base = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        dir.mkdirs();
        return dir;
    }

    /** Keeps the picture of a new project in the app's files; returns its path, or null. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        Context ctx = context != null ? context : AppHelper.getContext();
        File dir = new File(ctx.getFilesDir(), "projects");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        return saveBitmapFile(bitmap, file.getPath(), Bitmap.CompressFormat.PNG) ? file.getPath() : null;
    }

    public static boolean saveBitmapFile(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
