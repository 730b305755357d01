package com.android.absbase.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.ImageProcessor;

/**
 * An ImageView whose drawn content can be passed through an {@link ImageProcessor} (rounded
 * corners, for example) before it reaches the screen.
 */
public abstract class ExtendImageView extends AppCompatImageView {
    private ImageProcessor imageProcessor;
    private Bitmap buffer;

    public ExtendImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Null draws the content as it is. */
    public void setImageProcessor(ImageProcessor processor) {
        imageProcessor = processor;
        invalidate();
    }

    public ImageProcessor getImageProcessor() {
        return imageProcessor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buffer = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (imageProcessor == null || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The content is drawn off screen at view size, processed, then drawn in one piece.
        if (buffer == null) {
            buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        buffer.eraseColor(0);
        super.onDraw(new Canvas(buffer));
        canvas.drawBitmap(imageProcessor.process(buffer), 0f, 0f, null);
    }
}
