/*
 * Provides an Android view in which the user paints strokes over a base bitmap, with undo and
 * redo. Each touch point is mapped through the inverse of the draw matrix into the pixel space of
 * an offscreen paint layer the size of the base bitmap. Points build either a smoothed Path or a
 * list of stamp centres, and onDraw re-renders the growing stroke onto that layer each frame. On
 * finger lift, commitStroke draws the stroke a last time and pushes a Step onto the undo stack.
 * Undo and redo wipe the layer and replay every step left in the undo stack. When scalable is set,
 * pinch and pan gestures change userMatrix, which is applied after fitMatrix (base bitmap fitted
 * into the view) to form the display matrix that draws both the base bitmap and the layer.
 */
package com.syneno.function.graffiti;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.syneno.utils.ViewUtils;

import java.util.Stack;

import unnamed.AppHelper;
import unnamed.MatrixAnimation;
import unnamed.GestureHelper;

/**
 * Implements GestureHelper.GestureListener so that, when scalable is set, onTouchEvent can forward
 * each event to gestureHelper, whose onScroll and onScale callbacks pan and zoom; drawing itself
 * is driven directly from onTouchEvent.
 */
public class GraffitoView extends View implements GestureHelper.GestureListener {
    /**
     * Brush type codes for setBrushType: CUSTOM stamps customBitmap along the stroke, ERASER
     * strokes with eraserPaint's CLEAR mode to make layer pixels transparent, and the remaining
     * types stroke a Path with brushPaint, differing only in stroke cap and blur mask.
     */
    private static final int BRUSH_TYPE_CUSTOM = 0;
    private static final int BRUSH_TYPE_RECT = 1;
    private static final int BRUSH_TYPE_CIRCLE = 2;
    private static final int BRUSH_TYPE_BLUR2 = 3;
    private static final int BRUSH_TYPE_BLUR = 4;
    private static final int BRUSH_TYPE_ERASER = 268435457;

    /**
     * Starts as BRUSH_TYPE_CIRCLE, which matches the round cap that ensureBrushPaint gives the
     * initial brushPaint.
     */
    private int brushType = 2;
    /**
     * Used when allocating the paint layer and the bitmaps returned by getContentBitmap and
     * getPaintedContentOnly; a change only reaches layers created afterwards.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    private Bitmap customBitmap;
    /**
     * Base image drawn beneath the paint layer; its pixel size sets the size of the layer and of
     * the exported bitmaps.
     */
    private Bitmap extraBitmap;
    /**
     * Last accepted point in layer coordinates, not view coordinates; in CUSTOM mode it is the
     * last stamped point rather than the raw touch, so leftover distance carries into the next
     * move.
     */
    private float lastX;
    private float lastY;
    /**
     * Stamp centres of the current CUSTOM stroke in layer coordinates; commitStroke hands this
     * list to a BitmapStep and then replaces it, so the step's data stays fixed.
     */
    private PointList points;
    /**
     * Current stroke in layer coordinates; handed to a PathStep on commit and then replaced by a
     * new Path for the same reason.
     */
    private Path path;
    private Paint customPaint;
    /**
     * Scratch copy of brushPaint or eraserPaint whose stroke width is divided by the fit scale
     * before drawing on the layer.
     */
    private Paint tempPaint;
    private Paint brushPaint;
    private Paint bitmapPaint;
    private Paint eraserPaint;
    private Paint circleStrokePaint;
    private Paint hintFillPaint;
    /**
     * paintCanvas draws into paintBitmap, the offscreen layer that holds all committed strokes at
     * the base bitmap's pixel size.
     */
    private Canvas paintCanvas;
    private Bitmap paintBitmap;

    /**
     * fitMatrix maps base-bitmap pixels into imageRect, userMatrix adds the user's pan and zoom on
     * top, drawMatrix caches their product for mapping touches back, and tempMatrix is scratch
     * that getDisplayMatrix and several other methods overwrite.
     */
    private Matrix fitMatrix;
    private Matrix drawMatrix;
    private Matrix userMatrix;
    private Matrix tempMatrix;
    /**
     * Set once a move passes the distance threshold in continueStroke; decides whether a second
     * finger commits the stroke and which tiny closing segment commitStroke appends.
     */
    private boolean hasMoved = false;

    private GestureHelper gestureHelper;

    /**
     * Bounding box of touched points in layer coordinates, grown by extendDirtyRect and read by
     * cropPaintedBitmap; resetCanvas sets it back to null.
     */
    private RectF dirtyRect;
    /**
     * The view's own rectangle moved to origin (0,0); fitMatrix targets it, and its inverse-mapped
     * form is the clip for strokes.
     */
    private RectF imageRect;
    /**
     * imageBounds mapped through fitMatrix alone, that is, where the unzoomed base image sits
     * inside the view; onScrollEnd compares against it.
     */
    private RectF displayRect;
    /**
     * Optional clip set by setBoundRect; it also centres the size cursor and offsets
     * drawPaintedContent.
     */
    private RectF boundRect;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * When true, the next onDraw draws the brush-size circle once, clears the flag and schedules a
     * redraw 300 ms later, which no longer draws it.
     */
    private boolean showCursor = false;

    /**
     * saved becomes false whenever a stroke is committed or a step is replayed, and true after
     * resets; redoEmpty is reported by isRedoEmpty.
     */
    private boolean saved = true;
    private boolean redoEmpty = true;

    /**
     * Widths are in view pixels; drawing code divides them by getSupportScale to get layer pixels.
     */
    private float brushWidth = 10.0f;
    private int brushColor = 0xff000000;
    private float eraserWidth = 10.0f;
    /**
     * Read from XML attribute index 0; used as the eraser brushPaint colour and as the
     * getContentBitmap fill.
     */
    private int canvasBackgroundColor = Color.TRANSPARENT;
    /**
     * undoStack holds committed steps oldest first, plus null markers from pushBreakpoint;
     * redoStack holds undone steps. release() sets undoStack to null, after which setSourceBitmap
     * and setBaseBitmap return early.
     */
    private Stack<Step> undoStack, redoStack;
    /**
     * Set on every finger lift, on pushBreakpoint and resetPainting, and on setBaseBitmap with
     * resetResource; nothing in this class reads it.
     */
    private boolean changed = false;

    /**
     * Gates the onTouchDown callback fired on the first finger down.
     */
    private boolean showPopView = true;

    private int colorType = 0;

    /**
     * When false, gestureHelper never sees events, so onScroll and onScale are never called and
     * the view cannot pan or zoom.
     */
    private boolean scalable = false;

    /**
     * Becomes true after the first layout that changes bounds; setBaseBitmap waits for it because
     * fitting needs the view size.
     */
    private boolean boundsSet;

    /**
     * Bound to the main looper so postRedraw can schedule invalidate with a delay from any thread;
     * only MSG_REDRAW is handled.
     */
    private Handler redrawHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REDRAW) {
                invalidate();
            }
        }
    };

    /**
     * Reused destination square for each stamp in onDraw, avoiding an allocation per point per
     * frame.
     */
    private Rect drawRect;

    /**
     * Bounding box of painted content in layer coordinates, padded by half the brush width; each
     * step keeps its own Rect as bounds so undo and redo can restore it.
     */
    private Rect contentRect = new Rect();
    /**
     * (0,0) to the base bitmap size; source rect for fitMatrix and the reference for scale
     * calculations.
     */
    private Rect imageBounds = new Rect();

    /**
     * Added around contentRect by the getContent getters; read from XML attribute index 1.
     */
    private float contentPadding = 0f;

    /**
     * Chooses Matrix.ScaleToFit.CENTER or START in fitBitmapToView.
     */
    private boolean boundCenter = true;

    /**
     * True from animateMatrix until onDraw sees the animation has ended; while true, new animation
     * requests are ignored.
     */
    private boolean animating = false;

    private MatrixAnimation matrixAnimation = null;

    private Transformation transformation = null;

    private static final int MSG_REDRAW = 256;

    /**
     * DRAW for a single finger, ZOOM for exactly two, NONE otherwise; only DRAW lets moves extend
     * a stroke and only ZOOM lets onScroll and onScale act.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAW = 1;
    private static final int MODE_ZOOM = 2;

    private int touchMode = MODE_NONE;

    private OnDrawGraffitoListener drawListener;
    /**
     * 监听view 大小变化
     */
    private OnSizeChangedListener sizeChangedListener;

    /**
     * Both constructors build paints, matrices and stacks first, so the XML values read afterwards
     * override the defaults.
     */
    public GraffitoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
        readAttributes(context, attrs);
    }

    public GraffitoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
        readAttributes(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Steps any running matrix animation, then draws in order: base bitmap, the in-progress stroke
     * onto the layer, the layer itself, and finally the optional size cursor.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Copies the interpolated matrix into userMatrix; setDrawMatrix invalidates, which brings
        // the next frame. When the frame matches the current draw matrix, invalidate is called
        // directly so the animation keeps ticking.
        if (matrixAnimation != null && !matrixAnimation.hasEnded()) {
            matrixAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            if (!transformation.getMatrix().equals(getDrawMatrix())) {
                userMatrix.set(transformation.getMatrix());
                setDrawMatrix(getDisplayMatrix());
            } else {
                invalidate();
            }
        } else {
            // Once the animation has ended or never started, animateMatrix may start a new one.
            animating = false;
        }
        // The clip applies to the view canvas only, so the base image, the layer and the cursor
        // are all limited to boundRect.
        if (boundRect != null) {
            canvas.clipRect(boundRect);
        }
        if (extraBitmap != null && !extraBitmap.isRecycled() && bitmapPaint != null) {
            canvas.drawBitmap(extraBitmap, getDisplayMatrix(), bitmapPaint);
        }
        // The live stroke is drawn onto the layer itself, not the view canvas, so the whole path
        // is re-stroked each frame. Dividing the width by the fit scale keeps the on-screen width:
        // with a 2000 px bitmap fitted to 1000 px (scale 0.5), width 10 becomes 20 layer pixels,
        // which shows as 10.
        if (brushType == BRUSH_TYPE_ERASER) {
            if (path != null && eraserPaint != null) {
                tempPaint.set(eraserPaint);
                tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
                // The inverse display matrix maps imageRect back into layer coordinates, so the
                // clip is the part of the layer currently visible.
                tempMatrix.set(getDisplayMatrix());
                tempMatrix.invert(tempMatrix);

                paintCanvas.save();
                paintCanvas.clipRect(mapBoundRect(tempMatrix));
                paintCanvas.drawPath(path, tempPaint);
                paintCanvas.restore();
            }
        } else if (brushType == BRUSH_TYPE_CUSTOM) {
            if (customBitmap != null && customPaint != null && points != null) {
                tempMatrix.set(getDisplayMatrix());
                tempMatrix.invert(tempMatrix);
                paintCanvas.save();

                float scale = getSupportScale();
                // Equals brushWidth / scale truncated: brushWidth 10 at scale 0.5 gives 20, so
                // each stamp covers 40 by 40 layer pixels.
                int radius = (int) (brushWidth * 2 / scale / 2f);

                for (int i = 0; i < points.size(); i++) {
                    drawRect.left = (int) (points.getPoint(i).x - radius);
                    drawRect.top = (int) (points.getPoint(i).y - radius);
                    drawRect.right = drawRect.left + radius * 2;
                    drawRect.bottom = drawRect.top + radius * 2;
                    paintCanvas.drawBitmap(customBitmap, null, drawRect, customPaint);
                }
                paintCanvas.restore();
            }
        } else {
            if (path != null && brushPaint != null) {
                tempPaint.set(brushPaint);
                tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
                tempMatrix.set(getDisplayMatrix());
                tempMatrix.invert(tempMatrix);

                paintCanvas.save();
                paintCanvas.clipRect(mapBoundRect(tempMatrix));
                paintCanvas.drawPath(path, tempPaint);
                paintCanvas.restore();
            }
        }

        // The layer uses the same display matrix as the base bitmap, so strokes stay aligned with
        // the image at any zoom.
        if (paintBitmap != null && !paintBitmap.isRecycled() && bitmapPaint != null) {
            canvas.drawBitmap(paintBitmap, getDisplayMatrix(), bitmapPaint);
        }
        // The cursor is drawn in view coordinates at boundRect's centre with the unscaled width as
        // radius, so it shows the on-screen brush size.
        if (boundRect != null && showCursor) {
            float radius = brushWidth;
            if (brushType == BRUSH_TYPE_ERASER) {
                radius = eraserWidth;
            }
            canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), radius, hintFillPaint);
            canvas.drawCircle(boundRect.centerX(), boundRect.centerY(), radius, circleStrokePaint);
            showCursor = false;
            postRedraw(300);
        }
    }

    /**
     * Only when bounds change does it rebuild imageRect; that refits, recreates the layer through
     * reloadBitmap and clears all steps, so a size change discards history.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            setImageRect(ViewUtils.getViewRect(this));
        }
    }

    /**
     * Forwards every size change to the listener with the new width and height.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(this, w, h);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns false when disabled so the event is not consumed; otherwise always returns true to
     * keep receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        // The unmasked action matches ACTION_DOWN only for the first finger, so onTouchDown fires
        // once per gesture.
        if (showPopView && drawListener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            drawListener.onTouchDown();
        }

        float touchX = event.getX();
        float touchY = event.getY();
        int pointerCount = event.getPointerCount();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // A single finger starts a stroke; a down with more pointers goes straight to ZOOM.
            case MotionEvent.ACTION_DOWN:
                hasMoved = false;
                if (pointerCount == 1) {
                    touchMode = MODE_DRAW;

                    startStroke(touchX, touchY);
                    invalidate();
                } else
                    touchMode = MODE_ZOOM;
                break;

            // pointerCount here already counts the new finger. For CUSTOM strokes the stamps are
            // committed and at once undone, so they leave the layer and become the only redo
            // entry. For other brushes only a moved stroke is committed; an unmoved one is dropped
            // and the path is reset by the next startStroke.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchMode == MODE_DRAW) {
                    if (brushType == BRUSH_TYPE_CUSTOM) {
                        if (points != null && points.size() != 0) {
                            commitStroke();
                            undo();
                            invalidate();
                            if (drawListener != null) {
                                drawListener.onPaintEnd(this, lastX, lastY);
                            }
                        }
                    } else if (hasMoved) {
                        commitStroke();
                        invalidate();
                    }
                }

                // Exactly two fingers enable zoom; three or more set NONE, stopping both drawing
                // and zooming.
                if (pointerCount == 2)
                    touchMode = MODE_ZOOM;
                else
                    touchMode = MODE_NONE;
                break;

            // With scalable set, the same move also reaches gestureHelper below, but onScroll and
            // onScale ignore it outside ZOOM.
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE_DRAW) {
                    continueStroke(touchX, touchY);
                    invalidate();
                }
                break;

            // When one of two fingers lifts, mode becomes NONE, so the remaining finger neither
            // draws nor zooms until all fingers are up.
            case MotionEvent.ACTION_POINTER_UP:
                if (pointerCount == 2)
                    touchMode = MODE_NONE;
                break;

            // Commits even without movement; commitStroke then adds a tiny segment so a tap leaves
            // a dot.
            case MotionEvent.ACTION_UP:
                if (touchMode == MODE_DRAW) {
                    commitStroke();
                    invalidate();
                }
                hasMoved = false;
                changed = true;
                break;
        }
        // Gesture detection runs after the drawing logic and only when scalable is set.
        if (scalable) {
            gestureHelper.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public boolean onDownConfirm(float x, float y) {
        return true;
    }

    @Override
    public void onPressSimple(float x, float y) {

    }

    @Override
    public void onGestureEnd() {

    }

    /**
     * Pans userMatrix by (-dx, -dy) in ZOOM mode. Along an axis where the image is no larger than
     * the view it does not move; where larger, movement stops at the edge. Example: view width
     * 1000, image spanning -100 to 1400, deltaX 150 would put the left edge at 50, so deltaX
     * becomes 100 and the left edge lands on 0.
     */
    @Override
    public boolean onScroll(float x1, float y1, float dx, float dy, float x2, float y2) {
        if (touchMode == MODE_ZOOM) {
            float deltaX = -dx;
            float deltaY = -dy;
            RectF r = mapBitmapRect(getDisplayMatrix());
            if (r.width() <= getWidth()) {
                deltaX = 0;
            }
            if (r.height() <= getHeight()) {
                deltaY = 0;
            }

            if (r.height() > getHeight()) {
                if (r.top + deltaY > 0) {
                    deltaY = -r.top;
                } else if (r.bottom + deltaY < getHeight()) {
                    deltaY = getHeight() - r.bottom;
                }
            }
            if (r.width() > getWidth()) {
                if (r.left + deltaX > 0) {
                    deltaX = -r.left;
                } else if (r.right + deltaX < getWidth()) {
                    deltaX = getWidth() - r.right;
                }
            }
            if (deltaX != 0 || deltaY != 0) {
                userMatrix.postTranslate(deltaX, deltaY);
                setDrawMatrix(getDisplayMatrix());
            }
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onPanEnd() {

    }

    @Override
    public boolean onSingleTap(float x, float y) {
        return true;
    }

    @Override
    public boolean onDoubleTap(float x, float y) {
        return true;
    }

    /**
     * Rejects NaN or infinite factors. If the scaled image would be smaller than the view on
     * either side, it scales about the view centre; otherwise about the gesture focus. m is the
     * shared tempMatrix, used here only to predict the new image rect that keepInBounds corrects.
     */
    @Override
    public boolean onScale(float sx, float sy, float scale) {
        if (touchMode == MODE_ZOOM) {
            // ignore invalid scale factors
            if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                return false;
            }
            Matrix m = getDisplayMatrix();
            RectF oldRect = mapBitmapRect(m);
            if (oldRect.width() * scale < getWidth() || oldRect.height() * scale < getHeight()) {
                m.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
                oldRect = mapBitmapRect(m);
                userMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
                keepInBounds(oldRect, null);
            } else {
                m.postScale(scale, scale, sx, sy);
                oldRect = mapBitmapRect(m);
                userMatrix.postScale(scale, scale, sx, sy);
                keepInBounds(oldRect, null);
            }
            setDrawMatrix(getDisplayMatrix());
        }
        return true;
    }

    @Override
    public boolean onScaleStart(float scale) {
        return false;
    }

    @Override
    public boolean onScaleEnd() {
        return false;
    }

    @Override
    public boolean onPanBegin(float x, float y) {
        return true;
    }

    /**
     * After a pan, returns without change when the image covers displayRect on both axes and no
     * edge is inside it. Otherwise it either pulls the edges back or, when the image is smaller on
     * some axis, resets to the fitted view; both changes are animated.
     */
    @Override
    public void onScrollEnd(float x, float y) {
        RectF r = mapBitmapRect(getDisplayMatrix());
        float right = r.right;
        float left = r.left;
        float bottom = r.bottom;
        float top = r.top;

        boolean widthEnough = r.width() >= displayRect.width();
        boolean heightEnough = r.height() >= displayRect.height();

        if (widthEnough && heightEnough) {
            boolean need = false;
            if (left > displayRect.left) {
                need = true;
            }
            if (right < displayRect.right) {
                need = true;
            }
            if (top > displayRect.top) {
                need = true;
            }
            if (bottom < displayRect.bottom) {
                need = true;
            }
            if (!need) {
                return;
            }
        }

        if (widthEnough && heightEnough) {
            // Holds the matrix before correction and is passed as the animation's start.
            Matrix toMatrix = new Matrix(userMatrix);
            // Left and top are pulled back to 0, right to displayRect's width and bottom to the
            // view height, each by a separate translation.
            if (left > 0) {
                userMatrix.postTranslate(-left, 0);
            }
            if (top > 0) {
                userMatrix.postTranslate(0, -top);
            }
            if (right < displayRect.width()) {
                userMatrix.postTranslate(displayRect.width() - right, 0);
            }
            if (bottom < getHeight()) {
                userMatrix.postTranslate(0, getHeight() - bottom);
            }
            animateMatrix(toMatrix, userMatrix);
        } else {
            Matrix toMatrix = new Matrix(userMatrix);
            // Identity userMatrix leaves only fitMatrix, returning to the fitted view.
            userMatrix.reset();
            animateMatrix(toMatrix, userMatrix);
        }
    }

    @Override
    public void onLongPressEnd(float x, float y) {

    }

    /**
     * Ignored while another animation runs. It creates the Transformation and a 150 ms
     * MatrixAnimation on first use, reuses them afterwards with new endpoints, and invalidates so
     * onDraw starts stepping frames into userMatrix.
     */
    public void animateMatrix(Matrix from, Matrix to) {
        if (animating) {
            return;
        }
        animating = true;

        if (transformation == null)
            transformation = new Transformation();
        if (matrixAnimation == null) {
            matrixAnimation = new MatrixAnimation(from, to);
            matrixAnimation.setDuration(150);
        }
        matrixAnimation.setFromMatrix(from);
        matrixAnimation.setToMatrix(to);
        matrixAnimation.start();

        invalidate();
    }

    /**
     * Runs once from the constructors. eraserPaint copies brushPaint's stroke setup and then uses
     * PorterDuff CLEAR, so its strokes make layer pixels transparent. The cursor gets a 2 dp white
     * outline and a translucent fill.
     */
    private void initialize() {
        fitMatrix = new Matrix();
        drawMatrix = new Matrix();
        userMatrix = new Matrix();
        tempMatrix = new Matrix();

        ensureBrushPaint();

        path = new Path();
        points = new PointList();
        customPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drawRect = new Rect();
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

        eraserPaint = new Paint(brushPaint);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setStrokeWidth(eraserWidth);
        undoStack = new Stack<>();
        redoStack = new Stack<>();
        gestureHelper = new GestureHelper(getContext(), this);

        tempPaint = new Paint();
        imageRect = new RectF();
        displayRect = new RectF();
        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setColor(Color.WHITE);
        circleStrokePaint.setStrokeWidth(DeviceUtils.dpToPxInt(AppHelper.getContext(), 2.0f));

        hintFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hintFillPaint.setStyle(Paint.Style.FILL);
        hintFillPaint.setColor(Color.parseColor("#33000000"));
    }

    /**
     * Reads custom XML attributes specific to this view and handles defaults.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Attribute index 1 feeds contentPadding (default 0) and index 0 feeds
        // canvasBackgroundColor (default transparent); the TypedArray is recycled right after.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GraffitoView);
        contentPadding = a.getDimension(1, 0);
        canvasBackgroundColor = a.getColor(0, Color.TRANSPARENT);
        a.recycle();
    }

    /**
     * Moves the rect to origin so imageRect is in the view's own coordinates whatever its position
     * in the parent, then marks bounds ready and rebuilds the layer.
     */
    private void setImageRect(RectF r) {
        imageRect.set(r);
        imageRect.offset(-r.left, -r.top);
        boundsSet = true;
        reloadBitmap();
    }

    /**
     * Computes where the bitmap's top-left would sit when centred or fitted, grows contentRect to
     * cover that spot at the bitmap's unscaled size, then sets fitMatrix to map imageBounds into
     * imageRect. Example: a 2000 by 1000 bitmap in a 1000 by 1000 view has ratio 2 > 1, so
     * scaledHeight is 500, left 0 and top 250.
     */
    private void fitBitmapToView(Bitmap bitmap) {
        int left, top;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width <= getWidth() && height <= getHeight()) {
            left = (getWidth() - width) / 2;
            top = (getHeight() - height) / 2;
        } else {
            float bitmapRatio = ((float) width) / height;
            float viewRatio = ((float) getWidth()) / getHeight();
            if (bitmapRatio < viewRatio) {
                int scaledWidth = (int) (getHeight() * bitmapRatio);
                top = 0;
                left = (getWidth() - scaledWidth) / 2;
            } else {
                int scaledHeight = (int) (getWidth() / bitmapRatio);
                left = 0;
                top = (getHeight() - scaledHeight) / 2;
            }
        }
        imageBounds = new Rect(0, 0, width, height);
        contentRect.left = Math.min(left, contentRect.left);
        contentRect.right = Math.max(left + width, contentRect.right);
        contentRect.top = Math.min(top, contentRect.top);
        contentRect.bottom = Math.max(top + height, contentRect.bottom);
        bitmapWidth = width;
        bitmapHeight = height;

        // displayRect becomes the fitted image area, and the draw matrix is refreshed so touches
        // map correctly at once.
        RectF s = new RectF(imageBounds);

        fitMatrix.reset();
        if (boundCenter) {
            fitMatrix.setRectToRect(s, imageRect, Matrix.ScaleToFit.CENTER);
        } else {
            fitMatrix.setRectToRect(s, imageRect, Matrix.ScaleToFit.START);
        }
        displayRect.set(s);
        fitMatrix.mapRect(displayRect);
        setDrawMatrix(getDisplayMatrix());
    }

    /**
     * Returns the shared tempMatrix holding fitMatrix then userMatrix; callers must use or copy it
     * before anything else writes tempMatrix.
     */
    private Matrix getDisplayMatrix() {
        tempMatrix.reset();
        tempMatrix.set(fitMatrix);
        tempMatrix.postConcat(userMatrix);
        return tempMatrix;
    }

    /**
     * Maps the touch into layer coordinates with the inverse draw matrix and grows dirtyRect with
     * that point even when the move is below the threshold. CUSTOM strokes add evenly spaced
     * stamps; other strokes add a smoothing curve.
     */
    private void continueStroke(float x, float y) {

        if ((brushType == BRUSH_TYPE_CUSTOM && points == null)) {
            return;
        }

        if (path == null) {
            return;
        }
        float[] pts = {x, y};
        tempMatrix.set(getDrawMatrix());
        tempMatrix.invert(tempMatrix);
        tempMatrix.mapPoints(pts);
        x = pts[0];
        y = pts[1];

        extendDirtyRect(x, y);

        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Stamps are spaced one diameter (brushWidth * 2 / scale) apart along the straight line
        // toward the touch, stepping along the longer axis with k as the slope. Example:
        // brushWidth 10, scale 1, last (0,0), touch (50,10): step 20, two points, k 0.2, giving
        // (20,4) and (40,8); (40,8) becomes the last point.
        if (brushType == BRUSH_TYPE_CUSTOM) {

            float scale = getSupportScale();
            if (dx >= brushWidth * 2 / scale
                    || dy >= brushWidth * 2 / scale) {
                // The four direction branches only choose the signs of the x and y steps; k is
                // always non-negative because dx and dy are absolute values.
                float k = dy / dx;
                // the last stamped point becomes the start of the next segment
                float pointX = x;
                // If no stamp fits, pointCount is 0 and last point becomes the raw touch.
                float pointY = y;

                if (dx > dy) {
                    int pointCount = (int) (dx / (brushWidth * 2 / scale));
                    if (x <= lastX && y <= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX - (brushWidth * 2 / scale) * (i + 1);
                            pointY = lastY - (brushWidth * 2 / scale) * (i + 1) * k;
                            points.add(new PointF(pointX, pointY));
                        }
                    } else if (x <= lastX && y >= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX - (brushWidth * 2 / scale) * (i + 1);
                            pointY = lastY + (brushWidth * 2 / scale) * (i + 1) * k;
                            points.add(new PointF(pointX, pointY));
                        }
                    } else if (x >= lastX && y <= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX + (brushWidth * 2 / scale) * (i + 1);
                            pointY = lastY - (brushWidth * 2 / scale) * (i + 1) * k;
                            points.add(new PointF(pointX, pointY));
                        }
                    } else if (x >= lastX && y >= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX + (brushWidth * 2 / scale) * (i + 1);
                            pointY = lastY + (brushWidth * 2 / scale) * (i + 1) * k;
                            points.add(new PointF(pointX, pointY));
                        }
                    }
                } else {
                    int pointCount = (int) (dy / (brushWidth * 2 / scale));
                    if (x <= lastX && y <= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX - (brushWidth * 2 / scale) * (i + 1) / k;
                            pointY = lastY - (brushWidth * 2 / scale) * (i + 1);
                            points.add(new PointF(pointX, pointY));
                        }
                    } else if (x <= lastX && y >= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX - (brushWidth * 2 / scale) * (i + 1) / k;
                            pointY = lastY + (brushWidth * 2 / scale) * (i + 1);
                            points.add(new PointF(pointX, pointY));
                        }
                    } else if (x >= lastX && y <= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX + (brushWidth * 2 / scale) * (i + 1) / k;
                            pointY = lastY - (brushWidth * 2 / scale) * (i + 1);
                            points.add(new PointF(pointX, pointY));
                        }
                    } else if (x >= lastX && y >= lastY) {
                        for (int i = 0; i < pointCount; i++) {
                            pointX = lastX + (brushWidth * 2 / scale) * (i + 1) / k;
                            pointY = lastY + (brushWidth * 2 / scale) * (i + 1);
                            points.add(new PointF(pointX, pointY));
                        }
                    }
                }
                this.lastX = pointX;
                this.lastY = pointY;
                hasMoved = true;
            }
        } else {
            // Non-CUSTOM moves under 4 layer pixels on both axes are ignored. Otherwise a
            // quadratic curve runs to the midpoint with the previous point as control, rounding
            // the corners of the raw polyline.
            if (dx >= 4 || dy >= 4) {
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);

                this.lastX = x;
                this.lastY = y;
                hasMoved = true;
            }
        }
        // Eraser strokes do not enlarge contentRect.
        if (brushType != BRUSH_TYPE_ERASER) {
            expandContentRect(x, y);
        }
    }

    /**
     * With the inverse display matrix, gives the visible part of the view in layer coordinates.
     */
    private RectF mapBoundRect(Matrix matrix) {
        RectF r = new RectF(imageRect);
        matrix.mapRect(r);
        return r;
    }

    /**
     * With the display matrix, gives where the base image currently lies on screen.
     */
    private RectF mapBitmapRect(Matrix matrix) {
        RectF r = new RectF(imageBounds);
        matrix.mapRect(r);
        return r;
    }

    /**
     * Per axis, an image larger than imageRect is shifted so no gap shows at either edge, and a
     * smaller one is centred. Example: imageRect 1000 wide, image 800 wide at left 300: deltaX =
     * 100 + 0 - 300 = -200, moving it to left 100. The shift goes to m, or to userMatrix when m is
     * null.
     */
    private void keepInBounds(RectF r, Matrix m) {

        float deltaX = 0;
        float deltaY = 0;

        RectF bounds = new RectF(imageRect);
        float width = imageRect.width();
        float height = imageRect.height();
        if (r.height() > height) {
            if (r.top > 0) {
                deltaY = -r.top;
            } else if (r.bottom < height) {
                deltaY = height - r.bottom;
            }
        } else {
            deltaY = (bounds.height() - r.height()) / 2 + bounds.top - r.top;
        }
        if (r.width() > width) {
            if (r.left > 0) {
                deltaX = -r.left;
            } else if (r.right < width) {
                deltaX = width - r.right;
            }
        } else {
            deltaX = (bounds.width() - r.width()) / 2 + bounds.left - r.left;
        }

        if (m != null) {
            m.postTranslate(deltaX, deltaY);
        } else {
            userMatrix.postTranslate(deltaX, deltaY);
        }
    }

    /**
     * Copies the matrix, which is usually the shared tempMatrix, so later scratch use cannot
     * change drawMatrix, then requests a redraw.
     */
    private void setDrawMatrix(Matrix matrix) {
        drawMatrix.set(matrix);
        invalidate();
    }

    private Matrix getDrawMatrix() {
        return drawMatrix;
    }

    private void clearPending() {
    }

    /**
     * Creates brushPaint once, then reapplies stroke style, round join and round cap on every
     * call; anti-aliasing is switched off here despite the constructor flag.
     */
    private Paint ensureBrushPaint() {
        if (brushPaint == null) {
            brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        brushPaint.setAntiAlias(false);
        brushPaint.setDither(true);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);
        return brushPaint;
    }

    /**
     * Hides the cursor and maps the touch to layer coordinates. CUSTOM adds the first stamp to the
     * fresh list left by the last commit; other types reset the path and move to the point.
     * onPaintStart receives layer coordinates.
     */
    private void startStroke(float x, float y) {
        showCursor = false;

        if ((brushType == BRUSH_TYPE_CUSTOM && points == null)) {
            return;
        }

        if (path == null) {
            return;
        }
        float[] pts = {x, y};
        tempMatrix.set(getDrawMatrix());
        tempMatrix.invert(tempMatrix);
        tempMatrix.mapPoints(pts);

        x = pts[0];
        y = pts[1];
        extendDirtyRect(x, y);
        if (brushType == BRUSH_TYPE_CUSTOM) {
            points.add(new PointF(x, y));
        } else {
            path.reset();
            path.moveTo(x, y);
        }
        lastX = x;
        lastY = y;

        if (brushType != BRUSH_TYPE_ERASER) {
            expandContentRect(x, y);
        }

        if (drawListener != null) {
            drawListener.onPaintStart(this, lastX, lastY);
        }
    }

    /**
     * Grows the box to include the point with no margin; cropPaintedBitmap adds the brush margin
     * later.
     */
    private void extendDirtyRect(float x, float y) {
        if (dirtyRect == null) {
            dirtyRect = new RectF();
            dirtyRect.left = x - 0;
            dirtyRect.top = y - 0;
            dirtyRect.right = x + 0;
            dirtyRect.bottom = y + 0;
        } else {
            if (x > dirtyRect.right) {
                dirtyRect.right = x + 0;
            } else if (x < dirtyRect.left) {
                dirtyRect.left = x - 0;
            }
            if (y > dirtyRect.bottom) {
                dirtyRect.bottom = y + 0;
            } else if (y < dirtyRect.top) {
                dirtyRect.top = y - 0;
            }
        }
    }

    /**
     * Grows contentRect by half the unscaled brushWidth around the point, truncated to int; e.g. x
     * 100 with width 10 gives a left of at most 95.
     */
    private void expandContentRect(float x, float y) {
        contentRect.left = (int) Math.min(x - (brushWidth / 2), contentRect.left);
        contentRect.right = (int) Math.max(x + brushWidth / 2, contentRect.right);
        contentRect.top = (int) Math.min(y - brushWidth / 2, contentRect.top);
        contentRect.bottom = (int) Math.max(y + brushWidth / 2, contentRect.bottom);
    }

    /**
     * Closes the path with a tiny segment so a tap still draws a dot, draws the finished stroke on
     * the layer clipped to the visible area, and records a step when saved is false. It then
     * clears redo, starts fresh path or point storage, and reports onPaintEnd.
     */
    private void commitStroke() {
        if (brushType == BRUSH_TYPE_CUSTOM && points == null) {
            return;
        }
        if (path == null) {
            return;
        }
        if (brushType != BRUSH_TYPE_CUSTOM) {
            if (!hasMoved) {
                path.lineTo(lastX + 0.01f, lastY + 0.01f);
            } else {
                path.lineTo(lastX + 0.001f, lastY + 0.001f);
            }

        }
        // Without a layer, nothing is drawn or recorded and the path is kept.
        if (paintCanvas == null) {
            return;
        }
        Paint paint = tempPaint;
        Matrix m = new Matrix(getDrawMatrix());
        m.invert(m);
        // Visible area in layer coordinates; it is both the clip now and the clip stored for
        // replay.
        RectF rect = mapBoundRect(m);

        // An eraser stroke does not itself clear saved, so it is recorded only if saved is already
        // false from earlier strokes or a replay.
        if (brushType == BRUSH_TYPE_ERASER && eraserPaint != null) {
            tempPaint.set(eraserPaint);
            tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
            paintCanvas.save();
            paintCanvas.clipRect(rect);
            paintCanvas.drawPath(path, tempPaint);
            paintCanvas.restore();
            paint = tempPaint;
        } else if (brushType == BRUSH_TYPE_CUSTOM) {
            if (points.size() != 0) {
                paintCanvas.save();
                for (int i = 0; i < points.size(); i++) {
                    int radius = (int) (brushWidth * 2 / getSupportScale() / 2);
                    Rect stampRect = new Rect((int) (points.getPoint(i).x - radius), (int) (points.getPoint(i).y - radius), (int) (points.getPoint(i).x - radius) + radius * 2, (int) (points.getPoint(i).y - radius) + radius * 2);
                    paintCanvas.drawBitmap(customBitmap, null, stampRect, customPaint);
                }
                paintCanvas.restore();
                saved = false;
            }
        } else {
            if (brushPaint != null) {
                tempPaint.set(brushPaint);
                tempPaint.setStrokeWidth(tempPaint.getStrokeWidth() / getSupportScale());
                paintCanvas.save();
                paintCanvas.clipRect(rect);
                paintCanvas.drawPath(path, tempPaint);
                paintCanvas.restore();
                saved = false;
                paint = tempPaint;
            }
        }

        if (!saved) {

            // A breakpoint marker on top is removed before the new step is pushed.
            if (!undoStack.empty()) {
                Step top = undoStack.peek();
                if (top == null) {
                    undoStack.pop();
                }
            }
            if (brushType == BRUSH_TYPE_CUSTOM) {
                // The step receives the current points list and contentRect objects; both fields
                // are replaced just below, so the recorded data is not changed by later strokes.
                BitmapStep bitmapStep = new BitmapStep(rect, points, customPaint, contentRect, brushWidth, customBitmap);
                undoStack.push(bitmapStep);
            } else {
                // The paint is copied so later colour or width changes do not alter the recorded
                // stroke.
                PathStep step = new PathStep(rect, path, new Paint(paint), contentRect);
                undoStack.push(step);
            }

            flushRedoStack();
        }
        if (brushType == BRUSH_TYPE_CUSTOM) {
            points = new PointList();
        } else {
            path = new Path();
        }
        // contentRect becomes a new copy because the step just pushed keeps the old object as its
        // bounds.
        brushPaint = new Paint(brushPaint);
        contentRect = new Rect(contentRect);
        if (drawListener != null) {
            drawListener.onPaintEnd(this, lastX, lastY);
        }
    }

    private void resetContentRect(int width, int height) {
        contentRect.left = 0;
        contentRect.right = width;
        contentRect.top = 0;
        contentRect.bottom = height;
    }

    /**
     * Allocates a transparent layer the size of extraBitmap; if creating the bitmap throws, it
     * returns and the old layer stays. Otherwise it copies the old layer's pixels in, recycles it
     * and resets contentRect to imageRect's size.
     */
    private void createPaintLayer() {
        Bitmap newLayer;
        try {
            newLayer = Bitmap.createBitmap(extraBitmap.getWidth(), extraBitmap.getHeight(),
                    bitmapConfig);
            paintCanvas = new Canvas(newLayer);
            paintCanvas.drawColor(Color.TRANSPARENT);
        } catch (OutOfMemoryError e) {
            return;
        } catch (Exception e) {
            return;
        }
        if (paintBitmap != null && !paintBitmap.isRecycled()) {
            paintCanvas.drawBitmap(paintBitmap, 0, 0, bitmapPaint);
            invalidate();
            paintBitmap.recycle();
        }
        paintBitmap = newLayer;
        resetContentRect((int) imageRect.width(), (int) imageRect.height());
    }

    /**
     * Replays each non-null step in stack order onto the layer, skipping breakpoints; callers wipe
     * the layer first.
     */
    private void redrawSteps() {
        if (paintCanvas == null || undoStack == null) {
            return;
        }
        for (Step s : undoStack) {
            if (s != null) {
                s.replay();
            }
        }
        invalidate();
    }


    /**
     * Replaces and recycles the previous base, resets all matrices so user zoom is lost, and
     * builds, wipes and fits a new layer. If history exists, contentRect is restored from the top
     * step and every step is replayed at the new fit scale.
     */
    public void setSourceBitmap(final Bitmap newBitmap) {
        if (undoStack == null) {
            return;
        }
        if (newBitmap == null || newBitmap.isRecycled()) {
            return;
        }

        if (extraBitmap != null && !extraBitmap.isRecycled()) {
            extraBitmap.recycle();
        }
        extraBitmap = newBitmap;

        fitMatrix = new Matrix();
        drawMatrix = new Matrix();
        userMatrix = new Matrix();
        tempMatrix = new Matrix();

        createPaintLayer();
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            fitBitmapToView(extraBitmap);

            if (undoStack.isEmpty()) {
                return;
            }
            // A breakpoint on top gives no bounds, so contentRect falls back to the view size.
            if (!undoStack.isEmpty() && undoStack.peek() != null) {
                contentRect = undoStack.peek().getBounds();
                saved = false;
            } else {
                contentRect = new Rect();
                resetContentRect(getWidth(), getHeight());
            }
            redrawSteps();
        }

    }

    /**
     * Wipes the layer after createPaintLayer copied the old pixels in, refits, and discards all
     * history.
     */
    private void reloadBitmap() {
        if (extraBitmap == null || extraBitmap.isRecycled()) {
            return;
        }

        createPaintLayer();
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            fitBitmapToView(extraBitmap);

            clearAllSteps();
            invalidate();
        }
    }

    /**
     * Clears layer pixels and flags but keeps the undo and redo stacks.
     */
    private void resetCanvas() {
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            invalidate();
        }
        resetContentRect(getWidth(), getHeight());
        saved = true;
        redoEmpty = true;
        dirtyRect = null;
    }

    /**
     * Releases each undone step before clearing, so their paths and point lists are dropped.
     */
    private void flushRedoStack() {
        for (Step s : redoStack) {
            if (s != null) {
                s.release();
            }
        }
        redoStack.clear();
    }

    /**
     * Ratio of fitted width to bitmap width, that is, fitMatrix's scale without user zoom.
     * Example: 2000 px bitmap in a 1000 px view gives 0.5. Drawing code divides view-pixel widths
     * by it to get layer pixels.
     */
    private float getSupportScale() {
        RectF r = new RectF(imageBounds);

        fitMatrix.mapRect(r);

        float scale = 1.0F * r.width() / imageBounds.width();
        return scale;
    }

    private float getAllScale() {
        RectF r = new RectF(imageBounds);

        Matrix matrix = getDisplayMatrix();
        matrix.mapRect(r);

        float scale = 1.0F * r.width() / imageBounds.width();
        return scale;
    }

    public void resetPainting(int by) {
        // Clears the layer and then all history, leaving the view clean and not savable.
        resetCanvas();
        if (by == 1) {
            clearPending();
        }
        clearAllSteps();
        changed = true;
        saved = true;
        redoEmpty = true;
    }

    /**
     * 设置笔刷宽度和刷新屏幕
     *
     * @param drawSchematic 是否画示意
     */
    public void setBrushWidthAndDraw(float width, boolean drawSchematic) {
        // In eraser mode setBrushWidth stores the value as the eraser width; the cursor is then
        // drawn on a redraw posted with no delay.
        setBrushWidth(width);
        this.showCursor = drawSchematic;
        postRedraw(0);
    }

    /**
     * 设置橡皮擦宽度和刷新
     *
     * @param drawSchematic 是否画示意
     */
    public void setEraserWidthAndDraw(float width, boolean drawSchematic) {
        // The new width is drawn as a cursor on the next redraw if requested.
        setEraserWidth(width);
        this.showCursor = drawSchematic;
        postRedraw(0);
    }

    public void pushBreakpoint() {
        // Clears the layer but keeps earlier steps below a null marker. The next commitStroke pops
        // the marker; until then, undo pops it without adding it to redo and replays the steps
        // below.
        resetCanvas();
        undoStack.push(null); // here is a break point
        changed = true;
    }

    public void postRedraw(long delay) {
        // Only one redraw can be pending; a call while one waits is ignored, even with a shorter
        // delay.
        if (!redrawHandler.hasMessages(MSG_REDRAW)) {
            redrawHandler.sendEmptyMessageDelayed(MSG_REDRAW, delay);
        }
    }

    /**
     * draw the painted layer to the dstCanvas
     *
     * @param dstCanvas 目标canvas
     * @param scale     宽度的缩放比，高度和宽度应保持一致
     */
    public boolean drawPaintedContent(Canvas dstCanvas, float scale) {
        // Draws the whole layer into dstCanvas scaled by scale; with boundRect set it is first
        // shifted by contentRect's offset from boundRect. Returns false when there is no layer.
        if (paintBitmap == null || paintBitmap.isRecycled()) {
            return false;
        }

        dstCanvas.save();
        dstCanvas.scale(scale, scale);

        if (boundRect != null) {
            dstCanvas.translate(contentRect.left - boundRect.left, contentRect.top - boundRect.top);
        }

        dstCanvas.drawBitmap(paintBitmap, 0, 0, bitmapPaint);
        dstCanvas.restore();
        return true;
    }

    public Bitmap cropPaintedBitmap(RectF rect) {
        // Expands dirtyRect by brushWidth / scale on each side, since a negative inset grows the
        // rect. Example: 100..200 with width 10 at scale 0.5 gives 80..220. It returns null when
        // the rect has zero width or height, and rect receives the area before any later null
        // return.
        RectF r = new RectF(dirtyRect);
        if (r.width() == 0 || r.height() == 0) {
            return null;
        }
        float gap = -(brushWidth / getSupportScale());
        r.inset(gap, gap);
        if (rect != null) {
            rect.set(r);
        }
        try {
            Bitmap out = Bitmap.createBitmap((int) r.width(),
                    (int) r.height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            if (paintBitmap == null || paintBitmap.isRecycled()) {
                return null;
            }
            canvas.save();
            canvas.translate(0, 0);
            // Offsetting by -left and -top places the cropped area's corner at (0,0) of the
            // output.
            canvas.drawBitmap(paintBitmap, -r.left, -r.top, bitmapPaint);
            canvas.restore();
            return out;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Undo history entry: replay draws onto the view's current paint layer, release drops its
     * data, and bounds stores the contentRect snapshot restored by undo and redo.
     */
    public static abstract class Step {
        private Rect bounds = null;

        /**
         * 渲染，注意，子类必须判断有效性
         */
        protected abstract void replay();

        /**
         * 析构，释放内存
         */
        protected abstract void release();

        /**
         * Stores the given Rect itself; commitStroke replaces its own contentRect afterwards so
         * the stored one stays fixed.
         */
        public void setBounds(Rect r) {
            bounds = r;
        }

        public Rect getBounds() {
            return bounds;
        }
    }

    /**
     * Non-static so replay draws on the view's current paintCanvas and uses the current fit scale,
     * keeping stamp size right after a new base bitmap. dotRadius holds the brushWidth at commit
     * time.
     */
    public class BitmapStep extends Step {
        private RectF clipRect;

        private Paint paint = null;
        private PointList points = null;
        private float dotRadius = 0;
        private Rect tempRect = new Rect();
        private Bitmap dotBitmap;

        public BitmapStep(RectF dirtyRect, PointList points, Paint paint, Rect contentRect, float dotRadius, Bitmap dotBitmap) {
            this.clipRect = dirtyRect;
            this.paint = paint;
            this.points = points;
            this.dotRadius = dotRadius;
            this.dotBitmap = dotBitmap;
            this.setBounds(contentRect);
        }

        /**
         * Uses the same radius formula as onDraw, so replayed stamps match the live ones; no clip
         * is applied and saved becomes false.
         */
        @Override
        protected void replay() {
            if (dotBitmap == null || points == null) {
                return;
            }


            paintCanvas.save();
            float scale = getSupportScale();
            int radius = (int) (dotRadius * 2 / scale / 2);

            for (int i = 0; i < points.size(); i++) {
                tempRect.left = (int) (points.getPoint(i).x - radius);
                tempRect.top = (int) (points.getPoint(i).y - radius);
                tempRect.right = tempRect.left + radius * 2;
                tempRect.bottom = tempRect.top + radius * 2;
                paintCanvas.drawBitmap(dotBitmap, null, tempRect, paint);
            }
            paintCanvas.restore();
            saved = false;
        }

        /**
         * Clears the list that commitStroke handed over; the view has already replaced its own
         * list, so the current stroke is unaffected.
         */
        @Override
        protected void release() {
            if (points != null) {
                points.clear();
            }
            paint = null;
        }

    }

    /**
     * Replays a stroke clipped to the area visible at commit time, using the copied paint.
     */
    public class PathStep extends Step {
        private RectF clipRect;

        private Paint paint = null;
        private Path path = null;

        public PathStep(RectF dirtyRect, Path path, Paint paint, Rect contentRect) {
            this.clipRect = dirtyRect;
            this.paint = paint;
            this.path = path;
            this.setBounds(contentRect);
        }

        @Override
        protected void replay() {
            if (path == null || paint == null) {
                return;
            }
            paintCanvas.save();
            paintCanvas.clipRect(clipRect);
            paintCanvas.drawPath(path, paint);
            paintCanvas.restore();
            saved = false;
        }

        /**
         * With path and paint null, a later replay does nothing.
         */
        @Override
        protected void release() {
            path = null;
            paint = null;
        }

    }

    /**
     * After replay or commit it is false; undo leaves it true only when no non-null step remains,
     * since every replay sets it false.
     */
    public boolean isSaved() {
        return saved;
    }

    public boolean isRedoEmpty() {
        return redoEmpty;
    }

    /**
     * Releases steps but does not touch the layer pixels; reloadBitmap and resetPainting wipe the
     * layer themselves.
     */
    public void clearAllSteps() {
        for (Step step : undoStack) {
            if (step != null) {
                step.release();
            }
        }
        undoStack.clear();

        flushRedoStack();
    }


    /**
     * Returns the live layer bitmap, which later strokes keep changing.
     */
    public Bitmap getBitmap() {
        return paintBitmap;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    /**
     * brushPaint is set in initialize, so the black fallback applies only if it were missing.
     */
    public int getBrushColor() {
        if (brushPaint != null) {
            return brushPaint.getColor();
        } else {
            return 0xFF000000;
        }
    }

    public int getBrushType() {
        return brushType;
    }

    /**
     * Reads brushPaint's width, which after setEraserWidth or eraser mode holds the eraser width.
     */
    public float getBrushWidth() {
        if (brushPaint != null) {
            return brushPaint.getStrokeWidth();
        } else {
            return 0;
        }
    }

    public int getCanvasBackgroundColor() {
        return canvasBackgroundColor;
    }

    public int getColorType() {
        return colorType;
    }

    /**
     * Composites the base bitmap and the layer at the base bitmap's size; the layer is shifted by
     * -contentLeft and -contentTop, e.g. contentRect left 50 with padding 10 shifts it by -40. A
     * null extraBitmap makes the size lookup throw, which the catch turns into null.
     */
    public Bitmap getContentBitmap() {
        getContentWidth();
        getContentHeight();

        try {
            Bitmap rtnBitmap = Bitmap.createBitmap(
                    extraBitmap.getWidth(), extraBitmap.getHeight(), bitmapConfig);
            Canvas canvas = new Canvas(rtnBitmap);
            if (extraBitmap != null && !extraBitmap.isRecycled()) {
                canvas.drawBitmap(extraBitmap, 0, 0, bitmapPaint);
            } else {
                canvas.drawColor(canvasBackgroundColor);
            }
            if (paintBitmap != null && !paintBitmap.isRecycled()) {
                canvas.drawBitmap(paintBitmap,
                        (float) 0 - getContentLeft(),
                        (float) 0 - getContentTop(),
                        bitmapPaint);
            }
            return rtnBitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Right and bottom grow by the padding without limit; left and top below are clamped at 0.
     * Example: contentRect (5,5,300,200) with padding 10 gives left 0, top 0, right 310 and bottom
     * 210.
     */
    public float getContentBottom() {
        return contentRect.bottom + contentPadding;
    }

    public int getContentHeight() {
        return (int) (getContentBottom() - getContentTop());
    }

    public float getContentLeft() {
        return Math.max(contentRect.left - contentPadding, 0);
    }

    public float getContentPadding() {
        return contentPadding;
    }

    /**
     * Built from the padded getters and truncated to int.
     */
    public Rect getContentRect() {
        Rect rect = new Rect();
        rect.bottom = (int) getContentBottom();
        rect.left = (int) getContentLeft();
        rect.right = (int) getContentRight();
        rect.top = (int) getContentTop();
        return rect;
    }

    public float getContentRight() {
        return contentRect.right + contentPadding;
    }

    public float getContentTop() {
        return Math.max(contentRect.top - contentPadding, 0);
    }

    public int getContentWidth() {
        return (int) (getContentRight() - getContentLeft());
    }

    public Bitmap getExtraBitmap() {
        return extraBitmap;
    }

    /**
     * Number of redoable steps.
     */
    public int getForWardStepCount() {
        if (redoStack == null) {
            return 0;
        }
        return redoStack.size();
    }

    public OnDrawGraffitoListener getOnDrawGraffitoListener() {
        return drawListener;
    }

    public OnSizeChangedListener getOnSizeChangedListener() {
        return sizeChangedListener;
    }

    public Paint getPaint() {
        return brushPaint;
    }

    /**
     * Counts breakpoint markers too, and reports 0 once release() has nulled the stack.
     */
    public int getStepCount() {
        if (undoStack == null) {
            return 0;
        }
        return undoStack.size();
    }

    /**
     * Wipes the layer, pops the top step, and moves it to redo unless it is a breakpoint marker.
     * contentRect is restored from the new top's bounds or reset to the view size, and all
     * remaining steps are replayed.
     */
    public void undo() {
        if (undoStack == null || undoStack.isEmpty()) {
            return;
        }
        saved = true;
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            invalidate();
        }
        if (extraBitmap == null) {
            undoStack.peek();
        }
        if (!undoStack.isEmpty()) {
            Step s = undoStack.pop();
            if (s != null) {
                redoStack.push(s);
                redoEmpty = false;
            }
            if (!undoStack.isEmpty() && undoStack.peek() != null) {
                contentRect = undoStack.peek().getBounds();
                saved = false;
            } else {
                contentRect = new Rect();
                resetContentRect(getWidth(), getHeight());
            }
            redrawSteps();
        }
    }

    /**
     * Moves the newest undone step back onto the undo stack and replays everything. The redo stack
     * receives only non-null steps from undo, so the undo top here is a real step with bounds.
     */
    public void redo() {
        if (redoStack == null || redoStack.isEmpty()) {
            return;
        }
        redoEmpty = true;
        if (paintCanvas != null) {
            paintCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            invalidate();
        }
        if (extraBitmap == null) {
            redoStack.peek();
        }
        if (!redoStack.isEmpty()) {
            Step s = redoStack.pop();
            if (s != null) {
                undoStack.push(s);
            }
            if (redoStack.isEmpty()) {
                redoEmpty = true;
            } else {
                redoEmpty = false;
            }
            if (!undoStack.isEmpty()) {
                contentRect = undoStack.peek().getBounds();
                saved = false;
            } else {
                contentRect = new Rect();
                resetContentRect(getWidth(), getHeight());
            }
            redrawSteps();
        }

    }

    /**
     * Same layout as getContentBitmap but without the base image, so unpainted areas stay
     * transparent; the size still comes from extraBitmap.
     */
    public Bitmap getPaintedContentOnly() {
        try {
            Bitmap resultBitmap = Bitmap.createBitmap(extraBitmap.getWidth(),
                    extraBitmap.getHeight(), bitmapConfig);
            Canvas canvas = new Canvas(resultBitmap);
            if (paintBitmap != null && !paintBitmap.isRecycled()) {
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawBitmap(paintBitmap,
                        (float) 0 - getContentLeft(),
                        (float) 0 - getContentTop(), bitmapPaint);
            }
            return resultBitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Recycles both bitmaps and releases all steps; nulling undoStack makes later setSourceBitmap
     * and setBaseBitmap calls return at once.
     */
    public void release() {
        if (paintBitmap != null && !paintBitmap.isRecycled()) {
            paintBitmap.recycle();
        }
        if (extraBitmap != null && !extraBitmap.isRecycled()) {
            extraBitmap.recycle();
        }
        if (undoStack != null) {
            clearAllSteps();
        }
        undoStack = null;
    }

    /**
     * Keeps the previous base bitmap unrecycled, unlike setSourceBitmap. After layout it rebuilds
     * the layer and discards history; before layout, onLayout does that later through
     * reloadBitmap.
     */
    public void setBaseBitmap(Bitmap baseBitmap, boolean resetResource) {
        if (undoStack == null) {
            return;
        }

        if (baseBitmap == null || baseBitmap.isRecycled()) {
            return;
        }
        extraBitmap = baseBitmap;
        saved = true;
        if (resetResource) {
            changed = true;
        }
        if (boundsSet) {
            reloadBitmap();
        }
    }

    /**
     * With a layer, the bitmap is drawn over it at (0,0). Without one, it becomes the layer itself
     * and the next createPaintLayer copies and recycles it. It is not recorded as a step, so undo
     * or redo wipes it.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            if (paintCanvas != null) {
                paintCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
                invalidate();
            } else {
                if (paintBitmap != null) {
                    paintBitmap.recycle();
                }
                paintBitmap = bitmap;
            }
            saved = false;
        }

    }

    /**
     * Affects only layers and exports created after the call.
     */
    public void setBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
    }

    /**
     * Takes effect at the next fit.
     */
    public void setBoundCenter(boolean center) {
        this.boundCenter = center;
    }

    /**
     * Stores a copy of rect; postInvalidate allows the call from a non-UI thread.
     */
    public void setBoundRect(RectF rect) {
        boundRect = new RectF(rect);
        postInvalidate();
    }

    /**
     * Removes any shader and sets the colour; brushColor is remembered so setBrushType can reapply
     * it.
     */
    public void setBrushColor(int color) {
        if (brushPaint != null) {
            ensureBrushPaint();
            brushPaint.setColor(color);
        }
        this.brushColor = color;
        brushPaint.setShader(null);
        brushPaint.setColor(this.brushColor);
    }

    /**
     * Resets colour and width from the remembered values, then sets cap and mask per type: blur
     * radius 2 for BLUR and 6 for BLUR2. Eraser mode also gives brushPaint the background colour
     * and eraser width, though eraser strokes draw with eraserPaint. CUSTOM and unknown codes keep
     * the current cap and mask.
     */
    public void setBrushType(int brushType) {
        if (brushPaint == null) {
            ensureBrushPaint();
        }
        brushPaint.setColor(brushColor);
        brushPaint.setStrokeWidth(brushWidth);

        this.brushType = brushType;
        switch (brushType) {
            case BRUSH_TYPE_CIRCLE:
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                brushPaint.setMaskFilter(null);
                break;
            case BRUSH_TYPE_RECT:
                brushPaint.setStrokeCap(Paint.Cap.SQUARE);
                brushPaint.setMaskFilter(null);
                break;
            case BRUSH_TYPE_ERASER:
                brushPaint.setStrokeCap(Paint.Cap.SQUARE);
                brushPaint.setMaskFilter(null);
                brushPaint.setColor(canvasBackgroundColor);
                brushPaint.setStrokeWidth(eraserWidth);
                eraserPaint.setStrokeWidth(eraserWidth);

                break;
            case BRUSH_TYPE_BLUR:
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                brushPaint.setMaskFilter(new BlurMaskFilter(2f, BlurMaskFilter.Blur.NORMAL));
                break;
            case BRUSH_TYPE_BLUR2:
                brushPaint.setStrokeCap(Paint.Cap.ROUND);
                brushPaint.setMaskFilter(new BlurMaskFilter(6f, BlurMaskFilter.Blur.NORMAL));
                break;
            default:
                break;
        }
    }

    /**
     * In eraser mode the value is kept as eraserWidth and brushWidth is left unchanged, so
     * switching back through setBrushType restores the previous brush width.
     */
    public void setBrushWidth(float brushWidth) {
        if (brushPaint != null) {
            ensureBrushPaint();
            brushPaint.setStrokeWidth(brushWidth);
        }
        if (brushType == BRUSH_TYPE_ERASER) {
            this.eraserWidth = brushWidth;
            if (eraserPaint != null) {
                eraserPaint.setStrokeWidth(brushWidth);
            }
        } else {
            this.brushWidth = brushWidth;
        }
    }

    public void setCanvasBackgroundColor(int color) {
        this.canvasBackgroundColor = color;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setContentPadding(float padding) {
        this.contentPadding = padding;
    }

    /**
     * Switches to stamping with the given bitmap object without changing brushPaint.
     */
    public void setCustomResource(Bitmap customBitmap) {
        this.brushType = BRUSH_TYPE_CUSTOM;
        this.customBitmap = customBitmap;
    }

    public void setCustomResource(int drawableId) {
        this.brushType = BRUSH_TYPE_CUSTOM;
        // Decodes the resource again on every call.
        this.customBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
    }

    public void setDrawSchematic(boolean drawSchematic) {
        // The cursor appears on the next redraw if requested.
        this.showCursor = drawSchematic;
        postRedraw(0);
    }

    public void setEraserWidth(float eraserWidth) {
        // brushPaint also takes the eraser width, so getBrushWidth reports it until setBrushType
        // or setBrushWidth changes it.
        if (eraserPaint != null) {
            this.eraserWidth = eraserWidth;
            eraserPaint.setStrokeWidth(eraserWidth);

        }
        if (brushPaint != null) {
            brushPaint.setStrokeWidth(eraserWidth);
        }
    }

    public void setHasPopView(boolean hasPopView) {
        // Controls whether onTouchDown is reported.
        this.showPopView = hasPopView;
    }

    public void setOnDrawGraffitoListener(OnDrawGraffitoListener listener) {
        drawListener = listener;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    public void setScalable(boolean scalable) {
        // Takes effect from the next touch event.
        this.scalable = scalable;
    }

    public interface OnSizeChangedListener {
        /**
         * Called from onSizeChanged with the new width and height.
         */
        void onSizeChanged(View view, int w, int h);
    }

    /**
     * 监听划线动作
     */
    public interface OnDrawGraffitoListener {
        /**
         * onTouchDown fires on the first finger down when showPopView is set. onPaintStart comes
         * from startStroke with layer coordinates. onPaintEnd comes from commitStroke with the
         * last point, and again when a second finger cancels a CUSTOM stroke.
         */
        void onTouchDown();

        void onPaintStart(View view, float x, float y);

        void onPaintEnd(View view, float x, float y);
    }
}
