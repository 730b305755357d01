/*
 * A seek bar drawn from bitmaps, horizontal when orientation is 0 and vertical when it is 1.
 * progressOffset is the thumb's left or top edge in pixels. Scroll events reach updateProgress
 * through the GestureDetector and ACTION_UP calls it directly, and it clamps the offset and
 * reports progress to the listener. onDraw saves the view size that updateProgress clamps against,
 * so the limit is the size seen at the last draw.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.kooky.R;

public class CustomSeekBar extends View {

    private Bitmap thumbBitmap = null;
    private Bitmap trackStartBitmap = null;
    private Bitmap trackEndBitmap = null;
    private Rect trackStartBounds = null;
    private Rect trackEndBounds = null;

    private Drawable trackDrawable;

    private Paint bitmapPaint = null;
    private GestureDetector gestureDetector;
    private ScrollGestureListener gestureListener;

    private boolean scrolling = false;
    private int progressOffset = 0;
    private int viewWidth;
    private int viewHeight;
    private int orientation;

    private OnSeekBarChangeListener listener = null;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void initResources(Context context, AttributeSet attrs) {
        // Indices follow R.styleable.CustomSeekBar: 0 is orientation, 1 the track, 2 the track end
        // and 3 the thumb. All three image attributes must be set, because their bitmaps and
        // drawable are used without null checks.
        final TypedArray attributeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSeekBar);
        orientation = attributeArray.getInt(0, 0);

        //init thumb image
        int thumbResId = attributeArray.getResourceId(3, 0);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);

        //init track image
        int trackResId = attributeArray.getResourceId(1, 0);
        trackDrawable = getResources().getDrawable(trackResId);
        // This bitmap comes from the same resource as trackDrawable. Horizontal mode draws it left
        // of the thumb, and vertical mode uses its width for the track bounds.
        trackStartBitmap = BitmapFactory.decodeResource(getResources(), trackResId);
        trackStartBounds = new Rect(0, 0, trackStartBitmap.getWidth(), trackStartBitmap.getHeight());

        int trackEndResId = attributeArray.getResourceId(2, 0);
        trackEndBitmap = BitmapFactory.decodeResource(getResources(), trackEndResId);
        trackEndBounds = new Rect(0, 0, trackEndBitmap.getWidth(), trackEndBitmap.getHeight());
        attributeArray.recycle();
    }

    private void updateProgress(float x) {
        int maxSize = 0;
        // The raw touch coordinate becomes the thumb's edge directly, with no allowance for where
        // in the thumb the finger is.
        progressOffset = (int) x;

        if (progressOffset < 0) {
            progressOffset = 0;
        }

        // For example, a viewWidth of 300 and a 40 px thumb give maxSize 260. Then x 65 gives
        // progress 1 - 65/260 = 0.75, x -10 clamps to 0 (progress 1) and x 400 clamps to 260
        // (progress 0).
        if (orientation ==0) {
            maxSize = viewWidth - thumbBitmap.getWidth();
        } else if (orientation ==1) {
           maxSize = viewHeight - thumbBitmap.getHeight();
        }

        if (progressOffset > maxSize) {
            progressOffset = maxSize;
        }

        invalidate();
        if (listener != null) {
            // inverted: an offset of 0 reports full progress
            final float progress = 1 - (float) progressOffset / maxSize;
            listener.onProgressChanged(progress);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        initResources(context, attrs);
        bitmapPaint = new Paint();
        gestureListener = new ScrollGestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Sizes come from the clip bounds, not getWidth or getHeight, and every rectangle is
        // offset by the clip's left and top.
        final Rect clipBounds = canvas.getClipBounds();
        viewHeight = clipBounds.height();
        viewWidth = clipBounds.width();

        final int thumbWidth = thumbBitmap.getWidth();
        final int thumbHeight = thumbBitmap.getHeight();

        if (orientation ==0) {
            final int trackHeight = trackStartBitmap.getHeight();
            // The track pieces are centred vertically, so viewHeight 60 with a 10 px track spans y
            // 25 to 35. The start piece runs from the left to the thumb and the end piece from the
            // thumb's right edge to the view's right, each stretched from its full bitmap.
            Rect startRect = new Rect(clipBounds.left + 0, clipBounds.top + viewHeight / 2 - trackHeight / 2,
                    clipBounds.left + progressOffset, clipBounds.top + viewHeight / 2 + trackHeight / 2);

            Rect endRect = new Rect(clipBounds.left + progressOffset + thumbWidth, clipBounds.top + viewHeight / 2 - trackHeight / 2,
                    clipBounds.left + viewWidth, clipBounds.top + viewHeight / 2 + trackHeight / 2);

            canvas.drawBitmap(trackStartBitmap, trackStartBounds, startRect, bitmapPaint);
            canvas.drawBitmap(trackEndBitmap, trackEndBounds, endRect, bitmapPaint);
            canvas.drawBitmap(thumbBitmap, clipBounds.left + progressOffset, clipBounds.top + viewHeight / 2 - thumbHeight / 2, bitmapPaint);
        } else if (orientation ==1) {
            // Vertical mode draws the whole track whatever the progress, using the bounds set in
            // onSizeChanged.
            trackDrawable.draw(canvas);
            canvas.drawBitmap(thumbBitmap, clipBounds.left + viewWidth / 2 - thumbWidth / 2, clipBounds.top + progressOffset, bitmapPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (orientation ==1) {
            trackDrawable.setBounds(w / 2 - trackStartBitmap.getWidth() / 2, 0, w / 2 + trackStartBitmap.getWidth() / 2, h);
            // The thumb starts at the bottom, which updateProgress would report as progress 0, but
            // the listener is not told here.
            progressOffset = h - thumbBitmap.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The release position is applied here, so a tap without any scrolling still moves the
        // thumb.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (orientation ==0) {
                updateProgress(event.getX());
            } else {
                updateProgress(event.getY());
            }
            scrolling = false;
            return true;
        }

        // Because onDown returns true, the detector claims the gesture and the view keeps getting
        // the move events that become onScroll calls.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(float progress);
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (orientation ==0) {
                updateProgress(e2.getX());
            } else if (orientation ==1) {
                updateProgress(e2.getY());
            }
            return true;
        }
    }
}
