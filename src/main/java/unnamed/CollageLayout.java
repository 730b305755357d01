package unnamed;

import android.graphics.Point;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One cell of a collage template: a polygon whose points are fractions (0..1) of the content
 * rect. Edges shared with neighbouring cells can be dragged: dragTo picks the points on the
 * dragged edge, isPointNear moves them to the touch, commitLayout keeps the move and finishDrag
 * ends it.
 */
public class CollageLayout implements Cloneable {
    /** A cell may not get narrower than this fraction of the content. */
    private static final float MIN_SIZE = 0.1f;

    private ArrayList<DragOffset> points = new ArrayList<>();
    private final ArrayList<Integer> dragIndexes = new ArrayList<>();
    private float[] pending;
    private boolean dragVertical;
    private float dragDeltaX;
    private float dragDeltaY;
    private float touchOffsetX;
    private float touchOffsetY;

    public CollageLayout() {
    }

    /**
     * A rectangle cell, given by its edges in fractions of the content.
     */
    public CollageLayout(float left, float top, float right, float bottom) {
        addPoint(left, top);
        addPoint(right, top);
        addPoint(right, bottom);
        addPoint(left, bottom);
    }

    public void addPoint(float x, float y) {
        points.add(new DragOffset(x, y));
    }

    public int pointCount() {
        return points.size();
    }

    public DragOffset getPoint(int i) {
        return points.get(i);
    }

    /**
     * Bounds of the polygon, in fractions of the content.
     */
    public RectF getRect() {
        RectF rect = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        for (DragOffset p : points) {
            rect.left = Math.min(rect.left, p.x);
            rect.top = Math.min(rect.top, p.y);
            rect.right = Math.max(rect.right, p.x);
            rect.bottom = Math.max(rect.bottom, p.y);
        }
        return rect;
    }

    /**
     * Point i in pixels of a width x height content, pulled toward the cell by half the spacing
     * (the whole spacing on the outer border), as the cell's path is drawn.
     */
    public DragOffset getOffsetPoint(int i, float width, float height, int distance) {
        DragOffset p = points.get(i);
        float d = Math.max(0, distance);
        RectF r = getRect();
        float x = p.x * width;
        float y = p.y * height;
        x += insetFor(p.x, r.centerX(), d);
        y += insetFor(p.y, r.centerY(), d);
        return new DragOffset(x, y);
    }

    static float insetFor(float value, float center, float distance) {
        float amount = (value <= 0f || value >= 1f) ? distance : distance / 2f;
        if (value < center) {
            return amount;
        } else if (value > center) {
            return -amount;
        }
        return 0f;
    }

    /**
     * Starts a drag of the shared edge under point. offset holds the shift from the touch to the
     * drag point and its delta to the distance-0 position, so the edge is found in template space.
     */
    public void dragTo(Point point, DragOffset offset, boolean vertical, float width, float height) {
        dragIndexes.clear();
        pending = null;
        dragVertical = vertical;
        touchOffsetX = offset.x;
        touchOffsetY = offset.y;
        dragDeltaX = offset.deltaX;
        dragDeltaY = offset.deltaY;
        if (width <= 0 || height <= 0) {
            return;
        }
        float edge = vertical ? (point.x + touchOffsetX + dragDeltaX) / width : (point.y + touchOffsetY + dragDeltaY) / height;
        float tolerance = 0.02f;
        for (int i = 0; i < points.size(); i++) {
            DragOffset p = points.get(i);
            float value = vertical ? p.x : p.y;
            // Border points never move.
            if (value <= 0f || value >= 1f) {
                continue;
            }
            if (Math.abs(value - edge) < tolerance) {
                dragIndexes.add(i);
            }
        }
    }

    /**
     * Moves the dragged points to follow point. Returns false when this cell holds no dragged
     * point or the move would make it too small.
     */
    public boolean isPointNear(Point point, float width, float height) {
        if (dragIndexes.isEmpty() || width <= 0 || height <= 0) {
            return false;
        }
        float value = dragVertical ? (point.x + touchOffsetX + dragDeltaX) / width : (point.y + touchOffsetY + dragDeltaY) / height;
        value = Math.max(MIN_SIZE, Math.min(1f - MIN_SIZE, value));
        float[] moved = new float[points.size()];
        for (int i = 0; i < points.size(); i++) {
            DragOffset p = points.get(i);
            moved[i] = dragVertical ? p.x : p.y;
        }
        for (int index : dragIndexes) {
            moved[index] = value;
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (float m : moved) {
            min = Math.min(min, m);
            max = Math.max(max, m);
        }
        if (max - min < MIN_SIZE) {
            return false;
        }
        for (int index : dragIndexes) {
            float before = dragVertical ? points.get(index).x : points.get(index).y;
            for (int i = 0; i < moved.length; i++) {
                if (!dragIndexes.contains(i) && (before - moved[i]) * (value - moved[i]) < 0) {
                    return false;
                }
            }
        }
        pending = moved;
        return true;
    }

    public void commitLayout() {
        if (pending == null) {
            return;
        }
        for (int i = 0; i < points.size() && i < pending.length; i++) {
            DragOffset p = points.get(i);
            if (dragVertical) {
                p.x = pending[i];
            } else {
                p.y = pending[i];
            }
        }
        pending = null;
    }

    public void finishDrag() {
        dragIndexes.clear();
        pending = null;
    }

    @Override
    public CollageLayout clone() {
        CollageLayout copy = new CollageLayout();
        for (DragOffset p : points) {
            copy.addPoint(p.x, p.y);
        }
        return copy;
    }
}
