package unnamed;

/**
 * A grid over an image of width x height pixels whose vertices are moved to warp the image (drawn
 * with Canvas.drawBitmapMesh). Vertices are kept in -1..1 on both axes, y pointing up; the
 * positions given to addSpoke and addPoint are pixels, also with y pointing up.
 * <p>
 * A spoke drags the vertices near its start towards its end; a point pulls the vertices around it
 * in towards it. The pull falls off with the distance over the radius, raised to the depth, so a
 * higher depth keeps the change closer to the centre, and is scaled by the strength. Every add is
 * applied at once, measured on the grid as it was when the current group began, so the adds of one
 * group do not compound; finishGroup begins the next group.
 */
public class WarpMesh {

    public static class Grid {
        /** x,y of every vertex, row by row from the bottom. */
        public float[] points = new float[0];
    }

    public final Grid grid = new Grid();
    public int cols = 1;
    public int rows = 1;
    private final int width;
    private final int height;
    private float strength = 1f;
    private int depth = 1;
    private float[] groupStart;

    public WarpMesh(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Number of cells across and down. */
    public void setGridSize(Size2 size) {
        cols = Math.max(1, size.width);
        rows = Math.max(1, size.height);
    }

    /** Lays the vertices out evenly. */
    public void build() {
        grid.points = new float[(cols + 1) * (rows + 1) * 2];
        for (int y = 0; y <= rows; y++) {
            for (int x = 0; x <= cols; x++) {
                int i = ((cols + 1) * y + x) * 2;
                grid.points[i] = x / (float) cols * 2 - 1;
                grid.points[i + 1] = y / (float) rows * 2 - 1;
            }
        }
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setDepth(int depth) {
        this.depth = Math.max(1, depth);
    }

    public void addSpoke(Vector2 from, Vector2 to, float radius) {
        apply(from, to, radius);
    }

    /** Pulls the area around center in: its vertices move up to a fifth of the way to the centre. */
    public void addPoint(Vector2 center, float radius) {
        apply(center, null, radius);
    }

    public void finishGroup() {
        groupStart = null;
    }

    private void apply(Vector2 from, Vector2 to, float radius) {
        if (radius <= 0) {
            return;
        }
        if (groupStart == null) {
            groupStart = grid.points.clone();
        }
        for (int i = 0; i + 1 < groupStart.length; i += 2) {
            float px = (groupStart[i] + 1) / 2 * width;
            float py = (groupStart[i + 1] + 1) / 2 * height;
            float d = (float) Math.hypot(px - from.x, py - from.y);
            if (d >= radius) {
                continue;
            }
            float weight = (float) Math.pow(1 - d / radius, depth) * strength;
            float dx;
            float dy;
            if (to != null) {
                dx = (to.x - from.x) * weight;
                dy = (to.y - from.y) * weight;
            } else {
                dx = (from.x - px) * weight * 0.2f;
                dy = (from.y - py) * weight * 0.2f;
            }
            grid.points[i] += dx / width * 2;
            grid.points[i + 1] += dy / height * 2;
        }
    }
}
