// Stand-in for the private native face landmark library open.face.stasm (not served): finds the
// largest face with OpenCV's Haar cascade from the given folder and lays a fixed 81-point face
// layout into its box. Only the members the app calls.
package open.face.stasm;

import java.io.File;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.objdetect.CascadeClassifier;

public class StasmDetector {

    public static final int POINT_COUNT = 81;

    private static StasmDetector instance;

    public static synchronized StasmDetector getInstance() {
        if (instance == null) {
            instance = new StasmDetector();
        }
        return instance;
    }

    public static StasmDetector create() {
        return new StasmDetector();
    }

    /** x,y pairs of 81 landmarks in the gray image, or all zero when no face is found. */
    public int[] detectLandmarks(long grayMatAddr, String cascadeDir) {
        int[] points = new int[POINT_COUNT * 2];
        Rect face = findFace(borrow(grayMatAddr), cascadeDir);
        if (face == null) {
            return points;
        }
        float[] layout = layout();
        for (int i = 0; i < POINT_COUNT; i++) {
            points[i * 2] = Math.max(1, Math.round(face.x + layout[i * 2] * face.width));
            points[i * 2 + 1] = Math.max(1, Math.round(face.y + layout[i * 2 + 1] * face.height));
        }
        return points;
    }

    public int[] findFacePoints(long grayMatAddr, String cascadeDir) {
        return detectLandmarks(grayMatAddr, cascadeDir);
    }

    public int[] detectPoints(long grayMatAddr, String cascadeDir) {
        return detectLandmarks(grayMatAddr, cascadeDir);
    }

    public int[] l(long grayMatAddr, String cascadeDir) {
        return detectLandmarks(grayMatAddr, cascadeDir);
    }

    private Rect findFace(Mat gray, String cascadeDir) {
        File cascade = new File(cascadeDir, "haarcascade_frontalface_alt2.xml");
        if (gray.empty() || !cascade.exists()) {
            return null;
        }
        CascadeClassifier classifier = new CascadeClassifier(cascade.getAbsolutePath());
        if (classifier.empty()) {
            return null;
        }
        MatOfRect faces = new MatOfRect();
        classifier.detectMultiScale(gray, faces);
        Rect best = null;
        for (Rect r : faces.toArray()) {
            if (best == null || r.area() > best.area()) {
                best = r;
            }
        }
        return best;
    }

    /**
     * Landmark positions relative to the face box (0..1), numbered as the app reads them: 0-12
     * jaw from the left temple to the right (6 chin, 3 and 9 at the mouth), 13-19 forehead from
     * right to left; brow outlines 20-25 (20, 21 top, 22 outer end, 23, 24 bottom, 25 inner end)
     * and 26-31 (26 inner end, 27, 28 top, 29 outer end, 30, 31 bottom); eye outlines 34-41 and
     * 44-51 from the inner corner over the top, 42 and 43 the eye centres; nose 52-56 bridge to
     * tip, 58 and 62 the wings, 60 below the tip; mouth 63 and 69 the corners, 64-68 upper lip,
     * 70-75 the lips' inner edges (71, 74 the middle), 76-80 lower lip.
     */
    private static float[] layout() {
        float[] p = new float[POINT_COUNT * 2];
        int n = 0;
        for (int i = 0; i < 13; i++) {
            double a = Math.PI * i / 12.0;
            n = put(p, n, 0.5 - 0.45 * Math.cos(a), 0.45 + 0.5 * Math.sin(a));
        }
        for (int i = 1; i < 8; i++) {
            double a = Math.PI * i / 8.0;
            n = put(p, n, 0.5 + 0.45 * Math.cos(a), 0.22 - 0.2 * Math.sin(a));
        }
        double[][] brow = {{0.08, -0.03}, {-0.08, -0.03}, {-0.13, 0}, {-0.08, 0.01}, {0.08, 0.01}, {0.13, 0}};
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 6; i++) {
                double[] b = brow[side == 0 ? i : (8 - i) % 6];
                n = put(p, n, (side == 0 ? 0.3 : 0.7) + b[0], 0.29 + b[1]);
            }
        }
        n = put(p, n, 0.3, 0.345);
        n = put(p, n, 0.7, 0.345);
        for (int side = 0; side < 2; side++) {
            if (side == 1) {
                n = put(p, n, 0.3, 0.4);
                n = put(p, n, 0.7, 0.4);
            }
            for (int i = 0; i < 8; i++) {
                double a = Math.PI * i / 4.0;
                n = put(p, n, (side == 0 ? 0.3 : 0.7) + (side == 0 ? 0.09 : -0.09) * Math.cos(a), 0.4 - 0.035 * Math.sin(a));
            }
        }
        double[][] nose = {{0.5, 0.42}, {0.5, 0.475}, {0.5, 0.53}, {0.5, 0.585}, {0.5, 0.64}, {0.58, 0.6},
                {0.6, 0.65}, {0.55, 0.68}, {0.5, 0.69}, {0.45, 0.68}, {0.4, 0.65}};
        for (double[] q : nose) {
            n = put(p, n, q[0], q[1]);
        }
        for (int i = 0; i <= 6; i++) {
            n = put(p, n, 0.35 + 0.05 * i, 0.77 - 0.05 * Math.sin(Math.PI * i / 6.0));
        }
        for (int i = 0; i < 6; i++) {
            n = put(p, n, i < 3 ? 0.58 - 0.08 * i : 0.42 + 0.08 * (i - 3), i < 3 ? 0.765 : 0.775);
        }
        for (int i = 1; i < 6; i++) {
            n = put(p, n, 0.65 - 0.05 * i, 0.77 + 0.05 * Math.sin(Math.PI * i / 6.0));
        }
        return p;
    }

    private static int put(float[] p, int n, double x, double y) {
        p[n] = (float) x;
        p[n + 1] = (float) y;
        return n + 2;
    }

    private static final java.util.List<Mat> BORROWED = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** The caller's Mat at this address. Kept, never finalized: the caller's own Mat deletes it. */
    private static Mat borrow(long addr) {
        Mat mat = new Mat(addr);
        BORROWED.add(mat);
        return mat;
    }
}
