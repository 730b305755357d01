package unnamed;

import android.graphics.PointF;

/**
 * How a template cell shows its picture at first: rotation in degrees, a shift and flips.
 */
public class ImageAttributes {
    private int rotation;
    private final PointF offset = new PointF();
    private boolean flipHorizontal;
    private boolean flipVertical;

    public ImageAttributes(int rotation, float offsetX, float offsetY, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.offset.set(offsetX, offsetY);
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public int getRotation() {
        return rotation;
    }

    public PointF offset() {
        return offset;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }
}
