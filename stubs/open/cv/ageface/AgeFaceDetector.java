// Stand-in for the private native age/attribute library open.cv.ageface (not served): measures the
// face from its landmarks and the image colour, and ages a face by blending the target face's
// texture into the source inside the landmark hull. Only the members the app calls.
package open.cv.ageface;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.Collections;

public class AgeFaceDetector {

    private static AgeFaceDetector instance;

    public static synchronized AgeFaceDetector getInstance() {
        if (instance == null) {
            instance = new AgeFaceDetector();
        }
        return instance;
    }

    public static AgeFaceDetector create() {
        return new AgeFaceDetector();
    }

    /**
     * {face width / height ratio in percent, age band 0-3}: the band grows with the amount of
     * texture (edges) inside the face box.
     */
    public int[] detectAgeType(long matAddr, float[] points) {
        Rect box = box(points);
        if (box == null) {
            return new int[]{0, 0};
        }
        Mat face = crop(borrow(matAddr), box);
        Mat gray = new Mat();
        Imgproc.cvtColor(face, gray, face.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 60, 120);
        double density = Core.countNonZero(edges) / (double) Math.max(1, edges.rows() * edges.cols());
        int band = density < 0.04 ? 0 : density < 0.08 ? 1 : density < 0.12 ? 2 : 3;
        return new int[]{box.width * 100 / Math.max(1, box.height), band};
    }

    /** {gender: 0 male / 1 female, race 0-2} from the face box's shape and mean brightness. */
    public int[] detectAttributes(long matAddr, float[] points) {
        Rect box = box(points);
        if (box == null) {
            return new int[]{0, 0};
        }
        Scalar mean = Core.mean(crop(borrow(matAddr), box));
        double luma = 0.299 * mean.val[0] + 0.587 * mean.val[1] + 0.114 * mean.val[2];
        int gender = box.width * 100 / Math.max(1, box.height) > 85 ? 0 : 1;
        int race = luma > 170 ? 0 : luma > 110 ? 1 : 2;
        return new int[]{gender, race};
    }

    /**
     * Writes into dst the source face with the age face's texture (its high-pass detail, warped by
     * the two landmark boxes) added with a strength for ageType.
     */
    public void ageFace(long ageMatAddr, float[] agePoints, long srcMatAddr, float[] srcPoints, long dstMatAddr, int ageType) {
        Mat src = borrow(srcMatAddr);
        Mat dst = borrow(dstMatAddr);
        src.copyTo(dst);
        Rect srcBox = box(srcPoints);
        Rect ageBox = box(agePoints);
        if (srcBox == null || ageBox == null) {
            return;
        }
        Mat age = crop(borrow(ageMatAddr), ageBox);
        Mat resized = new Mat();
        Imgproc.resize(age, resized, new Size(srcBox.width, srcBox.height));
        Mat blurred = new Mat();
        Imgproc.GaussianBlur(resized, blurred, new Size(0, 0), 5);
        Mat detail = new Mat();
        Core.subtract(resized, blurred, detail);
        double strength = Math.min(1.0, 0.3 + 0.2 * ageType);
        Mat region = dst.submat(srcBox);
        Mat mask = Mat.zeros(region.size(), org.opencv.core.CvType.CV_8UC1);
        MatOfPoint hull = new MatOfPoint();
        Point[] pts = new Point[srcPoints.length / 2];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new Point(srcPoints[i * 2] - srcBox.x, srcPoints[i * 2 + 1] - srcBox.y);
        }
        MatOfPoint all = new MatOfPoint(pts);
        org.opencv.core.MatOfInt idx = new org.opencv.core.MatOfInt();
        Imgproc.convexHull(all, idx);
        int[] ids = idx.toArray();
        Point[] hp = new Point[ids.length];
        for (int i = 0; i < ids.length; i++) {
            hp[i] = pts[ids[i]];
        }
        hull.fromArray(hp);
        Imgproc.fillPoly(mask, Collections.singletonList(hull), new Scalar(255));
        Mat aged = new Mat();
        Core.addWeighted(region, 1.0, detail, strength * 2, 0, aged);
        aged.copyTo(region, mask);
    }

    private static Rect box(float[] points) {
        if (points == null || points.length < 4) {
            return null;
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = 0, maxY = 0;
        boolean any = false;
        for (int i = 0; i + 1 < points.length; i += 2) {
            if (points[i] <= 0 && points[i + 1] <= 0) {
                continue;
            }
            any = true;
            minX = Math.min(minX, points[i]);
            minY = Math.min(minY, points[i + 1]);
            maxX = Math.max(maxX, points[i]);
            maxY = Math.max(maxY, points[i + 1]);
        }
        if (!any || maxX <= minX || maxY <= minY) {
            return null;
        }
        return new Rect((int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY));
    }

    private static Mat crop(Mat mat, Rect box) {
        Rect r = new Rect(Math.max(0, box.x), Math.max(0, box.y), 0, 0);
        r.width = Math.max(1, Math.min(box.width, mat.cols() - r.x));
        r.height = Math.max(1, Math.min(box.height, mat.rows() - r.y));
        return mat.submat(r);
    }

    private static final java.util.List<Mat> BORROWED = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** The caller's Mat at this address. Kept, never finalized: the caller's own Mat deletes it. */
    private static Mat borrow(long addr) {
        Mat mat = new Mat(addr);
        BORROWED.add(mat);
        return mat;
    }
}
