package unnamed;

/**
 * A point of a collage contour, in fractions of the content rect or in pixels, plus the delta
 * between the drag point at distance 0 and at the current distance.
 */
public class DragOffset {
    public float x;
    public float y;
    public float deltaX;
    public float deltaY;

    public DragOffset() {
    }

    public DragOffset(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setDelta(float deltaX, float deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    /**
     * Points of neighbouring contours are the same within a small tolerance.
     */
    public boolean sameAs(DragOffset other) {
        return other != null && Math.abs(x - other.x) < 0.001f && Math.abs(y - other.y) < 0.001f;
    }
}
