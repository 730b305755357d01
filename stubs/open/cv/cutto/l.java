// Stand-in for the private native cutout library open.cv.cutto (obfuscated class name `l`, not
// served): GrabCut inside each drawn loop and the outline of a drawn layer, with OpenCV.
// Only the members the app calls.
package open.cv.cutto;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class l {

    private static l instance;

    public static synchronized l getInstance() {
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /**
     * Cuts the objects inside the drawn loops out of the RGBA source. Each loop comes as the five
     * points the app hands in (ten ints): its centre, the 1/3 and 2/3 points across, then the 1/3
     * and 2/3 points down, from which the loop's box is had back. dst gets the source with
     * everything GrabCut marks as background in every box made transparent.
     */
    public void l(long srcAddr, int[] points, long dstAddr) {
        Mat src = borrow(srcAddr);
        if (points == null || points.length < 10 || src.empty()) {
            return;
        }
        Mat rgb = new Mat();
        Imgproc.cvtColor(src, rgb, Imgproc.COLOR_RGBA2RGB);
        Mat fg = Mat.zeros(src.size(), CvType.CV_8UC1);
        for (int i = 0; i + 9 < points.length; i += 10) {
            int minX = Math.max(0, 2 * points[i + 2] - points[i + 4]);
            int maxX = Math.min(src.cols() - 1, 2 * points[i + 4] - points[i + 2]);
            int minY = Math.max(0, 2 * points[i + 7] - points[i + 9]);
            int maxY = Math.min(src.rows() - 1, 2 * points[i + 9] - points[i + 7]);
            if (maxX - minX < 2 || maxY - minY < 2) {
                continue;
            }
            Mat mask = new Mat();
            Imgproc.grabCut(rgb, mask, new Rect(minX, minY, maxX - minX, maxY - minY), new Mat(), new Mat(), 3, Imgproc.GC_INIT_WITH_RECT);
            Mat sure = new Mat();
            Mat probable = new Mat();
            Core.compare(mask, new Scalar(Imgproc.GC_FGD), sure, Core.CMP_EQ);
            Core.compare(mask, new Scalar(Imgproc.GC_PR_FGD), probable, Core.CMP_EQ);
            Core.bitwise_or(fg, sure, fg);
            Core.bitwise_or(fg, probable, fg);
        }
        Mat dst = borrow(dstAddr);
        Mat out = new Mat(src.size(), CvType.CV_8UC4, new Scalar(0, 0, 0, 0));
        src.copyTo(out, fg);
        out.copyTo(dst);
    }

    /** The outer outline (x,y pairs) of the non-transparent part of an RGBA layer. */
    public int[] W(long layerAddr) {
        Mat layer = borrow(layerAddr);
        List<Mat> channels = new ArrayList<>();
        Core.split(layer, channels);
        Mat alpha = channels.get(channels.size() - 1);
        Mat bin = new Mat();
        Imgproc.threshold(alpha, bin, 0, 255, Imgproc.THRESH_BINARY);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(bin, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        List<Integer> xy = new ArrayList<>();
        for (MatOfPoint c : contours) {
            for (org.opencv.core.Point p : c.toArray()) {
                xy.add((int) p.x);
                xy.add((int) p.y);
            }
        }
        int[] result = new int[xy.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = xy.get(i);
        }
        return result;
    }

    private static final java.util.List<Mat> BORROWED = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** The caller's Mat at this address. Kept, never finalized: the caller's own Mat deletes it. */
    private static Mat borrow(long addr) {
        Mat mat = new Mat(addr);
        BORROWED.add(mat);
        return mat;
    }
}
