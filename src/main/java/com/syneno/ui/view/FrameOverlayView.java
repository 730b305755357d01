/*
 * Draws a dimmed layer over the whole view with a clear crop frame cut into it and corner marks,
 * and a dashed rule-of-thirds grid while a touch is active; the user can move or resize the frame.
 * onTouchEvent first offers each event to handleTouchAction, which picks a corner on ACTION_DOWN
 * and resizes through resizeCropRect and setClampedRect on moves. If no corner is taken and the
 * touch is near the frame, a GestureDetector turns scrolls into moveCropRect calls. All of these
 * read and write cropRect, and getCroppedBitmap maps it into bitmap pixels. After resetFrame, the
 * next onDraw records the frame size, which caps growth while a ratio is set.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.absbase.utils.DeviceUtils;
import com.syneno.utils.DensityUtils;

public class FrameOverlayView extends View {
    private Paint borderPaint;
    private RectF cropRect;
    private Paint clearPaint;
    // -1 none, 1 top-left, 2 top-right, 3 bottom-right, 4 bottom-left
    private int dragHandle;
    /**
     * Set by every ACTION_DOWN and cleared on UP or CANCEL, or at once when the down neither hits
     * a corner nor lands near the frame; onDraw shows the grid only while it is true.
     */
    private boolean dragging;
    /**
     * Margin in pixels that setClampedRect and moveCropRect keep between the frame and the view
     * edges; it stays 0 here.
     */
    private int inset;
    /**
     * Set to 16dp in init; it is half the side of the corner hit box, the length of each corner
     * mark and the base of the minimum frame size.
     */
    private int handleRadius;
    private int lineWidth;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Reused square of side 2 * handleRadius around the finger, tested against each corner on
     * ACTION_DOWN.
     */
    private RectF touchRect;
    /**
     * Width over height when non-zero, and 0 for free resizing; the resize math moves height by a
     * width change divided by this value.
     */
    private float aspectRatio;
    /**
     * Frame size captured in onDraw after resetFrame; while a ratio is set, setClampedRect refuses
     * to let either axis grow past it.
     */
    private float lockedWidth;
    private float lockedHeight;
    private int viewWidth;
    private int viewHeight;
    private Paint gridPaint;
    private GestureDetector gestureDetector;
    /**
     * Set by resetFrame so that the next onDraw copies the current frame size into lockedWidth and
     * lockedHeight.
     */
    private boolean ratioDirty;
    // dragging inside the frame moves it
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            moveCropRect(dx, dy);
            return true;
        }
    };

    public FrameOverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Draws into an offscreen software layer, so clearPaint's CLEAR mode in onDraw erases only
        // this view's dim fill.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6f);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        dragHandle = -1;

        inset = 0;

        // Replaced by 3dp in init.
        lineWidth = 6;

        touchRect = new RectF();

        cropRect = new RectF();

        gridPaint = new Paint();

        lockedWidth = 0;
        lockedHeight = 0;

        // Runs last because it configures gridPaint, which is created above.
        init();
    }

    /**
     * Draws two handleRadius-long strokes at each corner, one along each edge that meets there.
     * The half line width offset keeps each stroke inside the frame: with lineWidth 8 and top 100,
     * the top stroke is centred at y 104 and covers 100 to 108.
     */
    private void drawCorners(Canvas canvas) {
        // onDraw strokes the border at 1dp, so the wider corner width has to be set again here.
        borderPaint.setStrokeWidth(lineWidth);
        // top left
        drawSegment(canvas, cropRect.left, cropRect.top + lineWidth / 2, handleRadius, 0);// top edge
        drawSegment(canvas, cropRect.left + lineWidth / 2, cropRect.top, 0, handleRadius);// left edge
        // top right
        drawSegment(canvas, cropRect.right, cropRect.top + lineWidth / 2, -handleRadius, 0);// top edge
        drawSegment(canvas, cropRect.right - lineWidth / 2, cropRect.top, 0, handleRadius);// right edge
        // bottom right
        drawSegment(canvas, cropRect.right - lineWidth / 2, cropRect.bottom, 0, -handleRadius);// right edge
        drawSegment(canvas, cropRect.right, cropRect.bottom - lineWidth / 2, -handleRadius, 0);// bottom edge
        // bottom left
        drawSegment(canvas, cropRect.left, cropRect.bottom - lineWidth / 2, handleRadius, 0);// bottom edge
        drawSegment(canvas, cropRect.left + lineWidth / 2, cropRect.bottom, 0, -handleRadius);// left edge

    }

    /**
     * Insets the frame by dx on the left and right and by dy on the top and bottom of a viewWidth
     * by viewHeight area; onSizeChanged passes 10dp for both.
     */
    private void setCropRect(int viewWidth, int viewHeight, float dx, float dy) {
        cropRect.left = dx;
        cropRect.top = dy;
        cropRect.right = viewWidth - dx;
        cropRect.bottom = viewHeight - dy;
    }

    /**
     * Applies a proposed frame, and any negative coordinate drops the whole update. An axis below
     * the minimum size, or above the locked size while a ratio is set, keeps its current edges.
     * For example, with handleRadius 48 the minimum width is 192, so a 200 wide frame dragged to
     * 150 keeps its left and right edges while its height may still change.
     */
    private void setClampedRect(float left, float top, float right, float bottom) {
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            return;
        }
        float height = bottom - top;
        float width = right - left;
        if (height < getMinimumFrameHeight()) {
            height = cropRect.height();
            top = cropRect.top;
            bottom = cropRect.bottom;
        }
        if (width < getMinimumFrameWidth()) {
            width = cropRect.width();
            left = cropRect.left;
            right = cropRect.right;
        }

        if (aspectRatio != 0f) {
            if (width > lockedWidth) {
                width = cropRect.width();
                left = cropRect.left;
                right = cropRect.right;
            }
            if (height > lockedHeight) {
                height = cropRect.height();
                top = cropRect.top;
                bottom = cropRect.bottom;
            }
        }

        // Clamping comes last, so even when an axis kept its old edges the stored frame stays
        // within inset of the view bounds.
        float cleanLeft = Math.max(inset, left);
        float cleanTop = Math.max(inset, top);
        float cleanRight = Math.min(getWidth() - inset, right);
        float cleanBottom = Math.min(getHeight() - inset, bottom);

        cropRect.set(cleanLeft, cleanTop, cleanRight, cleanBottom);

        invalidate();

    }

    /**
     * dx and dy are GestureDetector scroll distances, previous position minus current, so the
     * frame is offset by their negation. Each is cut so the frame stops at the inset; with left
     * 20, inset 0 and dx 50, dx becomes 20 and the frame moves 20 pixels left to x 0.
     */
    private void moveCropRect(float dx, float dy) {
        if (dx > 0) {
            if (cropRect.left - dx < inset) {
                dx = cropRect.left - inset;
            }
        } else {
            if (cropRect.right - dx > getWidth() - inset) {
                dx = cropRect.right - getWidth() + inset;
            }
        }
        // The top limit is tested first, and the bottom limit only when the top limit does not
        // apply.
        if (cropRect.top - dy < inset) {
            dy = cropRect.top - inset;
        } else if (cropRect.bottom - dy > getHeight() - inset) {
            dy = cropRect.bottom - getHeight() + inset;
        }
        cropRect.offset(-dx, -dy);
        invalidate();
    }

    /**
     * left and top are the raw touch point, which becomes the dragged corner's new position when
     * no ratio is set; dx and dy are the movement since the last event. With a ratio, the smaller
     * movement drives both axes so the proportions hold. A move with zero change on either axis,
     * or a touch left of or above the view, is dropped.
     */
    private void resizeCropRect(float left, float top, float dx, float dy) {
        if (dx == 0 || dy == 0 || left < 0 || top < 0) {
            return;
        }
        switch (dragHandle) {
            case 1:
                if (aspectRatio == 0) {
                    setClampedRect(left, top, cropRect.right, cropRect.bottom);
                } else {
                    // With ratio 2, dx -10 and dy -30, dx is smaller, so left moves by -10 and top
                    // by -5, and the frame grows by 10 by 5.
                    if (Math.abs(dx) < Math.abs(dy)) {
                        setClampedRect(cropRect.left + dx, cropRect.top + dx / aspectRatio, cropRect.right, cropRect.bottom);
                    } else {
                        setClampedRect(cropRect.left + dy * aspectRatio, cropRect.top + dy, cropRect.right, cropRect.bottom);
                    }
                }
                break;
            case 2:
                if (aspectRatio == 0) {
                    setClampedRect(cropRect.left, top, left, cropRect.bottom);
                } else {
                    // For the top-right corner, the signs of dx and dy pick the pair of formulas,
                    // and the smaller movement again sets the step for both axes.
                    if ((dx > 0 && dy < 0) || (dx < 0 && dy > 0)) {
                        if (Math.abs(dx) < Math.abs(dy)) {
                            setClampedRect(cropRect.left, cropRect.top - dx / aspectRatio, cropRect.right + dx, cropRect.bottom);
                        } else {
                            setClampedRect(cropRect.left, cropRect.top + dy, cropRect.right - dy * aspectRatio, cropRect.bottom);
                        }

                    } else {
                        if (Math.abs(dx) < Math.abs(dy)) {
                            setClampedRect(cropRect.left, cropRect.top + dx / aspectRatio, cropRect.right - dx, cropRect.bottom);
                        } else {
                            setClampedRect(cropRect.left, cropRect.top + dy, cropRect.right - dy * aspectRatio, cropRect.bottom);
                        }
                    }
                }
                break;
            case 3:
                if (aspectRatio == 0) {
                    // The bottom-right corner follows the finger directly when no ratio is set.
                    setClampedRect(cropRect.left, cropRect.top, left, top);
                } else {
                    if (Math.abs(dx) < Math.abs(dy)) {
                        setClampedRect(cropRect.left, cropRect.top, cropRect.right + dx, cropRect.bottom + dx / aspectRatio);
                    } else {
                        setClampedRect(cropRect.left, cropRect.top, cropRect.right + aspectRatio * dy, cropRect.bottom + dy);
                    }
                }
                break;
            case 4:
                if (aspectRatio == 0) {
                    setClampedRect(left, cropRect.top, cropRect.right, top);
                } else {
                    // For the bottom-left corner, as for the top-right, the signs choose the
                    // formulas before the smaller movement is applied.
                    if ((dx < 0 && dy > 0) || (dx > 0 && dy < 0)) {
                        if (Math.abs(dx) < Math.abs(dy)) {
                            setClampedRect(cropRect.left + dx, cropRect.top, cropRect.right, cropRect.bottom - dx / aspectRatio);
                        } else {
                            setClampedRect(cropRect.left - aspectRatio * dy, cropRect.top, cropRect.right, cropRect.bottom + dy);
                        }

                    } else {
                        if (Math.abs(dx) < Math.abs(dy)) {
                            setClampedRect(cropRect.left - dx, cropRect.top, cropRect.right, cropRect.bottom + dx / aspectRatio);
                        } else {
                            setClampedRect(cropRect.left - aspectRatio * dy, cropRect.top, cropRect.right, cropRect.bottom + dy);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    private float getMinimumFrameHeight() {
        // With handleRadius 48 and ratio 2, the minimum height is 96 / 2 = 48; without a ratio it
        // is 96.
        return aspectRatio != 0 ? (handleRadius * 2 / aspectRatio) : (handleRadius * 2);
    }

    private float getMinimumFrameWidth() {
        // Fixed at four handle radii whatever the ratio; with handleRadius 48, setClampedRect
        // keeps the old width for any proposal under 192.
        return handleRadius * 4;
    }

    /**
     * Splits the frame into thirds with two horizontal and two vertical dashed lines, using 10dp
     * dashes and 6dp gaps. For a 300 by 150 frame the lines sit 100 and 200 from the left and 50
     * and 100 from the top.
     */
    private void drawGridLines(Canvas canvas) {
        float width = cropRect.right - cropRect.left;
        float height = cropRect.bottom - cropRect.top;

        gridPaint.setPathEffect(new DashPathEffect(new float[]{DensityUtils.dpToPxInt(getContext(), 10), DensityUtils.dpToPxInt(getContext(), 6)}, 0));
        canvas.drawLine(cropRect.left, cropRect.top + height / 3, cropRect.left + width, cropRect.top + height / 3, gridPaint);
        canvas.drawLine(cropRect.left, cropRect.top + height / 3 * 2, cropRect.left + width, cropRect.top + height / 3 * 2, gridPaint);
        canvas.drawLine(cropRect.left + width / 3, cropRect.top, cropRect.left + width / 3, cropRect.top + height, gridPaint);
        canvas.drawLine(cropRect.left + width / 3 * 2, cropRect.top, cropRect.left + width / 3 * 2, cropRect.top + height, gridPaint);
    }

    /**
     * Returns true only when the event is used for a corner drag; false lets onTouchEvent offer it
     * to the move gesture.
     */
    private boolean handleTouchAction(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                dragging = true;
                touchRect.set(ev.getX() - handleRadius, ev.getY() - handleRadius, ev.getX() + handleRadius, ev.getY() + handleRadius);

                // Corners are tested top-left, top-right, bottom-right, bottom-left, and the first
                // one inside the hit box wins.
                if (touchRect.contains(cropRect.left, cropRect.top)) {
                    dragHandle = 1;
                } else if (touchRect.contains(cropRect.right, cropRect.top)) {
                    dragHandle = 2;
                } else if (touchRect.contains(cropRect.right, cropRect.bottom)) {
                    dragHandle = 3;
                } else if (touchRect.contains(cropRect.left, cropRect.bottom)) {
                    dragHandle = 4;
                } else {
                    // No corner was hit, so dragHandle stays -1 and onTouchEvent decides whether
                    // this becomes a move.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastTouchX;
                float dy = ev.getY() - lastTouchY;

                boolean used = false;
                if (dragHandle != -1) {
                    resizeCropRect(ev.getX(), ev.getY(), dx, dy);
                    used = true;
                }

                // The last point is updated even when not resizing, so each delta covers one event
                // and not the whole gesture.
                lastTouchX = ev.getX();
                lastTouchY = ev.getY();
                return used;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the handle ends resizing, and the redraw removes the grid.
                dragHandle = -1;
                dragging = false;
                invalidate();
                return false;
            default:
                return false;
        }
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // Scaling with density here sizes the hit box, the corner marks and the minimum frame
        // together.
        handleRadius = DensityUtils.dpToPxInt(getContext(), 16);
        lineWidth = DensityUtils.dpToPxInt(getContext(), 3);

        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(DensityUtils.dpToPxInt(getContext(), 1));
    }

    /**
     * Draws from (sx, sy) to that point plus (xl, yl); negative lengths from the right or bottom
     * corners point back into the frame.
     */
    private void drawSegment(Canvas canvas, float sx, float sy, int xl, int yl) {
        canvas.drawLine(sx, sy, sx + xl, sy + yl, borderPaint);
    }

    /**
     * With a ratio set, the frame is fitted to the bitmap size on the axis where it matches the
     * ImageView and centred on the other. A 1080 by 600 bitmap in a 1080 by 1400 ImageView gives
     * top 400 and bottom 1000. If neither axis matches, the frame is left unchanged. Without a
     * ratio, the frame is inset 10dp from this view's size.
     */
    public void resetFrame(int bitmapWidth, int bitmapHeight, int imageViewWidth, int imageViewHeight) {
        if (aspectRatio != 0) {
            if (bitmapWidth == imageViewWidth) {
                cropRect.left = 0f;
                cropRect.top = imageViewHeight / 2 - bitmapHeight / 2;
                cropRect.right = bitmapWidth ;
                cropRect.bottom = cropRect.top + bitmapHeight ;
            } else if (bitmapHeight == imageViewHeight) {
                cropRect.left = imageViewWidth / 2 - bitmapWidth / 2;
                cropRect.top = 0f;
                cropRect.right = cropRect.left + bitmapWidth ;
                cropRect.bottom = bitmapHeight ;
            }

        } else {
            cropRect.left = DeviceUtils.dpToPx(10);
            cropRect.right = viewWidth - cropRect.left;
            cropRect.top = DeviceUtils.dpToPx(10);
            cropRect.bottom = viewHeight - cropRect.top;
        }
        // The next onDraw stores this frame's size as the cap used while a ratio is set.
        ratioDirty = true;
        invalidate();
    }

    /**
     * Maps the frame from view pixels to bitmap pixels through the ImageView's matrix. The
     * translation is subtracted and the start is kept at or past the bitmap origin. With
     * scale 2, left 100 and transX -40, startX is 70. Width and height are capped at the bitmap
     * edge, and the result is truncated to int. Returns null for any drawable that is not a
     * BitmapDrawable.
     */
    public Bitmap getCroppedBitmap(ImageView imageView) {
        Drawable imageDrawable = imageView.getDrawable();
        if (imageDrawable instanceof BitmapDrawable) {
            Matrix m = imageView.getImageMatrix();
            float[] values = new float[9];
            m.getValues(values);
            float scaleX = values[Matrix.MSCALE_X];
            float scaleY = values[Matrix.MSCALE_Y];
            float transX = values[Matrix.MTRANS_X];
            float transY = values[Matrix.MTRANS_Y];

            float xMatrixOffset = -transX;
            float yMatrixOffset = -transY;

            Bitmap sourceBitmap = ((BitmapDrawable) imageDrawable).getBitmap();
            float croppedStartQuadX = cropRect.left + xMatrixOffset;
            float croppedStartQuadY = cropRect.top + yMatrixOffset;
            float startX = Math.max(0, croppedStartQuadX / scaleX);
            float startY = Math.max(0, croppedStartQuadY / scaleY);

            float width = Math.min(cropRect.width() / scaleX, sourceBitmap.getWidth() - startX);
            float height = Math.min(cropRect.height() / scaleY, sourceBitmap.getHeight() - startY);
            return Bitmap.createBitmap(sourceBitmap, (int) startX, (int) startY, (int) width, (int) height);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Captures the frame placed by resetFrame as the largest size allowed while a ratio is
        // set.
        if (ratioDirty) {
            lockedHeight = cropRect.bottom - cropRect.top;
            lockedWidth = cropRect.right - cropRect.left;
            ratioDirty = false;
        }
        // Order matters: the dim fill covers everything, the border is stroked across the frame
        // edge, and CLEAR then erases the inside, leaving only the outer half of the border.
        // Corners and grid are drawn after that, so they stay visible.
        canvas.drawColor(Color.argb(180, 0, 0, 0));
        borderPaint.setStrokeWidth(DensityUtils.dpToPxInt(getContext(), 1));
        canvas.drawRect(cropRect, borderPaint);
        canvas.drawRect(cropRect, clearPaint);

        drawCorners(canvas);
        if (dragging) {
            drawGridLines(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);
        viewWidth = width;
        viewHeight = height;
        // Every size change puts the frame back to a 10dp inset and discards any earlier
        // adjustment; the locked size is not updated here.
        setCropRect(viewWidth, viewHeight, DeviceUtils.dpToPx(10), DeviceUtils.dpToPx(10));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean currentEvent = handleTouchAction(ev);
        // Touches no corner took, but within 60 pixels of the frame, go to the GestureDetector so
        // scrolling moves the frame; returning true keeps later events of the gesture coming to
        // this view.
        if (!currentEvent && new RectF(cropRect.left - 60, cropRect.top - 60, cropRect.right + 60, cropRect.bottom + 60).contains(ev.getX(), ev.getY())) {
            gestureDetector.onTouchEvent(ev);
            return true;
        }
        // A down outside both areas hides the grid, and returning false for it means the rest of
        // that gesture is not delivered here.
        if (!currentEvent && ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
        }
        return  currentEvent;
    }

    /**
     * Read directly by the resize math. After a non-zero ratio is set, resetFrame should be
     * called: until then the locked size is 0 and setClampedRect keeps both axes.
     */
    public void setScaleRatio(float ratio) {
        aspectRatio = ratio;
    }
}
