package unnamed;

/**
 * A rectangle: its top-left origin and its size.
 */
public class Box {
    public Vector2 origin;
    public Extent size;

    public static class Extent {
        public float width;
        public float height;

        public Extent(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    public Box(float x, float y, float width, float height) {
        origin = new Vector2(x, y);
        size = new Extent(width, height);
    }

    /**
     * This box scaled by scale and clipped to 0..maxWidth x 0..maxHeight; a box outside has size 0.
     */
    public Box scaledBy(float scale, int maxWidth, int maxHeight) {
        float left = Math.max(0, origin.x * scale);
        float top = Math.max(0, origin.y * scale);
        float right = Math.min(maxWidth, (origin.x + size.width) * scale);
        float bottom = Math.min(maxHeight, (origin.y + size.height) * scale);
        return new Box(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
    }
}
