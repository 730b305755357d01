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
     * Landmark positions relative to the face box (0..1): 0-14 jaw from the left temple to the
     * right, 15-20 and 21-26 brows, 27-31 and 32-36 eyes (corners, lids, centre), 37-47 nose,
     * 48-66 mouth, 67-80 forehead and hair line.
     */
    private static float[] layout() {
        float[] p = new float[POINT_COUNT * 2];
        int n = 0;
        for (int i = 0; i < 15; i++) {
            double a = Math.PI * i / 14.0;
            p[n++] = (float) (0.5 - 0.45 * Math.cos(a));
            p[n++] = (float) (0.45 + 0.5 * Math.sin(a));
        }
        for (int side = 0; side < 2; side++) {
            float cx = side == 0 ? 0.3f : 0.7f;
            for (int i = 0; i < 6; i++) {
                p[n++] = cx - 0.13f + 0.052f * i;
                p[n++] = 0.3f - (float) (0.04 * Math.sin(Math.PI * i / 5.0));
            }
        }
        for (int side = 0; side < 2; side++) {
            float cx = side == 0 ? 0.3f : 0.7f;
            float[][] eye = {{-0.09f, 0f}, {0f, -0.035f}, {0.09f, 0f}, {0f, 0.035f}, {0f, 0f}};
            for (float[] e : eye) {
                p[n++] = cx + e[0];
                p[n++] = 0.4f + e[1];
            }
        }
        for (int i = 0; i < 11; i++) {
            if (i < 6) {
                p[n++] = 0.5f;
                p[n++] = 0.42f + 0.04f * i;
            } else {
                p[n++] = 0.42f + 0.04f * (i - 6);
                p[n++] = 0.64f + (i == 8 ? 0.02f : 0f);
            }
        }
        for (int i = 0; i < 19; i++) {
            double a = 2 * Math.PI * i / 19.0;
            p[n++] = (float) (0.5 - 0.15 * Math.cos(a));
            p[n++] = (float) (0.77 + 0.05 * Math.sin(a));
        }
        for (int i = 0; i < 14; i++) {
            double a = Math.PI * i / 13.0;
            p[n++] = (float) (0.5 - 0.45 * Math.cos(a));
            p[n++] = (float) (0.22 - 0.2 * Math.sin(a));
        }
        return p;
    }

    private static final java.util.List<Mat> BORROWED = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** The caller's Mat at this address. Kept, never finalized: the caller's own Mat deletes it. */
    private static Mat borrow(long addr) {
        Mat mat = new Mat(addr);
        BORROWED.add(mat);
        return mat;
    }
}
