/*
 * Draws one triangular piece of a bitmap, warped from its vertices' current positions to their
 * original positions, and draws an outline or translucent fill over it for editing. The
 * constructor records the three vertex points, computes their bounding box once and sets up the
 * paints. cropBitmap copies the triangle out of the source bitmap into a cached crop of that box,
 * and drawTextured maps the crop with an affine matrix. The cache lasts until clearCache or
 * setSourceBitmap is called. Geometry helpers cover point-in-triangle tests, shared edges,
 * opposite vertices and the circumcenter, and splitIntoTriangles builds two triangles covering a
 * whole bitmap plus a margin.
 */
package com.syneno.function.di.model;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.ArrayList;

import unnamed.ToolsController;

public class TextureTriangle implements Cloneable {
    /**
     * draw divides this by its scale argument before use, for both the dashed and the fill stroke.
     */
    private static float baseStrokeWidth = 0.8f;
    /**
     * Dash pattern is dashLength drawn, then twice that as gap, e.g. 8 on and 16 off.
     */
    public static float dashLength = 8f;
    /**
     * When true, draw skips the fill for a triangle whose vertices are all locked.
     */
    private boolean selected = false;
    private Point vertexA;
    private Point vertexB;
    private Point vertexC;
    /**
     * Bounding box of the vertices, taken only in the constructor; minX and minY are clamped at 0,
     * while maxX and maxY are not clamped to the bitmap size.
     */
    private float minX, maxX, minY, maxY;
    /**
     * Crop rectangle chosen by cropBitmap; drawTextured subtracts cropX and cropY to express the
     * vertices in the crop's own coordinates.
     */
    private float cropWidth, cropHeight, cropX, cropY;
    private Bitmap sourceBitmap;
    private BitmapShader shader;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills with the source bitmap through a repeating shader, so drawing the triangle path with
     * it copies the source pixels inside the triangle at the same coordinates.
     */
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public TextureTriangle(Bitmap bitmap, Point vertA, Point vertB, Point vertC) {
        sourceBitmap = bitmap;
        shader = new BitmapShader(
                bitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
        );

        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setShader(shader);
        maskPaint.setStrokeWidth(10f);

        // maxX and maxY start at 0, not negative infinity, so if every vertex has a negative x,
        // maxX stays 0.
        maxX = 0;
        minX = Float.MAX_VALUE;
        maxY = 0;
        minY = Float.MAX_VALUE;

        vertexA = vertA;
        vertexB = vertB;
        vertexC = vertC;

        Point[] points = {vertB, vertA, vertC};
        for (int i = 0; i < 3; i++) {
            minX = Math.min(minX, points[i].getPosX());
            minY = Math.min(minY, points[i].getPosY());
            maxX = Math.max(maxX, points[i].getPosX());
            maxY = Math.max(maxY, points[i].getPosY());
        }
        // Vertices may lie off the bitmap, e.g. at -offset from splitIntoTriangles, and this clamp
        // keeps the crop origin from being negative.
        minX = Math.max(minX, 0);
        minY = Math.max(minY, 0);

        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setFilterBitmap(true);
        dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength * 2}, 0));
        dashedPaint.setStrokeWidth(baseStrokeWidth);
        dashedPaint.setColor(Color.BLUE);
        fillPaint.setStrokeWidth(baseStrokeWidth);
        dashedPaint.setFilterBitmap(true);
        fillPaint.setColor(ToolsController.getFillColor());
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
    }

    private Bitmap croppedBitmap;

    /**
     * Builds the crop only once and returns the cached bitmap afterwards; if building fails, it
     * returns null and the next call tries again.
     */
    private Bitmap cropBitmap(Bitmap.Config config) {
        if (croppedBitmap == null) {
            // Uses the full source size, so vertex coordinates serve directly as pixel positions;
            // pixels outside the triangle keep the new bitmap's initial contents.
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), config);
            Path drawPath = new Path();
            drawPath.moveTo(vertexA.getPosX(), vertexA.getPosY());
            drawPath.lineTo(vertexB.getPosX(), vertexB.getPosY());
            drawPath.lineTo(vertexC.getPosX(), vertexC.getPosY());
            drawPath.close();
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPath(drawPath, maskPaint);

            try {
                cropX = minX;
                cropY = minY;
                cropWidth = maxX - minX;
                cropHeight = maxY - minY;
                // Bitmap.createBitmap rejects zero or negative sizes, so each side is raised to at
                // least 1.
                cropWidth = Math.max(cropWidth, 1);
                cropHeight = Math.max(cropHeight, 1);
                // Trims the crop to the bitmap edge: with height 100, minY 90 and cropHeight 20,
                // the sum 110 exceeds 100, so cropHeight becomes 10.
                if (Math.round(cropHeight) + Math.round(minY) > bitmap.getHeight()) {
                    cropHeight = bitmap.getHeight() - Math.round(minY);
                }
                if (Math.round(cropWidth) + Math.round(minX) > bitmap.getWidth()) {
                    cropWidth = bitmap.getWidth() - Math.round(minX);
                }
                // When minX is at or beyond the width, the trim above gives a width of zero or
                // less. For example, width 100 and minX 120 give -20, so the last column, x 99, is
                // taken at width 1.
                if (cropWidth < 1) {
                    cropX = bitmap.getWidth() - 1;
                    cropWidth = 1;
                }
                if (cropHeight<1){
                    cropY = bitmap.getHeight() - 1;
                    cropHeight = 1;
                }
                // The casts truncate the crop rectangle rather than round it.
                croppedBitmap = Bitmap.createBitmap(bitmap, (int) cropX, (int) cropY, (int) cropWidth, (int) cropHeight);

            } catch (Exception e) {
                // Any failure leaves croppedBitmap null, so this call returns null.
                e.getMessage();
            }

        }
        return croppedBitmap;
    }

    /**
     * Splits the bitmap area, extended by a margin, into two triangles
     * @param bitmap      The background bitmap image
     * @return the two triangles covering the bitmap
     */
    public static ArrayList<TextureTriangle> splitIntoTriangles(Bitmap bitmap) {
        ArrayList<TextureTriangle> textureTriangles = new ArrayList<>();
        int aspectRatio = bitmap.getWidth() / bitmap.getHeight();

        float offsetFactor = 0.1f;
        // The margin is 10% of the width on every side, vertical included: a 200x100 bitmap gets
        // corners from (-20,-20) to (220,120).
        float offset = bitmap.getWidth() * offsetFactor;
        Point topLeft = new Point(-1 * offset, -1 * offset, true);
        Point topRight = new Point(bitmap.getWidth() + offset, -1 * offset, true);
        Point bottomRight = new Point(bitmap.getWidth() + offset, bitmap.getHeight() + offset, true);
        Point bottomLeft = new Point(-1 * offset, bitmap.getHeight() + offset, true);
        // Both triangles contain topLeft and bottomRight, so they share that diagonal as an edge.
        TextureTriangle textureTriangleA = new TextureTriangle(bitmap, topLeft, topRight, bottomRight);
        TextureTriangle textureTriangleB = new TextureTriangle(bitmap, bottomRight, bottomLeft, topLeft);
        // Both start selected, so draw does not fill them.
        textureTriangleA.setSelected(true);
        textureTriangleB.setSelected(true);
        textureTriangles.add(textureTriangleA);
        textureTriangles.add(textureTriangleB);

        return textureTriangles;
    }

    private void drawEdge(Canvas canvas, Point startPoint, Point endPoint, boolean onCenter) {
        // Draws a solid edge with fillPaint when both ends are locked, and otherwise a dashed edge
        // only if onCenter is set; draw always passes false.
        if (startPoint.isLocked() && endPoint.isLocked()) {
            canvas.drawLine(
                    startPoint.getPosX(),
                    startPoint.getPosY(),
                    endPoint.getPosX(),
                    endPoint.getPosY(),
                    fillPaint
            );
        } else if (onCenter) {
            canvas.drawLine(
                    startPoint.getPosX(),
                    startPoint.getPosY(),
                    endPoint.getPosX(),
                    endPoint.getPosY(),
                    dashedPaint
            );
        }
    }

    private float crossProduct(Point pointA, Point pointB, Point pointC) {
        // Returns (A−C)×(B−C); its sign tells which side of the line through B and C point A lies
        // on.
        return (pointA.getPosX() - pointC.getPosX()) * (pointB.getPosY() - pointC.getPosY()) - (pointB.getPosX() - pointC.getPosX()) * (pointA.getPosY() - pointC.getPosY());
    }

    /**
     * Get the shared edge of 2 triangles
     */
    public Segment sharedEdge(TextureTriangle textureTriangle) {
        Segment segment = null;
        // Checks the other triangle's edges in the order AB, BC, CA, matching by equals, and
        // returns the first whose two ends are both vertices here, or null if none match.
        if (hasEdge(textureTriangle.getVertexA(), textureTriangle.getVertexB())) {
            segment = new Segment(textureTriangle.getVertexA(), textureTriangle.getVertexB());
        } else if (hasEdge(textureTriangle.getVertexB(), textureTriangle.getVertexC())) {
            segment = new Segment(textureTriangle.getVertexB(), textureTriangle.getVertexC());
        } else if (hasEdge(textureTriangle.getVertexC(), textureTriangle.getVertexA())) {
            segment = new Segment(textureTriangle.getVertexC(), textureTriangle.getVertexA());
        }
        return segment;
    }

    public void clearCache() {
        croppedBitmap = null;
    }

    @Override
    public TextureTriangle clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the copy shares its Point, Paint, Path and Bitmap
        // objects with the original.
        TextureTriangle clone = (TextureTriangle) super.clone();
        return clone;
    }

    public Point getVertexA() {
        return vertexA;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // Drops the cached crop so the next drawTextured crops the new bitmap.
        clearCache();
        this.sourceBitmap = bitmap;
        shader = new BitmapShader(
                bitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
        );
        maskPaint.setShader(shader);

    }

    public boolean isVertex(Point point) {
        return point.equals(vertexA) || point.equals(vertexB) || point.equals(vertexC);
    }

    /**
     * Arctangent of the summed absolute slopes from the opposite vertex to both ends of the segment
     */
    public double edgeAngle(Segment segment) {
        // If no opposite vertex is found, both slopes stay 0 and the result is atan(0) = 0.
        float slope1 = 0;
        float slope2 = 0;
        Point oppositeVertex = findOppositeVertex(segment);
        if (oppositeVertex != null) {
            Segment segment1 = new Segment(oppositeVertex, segment.start);
            Segment segment2 = new Segment(oppositeVertex, segment.end);
            slope1 = Math.abs(segment1.slope());
            slope2 = Math.abs(segment2.slope());
        }
        return Math.atan(slope1 + slope2);
    }

    public Point findOppositeVertex(Segment segment) {
        // Returns the first vertex, in the order A, B, C, that equals neither end of the segment;
        // it gives null only when every vertex matches an end.
        if (!vertexA.equals(segment.start) && !vertexA.equals(segment.end)) {
            return vertexA;
        } else if (!vertexB.equals(segment.start) && !vertexB.equals(segment.end)) {
            return vertexB;
        } else if (!vertexC.equals(segment.start) && !vertexC.equals(segment.end)) {
            return vertexC;
        }
        return null;
    }

    public void drawTextured(Canvas canvas, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        Bitmap croppedBitmap = cropBitmap(config);
        // Vertex positions relative to the crop origin, which cropBitmap sets from the clamped minX and minY.
        float[] src = new float[]{vertexA.getPosX() - cropX, vertexA.getPosY() - cropY,
                vertexB.getPosX() - cropX, vertexB.getPosY() - cropY,
                vertexC.getPosX() - cropX, vertexC.getPosY() - cropY,};
        // Each vertex's current position, in crop coordinates, is mapped to its getOrigX/getOrigY
        // position.
        float[] dst = new float[]{vertexA.getOrigX(), vertexA.getOrigY(),
                vertexB.getOrigX(), vertexB.getOrigY(),
                vertexC.getOrigX(), vertexC.getOrigY()};

        // Three point pairs fix a full affine transform: translation, rotation, scale and shear.
        matrix.setPolyToPoly(src, 0, dst, 0, 3);
        // Before the triangle mapping, stretches the crop about its centre so it grows by 3 pixels
        // in width and height; a 100-pixel-wide crop is scaled by 1.03. The centre uses integer
        // division.
        matrix.preScale(
                (croppedBitmap.getWidth() + 3f) / croppedBitmap.getWidth(),
                (croppedBitmap.getHeight() + 3f) / croppedBitmap.getHeight(),
                croppedBitmap.getWidth() / 2,
                croppedBitmap.getHeight() / 2
        );
        canvas.drawBitmap(croppedBitmap, matrix, bitmapPaint);
    }

    public boolean containsPoint(Point point) {
        // The point is inside when all three cross products share a sign, which works for either
        // vertex winding; a zero result counts as non-negative.
        boolean signABP = crossProduct(point, vertexA, vertexB) < 0;
        boolean signBCP = crossProduct(point, vertexB, vertexC) < 0;
        boolean signCAP = Float.compare(crossProduct(point, vertexC, vertexA), 0.0f) < 0;

        return signABP == signBCP && signBCP == signCAP;
    }

    public Point getVertexC() {
        return vertexC;
    }

    public Point getVertexB() {
        return vertexB;
    }

    public void draw(Canvas canvas, float scale) {
        // Three cases: some vertex is unlocked, so only the locked edges are outlined; all are
        // locked and the triangle is not selected, so it is filled; otherwise nothing is drawn.
        if (!isValid()) {
            // Keeps the dashes in step with the scale: at scale 2 they are 4 on, 8 off, with a
            // stroke width of 0.4.
            dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashLength / scale, (dashLength * 2) / scale}, 0f));
            dashedPaint.setStrokeWidth(baseStrokeWidth / scale);
            drawEdge(canvas, vertexA, vertexB, false);
            drawEdge(canvas, vertexB, vertexC, false);
            drawEdge(canvas, vertexC, vertexA, false);
        } else if (!selected) {
            fillPaint.setStrokeWidth(baseStrokeWidth / scale);
            // The alpha is read again on each draw, while the fill color is set only once in the
            // constructor.
            fillPaint.setAlpha(ToolsController.getFillAlpha());
            path.reset();
            path.moveTo(vertexA.getPosX(), vertexA.getPosY());
            path.lineTo(vertexB.getPosX(), vertexB.getPosY());
            path.lineTo(vertexC.getPosX(), vertexC.getPosY());
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    public boolean isValid() {
        return vertexA.isLocked() && vertexB.isLocked() && vertexC.isLocked();
    }



    /**
     * Passes the circumcenter and the circumradius, taken as the distance from vertexA, to
     * Point.isWithin, and returns false for null.
     */
    public boolean isNearEdge(Point point) {
        if (point == null)
            return false;
        Point circumCenter = circumcenter();
        return point.isWithin(circumCenter, vertexA.distanceTo(circumCenter));
    }

    public boolean hasEdge(Point vertexA, Point vertexB) {
        return isVertex(vertexA) && isVertex(vertexB);
    }

    @Override
    public String toString() {
        return vertexA + " " + vertexB + " " + vertexC;
    }

    /**
     * Intersects the perpendicular bisectors of AB and BC, each written as y = S·x + C. When a
     * bisector slope comes out infinite, it uses the bisector of CA in its place.
     */
    public Point circumcenter() {
        Point midAB = vertexA.midpoint(vertexB);
        Point midBC = vertexB.midpoint(vertexC);
        float Sab = -1f / vertexA.slopeTo(vertexB);

        if (Float.isInfinite(Sab)) {
            midAB = vertexC.midpoint(vertexA);
            Sab = -1f / vertexC.slopeTo((vertexA));
        }
        float Sbc = -1f / vertexB.slopeTo((vertexC));
        if (Float.isInfinite(Sbc)) {
            midBC = vertexC.midpoint(vertexA);
            Sbc = -1f / vertexC.slopeTo((vertexA));
        }
        float Cab = midAB.getPosY() - Sab * midAB.getPosX();
        float Cbc = midBC.getPosY() - Sbc * midBC.getPosX();
        // Solves Sab·x + Cab = Sbc·x + Cbc for x, then substitutes x into the AB bisector line to
        // get y.
        float middleX = (Cab - Cbc) / (Sbc - Sab);
        float middleY = Sab * middleX + Cab;
        return new Point(middleX, middleY, true);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
