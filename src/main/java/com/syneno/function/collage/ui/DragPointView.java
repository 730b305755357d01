/*
 * Draws drag handles as rounded bars and finds which handle a touch hits. setDragPointList
 * supplies the handles and triggers a redraw; onDraw paints each one around its point, rotated by
 * its angle and shifted by its offset. hitTest checks the handles in list order and reports the
 * first one within reach, writing into the caller's DragOffset the vector from the touch to that
 * handle's centre so a drag can keep that relative position.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;

import java.util.List;

import unnamed.DragOffset;
import unnamed.DragPoint;

public class DragPointView extends View {

    private static final int touchRange = DeviceUtils.dpToPxInt(20.0f);

    private final int pointWidth = DeviceUtils.dpToPxInt(8);

    private final int cornerRadius = DeviceUtils.dpToPxInt(4);

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<DragPoint> dragPoints;

    private final RectF rect;

    private final int halfBorderWidth;

    public DragPointView(Context context) {
        super(context);
        paint.setColor(getResources().getColor(R.color.accent_color));
        rect = new RectF();
        halfBorderWidth = getResources().getDimensionPixelSize(R.dimen.image_collage_border_width) / 2;
    }

    /**
     * Returns the index of the first handle hit, or -1 when any argument is null, the list is
     * empty or nothing matches.
     */
    public int hitTest(Point point, DragOffset offset) {
        if (point == null || offset == null || dragPoints == null || dragPoints.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < dragPoints.size(); i++) {
            DragPoint dragPoint = dragPoints.get(i);

            // A zero-width handle is a vertical bar: a hit needs the touch within touchRange
            // horizontally and within a quarter of the height above or below its centre; the
            // zero-height case below mirrors this.
            if (dragPoint.width == 0 && Math.abs(point.x - dragPoint.x) < touchRange
                    && point.y > dragPoint.y - dragPoint.height / 4.0f && point.y < dragPoint.y + dragPoint.height / 4.0f) {
                offset.set(dragPoint.x - point.x, dragPoint.y - point.y);
                return i;
            }
            if (dragPoint.height == 0 && Math.abs(point.y - dragPoint.y) < touchRange
                    && point.x > dragPoint.x - dragPoint.width / 4.0f && point.x < dragPoint.x + dragPoint.width / 4.0f) {
                offset.set(dragPoint.x - point.x, dragPoint.y - point.y);
                return i;
            }
            // Other handles must first contain the touch in a box spanning a quarter of width and
            // height each side of the centre, then lie near the diagonal. Example: centre
            // (100,100), width 80, height 60, type 0 gives corners (60,70) and (140,130), c = 100;
            // touch (110,100) gives a ≈ 58.31, b ≈ 42.43, so |c - a - b| ≈ 0.74, below touchRange,
            // and index i is returned.
            if (point.x > dragPoint.x - dragPoint.width / 4.0f && point.x < dragPoint.x + dragPoint.width / 4.0f
                    && point.y > dragPoint.y - dragPoint.height / 4.0f && point.y < dragPoint.y + dragPoint.height / 4.0f) {
                PointF leftPoint;
                PointF rightPoint;
                // Type 1 takes the diagonal from bottom-left to top-right; any other type goes
                // from top-left to bottom-right.
                if (dragPoint.type == 1) {
                    leftPoint = new PointF(dragPoint.x - dragPoint.width / 2.0f, dragPoint.y + dragPoint.height / 2.0f);
                    rightPoint = new PointF(dragPoint.x + dragPoint.width / 2.0f, dragPoint.y - dragPoint.height / 2.0f);
                } else {
                    leftPoint = new PointF(dragPoint.x - dragPoint.width / 2.0f, dragPoint.y - dragPoint.height / 2.0f);
                    rightPoint = new PointF(dragPoint.x + dragPoint.width / 2.0f, dragPoint.y + dragPoint.height / 2.0f);
                }
                // The point lies on the diagonal when both distances add up to its length
                double a = Math.sqrt(Math.pow(leftPoint.x - point.x, 2) + Math.pow(leftPoint.y - point.y, 2));
                double b = Math.sqrt(Math.pow(rightPoint.x - point.x, 2) + Math.pow(rightPoint.y - point.y, 2));
                double c = Math.sqrt(Math.pow(leftPoint.x - rightPoint.x, 2) + Math.pow(leftPoint.y - rightPoint.y, 2));
                if (Math.abs(c - a - b) < touchRange) {
                    offset.set(dragPoint.x - point.x, dragPoint.y - point.y);
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dragPoints == null || dragPoints.size() <= 0) {
            return;
        }
        // Each handle is drawn between save and restore so its translate and rotate don't carry
        // over to the next one; rect is reused to avoid allocating during draw.
        for (DragPoint dragPoint : dragPoints) {
            canvas.save();
            float width, height;
            // Type 0 draws a bar half the handle's width long and pointWidth thick; other types a
            // pointWidth-wide bar half the handle's height tall.
            if (dragPoint.type == 0) {
                width = dragPoint.width / 2;
                height = pointWidth;
            } else {
                width = pointWidth;
                height = dragPoint.height / 2;
            }
            rect.set(0, 0, width, height);
            // Moving to the bar's top-left before rotating makes the rotation pivot on that
            // corner, not the bar's centre; the offset is then applied across the bar in the
            // rotated frame.
            canvas.translate(dragPoint.x - width / 2.0f, dragPoint.y - height / 2.0f);
            canvas.rotate(dragPoint.angle);
            if (dragPoint.type == 0) {
                canvas.translate(0, dragPoint.offset);
            } else {
                canvas.translate(dragPoint.offset, 0);
            }
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            canvas.restore();
        }
    }

    /**
     * Stores the caller's list itself and redraws, so changes the caller makes to it show up on
     * the next draw.
     */
    public void setDragPointList(List<DragPoint> dragPointList) {
        this.dragPoints = dragPointList;
        invalidate();
    }
}
