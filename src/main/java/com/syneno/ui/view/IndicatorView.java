/*
 * Draws a strip BitmapUtils.MAX_WIDTH wide and indicatorHeight tall that marks one box in a row of
 * equal boxes. The marker's left edge is held in offset. setCurrentIndex moves it by whole pitches
 * of boxWidth plus margin, scrollBy moves it by raw pixels, and updateLayout recomputes it from
 * currentIndex. With a background set, onDraw paints the flipped background, then the marker, then
 * covers the areas beside the marker with paint's mask colour. Without a background, only the
 * marker is drawn.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import unnamed.AppHelper;
import unnamed.BitmapUtils;

public class IndicatorView extends View {
    private Rect sourceRect;
    private Bitmap background;
    private RectF indicatorRect;
    private Rect destRect;
    private Paint paint;
    /**
     * indicator bitmap, used when {@link #bitmapMode} is {@code true}
     */
    private Bitmap indicatorBitmap;
    private int indicatorHeight;
    private int indicatorWidth;
    private int indicatorColor;
    /**
     * offset indicator from left
     */
    private float offset;
    private int currentIndex;
    private float margin;
    private RectF leftRect;
    private RectF rightRect;
    private float radius;

    private PorterDuffXfermode xfermode;

    /**
     * indicator mode, if {@code true}, draw {@link #indicatorBitmap} to show,
     * otherwise draw rounded Rect
     */
    private boolean bitmapMode = false;

    /**
     * Pitch unit for the offset math. setBoxWidth replaces it, but offset is only rebuilt when
     * updateLayout or setCurrentIndex runs.
     */
    public float boxWidth = AppHelper.getContext().getResources().getDimension(R.dimen.image_eidt_emoji_bar_height);

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorRect = new RectF();
        radius = DeviceUtils.dpToPxInt(1.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.white_top_mask_color));
        indicatorColor = getResources().getColor(R.color.accent_color);
        if (bitmapMode) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        } else {
            // bitmapMode is still false at this point, so the marker starts 20dp wide and 3dp tall
            // until setIndicatorBitmap or updateLayout changes it.
            indicatorHeight = DeviceUtils.dpToPxInt(3f);
            indicatorWidth = DeviceUtils.dpToPxInt(20f);
        }
        margin = getResources().getDimension
                (R.dimen.default_margin);
        destRect = new Rect(0, 0, BitmapUtils.MAX_WIDTH, indicatorHeight);
        currentIndex = 0;
        // Centres the marker on box 0, and indicatorWidth / 2 is integer division; with boxWidth
        // 48, width 20 and margin 8, offset = 24 - 10 + 8 = 22.
        offset = (boxWidth / 2f - indicatorWidth / 2) + margin;
        leftRect = new RectF(0, 0, offset, indicatorHeight);
        rightRect = new RectF(offset + indicatorWidth, 0, BitmapUtils.MAX_WIDTH, indicatorHeight);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * -3 for width or height and -1 for margin keep the current value. The offset is rebuilt for
     * the box at currentIndex, and there is no invalidate.
     */
    public void updateLayout(float width, float height, float margin) {
        if (width != -3) {
            indicatorWidth = (int) width;
        }
        if (height != -3) {
            indicatorHeight = (int) height;
        }
        if (margin != -1) {
            this.margin = margin;
        }
        // Adds one pitch per index to the same centring; with the numbers above and currentIndex
        // 2, offset = 22 + (48 + 8) * 2 = 134.
        offset = (boxWidth / 2f - indicatorWidth / 2) + this.margin
                + (boxWidth + this.margin) * currentIndex;
        leftRect = new RectF(0, 0, offset, indicatorHeight);
        rightRect = new RectF(offset + indicatorWidth, 0, BitmapUtils.MAX_WIDTH, indicatorHeight);
    }

    public void setCurrentIndex(int newIndex) {
        if (newIndex == currentIndex) {
            return;
        }
        // Steps from the current offset, so any pixels added by scrollBy are kept; for example,
        // going from index 1 to 3 with pitch 56 adds 112.
        offset += ((boxWidth + margin) * (newIndex - currentIndex));
        leftRect.set(0, 0, offset, indicatorHeight);
        rightRect.set(offset + indicatorWidth, 0, BitmapUtils.MAX_WIDTH, indicatorHeight);
        currentIndex = newIndex;
        invalidate();
    }

    /**
     * Shifts the marker without changing currentIndex, so a later setCurrentIndex steps from the
     * shifted position, while updateLayout discards the shift.
     */
    public void scrollBy(float offsetX) {
        offset += offsetX;
        leftRect.set(0, 0, offset, indicatorHeight);
        rightRect.set(offset + indicatorWidth, 0, BitmapUtils.MAX_WIDTH, indicatorHeight);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (background != null && !background.isRecycled()) {
            // The background is a bitmap created in setBg; after it is cleared, draws take the
            // marker-only branch until setBg runs again.
            background.recycle();
        }
        background = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            // sourceRect holds the top indicatorHeight rows of the flipped copy, which are the
            // bottom rows of the source, stretched into destRect.
            canvas.drawBitmap(background, sourceRect, destRect, paint);
            // draw current index
            if (!bitmapMode || indicatorBitmap == null) {
                int fillIndicator = paint.getColor();
                paint.setColor(indicatorColor);
                indicatorRect.set(offset, 0, offset + indicatorWidth, indicatorHeight);
                canvas.drawRoundRect(indicatorRect, radius, radius, paint);
                paint.setColor(fillIndicator);
            } else {
                // Within the bitmap's bounds, DST_IN keeps the already drawn background only where
                // the indicator bitmap has alpha; the side rectangles drawn next cover the rest.
                paint.setXfermode(xfermode);
                canvas.drawBitmap(indicatorBitmap, offset, 0, paint);
                paint.setXfermode(null);
            }
            // Fills the space beside the marker with the mask colour that was restored on paint
            // above.
            canvas.drawRect(leftRect, paint);
            canvas.drawRect(rightRect, paint);
        } else {
            // Without a background, the marker is drawn at 204 of 255 opacity.
            paint.setAlpha(204);
            if (bitmapMode && indicatorBitmap != null) {
                canvas.drawBitmap(indicatorBitmap, offset, 0, paint);
            } else {
                int fillIndicator = paint.getColor();
                paint.setColor(indicatorColor);
                indicatorRect.set(offset, 0, offset + indicatorWidth, indicatorHeight);
                canvas.drawRoundRect(indicatorRect, radius, radius, paint);
                paint.setColor(fillIndicator);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs and always reports MAX_WIDTH by indicatorHeight.
        setMeasuredDimension(BitmapUtils.MAX_WIDTH, indicatorHeight);
    }

    public void setBg(Bitmap source) {
        if (source != null && !source.isRecycled()) {
            Matrix matrix = new Matrix();
            // Flips the image vertically; sourceRect is created only on the first call, so its
            // size follows the first background.
            matrix.setScale(1, -1);
            background = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
            if (sourceRect == null) {
                sourceRect = new Rect(0, 0, background.getWidth(), indicatorHeight);
            }
            invalidate();
        }
    }

    public void setBoxWidth(int boxWidth) {
        this.boxWidth = boxWidth;
    }

    public void setIndicatorBitmap(Bitmap indicatorBitmap) {
        this.bitmapMode = true;
        this.indicatorBitmap = indicatorBitmap;
        // Takes the marker size from the bitmap but does not rebuild offset or the side
        // rectangles; updateLayout(-3, -3, -1) recomputes them.
        this.indicatorHeight = indicatorBitmap.getHeight();
        this.indicatorWidth = this.indicatorBitmap.getWidth();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

}
