package jp.co.cyberagent.android.gpuvideo;

import android.graphics.Matrix;

/**
 * Fits content of one size into a view of another, as the transform of a TextureView, whose
 * content is already stretched to the view.
 */
public class ScaleManager {

    public enum ScaleType {
        /** Fills the view, cropping what overhangs, centred. */
        CENTER_CROP
    }

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final Size viewSize;
    private final Size contentSize;

    public ScaleManager(Size viewSize, Size contentSize) {
        this.viewSize = viewSize;
        this.contentSize = contentSize;
    }

    private float fitScale(ScaleType scaleType) {
        float sx = (float) viewSize.getWidth() / contentSize.getWidth();
        float sy = (float) viewSize.getHeight() / contentSize.getHeight();
        return Math.max(sx, sy);
    }

    private boolean isEmpty() {
        return viewSize.getWidth() <= 0 || viewSize.getHeight() <= 0 || contentSize.getWidth() <= 0 || contentSize.getHeight() <= 0;
    }

    /**
     * The video cell's transform (its video view's, and the export's scale): getTransformMatrix.
     */
    public Matrix getScaleMatrix(ScaleType scaleType) {
        return getTransformMatrix(scaleType);
    }

    /**
     * The TextureView transform that turns the stretched content into the fit, or null while
     * either size is unknown.
     */
    public Matrix getTransformMatrix(ScaleType scaleType) {
        if (isEmpty()) {
            return null;
        }
        float scale = fitScale(scaleType);
        Matrix matrix = new Matrix();
        matrix.setScale(contentSize.getWidth() * scale / viewSize.getWidth(), contentSize.getHeight() * scale / viewSize.getHeight(),
                viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);
        return matrix;
    }
}
