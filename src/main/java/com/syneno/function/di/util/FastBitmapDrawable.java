/*
 * Draws an optional bitmap stretched to the drawable's bounds, with filtering, alpha and color
 * filter all held on one Paint. The intrinsic and minimum sizes follow whichever bitmap was set
 * last, and draw does nothing for a null or recycled bitmap.
 */
package com.syneno.function.di.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FastBitmapDrawable extends Drawable {

    @Nullable
    private Bitmap bitmap;
    private int width;
    private int height;

    private int alpha = 255;

    private final Paint paint;

    public FastBitmapDrawable(@Nullable Bitmap bitmap) {
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        setBitmap(bitmap);
    }

    public void setBitmap(@Nullable Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            // A null bitmap reports zero size in every intrinsic and minimum getter.
            width = height = 0;
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if ((bitmap != null) && !bitmap.isRecycled()) {
            // A null source rect takes the whole bitmap and scales it into the current bounds.
            canvas.drawBitmap(bitmap, null, getBounds(), paint);
        }
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent whatever the bitmap or the alpha holds.
        return PixelFormat.TRANSLUCENT;
    }

    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept in a field for getAlpha and applied to the paint so draw uses it.
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
    }
}
