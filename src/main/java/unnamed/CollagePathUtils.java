package unnamed;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * Turns a template cell into a path in pixels of a width x height content. distance is the
 * spacing between cells (the whole of it on the outer border, half of it on shared edges; -1
 * counts as none) and round the corner radius, both in pixels.
 */
public class CollagePathUtils {

    public static Path createPath(CollageLayout layout, float width, float height, int round, int distance) {
        Path path = new Path();
        updatePath(path, layout, width, height, round, distance);
        return path;
    }

    public static Path buildPath(CollageLayout layout, float width, float height, int round, int distance) {
        return createPath(layout, width, height, round, distance);
    }

    public static void updatePath(Path path, CollageLayout layout, float width, float height, int round, int distance) {
        if (path == null || layout == null) {
            return;
        }
        path.reset();
        int count = layout.pointCount();
        if (count < 3) {
            return;
        }
        int spacing = Math.max(0, distance);
        RectF bounds = layout.getRect();
        if (count == 4 && isRectangle(layout, bounds)) {
            RectF r = new RectF(bounds.left * width, bounds.top * height, bounds.right * width, bounds.bottom * height);
            r.left += CollageLayout.insetFor(bounds.left, bounds.centerX(), spacing);
            r.top += CollageLayout.insetFor(bounds.top, bounds.centerY(), spacing);
            r.right += CollageLayout.insetFor(bounds.right, bounds.centerX(), spacing);
            r.bottom += CollageLayout.insetFor(bounds.bottom, bounds.centerY(), spacing);
            if (r.width() < 1) {
                r.right = r.left + 1;
            }
            if (r.height() < 1) {
                r.bottom = r.top + 1;
            }
            float radius = Math.min(Math.max(0, round), Math.min(r.width(), r.height()) / 2f);
            path.addRoundRect(r, radius, radius, Path.Direction.CW);
            return;
        }
        for (int i = 0; i < count; i++) {
            DragOffset p = layout.getOffsetPoint(i, width, height, spacing);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
    }

    private static boolean isRectangle(CollageLayout layout, RectF bounds) {
        for (int i = 0; i < layout.pointCount(); i++) {
            DragOffset p = layout.getPoint(i);
            boolean onX = Math.abs(p.x - bounds.left) < 0.0001f || Math.abs(p.x - bounds.right) < 0.0001f;
            boolean onY = Math.abs(p.y - bounds.top) < 0.0001f || Math.abs(p.y - bounds.bottom) < 0.0001f;
            if (!onX || !onY) {
                return false;
            }
        }
        return true;
    }
}
