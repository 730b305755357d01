package unnamed;

/**
 * A line from (x1, y1) to (x2, y2).
 */
public class Line2D {
    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    public Line2D(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isHorizontal() {
        return y1 == y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    public double getDx() {
        return x2 - x1;
    }

    public double getDy() {
        return y2 - y1;
    }
}
