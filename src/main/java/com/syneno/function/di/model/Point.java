package com.syneno.function.di.model;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.absbase.utils.ResourceUtils;

/**
 * 控点数据对象，实现Android Parcelable接口
 */
public class Point implements Parcelable, Cloneable {
    public static final Creator CREATOR = new PointCreator();
    /**
     * Each row references tb_projeto(id), so that table must exist when foreign keys are enforced.
     */
    public static String CREATE_TABLE_SQL = "CREATE TABLE tb_ponto("
            + "id INTEGER PRIMARY KEY," + "id_projeto INTEGER NOT NULL,"
            + "xInit REAL NOT NULL," + "yInit REAL NOT NULL,"
            + "xFim REAL NOT NULL," + "yFim REAL NOT NULL,"
            + "estatico INTEGER NOT NULL, " +
            "validstate INTEGER NOT NULL, " +
            "FOREIGN KEY(id_projeto) REFERENCES tb_projeto(id))";
    public static String DROP_TABLE_SQL = "DROP TABLE IF EXISTS tb_ponto";

    private static float HANDLE_RADIUS = 8.0f;
    private static float STROKE_WIDTH = 4f;

    private long pointId;

    // 原始坐标/保存下来的坐标
    private float origX, origY;

    // 终点坐标
    private float endX, endY;

    // current x position in view
    private float posX;

    // current y position in view
    private float posY;

    private boolean locked = false;

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean selected = false;

    /**
     * Colours are resolved from resources each time a Point is built.
     */
    private int unselectedColor = ResourceUtils.getColor(com.kooky.R.color.point_unselect_color);
    private int selectedColor = ResourceUtils.getColor(com.kooky.R.color.point_select_color);
    private int changeColor = ResourceUtils.getColor(com.kooky.R.color.point_change_color);

    private boolean active = true;

    private boolean highlighted = false;

    /**
     * Start, end and orig all begin at the same spot.
     */
    public Point(float x, float y, boolean fixed) {
        posX = x;
        posY = y;
        endX = x;
        endY = y;
        origX = x;
        origY = y;
        locked = fixed;

        initPaints();

        active = true;
    }

    public Point(float ox, float oy, float ex, float ey) {
        posX = ox;
        posY = oy;
        endX = ex;
        endY = ey;
        origX = ox;
        origY = oy;
        locked = false;

        initPaints();

        active = true;
    }

    /**
     * Fields must be read in the order writeToParcel writes them: id, posX, posY, locked, endX,
     * endY. Orig coordinates are not part of the parcel.
     */
    public Point(Parcel in) {
        pointId = in.readLong();
        posX = in.readFloat();
        posY = in.readFloat();
        locked = in.readInt() == 1;
        endX = in.readFloat();
        endY = in.readFloat();

        initPaints();
    }

    private void initPaints() {
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(unselectedColor);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(4f);
    }

    /**
     * The copy is shallow, so the clone shares fillPaint and strokePaint. Drawing one therefore
     * changes the paint state of the other.
     */
    @Override
    public Point clone() throws CloneNotSupportedException {
        return (Point) super.clone();
    }

    public float getOrigX() {
        return this.origX;
    }

    public float getOrigY() {
        return this.origY;
    }

    /**
     * Checks whether the given coordinates lie within this point's bounds
     *
     * @param x      x coord
     * @param y      y coord
     * @param tolerance finger tolerance
     * @return true if point is hit
     */
    public boolean hitTest(float x, float y, float tolerance) {
        // The hit area is the rectangle from pos to end, grown by the tolerance. Example: pos
        // (10,10), end (20,30), tolerance 5 gives x 5..25, y 5..35. An end left of or above pos
        // spans the same rectangle.
        return new RectF(Math.min(posX, endX) - tolerance, Math.min(posY, endY) - tolerance,
                Math.max(posX, endX) + tolerance, Math.max(posY, endY) + tolerance).contains(x, y);
    }

    public void scaleHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Calculates the midpoint between this point and another point
     *
     * @param other the other point
     * @return the midpoint
     */
    public Point midpoint(Point other) {
        // Uses current positions only; the result is locked.
        return new Point((other.getPosX() + getPosX()) / 2, (other.getPosY() + getPosY()) / 2, true);
    }

    /**
     * Calculates the distance between this point and another point
     *
     * @param other the other point
     * @return the distance
     */
    public double distanceTo(Point other) {
        final float dx = other.getPosX() - getPosX();
        final float dy = other.getPosY() - getPosY();
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns true if this point is within threshold distance of another point
     *
     * @param other the other point
     * @param thresh  the distance
     * @return true if within threshold, false otherwise
     */
    public boolean isWithin(Point other, double thresh) {
        // The boundary is inclusive: a distance equal to thresh counts as within.
        return other.distanceTo(this) <= thresh;
    }

    /**
     * Calculates the slope of the line between two points in 2D space
     *
     * @param other the other point
     * @return the slope (a number)
     */
    public float slopeTo(Point other) {
        // Equal x values give an infinite slope, or NaN when both points coincide.
        float result = (other.getPosY() - this.posY) / (other.getPosX() - this.posX);
        return result;
    }

    /**
     * Translate this point by dx and dy
     *
     * @param dx x distance
     * @param dy y distance
     */
    public void translate(float dx, float dy) {
        // All three coordinate pairs move together, so their offsets from each other stay the
        // same.
        this.posX += dx;
        this.posY += dy;
        this.origX += dx;
        this.origY += dy;
        this.endX += dx;
        this.endY += dy;
    }

    /**
     * Copy all coordinates from another point into this point
     *
     * @param other the other point
     */
    public void copyFrom(Point other) {
        // Only coordinates are copied; id, flags and paints keep their values.
        this.posX = other.posX;
        this.posY = other.posY;
        this.origX = other.origX;
        this.origY = other.origY;
        this.endX = other.endX;
        this.endY = other.endY;
    }

    /**
     * Get the x position
     *
     * @return x position
     */
    public float getPosX() {
        return this.posX;
    }

    /**
     * Set the x position
     *
     * @param x x position
     */
    public void setPosX(float x) {
        this.posX = x;
    }

    /**
     * Get the y position
     *
     * @return y position
     */
    public float getPosY() {
        return this.posY;
    }

    /**
     * Set the y position
     *
     * @param y y position
     */
    public void setPosY(float y) {
        this.posY = y;
    }

    public void setEndX(float x) {
        endX = x;
    }

    public void setEndY(float y) {
        endY = y;
    }

    public float getEndX() {
        return this.endX;
    }

    public float getEndY() {
        return this.endY;
    }

    /**
     * Set the selected property
     *
     * @param over the new selected property
     */
    public void setSelected(boolean over) {
        this.selected = over;
    }

    /**
     * Get the selected property
     *
     * @return whether or not this point is selected
     */
    public boolean isSelected() {
        return this.selected;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * Get the locked property
     *
     * @return true if locked, false if not.
     */
    public boolean isLocked() {
        return this.locked;
    }

    public void setActive(boolean act) {
        this.active = act;
    }

    /** Property-style access for Kotlin callers (point.active, point.selected, ...). */
    public boolean getActive() {
        return active;
    }

    public boolean getSelected() {
        return selected;
    }

    public boolean getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        scaleHighlighted(highlighted);
    }

    public boolean getLocked() {
        return locked;
    }

    /** True for a free point that has been given a motion (its end differs from its position). */
    public boolean isAnimated() {
        return active && !locked && (endX != posX || endY != posY);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Display a descriptive String for this object
     *
     * @return String describing this point
     */
    public String toString() {
        return "P" + pointId + ": (" + getPosX() + "," + getPosY() + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Keep this order in step with the Parcel constructor.
        dest.writeLong(pointId);
        dest.writeFloat(posX);
        dest.writeFloat(posY);
        // locked travels as an int, 1 for true, and is read back with == 1.
        dest.writeInt(locked ? 1 : 0);
        dest.writeFloat(endX);
        dest.writeFloat(endY);
    }

    public void setPointId(long id) {
        this.pointId = id;
    }

    public long getPointId() {
        return this.pointId;
    }

    /**
     * Pos and end are multiplied and orig is reset to the scaled pos. Id, locked and active are
     * carried over, but selected and highlighted are not.
     */
    public Point scaled(float factor) {
        Point scaled = new Point(posX * factor, posY * factor, endX * factor, endY * factor);
        scaled.setPointId(this.getPointId());
        scaled.locked = this.locked;
        scaled.setActive(this.active);
        return scaled;
    }

    /**
     * Setting an end always unlocks the point.
     */
    public void setEnd(float x, float y) {
        this.endX = x;
        this.endY = y;
        this.locked = false;
    }

    public void setOrig(float x, float y) {
        this.origX = x;
        this.origY = y;
    }

    /**
     * Parcelable.Creator class
     */
    static class PointCreator implements Parcelable.Creator {
        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }

        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }
    }

    @Override
    public int hashCode() {
        // equals matches on position or on id, so no single field is shared by all equal points.
        return 0;
    }

    @Override
    public boolean equals(Object other_obj) {
        // 如果内容相等则认为相等
        if (!(other_obj instanceof Point)) {
            return false;
        }
        Point other_pto = (Point) other_obj;
        // Object.equals is identity, so a point always equals itself.
        if (super.equals(other_obj) == true) {
            return true;
        }
        // Only the current position is compared, with exact float equality; end and orig
        // coordinates are ignored.
        if (this.posX == other_pto.posX && this.posY == other_pto.posY) {
            return true;
        }

        // Id 0 never counts as a match, so two points that both still hold the default id are not
        // equal on that basis alone.
        if (this.pointId != 0 && this.pointId == other_pto.pointId) {
            return true;
        }

        return false;
    }

    public void drawConnector(Canvas canvas, int alph, float scale, boolean isNodePoint, android.graphics.Point controlPoint) {
        strokePaint.setAlpha(alph);
        strokePaint.setAntiAlias(true);
        if (selected) {
            strokePaint.setColor(selectedColor);
            // Example: scale 4 gives max(1, 2) = 2. A selected stroke never goes under 2 and an
            // unselected one never under 4/3.
            strokePaint.setStrokeWidth(Math.max(STROKE_WIDTH / scale, STROKE_WIDTH / 2));
        } else {
            strokePaint.setColor(isHighlighted() ? changeColor : unselectedColor);
            strokePaint.setStrokeWidth(Math.max(STROKE_WIDTH / 2.0f / scale, STROKE_WIDTH / 3));
        }

        final float startX = this.getPosX(), stopX = this.getEndX(),
                startY = this.getPosY(), stopY = this.getEndY();

        // Dashes are 12 px drawn and 8 px gap.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
        // This fixed width replaces the scale-dependent width set above, so connector lines are
        // always 4 px wide.
        strokePaint.setStrokeWidth(4f);

        //画线
        if (controlPoint != null && isNodePoint == false) {
            Path path = new Path();
            strokePaint.setStyle(Paint.Style.STROKE);
            path.reset();
            path.moveTo(startX, startY);
            path.quadTo(controlPoint.x, controlPoint.y, stopX, stopY);
            canvas.drawPath(path, strokePaint);
        } else {
            canvas.drawLine(startX, startY, stopX, stopY, strokePaint);
        }

        if (isNodePoint == true) {
            // reset also clears the dash effect, so the arrow head is drawn solid. Style, caps,
            // colour and alpha must therefore be set again after it.
            strokePaint.reset();
            strokePaint.setFilterBitmap(true);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setAlpha(alph);
            strokePaint.setAntiAlias(true);
            if (selected) {
                strokePaint.setColor(selectedColor);
                strokePaint.setStrokeWidth(Math.max(STROKE_WIDTH / scale, STROKE_WIDTH / 2));
            } else {
                strokePaint.setColor(isHighlighted() ? changeColor : unselectedColor);
                strokePaint.setStrokeWidth(Math.max(STROKE_WIDTH / 2.0f / scale, STROKE_WIDTH / 3));
            }
            strokePaint.setStrokeWidth(4f);

            final float xLength = stopX - startX;
            final float yLength = stopY - startY;

            // arrow head at the end of the line
            final float ratio = (float) (1.4f / (Math.sqrt(xLength * xLength + yLength * yLength) / 8f));
            final float offsetX = xLength * (1f - ratio);
            final float offsetY = yLength * (1f - ratio);
            final float notOffX = xLength * ratio;
            final float notOffY = yLength * ratio;

            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            // (notOffY, -notOffX) is perpendicular to the line, so the two arms sit on either side
            // of it. This arm alone is shifted by one pixel in x and y.
            path.moveTo(startX + offsetX + notOffY + 1f, startY + offsetY - notOffX + 1f);
            path.lineTo(stopX, stopY);
            path.lineTo(startX + offsetX - notOffY, startY + offsetY + notOffX);
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, strokePaint);
        }


    }

    public void drawHandle(Canvas canvas, int alph, float scale) {
        fillPaint.setAlpha(alph);

        if (selected) {
            fillPaint.setColor(selectedColor);
        } else {
            fillPaint.setColor(isHighlighted() ? changeColor : unselectedColor);
        }
        // The radius shrinks with zoom but never below half its base size. Example: scale 0.5
        // gives 16, scale 4 gives max(2, 4) = 4.
        float radius = Math.max(HANDLE_RADIUS / scale, HANDLE_RADIUS / 2);

        radius = selected ? radius * 1.0f : radius;
        canvas.drawCircle(getPosX(), getPosY(), radius, fillPaint);
    }

}
