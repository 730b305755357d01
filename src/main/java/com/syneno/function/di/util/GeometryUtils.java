/*
 * Helpers converting between RectF bounds, center points and flat coordinate arrays, where even
 * indices hold x and odd indices hold y.
 */
package com.syneno.function.di.util;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public class GeometryUtils {

    @NonNull
    public static float[] rectCenter(@NonNull RectF rect) {
        return new float[]{
                rect.centerX(),
                rect.centerY()
        };
    }

    @NonNull
    public static RectF pointsToRect(@NonNull float[] points) {

        // Starting inverted at infinity lets the first point set all four edges; with no points
        // the rect stays infinite and sort swaps left with right and top with bottom.
        RectF rect = new RectF(
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY
        );

        // Starting at 1 and stepping by 2 reads whole x,y pairs, so an odd trailing value is
        // ignored.
        for (int i = 1; i < points.length; i += 2) {
            // Rounds to one decimal, for example 3.14 times 10 is 31.4, rounded to 31, giving 3.1.
            float x = Math.round(points[i - 1] * 10) / 10f;
            float y = Math.round(points[i] * 10) / 10f;
            rect.left = Math.min(x, rect.left);
            rect.top = Math.min(y, rect.top);
            rect.right = Math.max(x, rect.right);
            rect.bottom = Math.max(y, rect.bottom);
        }

        rect.sort();
        return rect;
    }

    @NonNull
    public static float[] rectToCorners(@NonNull RectF rect) {
        // Corners in screen coordinates go clockwise from top-left: top-right, bottom-right,
        // bottom-left.
        float[] cornerPoints = new float[8];
        cornerPoints[0] = rect.left;
        cornerPoints[1] = rect.top;
        cornerPoints[2] = rect.right;
        cornerPoints[3] = rect.top;
        cornerPoints[4] = rect.right;
        cornerPoints[5] = rect.bottom;
        cornerPoints[6] = rect.left;
        cornerPoints[7] = rect.bottom;
        return cornerPoints;
    }

    @NonNull
    public static float[] segmentLengths(@NonNull float[] points) {
        float[] lengths = new float[2];
        // Needs at least six values and gives the lengths from point 0 to point 1 and from point 1
        // to point 2; for rectToCorners output these are width then height.
        lengths[0] = (float) Math.sqrt(Math.pow(points[0] - points[2], 2) + Math.pow(points[1] - points[3], 2));
        lengths[1] = (float) Math.sqrt(Math.pow(points[2] - points[4], 2) + Math.pow(points[3] - points[5], 2));
        return lengths;
    }
}
