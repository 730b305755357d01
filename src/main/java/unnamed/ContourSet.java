/*
 * Holds an indexed group of collage layouts, each paired with image attributes, plus closed, hole
 * and looping flags, and finds where other layouts share an edge with a chosen one. add appends to
 * two parallel lists and keeps size in step, and getContour and getAttribute return null past the
 * end. findCrossings walks every edge of each other layout and matches it against the reference
 * layout's edges by shared endpoint and similar slope. Each match becomes a DragPoint with a
 * midpoint, extent, rotation angle and offset, measured on points converted by getOffsetPoint.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ContourSet {
    /**
     * This list runs parallel to contours: entry i holds the attributes for layout i, and both
     * lists grow only together through the add methods.
     */
    private ArrayList<ImageAttributes> attributes;
    private ArrayList<CollageLayout> contours;
    /**
     * This is an identifier checked by isIndex, not a position in the lists.
     */
    private int index = 0;
    /**
     * pivot and count start at -1, which keeps the count-based test in isLooping false until
     * setCount stores a positive value.
     */
    private int pivot = -1;
    private int count = -1;
    /**
     * size caches contours.size() after every add, and getContour and getAttribute check indexes
     * against it.
     */
    private int size;
    private boolean hasHole = false;
    private boolean closed;
    private boolean looping = false;

    public ContourSet(int index) {
        this.index = index;
        contours = new ArrayList<>();
        attributes = new ArrayList<>();
        size = 0;
    }

    /**
     * Only the first and second points are compared. Quads match when their slopes differ by under
     * 0.013, or both are horizontal, or both are vertical; one of each never matches.
     */
    private boolean isSameQuad(final  Quad quadA,  final Quad quadB) {
        if ((quadA.second.x != quadA.first.x)&&(quadB.second.x != quadB.first.x)) {
            if ((quadA.second.y != quadA.first.y)&&(quadB.second.y != quadB.first.y)) {
                float k1 = (quadA.second.y - quadA.first.y) / (quadA.second.x - quadA.first.x);
                float k2 = (quadB.second.y - quadB.first.y) / (quadB.second.x - quadB.first.x);
                return Math.abs(k1 - k2) < 0.013f;
            }
            // Here both edges are non-vertical and at least one is horizontal, so they match only
            // if both are horizontal.
            return quadA.second.y == quadA.first.y && quadB.second.y == quadB.first.y;
        }
        // Here at least one edge is vertical, so they match only if both are vertical.
        return quadA.second.x == quadA.first.x && quadB.second.x == quadB.first.x;
    }

    @Override
    public ContourSet clone()
    {
        // The copy gets a clone of each layout, but the attribute objects are passed as the same
        // references rather than copied.
        ContourSet cs = new ContourSet(index);
        if (contours != null) {
            for (int i = 0; i < contours.size(); i++) {
                cs.add(contours.get(i).clone(), getAttribute(i));
            }
        }
        cs.setClosed(closed);
        cs.setHasHole(hasHole);
        cs.setLooping(looping);
        // pivot and count are copied as stored, so the copy's isLooping gives the same answer as
        // the original.
        cs.setPivot(pivot);
        cs.setCount(count);

        return cs;
    }

    public boolean isLooping()
    {
        // The count test is also true when the last counted position lies fewer than three places
        // after pivot. With count 5 and pivot 2, 5-1-2 = 2, so the result is true. With pivot 1 it
        // gives 3, so the result is false unless the flag is set.
        return looping || (count > 0 && (count - 1 - pivot) < 3);
    }

    public void setLooping(boolean l)
    {
        looping = l;
    }

    public boolean isIndex(int i) {
        return index == i;
    }

    public void setHasHole(boolean h) {
        hasHole = h;
    }

    public boolean hasHole() {
        return hasHole;
    }

    public ImageAttributes getAttribute(int i) {
        // An index at or past size gives null instead of throwing, but a negative index still
        // throws from the list.
        if (i < size) {
            return attributes.get(i);
        } else {
            return null;
        }
    }

    public void add(CollageLayout contour, ImageAttributes attribute) {
        contours.add(contour);
        attributes.add(attribute);
        size = contours.size();
    }

    public void setClosed(boolean c) {
        closed = c;
    }

    public void setCount(int c) {
        count = c;
    }

    public void setPivot(int c) {
        pivot = c;
    }

    public int size() {
        return size;
    }

    /**
     * The layout is paired with a new default attribute object, so the two lists stay the same
     * length.
     */
    public void add(CollageLayout contour) {
        contours.add(contour);
        attributes.add(ImageAttributesFactory.createDefault());
        size = contours.size();
    }

    public List<DragPoint> findCrossings(CollageLayout contourRef,float xPos, float yPos, int ratio) {
        List<DragPoint> res = new ArrayList<>();
        // A closed set or a null reference gives an empty list.
        if (isClosed() || contourRef == null) return res;

        int refIndex = -1;
        // The reference layout's own position is found with equals so it can be skipped below; if
        // the layout is not in this set, no crossings are reported.
        for (int i = 0; i < size; i++) {
            if (contourRef.equals(getContour(i))) {
                refIndex = i;
                break;
            }
        }
        if (refIndex == -1) return res;

        for (int i = 0; i < size; i++) {
            if (i == refIndex) continue;
            CollageLayout contourA = getContour(i);
            int pointCountA = contourA.pointCount();
            for (int j = 0; j < pointCountA; j++) {
                // Neighbour indexes wrap around the point ring. For 4 points and j=3, next is 0,
                // nnext is 1 and prev is 2.
                int nextj = j+1;
                if (nextj >= pointCountA) {
                    nextj = 0;
                }
                int prevj = j-1;
                int nnextj = nextj+1;
                if (prevj < 0) {
                    prevj = pointCountA-1;
                }
                if (nnextj >= pointCountA) {
                    nnextj = 0;
                }

                DragOffset orig = contourA.getPoint(j);
                DragOffset next = contourA.getPoint(nextj);
                DragOffset prev = contourA.getPoint(prevj);
                DragOffset nnext = contourA.getPoint(nnextj);

                // This skips an edge whose two ends share an x, or a y, equal to 0 or 1, that is,
                // an edge lying on one of those four lines.
                boolean x0 = orig.x == next.x && (next.x == 0 || next.x == 1);
                boolean y0 = orig.y == next.y && (next.y == 0 || next.y == 1);

                if (x0 || y0) continue; // boundary point test

                int pointCountB = contourRef.pointCount();
                for (int z = 0; z < pointCountB; z++) {
                    int nextz = z+1;
                    if (nextz >= pointCountB) {
                        nextz = 0;
                    }
                    int prevz = z-1;
                    int nnextz = nextz+1;
                    if (prevz < 0) {
                        prevz = pointCountB-1;
                    }
                    if (nnextz >= pointCountB) {
                        nnextz = 0;
                    }

                    DragOffset origRef = contourRef.getPoint(z);
                    DragOffset nextRef = contourRef.getPoint(nextz);
                    DragOffset prevRef = contourRef.getPoint(prevz);
                    DragOffset nnextRef = contourRef.getPoint(nnextz);
                    boolean isCross = false;
                    // An edge matches when one of its endpoints equals the reference edge's start
                    // and the slopes agree. In the second case the quad is built reversed so that
                    // its first point is the shared one.
                    if (orig.sameAs(origRef)) {
                        isCross = isSameQuad(new Quad(orig, next, prev, nnext), new Quad(origRef, nextRef, prevRef, nnextRef));
                    } else if (next.sameAs(origRef)) {
                        isCross = isSameQuad(new Quad(next, orig, nnext, prev), new Quad(origRef, nextRef, prevRef, nnextRef));
                    }

                    if (isCross) {
                        float angleOfRot;
                        float ytangle;
                        // These are the endpoints of the matched reference edge, converted by
                        // getOffsetPoint using the caller's position and ratio. Every angle,
                        // extent and offset below comes from them.
                        DragOffset a = contourRef.getOffsetPoint(z, xPos, yPos, ratio);
                        DragOffset b = contourRef.getOffsetPoint(nextz, xPos, yPos, ratio);

                        boolean vertical = false;

                        // vertical is true for an exactly vertical edge or one steeper than 45
                        // degrees, where |dx/dy| < 1. Exactly 45 degrees and exactly horizontal
                        // edges stay non-vertical.
                        if (a.x != b.x) {
                            if (a.y != b.y) {
                                float k1 = (a.x - b.x) / (a.y - b.y);
                                vertical = k1 > -1 && k1 < 1;
                            }
                        } else {
                            vertical = true;
                        }
                        float deltaX = Math.abs(b.x - a.x);
                        float deltaY = Math.abs(b.y - a.y);
                        if (!vertical)
                        {
                            float tangent;
                            // In this branch the angle is measured from the horizontal. For
                            // example, deltaX 4 and deltaY 3 give atan(0.75), about 36.87 degrees,
                            // and ytangle = sin(36.87°)*4/4 = 0.6.
                            if (deltaX == 0) tangent = 0;
                            else
                                tangent = deltaY / deltaX;
                            angleOfRot = (float)(180 * Math.atan(tangent) / Math.PI);
                            angleOfRot = Math.abs(angleOfRot);
                            ytangle = Math.abs((float)Math.sin(Math.PI * angleOfRot/180) * deltaX / 4);

                            // When x and y move in opposite directions, the angle is made negative
                            // and ytangle stays positive; otherwise ytangle is negated instead.
                            if ((b.x > a.x && b.y < a.y) || (b.x < a.x && b.y > a.y))
                                angleOfRot = -angleOfRot;
                            else
                                ytangle = -ytangle;
                        }
                        else
                        {
                            float tangent;
                            // In this branch the angle is measured from the vertical using
                            // deltaX/deltaY, and ytangle scales with deltaY. deltaY is 0 here only
                            // when both endpoints coincide.
                            if (deltaY == 0) tangent = 0;
                            else
                                tangent = deltaX / deltaY;
                            angleOfRot = (float)(180 * Math.atan(tangent) / Math.PI);
                            angleOfRot = Math.abs(angleOfRot);
                            ytangle = Math.abs((float)Math.sin(Math.PI * angleOfRot/180) * deltaY / 4);

                            // The sign rule differs from the other branch: both values are negated
                            // together unless x and y move in opposite directions.
                            if (!((b.x > a.x && b.y < a.y) || (b.x < a.x && b.y > a.y))) {
                                angleOfRot = -angleOfRot;
                                ytangle = -ytangle;
                            }
                        }
                        // Each match adds one point at the edge midpoint, and nothing removes
                        // duplicates, so one reference edge can yield several points.
                        res.add(new DragPoint((a.x+b.x)/2, (a.y+b.y)/2, deltaX, deltaY, angleOfRot, ytangle, vertical));
                    }
                }
            }
        }
        return res;
    }

    public boolean isClosed() {
        return closed;
    }

    public CollageLayout getContour(int i) {
        if (i < size) {
            return contours.get(i);
        } else {
            return null;
        }
    }

    private class Quad {
        DragOffset first, second, third, fourth;

        public Quad(DragOffset f, DragOffset s, DragOffset t, DragOffset fo) {
            first = f;
            second = s;
            third = t;
            fourth = fo;
        }
    }
}
