/*
 * Animates a bitmap between rectangles inside a RelativeLayout. animateFrom and restore each build
 * an end matrix that maps a start rectangle onto a destination and pass it to
 * setAnimationImageMatrix, which runs one shared MatrixAnimation from the identity startMatrix.
 * Each onDraw samples the animation, maps sourceRect into mappedRect, offsets that by the frame
 * size into displayRect and draws the whole bitmap there. The invalidate in setDrawMatrix requests
 * the next frame. When a restore animation ends, the listener gets onToggle(false) and the view
 * hides.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import unnamed.MatrixAnimation;

public class CollageCoverView extends RelativeLayout {
    /**
     * True from the start of an animation until the first onDraw that finds it ended; while it is
     * true, the step that animateFrom posts is skipped.
     */
    private boolean animating = false;
    private boolean animatingIn = false;
    private MatrixAnimation animation = null;
    private boolean hiding = false;
    private Bitmap imageBitmap;
    private ToggleListener listener;
    private boolean shown = false;
    private Transformation transformation = null;
    /**
     * The rectangle the bitmap is drawn into: mappedRect moved right and down by the frame width
     * and height.
     */
    private RectF displayRect;
    private RectF frameRect;
    private RectF endRect;
    private RectF mappedRect;
    private Matrix drawMatrix;
    private Matrix startMatrix;
    private RectF sourceRect;

    public CollageCoverView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public CollageCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; without this call the bitmap is never drawn.
        this.setWillNotDraw(false);
        this.drawMatrix = new Matrix();
        this.startMatrix = new Matrix();
        this.frameRect = new RectF();
        this.mappedRect = new RectF();
        this.displayRect = new RectF();
        this.sourceRect = new RectF();
        this.endRect = new RectF();
    }

    public void setFrameSize(float viewWidth, float viewHeight) {
        // During an animation only the frame is stored; the next animated frame applies the new
        // offset through setDrawMatrix.
        if (this.animation != null && !this.animation.hasEnded()) {
            this.frameRect.set(0.0f, 0.0f, viewWidth, viewHeight);
            return;
        }
        this.frameRect.set(0.0f, 0.0f, viewWidth, viewHeight);
        RectF shiftedRect = new RectF(this.mappedRect);
        // frameRect starts at 0,0, so the offset equals the frame size; a 20×40 frame moves
        // mappedRect 20 right and 40 down.
        shiftedRect.offset(this.frameRect.right, this.frameRect.bottom);
        this.displayRect.set(shiftedRect);
        this.invalidate();
    }

    public void restore() {
        if (this.shown) {
            // The copies fix endRect and the current displayRect for the posted step, which runs
            // later when the fields may have changed.
            final RectF endRect = new RectF(this.endRect);
            final RectF drawRect = new RectF(this.displayRect);
            // The rectangle now on screen becomes the new source and the frame offset is cleared,
            // so the reverse animation starts where the image is drawn.
            this.sourceRect.set(drawRect);
            this.mappedRect.set(drawRect);
            this.displayRect.set(drawRect);
            this.frameRect.set(0.0f, 0.0f, 0.0f, 0.0f);
            this.invalidate();
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Android's cancel fires onAnimationEnd while hiding is still false, so an
                    // interrupted opening animation is not taken as the end of this hide.
                    if (CollageCoverView.this.animation != null && !CollageCoverView.this.animation.hasEnded()) {
                        CollageCoverView.this.animation.cancel();
                    }
                    CollageCoverView.this.hiding = true;
                    CollageCoverView.this.startMatrix.reset();
                    CollageCoverView.this.drawMatrix.reset();
                    // Built the same way as in animateFrom, mapping drawRect onto endRect.
                    CollageCoverView.this.drawMatrix.postTranslate(endRect.left - drawRect.left, endRect.top - drawRect.top);
                    Matrix matrix = CollageCoverView.this.drawMatrix;
                    float width = endRect.width() / drawRect.width();
                    float height = endRect.height() / drawRect.height();
                    matrix.postScale(width, height, endRect.left, endRect.top);
                    CollageCoverView.this.setAnimationImageMatrix(CollageCoverView.this.drawMatrix);
                    CollageCoverView.this.invalidate();
                }
            });
        }
    }

    /**
     * Shows the view and animates the bitmap from source to target; resultRect is kept for
     * restore. source and target are read again in the posted step, so they must not change until
     * it runs, and both need non-zero size for the scale. If an animation is still marked as
     * running, only the rectangles are reset and the bitmap sits at source without moving.
     */
    public void animateFrom(final RectF source, final RectF target, RectF resultRect) {
        this.shown = true;
        this.sourceRect.set(source);
        this.mappedRect.set(source);
        this.displayRect.set(source);
        this.endRect.set(resultRect);
        this.frameRect.set(0.0f, 0.0f, 0.0f, 0.0f);
        // Drawing at source first and posting the animation to a later turn of the message loop
        // shows the start position before any movement.
        this.invalidate();
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!CollageCoverView.this.animating) {
                    CollageCoverView.this.animatingIn = true;
                    CollageCoverView.this.startMatrix.reset();
                    CollageCoverView.this.drawMatrix.reset();
                    // Translation comes first, then a scale about target's top-left corner: source
                    // 0,0,100,100 and target 50,50,250,250 translate to 50,50,150,150, then a
                    // scale of 2 about (50,50) gives 50,50,250,250.
                    CollageCoverView.this.drawMatrix.postTranslate(target.left - source.left, target.top - source.top);
                    Matrix matrix = CollageCoverView.this.drawMatrix;
                    float width = target.width() / source.width();
                    float height = target.height() / source.height();
                    matrix.postScale(width, height, target.left, target.top);
                    CollageCoverView.this.setAnimationImageMatrix(CollageCoverView.this.drawMatrix);
                    CollageCoverView.this.invalidate();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.shown && this.imageBitmap != null && !this.imageBitmap.isRecycled()) {
            // animating is cleared here, not in the end callback, so it stays true until a frame
            // is drawn after the end.
            if (this.animation == null || this.animation.hasEnded()) {
                this.animating = false;
            } else {
                // getTransformation advances the animation to the current time; it starts the
                // clock on the first call after start() and fires the end callback once the
                // animation is finished.
                this.animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), this.transformation);
                setDrawMatrix(this.transformation.getMatrix());
            }
            // A null source rectangle draws the whole bitmap stretched into displayRect, so its
            // aspect follows that rectangle.
            canvas.drawBitmap(this.imageBitmap, null, this.displayRect, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The animation is created once (250 ms, strongly accelerating) with its listener. Each call
     * retargets it from startMatrix to endMatrix and restarts it, and only onDraw advances it.
     */
    public void setAnimationImageMatrix(Matrix endMatrix) {
        this.animating = true;
        if (this.transformation == null) {
            this.transformation = new Transformation();
        }
        if (this.animation == null) {
            this.animation = new MatrixAnimation(this.startMatrix, endMatrix);
            this.animation.setDuration(250);
            this.animation.setInterpolator(new AccelerateInterpolator(3.0f));
            this.animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (CollageCoverView.this.hiding) {
                        CollageCoverView.this.hiding = false;
                        // A hiding animation needs setListener to have been called, because the
                        // listener is used without a null check.
                        CollageCoverView.this.listener.onToggle(false);
                        CollageCoverView.this.setShow(false);
                    }
                    if (CollageCoverView.this.animatingIn) {
                        CollageCoverView.this.animatingIn = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        this.animation.setFromMatrix(this.startMatrix);
        this.animation.setToMatrix(endMatrix);
        this.animation.start();
    }

    public void setDrawMatrix(Matrix matrix) {
        // Each frame maps sourceRect, not the previous mappedRect, so the interpolated matrix is
        // applied to the original rectangle instead of building on earlier frames.
        matrix.mapRect(this.mappedRect, this.sourceRect);
        RectF shiftedRect = new RectF(this.mappedRect);
        shiftedRect.offset(this.frameRect.right, this.frameRect.bottom);
        this.displayRect.set(shiftedRect);
        this.invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imageBitmap = bitmap;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public void setShow(boolean show) {
        // cancel reports the end to the listener, so a running hide still completes through its
        // callback.
        if (this.animation != null && !this.animation.hasEnded()) {
            this.animation.cancel();
        }
        this.shown = show;
        this.postInvalidate();
    }
}
