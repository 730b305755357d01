/*
 * Fits a crop rectangle of the chosen CropFormat ratio, centred, inside the viewWidth × viewHeight
 * area and passes its size and the ratio to a FrameOverlayView. setCropView must come first, then
 * setCropSize sizes the overlay, and setScaleFactor stores the ratio and recomputes the crop. A
 * ratio must be set before any layout pass that reports no change, because that pass rereads it.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.syneno.ui.view.FrameOverlayView;

import unnamed.CropFormat;

public class CollageCropLayout extends RelativeLayout {
    private RectF cropRect;
    private boolean initialized = false;
    private CropFormat ratio;
    private FrameOverlayView cropView;
    private int viewHeight;
    private int viewWidth;

    public CollageCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public CollageCropLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * value is width over height. For a 1000×1500 area and ratio 1, 1000/1 ≤ 1500, so the crop is
     * full width with top 250 and bottom 1250. For ratio 0.5, 2000 > 1500, so the crop is full
     * height with width 750 and left 125.
     */
    private void updateCrop(float value) {
        if (this.cropRect == null) {
            this.cropRect = new RectF();
        }
        // A ratio of 0 keeps the previous rectangle, which is empty on first use, but 0 is still
        // passed to the overlay.
        if (value != 0.0f) {
            if (((float) this.viewWidth) / value <= ((float) this.viewHeight)) {
                this.cropRect.left = 0.0f;
                this.cropRect.top = (((float) this.viewHeight) - (((float) this.viewWidth) / value)) / 2.0f;
                this.cropRect.right = (float) this.viewWidth;
                this.cropRect.bottom = (((float) this.viewWidth) / value) + this.cropRect.top;
            } else {
                this.cropRect.left = (((float) this.viewWidth) - (((float) this.viewHeight) * value)) / 2.0f;
                this.cropRect.top = 0.0f;
                this.cropRect.right = this.cropRect.left + (value * ((float) this.viewHeight));
                this.cropRect.bottom = (float) this.viewHeight;
            }
        }
        this.cropView.setScaleRatio(value);
        // The casts truncate fractional crop sizes.
        this.cropView.resetFrame((int) this.cropRect.width(), (int) this.cropRect.height(), this.viewWidth, this.viewHeight);
        this.invalidate();
    }

    private void initCrop() {
        // Runs only once: it creates an empty rectangle and marks the layout initialized without
        // computing a crop.
        if (!this.initialized) {
            this.cropRect = new RectF();
            if (this.initialized) {
                updateCrop(this.ratio.getRatio());
            } else {
                this.initialized = true;
            }
        }
    }

    /**
     * Sizes the overlay to w×h, centred, and stores the size that updateCrop fits into. The crop
     * itself is recomputed only by a later setScaleFactor or an unchanged layout pass.
     */
    public void setCropSize(int w, int h) {
        this.viewHeight = h;
        this.viewWidth = w;
        LayoutParams layoutparams = new LayoutParams(w, h);
        layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.cropView.setLayoutParams(layoutparams);
    }

    public CropFormat getRatio() {
        return this.ratio;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A changed layout goes through initCrop; an unchanged one recomputes the crop from the
        // stored ratio.
        if (changed) {
            initCrop();
        } else {
            updateCrop(this.ratio.getRatio());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    void setCropView(FrameOverlayView frameoverlayview) {
        this.cropView = frameoverlayview;
    }

    public void setScaleFactor(CropFormat cropformat) {
        // The ratio is stored because unchanged layout passes read it again.
        this.ratio = cropformat;
        updateCrop(cropformat.getRatio());
    }
}
