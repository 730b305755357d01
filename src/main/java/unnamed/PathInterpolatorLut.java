/*
 * Maps animation progress through a curve. The path is sampled once into x and y lookup tables,
 * and each getInterpolation call binary-searches x and interpolates linearly in y.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

class PathInterpolatorLut implements Interpolator {

  private static final float PRECISION = 0.002f;
  private final float[] xs;
  private final float[] ys;

  PathInterpolatorLut(float controlX1, float controlY1, float controlX2, float controlY2) {
    this(cubicPath(controlX1, controlY1, controlX2, controlY2));
  }

  private static Path cubicPath(float controlX1, float controlY1, float controlX2, float controlY2) {
    Path path = new Path();
    path.moveTo(0f, 0f);
    path.cubicTo(controlX1, controlY1, controlX2, controlY2, 1f, 1f);
    return path;
  }

  PathInterpolatorLut(Path path) {
    PathMeasure pathMeasure = new PathMeasure(path, false);

    float pathLength = pathMeasure.getLength();
    // Takes one sample per 0.002 of arc length, plus one: a straight line from (0,0) to (1,1) is
    // about 1.414 long, giving 707 + 1 = 708 points.
    int numPoints = (int) (pathLength / PRECISION) + 1;
    xs = new float[numPoints];
    ys = new float[numPoints];

    float[] position = new float[2];
    for (int i = 0; i < numPoints; i++) {
      float distance = (i * pathLength) / (numPoints - 1);
      pathMeasure.getPosTan(distance, position, null);
      xs[i] = position[0];
      ys[i] = position[1];
    }
  }

  @Override
  public float getInterpolation(float input) {
    if (input <= 0) return 0;
    if (input >= 1) return 1;

    // The search needs xs to rise with the index, so the path's x must not move backwards. It
    // stops with j = i + 1 bracketing the input.
    int i = 0;
    int j = xs.length - 1;

    // binary search for the segment containing the input
    while (j - i > 1) {
      int guess = (i + j) / 2;
      if (input < xs[guess]) {
        j = guess;
      } else {
        i = guess;
      }
    }

    float xRange = xs[j] - xs[i];
    // Two samples at the same x would give a zero width and a division by zero.
    if (xRange == 0) {
      return ys[i];
    }

    float tInRange = input - xs[i];
    float fraction = tInRange / xRange;
    float start = ys[i];
    float end = ys[j];
    return start + fraction * (end - start);
  }
}
