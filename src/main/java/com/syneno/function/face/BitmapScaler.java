/*
 * Decodes an image from a content Uri, a Bitmap, a file path or a byte array into a Bitmap that is
 * downsampled toward the limits of a ScaleConfig. It also records the original size and the ratio
 * of the decoded size to the original. Each source makes two passes: a bounds-only decode, then
 * calculateSampleSize, then a decode with that sample size. Callers read the result through
 * getBitmap, getOriginalWidth, getOriginalHeight, getScaleX and getScaleY. When decoding fails,
 * the bitmap stays null and the scale stays at 1.
 */
package com.syneno.function.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * bitmap 缩放
 *
 */
public class BitmapScaler {

    /**
     * These stay at 1 whenever no downsampled decode finishes, for example when an undersized
     * Bitmap is passed through unchanged.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * These defaults remain only if the constructor stops before the bounds pass, such as when the
     * Uri cannot be opened.
     */
    private int originalWidth = 1920;
    private int originalHeight = 1920;

    /**
     * 最终的图片
     */
    private Bitmap bitmap;
    /**
     * Holds the requested value; the decoder rounds it down to a power of two, which is why a
     * result can still exceed the configured maximum.
     */
    private int sampleSize;

    /**
     * 缩放参数,下采样后有可能还是大于maxWith,maxHeight
     * 
     */
    public static class ScaleConfig {

        public static final ScaleConfig MEDIUM = new ScaleConfig(800, 800, 100);

        public static final ScaleConfig LARGE = new ScaleConfig(1920, 1920, 100);

        public static final ScaleConfig THUMBNAIL = new ScaleConfig(320, 320, 100);

        public static final ScaleConfig MEDIUM_LOW_QUALITY = new ScaleConfig(800, 800, 97);

        public static final ScaleConfig LARGE_LOW_QUALITY = new ScaleConfig(1920, 1920, 97);

        /**
         * 最大宽度
         */
        private int maxWidth;

        /**
         * 最大高度
         */
        private int maxHeight;

        /**
         * jpeg 压缩比
         */
        private int quality;

        public int getQuality() {
            return quality;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        /**
         * Clamps both limits to at most 1920 and the quality to 0 through 100; for example, (2500,
         * 600, 120) becomes 1920, 600 and 100.
         */
        public ScaleConfig(int maxWidth, int maxHeight, int quality) {
            this.maxWidth = maxWidth >= 1920 ? 1920 : maxWidth;
            this.maxHeight = maxHeight >= 1920 ? 1920 : maxHeight;
            if (quality < 0) {
                quality = 0;
            }
            if (quality > 100) {
                quality = 100;
            }
            this.quality = quality;
        }
    }

    /**
     * The content Uri is opened twice, because the bounds pass consumes the first stream. A
     * FileNotFoundException is printed and leaves bitmap null.
     */
    public BitmapScaler(Context context, Uri uri, ScaleConfig scaleConfig) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(boundsStream, null, options);
            } finally {
                closeQuietly(boundsStream);
            }
            sampleSize = this.calculateSampleSize(options, scaleConfig);
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            this.originalWidth = originalWidth;
            this.originalHeight = originalHeight;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            InputStream stream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } finally {
                closeQuietly(stream);
            }
            String log = "scale bitmap to fit the size: " + bitmap.getWidth() + " x "
                    + bitmap.getHeight();
            // The ratio maps coordinates on the decoded bitmap back to the original; for example,
            // a 1000-pixel-wide decode of a 4000-pixel original gives 0.25.
            scaleX = 1f * bitmap.getWidth() / originalWidth;
            scaleY = 1f * bitmap.getHeight() / originalHeight;
            this.bitmap = bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null config falls back to MEDIUM. Any exception is swallowed, which leaves bitmap null if
     * it happens before the assignment.
     */
    public BitmapScaler(Bitmap source, ScaleConfig scaleConfig) {
        try {
            if (scaleConfig == null) {
                scaleConfig = ScaleConfig.MEDIUM;
            }
            int originalWidth = source.getWidth();
            int originalHeight = source.getHeight();

            this.originalWidth = originalWidth;
            this.originalHeight = originalHeight;

            // Only an oversized source is re-encoded, and an exceeded width or height alone is
            // enough to trigger it.
            if (originalWidth > scaleConfig.maxWidth || originalHeight > scaleConfig.maxHeight) {

                // The source is turned into JPEG bytes at the config's quality, so that
                // BitmapFactory can decode them with inSampleSize.
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                source.compress(Bitmap.CompressFormat.JPEG, scaleConfig.getQuality(),
                        byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                // 原始图片的尺寸
                int scaledOriginalWidth = options.outWidth;
                int scaledOriginalHeight = options.outHeight;

                sampleSize = this.calculateSampleSize(options, scaleConfig);

                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // 下采样后的尺寸
                Bitmap scaledBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length,
                        options);
                String log = "scale bitmap to fit the size: " + source.getWidth() + " x "
                        + source.getHeight();

                scaleX = 1f * scaledBitmap.getWidth() / scaledOriginalWidth;
                scaleY = 1f * scaledBitmap.getHeight() / scaledOriginalHeight;

                bitmap = scaledBitmap;

            } else { // 不超过指定大小的，不用走上面的计算
                // The caller's own Bitmap is kept here, and scaleX and scaleY stay at 1.
                bitmap = source;
            }
        } catch (Exception e) {
        }
    }

    /**
     * If decodeFile returns null, the constructor returns early with bitmap null, but the original
     * size fields already hold the bounds-pass values.
     */
    public BitmapScaler(String imagePath, ScaleConfig scaleConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只解析宽高
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // 计算inSimpleSize
        sampleSize = this.calculateSampleSize(options, scaleConfig);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return;
        }
        String log = "scale bitmap to fit the size: " + bitmap.getWidth() + " x "
                + bitmap.getHeight();

        scaleX = 1f * bitmap.getWidth() / originalWidth;
        scaleY = 1f * bitmap.getHeight() / originalHeight;

        this.bitmap = bitmap;
    }

    public BitmapScaler(byte[] data, ScaleConfig scaleConfig) {
         this(data, scaleConfig, 0);
    }

    /**
     * The rotation is applied after the scale ratios are computed, so those ratios compare the
     * unrotated decode with the original. After a 90-degree turn, the bitmap's width lines up with
     * the original height.
     */
    public BitmapScaler(byte[] data, ScaleConfig scaleConfig, float degree) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        sampleSize = this.calculateSampleSize(options, scaleConfig);
        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return;
        }
        String log = "scale bitmap to fit the size: " + bitmap.getWidth() + " x "
                + bitmap.getHeight();

        scaleX = 1f * bitmap.getWidth() / originalWidth;
        scaleY = 1f * bitmap.getHeight() / originalHeight;

        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        this.bitmap = bitmap;
    }

    /**
     * Both sides are divided by the larger limit and rounded. For a 4000x3000 image with 800x800,
     * that gives round(3.75)=4 and round(5)=5, so the result is 5, and the decoder then uses 4,
     * giving 1000x750. Rounding can also give 1: a 1000x900 image gives 1, so the image stays 1000
     * wide.
     */
    private int calculateSampleSize(BitmapFactory.Options options, ScaleConfig scaleConfig) {
        // 宽高
        int h = options.outHeight;
        int w = options.outWidth;

        int sampleSize = 1;

        int scaleHeight = scaleConfig.getMaxHeight();
        int scaleWidth = scaleConfig.getMaxWidth();
        if (h > scaleHeight || w > scaleWidth) {
            // 按较大的限制边长计算下采样倍数
            int pow2dimension = Math.max(scaleHeight, scaleWidth);
            int a = 0;
            int b = 0;
            a = Math.round((float) h / (float) pow2dimension);
            b = Math.round((float) w / (float) pow2dimension);
            sampleSize = Math.max(a, b);
        }

        return sampleSize;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Accepts null and only prints an IOException, so a failed close inside a finally block never
     * replaces the decode result.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
