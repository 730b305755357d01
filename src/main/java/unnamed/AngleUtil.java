package unnamed;

import android.graphics.RectF;

/**
 * Angle and bounds maths for the rotated crop and sticker boxes. Quadrants are numbered as in
 * y-up maths from a screen offset (dx, dy): 1 right and above, 2 left and above, 3 left and
 * below, 4 right and below, so 1 and 2 are the points above the centre on screen.
 */
public final class AngleUtil {
    private AngleUtil() {
    }

    /** The quadrant of a screen offset; see the class comment. */
    public static int getQuadrant(float dx, float dy) {
        if (dy < 0) {
            return dx >= 0 ? 1 : 2;
        }
        return dx < 0 ? 3 : 4;
    }

    /**
     * The angle in degrees (0 to 180) at (cx, cy) between the rays to (x1, y1) and (x2, y2); 0 when
     * a ray has no length.
     */
    public static double getAngle(float cx, float cy, float x1, float y1, float x2, float y2) {
        double ax = x1 - cx;
        double ay = y1 - cy;
        double bx = x2 - cx;
        double by = y2 - cy;
        double lengths = Math.hypot(ax, ay) * Math.hypot(bx, by);
        if (lengths == 0) {
            return 0;
        }
        double cos = Math.max(-1, Math.min(1, (ax * bx + ay * by) / lengths));
        return Math.toDegrees(Math.acos(cos));
    }

    /**
     * The direction of a sloped line in degrees (0 to 360, counter-clockwise from +x in y-up
     * coordinates), with the quadrant of its direction telling the four cases apart.
     */
    public static double getLineDegree(Line2D line, int quadrant) {
        double acute = Math.toDegrees(Math.atan(Math.abs(line.getDy() / line.getDx())));
        switch (quadrant) {
            case 1:
                return acute;
            case 2:
                return 180 - acute;
            case 3:
                return 180 + acute;
            default:
                return 360 - acute;
        }
    }

    /** The box around four points, each given as {x, y}. */
    public static RectF getBounds(float[] p1, float[] p2, float[] p3, float[] p4) {
        RectF rect = new RectF(p1[0], p1[1], p1[0], p1[1]);
        for (float[] p : new float[][]{p2, p3, p4}) {
            rect.left = Math.min(rect.left, p[0]);
            rect.top = Math.min(rect.top, p[1]);
            rect.right = Math.max(rect.right, p[0]);
            rect.bottom = Math.max(rect.bottom, p[1]);
        }
        return rect;
    }
}
