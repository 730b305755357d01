/*
 * Shows the part of the background face around one sign, clipped to the shape of that sign's
 * overlay. setSign loads the sign's mask and overlay bitmaps and stores the provider; onMeasure
 * then sizes the view to the overlay. onDraw paints the overlay into an offscreen layer, then
 * draws the face region over it with an SRC_IN paint so it shows only where the overlay has
 * pixels. Detaching drops the provider and recycles both bitmaps, so setSign must be called again
 * before the face is drawn.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ZoomView extends View {
    Rect destRect = new Rect();
    Rect srcRect = new Rect();
    private Bitmap faceBitmap;
    private Bitmap frameBitmap;
    private BackgroundFaceProvider faceProvider;
    private final Paint paint = new Paint();
    private SignView.MarkerType sign;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setSign(SignView.MarkerType sign, BackgroundFaceProvider faceProvider) {
        faceBitmap = BitmapFactory.decodeResource(getContext().getResources(), sign.maskRes);
        frameBitmap = BitmapFactory.decodeResource(getContext().getResources(), sign.overlayRes);
        this.faceProvider = faceProvider;
        this.sign = sign;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        faceProvider = null;
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (faceBitmap != null) {
            faceBitmap.recycle();
            faceBitmap = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (faceProvider != null) {
            // The offscreen layer confines SRC_IN to the overlay drawn just before, rather than to
            // what is already on the canvas.
            int state = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(frameBitmap, 0, 0, null);
            Point position = faceProvider.convertPoint(sign);

            Rect rect = destRect;
            // Centres the overlay-sized box on the sign's converted point; with an odd overlay
            // width of 101 the box is 100 wide because of integer division.
            rect.set(position.x - frameBitmap.getWidth() / 2, position.y - frameBitmap.getHeight() / 2, position.x + frameBitmap.getWidth() / 2, position.y + frameBitmap.getHeight() / 2);
            srcRect.set(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight());
            Bitmap bitmap = faceProvider.getBackgroundFace();
            // Trims both rectangles equally at each edge that crosses the face bitmap. Example:
            // left -40 moves srcRect.left to 40 and destRect.left to 0.
            if (destRect.left < 0) {
                srcRect.left = -destRect.left;
                destRect.left = 0;
            }
            if (destRect.top < 0) {
                srcRect.top = -destRect.top;
                destRect.top = 0;
            }
            if (destRect.right > bitmap.getWidth()) {
                srcRect.right -= destRect.right - bitmap.getWidth();
                destRect.right = bitmap.getWidth();
            }
            if (destRect.bottom > bitmap.getHeight()) {
                srcRect.bottom -= destRect.bottom - bitmap.getHeight();
                destRect.bottom = bitmap.getHeight();
            }
            // rect is destRect, so the face region in destRect is drawn into srcRect of the view.
            canvas.drawBitmap(bitmap, rect, srcRect, paint);
            canvas.restoreToCount(state);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (faceProvider == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // faceProvider is only non-null after setSign, which has decoded frameBitmap.
            setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
        }
    }
}
