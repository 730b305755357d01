package unnamed;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a matrix from one value to another; each frame's matrix is the element-wise blend of the
 * two, read through getTransformation.
 */
public class MatrixAnimation extends Animation {
    private final float[] from = new float[9];
    private final float[] to = new float[9];
    private final float[] current = new float[9];

    public MatrixAnimation(Matrix fromMatrix, Matrix toMatrix) {
        setFromMatrix(fromMatrix);
        setToMatrix(toMatrix);
        setFillAfter(true);
    }

    public void setFromMatrix(Matrix matrix) {
        (matrix != null ? matrix : new Matrix()).getValues(from);
    }

    public void setToMatrix(Matrix matrix) {
        (matrix != null ? matrix : new Matrix()).getValues(to);
    }

    @Override
    public void start() {
        super.start();
        // An animation started before it is attached to a view takes its start time from the
        // first frame it is asked for.
        setStartTime(START_ON_FIRST_FRAME);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        for (int i = 0; i < 9; i++) {
            current[i] = from[i] + (to[i] - from[i]) * interpolatedTime;
        }
        t.getMatrix().setValues(current);
    }
}
