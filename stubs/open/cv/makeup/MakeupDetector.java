// Stand-in for the private native makeup library open.cv.makeup (not served): paints the makeup
// layers with Android's Canvas on a copy of the detected photo, using the 81 landmarks of the
// face (see the StasmDetector stand-in), and does the brush tools on OpenCV Mats inside the drawn
// mask. Only the members the app calls.
package open.cv.makeup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MakeupDetector {

    private static MakeupDetector instance;

    private Bitmap resultBitmap;
    private float[] points;

    public static synchronized MakeupDetector getInstance() {
        if (instance == null) {
            instance = new MakeupDetector();
        }
        return instance;
    }

    /** Starts a new result from a copy of the bitmap, with its landmarks (x,y pairs). */
    public void detectMakeup(Bitmap bitmap, float[] facePoints) {
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        points = facePoints;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    /** The lip colour; depth runs backwards: 0 is full colour, 0.2 none. */
    public void applyFaceColor(int color, float depth) {
        if (!ready()) return;
        fillOval(bounds(63, 81), color, (0.2f - depth) / 0.2f);
    }

    public void applyBlush(BlushShape shape, int color, float depth) {
        if (!ready()) return;
        RectF face = bounds(0, 13);
        float r = face.width() * 0.14f;
        float y = face.top + face.height() * 0.55f;
        radial(face.left + face.width() * 0.25f, y, r, color, depth);
        radial(face.right - face.width() * 0.25f, y, r, color, depth);
    }

    public void applyEyeShadow(Bitmap[] masks, int[] colors, float depth) {
        if (!ready() || masks == null) return;
        RectF[] eyes = {bounds(34, 42), bounds(44, 52)};
        for (int i = 0; i < masks.length && i < colors.length; i++) {
            for (RectF eye : eyes) {
                RectF area = new RectF(eye.left - eye.width() * 0.3f, eye.top - eye.height() * 1.5f,
                        eye.right + eye.width() * 0.3f, eye.centerY());
                drawTinted(masks[i], area, colors[i], depth);
            }
        }
    }

    public void applyEyeLash(Bitmap lash, int color, float depth) {
        if (!ready() || lash == null) return;
        for (RectF eye : new RectF[]{bounds(34, 42), bounds(44, 52)}) {
            RectF area = new RectF(eye.left - eye.width() * 0.1f, eye.top - eye.height(),
                    eye.right + eye.width() * 0.1f, eye.centerY());
            drawTinted(lash, area, color, depth);
        }
    }

    public void applySticker(Bitmap sticker, float alpha, int id, int width, int count, int rowCount, float x, float y) {
        if (!ready() || sticker == null || width <= 0) return;
        float h = width * sticker.getHeight() / (float) sticker.getWidth();
        RectF area = new RectF(x - width / 2f, y - h / 2f, x + width / 2f, y + h / 2f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha((int) (255 * alpha));
        new Canvas(resultBitmap).drawBitmap(sticker, null, area, paint);
    }

    public void applyTexture(Bitmap texture, int color, float depth) {
        if (!ready() || texture == null) return;
        drawTinted(texture, bounds(0, POINTS), color, depth * 0.5f);
    }

    public void applyColoredSticker(Bitmap sticker, int color, float alpha, int stickerWidth, int width, int order, int stickerHeight, float x, float y) {
        if (!ready() || sticker == null || width <= 0) return;
        float h = width * (stickerHeight > 0 && stickerWidth > 0 ? stickerHeight / (float) stickerWidth
                : sticker.getHeight() / (float) sticker.getWidth());
        drawTinted(sticker, new RectF(x - width / 2f, y - h / 2f, x + width / 2f, y + h / 2f), color, alpha);
    }

    /** Lips (points 63-80) of src in the colour, through the alpha mask, into dst. */
    public void applyLipstick(long srcAddr, float[] facePoints, long maskAddr, long dstAddr, int color, boolean matte) {
        tintMasked(srcAddr, maskAddr, dstAddr, color, matte ? 0.6 : 0.4);
    }

    public void applyEyebrow(long srcAddr, float[] facePoints, long maskAddr, long dstAddr, int color, boolean matte) {
        tintMasked(srcAddr, maskAddr, dstAddr, color, matte ? 0.5 : 0.35);
    }

    public void applyMaskedColor(long srcAddr, float[] facePoints, long dstAddr, long maskAddr, int color, boolean blend, boolean keepMask) {
        Mat src = borrow(srcAddr);
        Mat mask = new Mat(src.rows(), src.cols(), org.opencv.core.CvType.CV_8UC1, new Scalar(255));
        mask.copyTo(borrow(maskAddr));
        tintMasked(srcAddr, maskAddr, dstAddr, color, blend ? 0.3 : 1.0);
        borrow(dstAddr).copyTo(borrow(maskAddr));
    }

    /** Removes spots and wrinkles inside the gray brush mask by inpainting, into dst (acne, firm). */
    public void l(long srcAddr, float[] facePoints, long maskAddr, long dstAddr, boolean drawing) {
        Mat src = rgb(borrow(srcAddr));
        Mat out = new Mat();
        org.opencv.photo.Photo.inpaint(src, borrow(maskAddr), out, 3, org.opencv.photo.Photo.INPAINT_TELEA);
        Imgproc.cvtColor(out, borrow(dstAddr), Imgproc.COLOR_RGB2RGBA);
    }

    /** Whitens src inside the brush mask into dst. */
    public void C(long srcAddr, float[] facePoints, long maskAddr, long dstAddr, boolean drawing) {
        adjustMasked(srcAddr, maskAddr, dstAddr, 1.1, 20);
    }

    /** Brightens src inside the brush mask into dst. */
    public void D(long srcAddr, float[] facePoints, long maskAddr, long dstAddr, boolean drawing) {
        adjustMasked(srcAddr, maskAddr, dstAddr, 1.0, 30);
    }

    /** Smooths the skin inside the brush mask at the given level into dst (smooth). */
    public void H(long srcAddr, long dstAddr, long maskAddr, int level, boolean drawing) {
        Mat src = borrow(srcAddr);
        Mat blurred = new Mat();
        Imgproc.bilateralFilter(rgb(src), blurred, level * 3, 60, 60);
        Mat out = rgb(src).clone();
        blurred.copyTo(out, borrow(maskAddr));
        Imgproc.cvtColor(out, borrow(dstAddr), Imgproc.COLOR_RGB2RGBA);
    }

    /** Starts a teeth-whitening result from the bitmap and its landmarks. */
    public void g(Bitmap bitmap, float[] facePoints) {
        detectMakeup(bitmap, facePoints);
    }

    /** Whitens the teeth: a soft layer of the colour over the mouth. */
    public void S(int color, float depth) {
        if (!ready()) return;
        fillOval(bounds(63, 81), color, Math.max(depth, Color.alpha(color) / 255f * 0.3f));
    }

    public Bitmap Z() {
        return resultBitmap;
    }

    private static final int POINTS = 81;

    private boolean ready() {
        return resultBitmap != null && points != null && points.length >= POINTS * 2;
    }

    private RectF bounds(int from, int to) {
        RectF r = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, 0, 0);
        for (int i = from; i < to; i++) {
            r.union(points[i * 2], points[i * 2 + 1]);
        }
        if (from == 0 && to == 13) {
            r.top -= r.height() * 0.4f;
        }
        return r;
    }

    private void fillOval(RectF area, int color, float alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setAlpha((int) (255 * Math.min(1f, Math.max(0f, alpha))));
        new Canvas(resultBitmap).drawOval(area, paint);
    }

    private void radial(float x, float y, float r, int color, float depth) {
        int a = (int) (200 * Math.min(1f, Math.max(0f, depth)));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new RadialGradient(x, y, r, Color.argb(a, Color.red(color), Color.green(color), Color.blue(color)),
                Color.TRANSPARENT, Shader.TileMode.CLAMP));
        new Canvas(resultBitmap).drawCircle(x, y, r, paint);
    }

    private void drawTinted(Bitmap mask, RectF area, int color, float depth) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        paint.setAlpha((int) (255 * Math.min(1f, Math.max(0f, depth))));
        new Canvas(resultBitmap).drawBitmap(mask.extractAlpha(), null, area, paint);
    }

    private static Mat rgb(Mat mat) {
        if (mat.channels() != 4) return mat;
        Mat out = new Mat();
        Imgproc.cvtColor(mat, out, Imgproc.COLOR_RGBA2RGB);
        return out;
    }

    private static void tintMasked(long srcAddr, long maskAddr, long dstAddr, int color, double weight) {
        Mat src = rgb(borrow(srcAddr));
        Mat layer = new Mat(src.size(), src.type(), new Scalar(Color.red(color), Color.green(color), Color.blue(color)));
        Mat mixed = new Mat();
        Core.addWeighted(src, 1 - weight, layer, weight, 0, mixed);
        Mat out = src.clone();
        Mat mask = borrow(maskAddr);
        if (mask.empty()) {
            mixed.copyTo(out);
        } else {
            Mat resized = new Mat();
            Imgproc.resize(mask, resized, new Size(src.cols(), src.rows()));
            mixed.copyTo(out, resized);
        }
        Imgproc.cvtColor(out, borrow(dstAddr), Imgproc.COLOR_RGB2RGBA);
    }

    private static void adjustMasked(long srcAddr, long maskAddr, long dstAddr, double gain, double bias) {
        Mat src = rgb(borrow(srcAddr));
        Mat adjusted = new Mat();
        src.convertTo(adjusted, -1, gain, bias);
        Mat out = src.clone();
        adjusted.copyTo(out, borrow(maskAddr));
        Imgproc.cvtColor(out, borrow(dstAddr), Imgproc.COLOR_RGB2RGBA);
    }

    private static final java.util.List<Mat> BORROWED = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** The caller's Mat at this address. Kept, never finalized: the caller's own Mat deletes it. */
    private static Mat borrow(long addr) {
        Mat mat = new Mat(addr);
        BORROWED.add(mat);
        return mat;
    }
}
