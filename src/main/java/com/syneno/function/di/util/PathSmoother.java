package com.syneno.function.di.util;

import android.graphics.Point;

import java.util.List;

public class PathSmoother {

    /**
     * Returns a new Vertex representing the position which lies at
     * a fraction t between vertex A and B. (For example, t = 0.5 implies the
     * point lies half-way between A and B)
     */
    private static Point interpolatePoint(Point a, Point b, double t) {
        Point c = new Point();
        // t=1 yields a and t=0 yields b. Coordinates truncate toward zero, so a=(10,0), b=(0,0),
        // t=0.25 gives (2,0).
        c.x = (int) ((a.x - b.x) * t + b.x);
        c.y = (int) ((a.y - b.y) * t + b.y);
        return c;
    }

    /**
     * Produces a smoothed set of vertices representing the provided closed poly polygon.
     *
     * @param polygon A List of Vertices which make up a polygon.
     * @param shrink  A value between 0.0 and 1.0 specifying how tight the polygon should smooth.
     *                A value of 0.0 keeps the original vertices as control points.
     * @return The control points of the smoothed polygon, two per vertex, or null for an empty polygon.
     */
    public static Point[] smoothPath(List<Point> polygon, double shrink) {

        int length = polygon.size();

        if (length == 0) {
            return null;
        }

        Point[] midPoints = new Point[length];
        for (int i = 0; i < length; i++) {
            Point p1 = polygon.get(i);
            Point p2 = polygon.get((i + 1) % length);
            // Midpoint of edge i to i+1. The last edge wraps to the first vertex.
            midPoints[i] = new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        }

        Point[] mixPoints = new Point[length];
        for (int i = 0; i < length; i++) {
            Point p1 = polygon.get(i);
            Point p2 = polygon.get((i + 1) % length);
            Point p3 = polygon.get((i + 2) % length);
            double d1 = distance(p1, p2);
            double d2 = distance(p2, p3);
            // fr is the first edge's share of the two lengths. For example d1=3 and d2=1 give
            // fr=0.75.
            double fr = d1 / (d1 + d2);
            Point t1 = midPoints[i];
            Point t2 = midPoints[(i + 1) % length];
            Point extremePoint = interpolatePoint(t2, t1, fr);
            mixPoints[i] = extremePoint;
        }

        // Two control points per vertex. Output starts at vertex 1, because the loop uses vertex
        // i+1.
        Point[] dstPoints = new Point[length * 2];
        for (int i = 0, dstIndex = 0; i < length; i++) {
            Point extremePoint = mixPoints[i];
            Point vertex = polygon.get((i + 1) % length);
            // Shifts both midpoints by this offset, which puts the extreme point on the vertex.
            int deltaX = extremePoint.x - vertex.x;
            int deltaY = extremePoint.y - vertex.y;
            Point t = midPoints[i];
            Point midPoint1 = new Point(t.x - deltaX, t.y - deltaY);
            t = midPoints[(i + 1) % length];
            Point midPoint2 = new Point(t.x - deltaX, t.y - deltaY);
            // shrink=0 gives the vertex itself and shrink=1 gives the shifted midpoint.
            Point controlPoint1 = interpolatePoint(midPoint1, vertex, shrink);
            Point controlPoint2 = interpolatePoint(midPoint2, vertex, shrink);
            dstPoints[dstIndex++] = controlPoint1;
            dstPoints[dstIndex++] = controlPoint2;
        }

        return dstPoints;
    }

    private static double distance(Point a, Point b) {
        // Coordinate differences must stay below 46341, or the int squares overflow.
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }
}
