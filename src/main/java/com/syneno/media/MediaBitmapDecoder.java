/*
 * Decodes still images, GIFs and video frames from file paths into bitmaps, and fills BitmapBean
 * records with their sizes and durations. createBitmapBean picks the GIF, video or image path by
 * the thumbnail's quality value, and each fill method writes its results straight into the bean.
 * Image decoding first reads only the bounds, then picks an inSampleSize through computeSampleSize
 * and calculateInSampleSize, or through a pixel-count formula with retries on OutOfMemoryError,
 * and then rotates by EXIF orientation. Video frames come from MediaMetadataRetriever and are
 * shrunk, or scaled and centre-cropped by scaleCropBitmap, whose flags decide whether the input
 * bitmap is recycled.
 */
package com.syneno.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.syneno.bean.BitmapBean;
import com.syneno.bean.ThumbnailBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import unnamed.BitmapUtils;

/**
 * 媒体图片加载器
 */
public class MediaBitmapDecoder {
    /**
     * Shared instance, created by getInstance on its first call and reused afterwards; only the
     * two instance methods at the end need it.
     */
    private static MediaBitmapDecoder instance;

    private MediaBitmapDecoder() {
    }

    /**
     * Takes the frame at time zero, so the kind-based resizing in getVideoFrameAtTime applies here
     * too.
     */
    public static Bitmap getVideoFrame(String path, int kind) {
        return getVideoFrameAtTime(path, kind, 0L);
    }

    public static MediaBitmapDecoder getInstance() {
        if (instance == null) {
            instance = new MediaBitmapDecoder();
        }
        return instance;
    }

    /**
     * Prepares a MediaPlayer to read the video size and a MediaMetadataRetriever to read the
     * duration, rotation and audio flag from the path held in displayName. Any Throwable is only
     * printed, so the bean may be left partly filled; both objects are released in finally
     * whatever happens.
     */
    public static void fillVideoInfo(BitmapBean bitmapBean) {
        MediaPlayer player = new MediaPlayer();
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            player.setDataSource(bitmapBean.displayName);
            player.prepare();
            metadataRetriever.setDataSource(bitmapBean.displayName);
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int videoWidth = player.getVideoWidth();
            int videoHeight = player.getVideoHeight();
            if ("90".equals(rotation) || "270".equals(rotation)) {
                int temp = videoHeight;
                videoHeight = videoWidth;
                videoWidth = temp;
            }
            String rotationValue = null;
            try {
                rotationValue = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String audioFlag = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            if (!TextUtils.isEmpty(rotationValue)) {
                // The duration string, in milliseconds, is stored in fileSize, and only when a
                // rotation value was read.
                bitmapBean.fileSize = Long.parseLong(duration);
            }
            // Width and height are reread from the player, then swapped for 90 or 270 degrees, so
            // they describe the picture as it is displayed.
            bitmapBean.width = player.getVideoWidth();
            bitmapBean.height = player.getVideoHeight();
            if (!TextUtils.isEmpty(rotationValue)) {
                int degrees = Integer.valueOf(rotationValue);
                if (degrees == 90 || degrees == 270) {
                    videoHeight = bitmapBean.width;
                    bitmapBean.width = bitmapBean.height;
                    bitmapBean.height = videoHeight;
                }
            }
            if (!TextUtils.isEmpty(audioFlag)) {
                bitmapBean.locked = audioFlag.endsWith("yes");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets its own scale so the bitmap covers the target box, then crops the centre. For example,
     * a 400x300 bitmap with a 168x168 target has a wider ratio, so scale = 168/300 = 0.56, giving
     * 224x168; xOffset = 56, and the crop starts at x = 28. When the computed scale is within 0.9
     * to 1.0, the scale already set on the caller's matrix is kept. Returns null if either
     * createBitmap fails.
     */
    private static Bitmap scaleCropBitmap(Matrix matrix, Bitmap bitmap, int targetWidth, int targetHeight, int flags, int rotation) {
        // bit 2 of flags: the source bitmap may be recycled
        boolean recycleSource = (flags & 2) != 0;
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float targetW = targetWidth;
        float targetH = targetHeight;
        if (width / height > targetW / targetH) {
            float scale = targetH / height;
            if (scale < 0.9f || scale > 1.0f) {
                matrix.setScale(scale, scale);
            }
        } else {
            float scale = targetW / width;
            if (scale < 0.9f || scale > 1.0f) {
                matrix.setScale(scale, scale);
            }
        }
        // The rotation is applied after the scale, so the scale is based on the unrotated width
        // and height.
        if (rotation > 0) {
            matrix.postRotate(rotation);
        }
        Bitmap transformed;
        if (matrix != null) {
            try {
                transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (Exception exc) {
                exc.printStackTrace();
                transformed = null;
            } catch (OutOfMemoryError outOfMemoryError) {
                transformed = null;
            }
        } else {
            transformed = bitmap;
        }
        if (transformed == null) {
            return null;
        }
        // The source is recycled only when the caller allowed it and a distinct bitmap was
        // produced, so the bitmap being returned is never freed.
        if (recycleSource && transformed != bitmap) {
            bitmap.recycle();
        }
        int xOffset = Math.max(0, transformed.getWidth() - targetWidth);
        int yOffset = Math.max(0, transformed.getHeight() - targetHeight);
        Bitmap cropped = null;
        try {
            cropped = Bitmap.createBitmap(transformed, xOffset / 2, yOffset / 2, targetWidth, targetHeight);
        } catch (OutOfMemoryError outOfMemoryError) {
        } catch (Exception exc) {
        }
        // The intermediate bitmap is freed once the crop is a separate copy, unless it is the
        // caller's own source and recycling was not allowed.
        if (cropped != transformed && (recycleSource || transformed != bitmap)) {
            transformed.recycle();
        }
        return cropped;
    }

    /**
     * Runs only for beans whose mediaType is 1. It stores the GIF duration in fileSize along with
     * the intrinsic size, and recycles the drawable right away. Exceptions are swallowed, leaving
     * the bean's fields unchanged.
     */
    public static void fillGifInfo(BitmapBean bitmapBean) {
        if (bitmapBean != null && bitmapBean.mediaType == 1) {
            try {
                GifDrawable gifDrawable = new GifDrawable(bitmapBean.displayName);
                bitmapBean.fileSize = gifDrawable.getDuration();
                bitmapBean.width = gifDrawable.getIntrinsicWidth();
                bitmapBean.height = gifDrawable.getIntrinsicHeight();
                gifDrawable.recycle();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets a first scale from the shorter side: width for portrait, height otherwise.
     * scaleCropBitmap then replaces it unless its own cover scale falls within 0.9 to 1.0. Returns
     * null for a null input.
     */
    public static Bitmap createScaledCropBitmap(Bitmap bitmap, int targetWidth, int targetHeight, int flags, int rotation) {
        if (bitmap == null) {
            return null;
        }
        float scale;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            scale = ((float) targetWidth) / ((float) bitmap.getWidth());
        } else {
            scale = ((float) targetHeight) / ((float) bitmap.getHeight());
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return scaleCropBitmap(matrix, bitmap, targetWidth, targetHeight, flags, rotation);
    }

    /**
     * Rounds the raw sample size up to a power of two when it is 8 or less, for example 5 becomes
     * 8, and otherwise up to a multiple of 8, for example 11 becomes 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSide, int maxPixels) {
        int roundedSize;
        int initialSize = calculateInSampleSize(options, minSide, maxPixels);
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * For plain images, a bounds-only decode sets the width and height without allocating pixels.
     */
    public static BitmapBean createBitmapBean(ThumbnailBean thumbnailBean) {
        BitmapBean bitmapBean = BitmapUtils.toBitmapBean(thumbnailBean);
        String path = thumbnailBean.getPath();
        int quality = thumbnailBean.getQuality();
        if (quality == MediaTypeUtils.QUALITY_GIF) {
            fillGifInfo(bitmapBean);
        } else if (quality == MediaTypeUtils.QUALITY_VIDEO) {
            fillVideoInfo(bitmapBean);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            bitmapBean.width = options.outWidth;
            bitmapBean.height = options.outHeight;
        }
        return bitmapBean;
    }

    /**
     * The input bitmap is always recycled when the angle is non-zero, even if rotation fails and
     * null is returned, so callers must use only the returned value. Rotation is about the
     * bitmap's centre, and createBitmap recomputes the output size, so 90 or 270 degrees swaps
     * width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap rotated = null;
        try {
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        } catch (Exception e2) {
        }
        bitmap.recycle();
        return rotated;
    }

    /**
     * Maps EXIF orientation 6, 3 and 8 to 90, 180 and 270 degrees. A missing tag defaults to 1,
     * and every other value, mirrored ones included, gives 0, as does an IOException.
     */
    public static int getExifRotation(String path) {
        int degrees = 0;
        try {
            int attributeInt = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (attributeInt == 8) {
                degrees = 270;
            } else if (attributeInt == 3) {
                degrees = 180;
            } else if (attributeInt == 6) {
                degrees = 90;
            }
            return degrees;
        } catch (IOException exc) {
            exc.printStackTrace();
            return 0;
        }
    }

    public static Bitmap getVideoFrameAtTime(String path, int kind, long timeUs) {
        Bitmap frameAtTime = null;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            // OPTION_CLOSEST asks for the exact frame; if none is returned, the nearest following
            // sync frame is tried instead.
            frameAtTime = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
            if (frameAtTime == null) {
                try {
                    frameAtTime = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                } catch (RuntimeException e) {
                }
            }
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
        if (frameAtTime == null) {
            return null;
        }
        // Kind 1 limits the longer side to 512 while keeping the aspect ratio, for example
        // 1920x1080 becomes 512x288. Kind 3 returns a 168x168 centre crop and allows the full
        // frame to be recycled; other kinds return the frame unchanged.
        if (kind == 1) {
            int width = frameAtTime.getWidth();
            int height = frameAtTime.getHeight();
            int max = Math.max(width, height);
            if (max > 512) {
                float scale = 512.0f / max;
                frameAtTime = Bitmap.createScaledBitmap(frameAtTime, Math.round(width * scale), Math.round(scale * height), true);
            }
        } else if (kind == 3) {
            frameAtTime = createScaledCropBitmap(frameAtTime, 168, 168, 2, 0);
        }
        return frameAtTime;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxPixels, and
     * upperBound is the largest factor that keeps both sides at least minSide; -1 disables either
     * limit. When the two conflict, the pixel limit wins. For example, 4000x3000 with minSide 500
     * and maxPixels 102400 gives lower 11 and upper 6, so the result is 11.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int minSide, int maxPixels) {
        double width = options.outWidth;
        double height = options.outHeight;
        int lowerBound = maxPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt((width * height) / maxPixels));
        int upperBound = minSide == -1 ? 128 : (int) Math.min(Math.floor(width / minSide), Math.floor(height / minSide));
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        return (maxPixels != -1 || minSide != -1) ? minSide != -1 ? upperBound : lowerBound : 1;
    }

    /**
     * Flags 0 leaves the caller's bitmap unrecycled.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int targetWidth, int targetHeight, int rotation) {
        return createScaledCropBitmap(bitmap, targetWidth, targetHeight, 0, rotation);
    }

    public static Bitmap decodeSampledBitmap(String path) throws Exception {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Aims at roughly one megapixel: floor(sqrt(pixels / 1048576) + 1). For example, 4000x3000
        // gives sqrt(11.44) + 1 = 4.38, so the sample size is 4.
        int sampleSize = (int) (Math.sqrt((options.outWidth * options.outHeight) / 1048576.0d) + 1.0d);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        // Each OutOfMemoryError retries with the next larger sample size; other exceptions
        // propagate to the caller.
        while (true) {
            try {
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(path, options);
                break;
            } catch (OutOfMemoryError e) {
                sampleSize++;
            } catch (Exception exc) {
                throw exc;
            }
        }
        int exifRotation = getExifRotation(path);
        if (exifRotation != 0) {
            // rotateBitmap recycles the decoded bitmap, so only its result is kept.
            bitmap = rotateBitmap(bitmap, exifRotation);
        }
        return bitmap;
    }

    /**
     * getFrameAtTime without an option takes a sync frame near the start. The retriever is
     * released on every path, and Throwables other than RuntimeException are rethrown after
     * release.
     */
    public static Bitmap getVideoThumbnail(String path, int maxSize) {
        Bitmap frameAtTime;
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(path);
            frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L);
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        } catch (RuntimeException e2) {
            frameAtTime = null;
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e3) {
            }
        } catch (Throwable exc) {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e3) {
            }
            throw exc;
        }
        if (frameAtTime == null) {
            return null;
        }
        int width = frameAtTime.getWidth();
        int height = frameAtTime.getHeight();
        int max = Math.max(width, height);
        // The frame is returned as is when it already fits; otherwise its longer side is scaled
        // down to exactly maxSize.
        if (max <= maxSize) {
            return frameAtTime;
        }
        float scale = (maxSize * 1.0f) / max;
        return Bitmap.createScaledBitmap(frameAtTime, Math.round(width * scale), Math.round(scale * height), true);
    }

    /**
     * 按规定的尺寸采样解析图片，并按角度旋转
     *
     * @param path 路径
     * @param w    尺寸
     * @param rot  需旋转角度
     * @return 解析失败时返回 null
     */
    public Bitmap decodeSampledFile(String path, int w, int rot) {
        Bitmap b = null;
        // Pixel budget passed to computeSampleSize as maxPixels, with w as the minimum side.
        int max = 102400;
        File f = new File(path);
        if (!f.exists()) {
            return null;
        }
        FileInputStream fis = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        // Calculate inSampleSize
        if (opt.outHeight > w && opt.outWidth > w) {
            opt.inSampleSize = computeSampleSize(opt, w, max);
        } else {
            opt.inSampleSize = 1;
        }
        // Decode bitmap with inSampleSize set
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inJustDecodeBounds = false;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        try {
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e1) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return BitmapUtils.rotate(b, rot);
    }

    public Bitmap getVideoThumbnailCompat(String filePath, int targetSize) {
        Bitmap image = null;

        // On API levels below FROYO no thumbnail is attempted, and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            image = getVideoThumbnail(filePath, targetSize);
        }
        return image;
    }
}
