/*
 * Keeps a triangulation of a bitmap as textured triangles and refines it one point at a time.
 * Inserting a point splits its containing triangle into three around it, then each outer edge is
 * checked against its neighbour and flipped if needed, recursing on the edges a flip exposes. The
 * triangle list starts from TextureTriangle.splitIntoTriangles and returns to it on reset. The
 * points list is kept apart from the triangles, and renderTriangles paints every valid triangle
 * onto a new bitmap of the source size.
 */
package com.syneno.function.di.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Segment;
import com.syneno.function.di.model.TextureTriangle;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TriangleMesh {

    /**
     * Source texture given to each new triangle; setBitmap pushes a replacement to the existing
     * ones.
     */
    private Bitmap bitmap;
    /**
     * Only insertPoint adds here; removePoints and normalizePoints act on this list alone and
     * leave the triangles untouched.
     */
    private List<Point> points = new CopyOnWriteArrayList<>();
    private List<TextureTriangle> triangles = new CopyOnWriteArrayList<>();

    public TriangleMesh(Bitmap bitmap) {
        this.bitmap = bitmap;
        triangles.addAll(TextureTriangle.splitIntoTriangles(bitmap));
    }

    /**
     * Delegates to the near-edge check, so legalizeEdge also flips when the neighbour's far vertex
     * lies near triangle1's edges.
     */
    private boolean containsPoint(TextureTriangle triangle, Point point) {
        return triangle.isNearEdge(point);
    }

    @NonNull
    private List<TextureTriangle> splitSharedEdge(TextureTriangle splitTriangle, TextureTriangle anchorTriangle) {
        CopyOnWriteArrayList<TextureTriangle> next = new CopyOnWriteArrayList<>();

        // Both old triangles leave the list and drop their caches before the replacement pair is
        // built.
        triangles.remove(splitTriangle);
        triangles.remove(anchorTriangle);

        splitTriangle.clearCache();
        anchorTriangle.clearCache();

        // The flip replaces the shared edge with a diagonal joining the two opposite vertices,
        // giving triangles (splitVertex, start, anchorVertex) and (splitVertex, end,
        // anchorVertex).
        Segment sharedEdge = splitTriangle.sharedEdge(anchorTriangle);
        Point splitVertex = splitTriangle.findOppositeVertex(sharedEdge);
        Point anchorVertex = anchorTriangle.findOppositeVertex(sharedEdge);

        TextureTriangle triangleAlpha = new TextureTriangle(bitmap, splitVertex, sharedEdge.start, anchorVertex);
        TextureTriangle triangleBeta = new TextureTriangle(bitmap, splitVertex, sharedEdge.end, anchorVertex);
        triangles.add(triangleAlpha);
        triangles.add(triangleBeta);
        // Returned in order alpha then beta; legalizeEdge reads index 0 and 1 to pick its two
        // follow-up edges.
        next.add(triangleAlpha);
        next.add(triangleBeta);

        return next;
    }

    @Nullable
    private TextureTriangle findNeighbor(TextureTriangle baseTriangle, Segment edge) {
        // Linear search for another triangle that has both ends of the edge; null means a border
        // edge.
        for (TextureTriangle it : triangles) {
            if (!it.equals(baseTriangle) && it.hasEdge(edge.start, edge.end)) {
                return it;
            }
        }
        return null;
    }

    // Flips the edge shared with the neighbouring triangle when needed, then rechecks the two new edges.
    private void legalizeEdge(Point pointOfInterest, TextureTriangle triangle1, Segment edge) {
        // A border edge has no neighbour and is never flipped, which also ends the recursion.
        TextureTriangle triangle2 = findNeighbor(triangle1, edge);
        if (triangle2 != null) {
            Point vertexT = triangle2.findOppositeVertex(edge);
            double ta = triangle1.edgeAngle(edge);
            double tb = triangle2.edgeAngle(edge);
            // A sum above PI triggers a flip, for example 1.8 plus 1.5 gives 3.3 radians.
            double totalAngle = ta + tb;
            if (containsPoint(triangle1, vertexT) || totalAngle > Math.PI) {
                // With triangle2 as the split side, splitVertex is vertexT and anchorVertex is
                // pointOfInterest, so the new diagonal runs from pointOfInterest to vertexT.
                List<TextureTriangle> split = splitSharedEdge(triangle2, triangle1);
                Segment newEdge = new Segment(pointOfInterest, vertexT);

                // The vertices opposite the new diagonal are the old edge's two ends, so the
                // recursive calls check the two former neighbour edges that now face
                // pointOfInterest.
                Point oppositeVertexAlpha = split.get(0).findOppositeVertex(newEdge);
                Point oppositeVertexBeta = split.get(1).findOppositeVertex(newEdge);

                legalizeEdge(pointOfInterest, split.get(0), new Segment(oppositeVertexAlpha, vertexT));
                legalizeEdge(pointOfInterest, split.get(1), new Segment(vertexT, oppositeVertexBeta));
            }
        }
    }

    public void insertPoint(@NonNull Point point) {
        // Recorded even when no triangle contains the point; the triangles are then left
        // unchanged.
        points.add(point);
        TextureTriangle containingTriangle = null;
        for (TextureTriangle triangle : triangles) {
            if (triangle.containsPoint(point)) {
                containingTriangle = triangle;
                break;
            }
        }

        if (containingTriangle != null) {
            // Fans three triangles from the point to each edge of the containing triangle, keeping
            // its vertex order.
            TextureTriangle triangleA = new TextureTriangle(bitmap, containingTriangle.getVertexA(), containingTriangle.getVertexB(), point);
            TextureTriangle triangleB = new TextureTriangle(bitmap, containingTriangle.getVertexB(), containingTriangle.getVertexC(), point);
            TextureTriangle triangleC = new TextureTriangle(bitmap, containingTriangle.getVertexC(), containingTriangle.getVertexA(), point);

            triangles.add(triangleA);
            triangles.add(triangleB);
            triangles.add(triangleC);
            // The removed triangle's vertices are still read below to name the three outer edges
            // for legalizing.
            triangles.remove(containingTriangle);

            legalizeEdge(point, triangleA, new Segment(containingTriangle.getVertexA(), containingTriangle.getVertexB()));
            legalizeEdge(point, triangleB, new Segment(containingTriangle.getVertexB(), containingTriangle.getVertexC()));
            legalizeEdge(point, triangleC, new Segment(containingTriangle.getVertexC(), containingTriangle.getVertexA()));
        }
    }

    public void insertPointIfValid(@NonNull Point point) {

        // Inactive points are skipped, and unlike insertPoint this method never adds to the points
        // list.
        if (!point.isActive()) {
            return;
        }

        TextureTriangle containingTriangle = null;
        for (TextureTriangle triangle : triangles) {
            if (triangle.containsPoint(point)) {
                containingTriangle = triangle;
                break;
            }
        }

        if (containingTriangle != null) {
            TextureTriangle triangleA = new TextureTriangle(bitmap, containingTriangle.getVertexA(), containingTriangle.getVertexB(), point);
            TextureTriangle triangleB = new TextureTriangle(bitmap, containingTriangle.getVertexB(), containingTriangle.getVertexC(), point);
            TextureTriangle triangleC = new TextureTriangle(bitmap, containingTriangle.getVertexC(), containingTriangle.getVertexA(), point);

            triangles.add(triangleA);
            triangles.add(triangleB);
            triangles.add(triangleC);
            triangles.remove(containingTriangle);

            legalizeEdge(point, triangleA, new Segment(containingTriangle.getVertexA(), containingTriangle.getVertexB()));
            legalizeEdge(point, triangleB, new Segment(containingTriangle.getVertexB(), containingTriangle.getVertexC()));
            legalizeEdge(point, triangleC, new Segment(containingTriangle.getVertexC(), containingTriangle.getVertexA()));
        }
    }

    /**
     * Clears every triangle's cached data but keeps the triangles, then requests garbage
     * collection.
     */
    public void recycle() {
        for (TextureTriangle it : triangles) {
            it.clearCache();
        }
        System.gc();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns the field itself, so callers see and change the live list.
     */
    public List<Point> getPoints() {
        return points;
    }

    /**
     * Restores the starting triangulation; the points list is not cleared.
     */
    public void reset() {
        triangles.clear();
        triangles.addAll(TextureTriangle.splitIntoTriangles(bitmap));
    }

    public List<TextureTriangle> getTriangles() {
        return triangles;
    }

    public void removePoints(List<Point> points) {
        this.points.removeAll(points);
    }

    public Bitmap renderTriangles(Bitmap.Config config) {
        // Output matches the source size, and triangles that fail isValid are not drawn.
        Bitmap renderedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas renderCanvas = new Canvas(renderedBitmap);
        for (TextureTriangle triangle : getTriangles()) {
            if (triangle.isValid()) {
                triangle.drawTextured(renderCanvas, config);
            }
        }
        return renderedBitmap;
    }

    /** The mesh drawn with its triangles as they are now. */
    public Bitmap toBitmap(Bitmap.Config config) {
        return renderTriangles(config);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        for (TextureTriangle it : triangles) {
            it.setSourceBitmap(bitmap);
        }
    }

    /**
     * Makes each unlocked point's current position its new original; locked points keep theirs.
     */
    public void normalizePoints() {
        for (Point it : getPoints()) {
            if (!it.isLocked())
                it.setOrig(it.getPosX(), it.getPosY());
        }
    }
}
