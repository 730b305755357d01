package unnamed;

/**
 * A handle in the middle of an edge shared by two contours. type 0 is a horizontal edge, 1 a
 * vertical one; value tells the contours which way the edge moves.
 */
public class DragPoint {
    public float x;
    public float y;
    public float width;
    public float height;
    public float angle;
    public float offset;
    public boolean value;
    public int type;

    public DragPoint(float x, float y, float width, float height, float angle, float offset, boolean vertical) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.offset = offset;
        this.value = vertical;
        this.type = vertical ? 1 : 0;
    }
}
