/*
 * Small float geometry helpers: a reach test, point distance, linear interpolation, and the
 * farthest rectangle corner from a point.
 */
package unnamed;

public final class GeometryUtils {

    public static boolean reaches(float center, float max, float totalLength) {
        // True when travelling totalLength from center reaches or passes max.
        return center + totalLength >= max;
    }

    /**
     * For example, center (0,0) with corners (-3,-4) to (1,1) gives distances 5, 4.12, 1.41 and
     * 3.16, so 5.
     */
    public static float maxCornerDistance(float centerX, float centerY, float minX, float minY, float maxX, float maxY) {
        float topLeft = distance(centerX, centerY, minX, minY);
        float topRight = distance(centerX, centerY, maxX, minY);
        float bottomRight = distance(centerX, centerY, maxX, maxY);
        float bottomLeft = distance(centerX, centerY, minX, maxY);

        return maxOfFour(topLeft, topRight, bottomRight, bottomLeft);
    }

    public static float lerp(float start, float end, float fraction) {
        // Fraction 0 gives start and 1 gives end; values outside that range extrapolate.
        return (1.0f - fraction) * start + fraction * end;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * On ties it falls through to a later argument, which holds the same value, so the result is
     * still the maximum.
     */
    private static float maxOfFour(float a, float b, float c, float d) {
        if (a > b && a > c && a > d) {
            return a;
        }

        if (b > c && b > d) {
            return b;
        }

        if (c > d) {
            return c;
        }

        return d;
    }
}
