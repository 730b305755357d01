package unnamed;

/**
 * A 2D point or direction with the static vector operations the face warp uses.
 */
public class Vector2 {
    public float x;
    public float y;

    public Vector2() {
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static Vector2 of(float x, float y) {
        return new Vector2(x, y);
    }

    public static Vector2 at(float x, float y) {
        return new Vector2(x, y);
    }

    public static Vector2 fromAngle(float radians) {
        return new Vector2((float) Math.cos(radians), (float) Math.sin(radians));
    }

    public static Vector2 add(Vector2 a, Vector2 b) {
        return new Vector2(a.x + b.x, a.y + b.y);
    }

    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    public static Vector2 scale(Vector2 a, float s) {
        return new Vector2(a.x * s, a.y * s);
    }

    public static Vector2 negate(Vector2 a) {
        return new Vector2(-a.x, -a.y);
    }

    public static float length(Vector2 a) {
        return (float) Math.sqrt(a.x * a.x + a.y * a.y);
    }

    public static float distance(Vector2 a, Vector2 b) {
        return length(subtract(a, b));
    }

    /** Unit vector of a; the zero vector stays zero. */
    public static Vector2 normalize(Vector2 a) {
        float len = length(a);
        return len == 0 ? new Vector2() : new Vector2(a.x / len, a.y / len);
    }

    public static Vector2 midpoint(Vector2 a, Vector2 b) {
        return new Vector2((a.x + b.x) / 2f, (a.y + b.y) / 2f);
    }

    /** a turned 90 degrees counter-clockwise. */
    public static Vector2 perpendicular(Vector2 a) {
        return new Vector2(-a.y, a.x);
    }

    /** Direction of a in radians, from the x axis. */
    public static float angle(Vector2 a) {
        return (float) Math.atan2(a.y, a.x);
    }

    public static boolean isEqual(Vector2 a, Vector2 b) {
        return a.x == b.x && a.y == b.y;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
