/*
 * Immutable pair of horizontal and vertical scale factors; the no-argument constructor sets both
 * to 1.
 */
package unnamed;

public class ScaleFactor {

    private final float scaleX;
    private final float scaleY;

    public ScaleFactor() {
        this(1f, 1f);
    }

    public ScaleFactor(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    @Override
    public String toString() {
        // The default instance prints as "1.0x1.0".
        return getScaleX() + "x" + getScaleY();
    }
}
