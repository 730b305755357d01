/*
 * Pairs two points as an undirected edge, so a segment and its reverse count as equal.
 */
package com.syneno.function.di.model;

public class Segment {

    // starting point
    public Point start;

    // ending point
    public Point end;

    public Segment(Point _start, Point _end) {
        this.start = _start;
        this.end = _end;
    }

    public boolean equals(Object object) {
        if (!(object instanceof Segment)) {
            return false;
        }
        Segment test = (Segment) object;
        // Either orientation matches, using Point.equals, which treats points as equal by position
        // or by a shared nonzero id.
        return ((test.start.equals(this.start) && test.end.equals(this.end))
                || (test.start.equals(this.end) && test.end.equals(this.start)));
    }

    public int hashCode() {
        // order-independent, so reversed segments share a hash code
        return this.start.hashCode() + this.end.hashCode();
    }

    /**
     * Rise over run from start to end: (0,0) to (2,4) gives 2; equal x values give infinity or NaN
     * under float division.
     */
    public float slope() {
        return ((this.end.getPosY() - this.start.getPosY())
                / (this.end.getPosX() - this.start.getPosX()));
    }

}
