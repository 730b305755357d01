package com.syneno.ui.view;

import android.graphics.Matrix;

/**
 * Builds the matrix that places content of one size into a view of another size.
 */
public class ScaleManager {

    public static class Size {
        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum ScaleType {
        /** Fill the view, keeping proportions, centred; the overflow is cropped. */
        CENTER_CROP
    }

    private final Size viewSize;
    private final Size contentSize;

    public ScaleManager(Size viewSize, Size contentSize) {
        this.viewSize = viewSize;
        this.contentSize = contentSize;
    }

    public Matrix getScaleMatrix(ScaleType type) {
        Matrix matrix = new Matrix();
        if (contentSize.width <= 0 || contentSize.height <= 0) return matrix;
        float sx = viewSize.width / (float) contentSize.width;
        float sy = viewSize.height / (float) contentSize.height;
        float scale = Math.max(sx, sy);
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewSize.width - contentSize.width * scale) / 2f,
                (viewSize.height - contentSize.height * scale) / 2f);
        return matrix;
    }
}
