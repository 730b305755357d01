package unnamed;

/**
 * Whole-number width and height.
 */
public class Size2 {
    public int width;
    public int height;

    public Size2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
