// Stand-in for OpenCV's Android helpers (Utils), which the desktop OpenCV jar lacks; see the class comment.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Stand-in for OpenCV's Android Bitmap/Mat conversions, copying the pixels in Java. As OpenCV's own:
 * a Mat of CV_8UC4 in RGBA order, with the colours premultiplied by alpha as an ARGB_8888 bitmap keeps
 * them; matToBitmap takes a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) Mat of the bitmap's size.
 */
public class Utils {

    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int color = pixels[i], alpha = color >>> 24;
            for (int c = 0; c < 3; c++) {
                rgba[i * 4 + c] = (byte) ((((color >> (16 - 8 * c)) & 0xff) * alpha + 127) / 255);
            }
            rgba[i * 4 + 3] = (byte) alpha;
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        if (mat.cols() != width || mat.rows() != height || mat.depth() != CvType.CV_8U) {
            throw new IllegalArgumentException("Mat " + mat + " does not fit a " + width + "x" + height + " bitmap");
        }
        Mat rgba = mat;
        if (mat.channels() != 4) {
            rgba = new Mat();
            Imgproc.cvtColor(mat, rgba, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
        }
        byte[] bytes = new byte[width * height * 4];
        rgba.get(0, 0, bytes);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int alpha = bytes[i * 4 + 3] & 0xff, color = alpha << 24;
            for (int c = 0; c < 3; c++) {
                int value = alpha == 0 ? 0 : Math.min(255, ((bytes[i * 4 + c] & 0xff) * 255 + alpha / 2) / alpha);
                color |= value << (16 - 8 * c);
            }
            pixels[i] = color;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
