/*
 * Shows one video cell of a collage: a GPUVideoView child plays the clip, and when it is not
 * playing, dispatchDraw paints a still bitmap under the children. Gestures (scroll, pinch, drag,
 * release) are posted onto userMatrix. composeMatrix chains baseMatrix, frameMatrix, userMatrix
 * and extraMatrix and is pushed to the video view through setDrawMatrix. getDrawMatrix starts from
 * fitMatrix instead and places the still bitmap in dispatchDraw, getBitmapAt, applyMatrix and
 * constrainToBounds. Both compose methods write into and return the shared tempMatrix, as
 * mapToBounds does with boundsRect, so each call overwrites the previous result. Player callbacks
 * reach the listener given to attachPlayer.
 */
package com.syneno.function.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.kooky.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.PicEditType;
import com.syneno.function.camera.filter.GPUImageFilterTools;
import jp.co.cyberagent.android.gpuvideo.ScaleManager;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuvideo.GPUVideoView;

import pl.droidsonroids.gif.B;

import unnamed.AppHelper;
import unnamed.FilterAdjustItem;
import unnamed.CollageLayout;
import unnamed.ImageAttributes;

public class CollageVideoView extends RelativeLayout implements CollageItem, GPUVideoView.CellListener {
    /**
     * Replaced by the ScaleManager CENTER_CROP matrix in updateFitMatrix; it is the first factor
     * of composeMatrix, the chain sent to the video view.
     */
    private Matrix baseMatrix;       // 基础矩阵
    private Matrix frameMatrix;      // Frame矩阵（预留）
    private Matrix tempMatrix;       // 临时计算矩阵
    /**
     * Collects every pan and pinch; resetAllMatrices clears it, resetMatrices does not, so
     * updateLayout keeps the user's framing while applyLayout drops it.
     */
    private Matrix userMatrix;       // 用户操作矩阵
    /**
     * Hand-computed cover scale plus centring offset; it is the first factor of getDrawMatrix,
     * which positions the still bitmap.
     */
    private Matrix fitMatrix;        // Fit矩阵
    private Matrix extraMatrix;      // 额外矩阵（预留）

    private RectF mappedRect;        // 映射后的矩形
    /**
     * Shared result of mapToBounds; each call overwrites it, so a caller holding the returned
     * RectF sees it change on the next call.
     */
    private RectF boundsRect;        // 边界矩形
    /**
     * Copy of the drawing rect given to updateRects; the instance is created in initViews and only
     * its contents change.
     */
    private RectF currentRect;       // 当前矩形

    /**
     * Selection flag: dispatchDraw strokes the clip path while it is true, and isReady reports it.
     */
    private boolean touched = false;
    /**
     * While true, dispatchDraw draws neither the still bitmap nor the children; hasBorder reports
     * it.
     */
    private boolean inChange = false;
    /**
     * Set by onTouchDown and cleared by onTouchUp, constrainToBounds and the end of
     * animateScaleBack; onScrollCheck pans only while it is false.
     */
    private boolean moving = false;

    private BitmapBean bitmapBean;
    private GPUVideoView videoView;
    private GPUImageView coverView;
    private int videoIndex;
    /**
     * Set by swapBitmaps; loadBitmap, getOriginalBitmap and setFilterBitmap read it.
     */
    private Bitmap originalBitmap;
    /**
     * Stored by setSubItems; when non-null, loadBitmap renders originalBitmap through a filter
     * group built from it.
     */
    private List<FilterAdjustItem> filters;
    private GPUImage gpuImage;
    /**
     * Wraps the filter installed by setFilter so that setFilterValue adjusts that same instance.
     */
    private GPUImageFilterTools.FilterAdjuster filterTool = null;
    private GPUVideoView.CellListener playerListener;

    private RectF defaultRect;
    private Path clipPath;
    /**
     * Area of clipPath, clipped to pathBounds truncated to ints, returned by getRegion and sized
     * by updateFitMatrix.
     */
    private Region region;
    private RectF pathBounds;
    private CollageLayout collage;

    /**
     * Total user scale, read from the x-scale entry of userMatrix after each pinch; onScale stops
     * shrinking at 0.3 or below and growing at 1.5 or above, and animateScaleBack returns anything
     * under 1 to 1.
     */
    private float scale = 1;
    /**
     * Last pinch pivot, kept so onScaleAnimated scales around the same point.
     */
    private float pivotX = 0.0F;
    private float pivotY = 0.0F;

    @Override
    public void onPause() {
        videoView.pause();
    }

    public CollageVideoView(Context context, RectF area, Path path, RectF drawingRect, RectF modelRect, CollageLayout layout, ImageAttributes attributes, BitmapBean bean, PicEditType picEditType) {
        super(context);
        this.editType = picEditType;
        this.bitmapBean = bean;

        // Runs after bitmapBean is assigned so the video view is created with its displayName, and
        // before updateRects, which needs currentRect and extraMatrix from initViews.
        initViews();
        defaultRect = area;
        pathBounds = new RectF();
        region = new Region();
        clipPath = path;
        clipPath.computeBounds(pathBounds, false);
        // The clip region is built from the path bounds cast to int, so fractions are truncated:
        // bounds (10.7, 0, 100.4, 50) give a clip of (10, 0, 100, 50).
        region.setPath(clipPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        collage = layout;
        transform = attributes;

        updateRects(drawingRect, modelRect);
    }

    /**
     * Non-accumulated scaling: userMatrix is set to an absolute scale about the stored pivot
     * rather than multiplied, so each animation frame lands on exactly the animated value and any
     * earlier pan in userMatrix is replaced.
     */
    private void onScaleAnimated(ValueAnimator animation) {
        float newScale = (float) animation.getAnimatedValue();
        applyScale(pivotX, pivotY, newScale, false);
        this.scale = newScale;
        setDrawMatrix(composeMatrix());
    }

    /**
     * Receives mapped bounds from applyScale and getBitmapAt; its body is empty, so those calls
     * change nothing.
     */
    private void onDrawBounds(RectF bounds, Matrix matrix) {
    }

    /**
     * The GPUVideoView.CellListener callbacks below are forwarded to the listener given to attachPlayer. With
     * none attached, the boolean ones return false.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent, int tag) {
        if (this.playerListener != null) {
            this.playerListener.onBufferingUpdate(mediaPlayer, percent, tag);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer, int tag) {
        if (this.playerListener != null) {
            this.playerListener.onCompletion(mediaPlayer, tag);
        }
    }

    @Override
    public void onPreparing(int tag) {
        if (this.playerListener != null) {
            this.playerListener.onPreparing(tag);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra, int tag) {
        if (this.playerListener != null) {
            return this.playerListener.onError(mediaPlayer, what, extra, tag);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra, int tag) {
        if (this.playerListener != null) {
            return this.playerListener.onInfo(mediaPlayer, what, extra, tag);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer, int tag) {
        if (this.playerListener != null) {
            this.playerListener.onPrepared(mediaPlayer, tag);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height, int tag) {
        if (this.playerListener != null) {
            this.playerListener.onVideoSizeChanged(mediaPlayer, width, height, tag);
        }
    }

    @Override
    public boolean isReady() {
        // The selection flag set through setIsTouch.
        return this.touched;
    }

    /**
     * Only initViews runs here, so the layout fields filled by the other constructor (clip path,
     * region, path bounds, collage, attributes) stay null until assigned.
     */
    public CollageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CollageVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Outline geometry computed by updateRects and applied to the canvas in dispatchDraw before
     * the clip path is stroked.
     */
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    private float translateX = 0.0F;
    private float translateY = 0.0F;

    @Override
    public void updateRects(RectF drawingRect, RectF modelRect) {
        this.currentRect.set(drawingRect);
        translateX = modelRect.left - this.currentRect.left;
        translateY = modelRect.top - this.currentRect.top;
        scaleX = (this.currentRect.width() - borderWidth) / this.currentRect.width();
        scaleY = (this.currentRect.height() - borderWidth) / this.currentRect.height();
        offsetX = translateX + borderWidth / 2;
        offsetY = translateY + borderWidth / 2;
        extraMatrix.reset();
        mapToBounds(composeMatrix());
        // Pushes the matrix to the video view without invalidating; callers that need a redraw
        // follow with setDrawMatrix.
        applyTransform(composeMatrix(), false);
    }

    @Override
    public RectF getDefaultRect() {
        return defaultRect;
    }

    @Override
    public CollageLayout getCollage() {
        return collage;
    }

    @Override
    public void onDetach() {
    }

    @Override
    public void setPath(Path path) {
        // Copies the contours into the existing Path instead of keeping the caller's object, then
        // rebuilds the bounds and region from the copy.
        this.clipPath.set(path);
        this.clipPath.computeBounds(pathBounds, false);
        region.setPath(clipPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
    }

    public void onAreaChanged(RectF bounds) {
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public RectF getCurrentRect() {
        return this.currentRect;
    }

    @Override
    public boolean onPressMove(float x, float y) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public boolean isScaleLocked() {
        return false;
    }

    @Override
    public boolean onScrollCheck(float x1, float y1, float distanceX, float distanceY, float x2, float y2) {
        // Scroll distances are previous minus current position, so they are negated to move the
        // content with the finger; the result is always true, even when the pan is skipped during
        // a touch.
        if (!moving) {
            userMatrix.postTranslate(-distanceX, -distanceY);
            setDrawMatrix(composeMatrix());
        }
        return true;
    }

    @Override
    public boolean onScaleStart(float scale) {
        return false;
    }

    @Override
    public boolean onScale(float pivotX, float pivotY, float scale) {
        // scale is the incremental factor of this pinch step, not a total.
        if (Float.isNaN(scale) || Float.isInfinite(scale))
            return false;

        // The limits check only the current total, so a single step can overshoot: a total of 1.4
        // times a factor of 1.2 gives 1.68. Only the shrinking branch of applyScale clamps at 1.5.
        if (scale < 1.0F && this.scale <= 0.3f) {
            return true;
        }
        if (scale > 1.0f && this.scale >= 1.5f) {
            return true;
        }

        this.pivotX = pivotX;
        this.pivotY = pivotY;

        applyScale(pivotX, pivotY, scale, true);

        float[] values = new float[9];
        userMatrix.getValues(values);
        // userMatrix only ever receives scales and translations, so its x-scale entry equals the
        // total scale.
        this.scale = values[0];

        setDrawMatrix(composeMatrix());
        return true;
    }

    @Override
    public void dragBy(float x, float y) {
        // The delta's signs are flipped by applyFlip according to the rotation and mirror flags
        // before it is posted, unlike toLocalPoint, which posts the raw delta.
        float[] adjusted = applyFlip(x, y);
        userMatrix.postTranslate(adjusted[0], adjusted[1]);
        onAreaChanged(mapToBounds(composeMatrix()));
        setDrawMatrix(composeMatrix());
    }

    @Override
    public boolean onFlingCheck(float x, float y) {
        return false;
    }

    @Override
    public float getTranslateX() {
        return translateX;
    }

    @Override
    public float getTranslateY() {
        return translateY;
    }

    @Override
    public void applyLayout(RectF area, Path path, RectF drawingRect, RectF modelRect, CollageLayout layout, ImageAttributes attributes) {
        defaultRect = area;
        clipPath = path;
        clipPath.computeBounds(pathBounds, false);
        region.setPath(clipPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        collage = layout;
        transform = attributes;
        if (bitmapBean != null) {
            resetAllMatrices();
            updateFitMatrix();
            updateRects(drawingRect, modelRect);
            // updateRects already sent this matrix without invalidating; this call sends it again
            // and triggers the redraw.
            setDrawMatrix(composeMatrix());
        } else {
            updateRects(drawingRect, modelRect);
        }
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        moving = true;
        return true;
    }

    @Override
    public Integer getIndexForFlag(boolean flag) {
        return 0;
    }

    @Override
    public void setFilter(GPUImageFilter filter) {
        if (this.videoView == null)
            return;

        this.videoView.getFilter();
        // The adjuster wraps the same filter object handed to the video view, so later
        // setFilterValue calls change what it renders.
        this.filterTool = new GPUImageFilterTools.FilterAdjuster(filter);
        this.videoView.setFilter(filter);
    }

    @Override
    public void setFilterValue(int progress) {
        if (this.filterTool != null) {
            this.filterTool.adjust(progress);
        }
        if (this.videoView != null) {
            // Re-renders the video so an adjusted value shows without waiting for the next frame.
            this.videoView.requestRender();
        }
    }

    @Override
    public boolean hasBorder() {
        return this.inChange;
    }

    @Override
    public void setIsTouch(boolean touch) {
        // In EDIT mode the selection outline is never toggled; otherwise it redraws only when the
        // flag actually changes.
        if (editType == PicEditType.EDIT)
            return;
        if (this.touched != touch) {
            this.touched = touch;
            reset();
        }
    }

    @Override
    public void setIsInChange(boolean isInChange) {
        if (this.inChange != isInChange) {
            this.inChange = isInChange;
            reset();
        }
    }

    @Override
    public boolean onPressDown(float x, float y) {
        return false;
    }

    @Override
    public Bitmap loadBitmap(long timeUs) {
        Bitmap bitmap = originalBitmap;
        // 如果有滤镜且bitmap有效，应用滤镜
        if (filters != null && bitmap != null && !bitmap.isRecycled()) {
            GPUImageFilter filter = GPUImageFilterTools.FilterAdjuster.createFilterGroup(filters, null);
            gpuImage.setFilter(filter);
            return gpuImage.getBitmapWithFilterApplied(bitmap);
        }
        return bitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {

    }

    /**
     * Full reset, including user gestures and the scale total; resetMatrices clears only base,
     * temp and fit.
     */
    public void resetAllMatrices() {
        baseMatrix.reset();
        frameMatrix.reset();
        tempMatrix.reset();
        userMatrix.reset();
        fitMatrix.reset();
        extraMatrix.reset();
        this.scale = 1;
    }

    @Override
    public void swapBitmaps(Bitmap bitmap, Bitmap bitmapBack, boolean reset) {
        this.originalBitmap = bitmap;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        coverView.setImage(this.originalBitmap);
        removeView(this.coverView);
        addView(this.coverView, params);
    }

    @Override
    public void recycle() {

    }

    @Override
    public void onTouchUp(float x, float y) {
        moving = false;
    }

    @Override
    public void onResume() {
        // Recomputes the fit from the current region before playback resumes.
        updateFitMatrix();
        setDrawMatrix(composeMatrix());
        this.videoView.resume();
    }

    /**
     * Read once when the class loads as the pixel size of a dimension resource; it sets the
     * outline stroke width and the inset in updateRects.
     */
    private static final int borderWidth = AppHelper.getContext().getResources()
            .getDimensionPixelSize(R.dimen.image_collage_border_width);

    private Paint strokePaint;
    private Paint fillPaint;

    @Override
    public void updateLayout(RectF area, Path path, RectF drawingRect, RectF modelRect, CollageLayout layout, ImageAttributes attributes) {
        defaultRect = area;
        clipPath = path;
        clipPath.computeBounds(pathBounds, false);
        this.region.setPath(clipPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
        this.collage = layout;
        this.transform = attributes;
        if (this.bitmapBean != null) {
            resetMatrices();
            updateFitMatrix();
            updateRects(drawingRect, modelRect);
            setDrawMatrix(composeMatrix());
        } else {
            updateRects(drawingRect, modelRect);
        }
    }

    @Override
    public BitmapBean getBitmapBean() {
        return bitmapBean;
    }

    @Override
    public void setBitmapBean(BitmapBean bean) {
        this.bitmapBean = bean;
        resetAllMatrices();
        updateFitMatrix();
        setDrawMatrix(composeMatrix());
    }

    @Override
    public void refresh() {
        resetAllMatrices();
        updateFitMatrix();
        setDrawMatrix(composeMatrix());
    }

    @Override
    public void setSubItems(List<FilterAdjustItem> items, FilterAdjustItem selectItem) {
        // The same list also makes loadBitmap filter the still bitmap; the video gets the single
        // filter built for selectItem.
        this.filters = items;
        setFilter(GPUImageFilterTools.FilterAdjuster.createFilter(this.filters, selectItem));
        if (this.videoView != null) {
            this.videoView.requestRender();
        }
    }

    @Override
    public void setDrawable(boolean visible) {

    }

    @Override
    public boolean applyMatrix(float[] matrixValues) {
        // 基于fit矩阵计算边界
        RectF currentBounds = mapToBounds(getDrawMatrix());
        RectF viewRect = new RectF();
        float translateY = 0;
        float translateX = 0;

        if (currentBounds.height() > getHeight()) {
            if (currentBounds.top > 0) {
                translateY = -currentBounds.top;
            } else if (currentBounds.bottom < getHeight()) {
                translateY = getHeight() - currentBounds.bottom;
            }
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
            translateY = viewRect.top + (viewRect.height() - currentBounds.height()) / 2 - currentBounds.top;
        }

        if (currentBounds.width() > getWidth()) {
            if (currentBounds.left > 0) {
                translateX = -currentBounds.left;
            } else if (currentBounds.right < getWidth()) {
                translateX = getWidth() - currentBounds.right;
            }
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
            translateX = viewRect.left + (viewRect.width() - currentBounds.width()) / 2 - currentBounds.left;
        }

        matrixValues[0] = -translateX;
        matrixValues[1] = -translateY;

        return Math.abs(translateX) > getWidth() / 5 || Math.abs(translateY) > getHeight() / 5;
    }

    @Override
    public float[] toLocalPoint(float x, float y) {
        float[] adjusted = applyFlip(1, 1);
        userMatrix.postTranslate(x, y);
        onAreaChanged(mapToBounds(composeMatrix()));
        setDrawMatrix(composeMatrix());
        return new float[]{adjusted[0] * x, adjusted[1] * y};
    }

    @Override
    public void setPosition(int position) {
    }

    public void setCoverVisibility(int visibility) {
        if (this.coverView != null) {
            this.coverView.setVisibility(visibility);
        }
    }

    public B getGifDecoder() {
        return null;
    }

    @Override
    public void onRelease(float x, float y) {
        this.videoView.pause();
    }

    @Override
    public void release() {
        this.videoView.release();
    }

    @Override
    public Bitmap getOriginalBitmap() {
        return this.originalBitmap;
    }

    @Override
    public Bitmap getBitmapAt(int alpha) {
        Bitmap result = null;

        try {
            result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap sourceBitmap = loadBitmap(0);

            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                Canvas canvas = new Canvas(result);
                int saveCount = canvas.saveLayerAlpha(0.0F, 0.0F, getWidth(), getHeight(), alpha, 31);
                Matrix matrix = this.getDrawMatrix();
                RectF bounds = mapToBounds(matrix);
                onDrawBounds(bounds, matrix);
                canvas.drawBitmap(sourceBitmap, matrix, fillPaint);
                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        // -1 stands for "no bitmap" and is returned when originalBitmap is null.
        return (originalBitmap != null) ? originalBitmap.hashCode() : -1;
    }

    @Override
    public Path getPath() {
        return this.clipPath;
    }

    @Override
    public void setFilterBitmap(Bitmap bitmap) {
        if (this.originalBitmap == null || this.originalBitmap.isRecycled()) {
            resetAllMatrices();
        } else {
            setDrawMatrix(composeMatrix());
        }
    }

    private void initViews() {
        this.gpuImage = new GPUImage(getContext());
        // Without a bitmapBean (the AttributeSet constructors) the video view gets no path.
        // coverView is only added to the layout by swapBitmaps.
        this.videoView = new GPUVideoView(getContext(), this.bitmapBean != null ? this.bitmapBean.displayName : null);
        this.coverView = new GPUImageView(getContext(), null);
        this.videoView.setAutoAdjustSize(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(this.videoView, params);

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(getResources().getColor(R.color.accent_color));
        this.strokePaint.setStrokeWidth(borderWidth);


        // Replaces the accent colour set above, so the outline is drawn in the selected colour.
        this.strokePaint.setColor(getResources().getColor(R.color.collage_main_selected_color));

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(Color.WHITE);

        // 初始化矩阵
        this.baseMatrix = new Matrix();
        this.frameMatrix = new Matrix();
        this.userMatrix = new Matrix();
        this.extraMatrix = new Matrix();
        this.tempMatrix = new Matrix();
        this.fitMatrix = new Matrix();

        this.mappedRect = new RectF();
        this.boundsRect = new RectF();
        this.currentRect = new RectF();
    }

    private void resetMatrices() {
        baseMatrix.reset();
        tempMatrix.reset();
        fitMatrix.reset();
    }

    /**
     * baseMatrix is reset first so that a missing bean leaves the identity, and is then replaced
     * by the new object ScaleManager returns. fitMatrix is a cover fit: a 1920 x 1080 bitmap
     * (aspect 1.78) in a 500 x 500 region (aspect 1.0) scales by 500 / 1080 ≈ 0.463, giving a
     * width of about 889 and tx = (500 - 889) / 2 ≈ -194, so both sides fill and the overflow is
     * centred. A bean height of 0 makes the aspect and scale infinite.
     */
    private void updateFitMatrix() {
        baseMatrix.reset();

        if (bitmapBean == null)
            return;

        float bitmapWidth = bitmapBean.width;
        float bitmapHeight = bitmapBean.height;

        ScaleManager.Size viewSize = new ScaleManager.Size(region.getBounds().width(), region.getBounds().height());

        ScaleManager.Size bitmapSize = new ScaleManager.Size((int) bitmapWidth, (int) bitmapHeight);

        ScaleManager scaleManager = new ScaleManager(viewSize, bitmapSize);
        baseMatrix = scaleManager.getScaleMatrix(ScaleManager.ScaleType.CENTER_CROP);

        fitMatrix.reset();
        float viewWidth = region.getBounds().width();
        float viewHeight = region.getBounds().height();

        float bitmapAspect = bitmapWidth / bitmapHeight;
        float viewAspect = viewWidth / viewHeight;

        float scale;
        float tx = 0;
        float ty = 0;

        if (bitmapAspect >= viewAspect) {
            scale = viewHeight / bitmapHeight;
            tx = (viewWidth - bitmapWidth * scale) / 2f;
        } else {
            scale = viewWidth / bitmapWidth;
            ty = (viewHeight - bitmapHeight * scale) / 2f;
        }

        fitMatrix.postScale(scale, scale, 0, 0);
        fitMatrix.postTranslate(tx, ty);

        mappedRect.set(0, 0, bitmapWidth, bitmapHeight);
        fitMatrix.mapRect(mappedRect);

        mappedRect.set(0, 0, bitmapWidth, bitmapHeight);
        fitMatrix.mapRect(mappedRect);
    }

    private void applyScale(float pivotX, float pivotY, float scaleFactor, boolean accumulated) {
        // This is the shared tempMatrix, so the later mapToBounds call and the scaling below
        // overwrite the chain that composeMatrix just built.
        Matrix tempMatrix = composeMatrix();
        RectF currentBounds = mapToBounds(tempMatrix);

        // 检查缩小限制
        if (currentBounds.width() * scaleFactor < getWidth() || currentBounds.height() * scaleFactor < getHeight()) {
            if (accumulated) {
                tempMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            } else {
                tempMatrix.setScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            }
            currentBounds = mapToBounds(tempMatrix);

            if (accumulated) {
                userMatrix.postScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            } else {
                userMatrix.setScale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
            }

            onDrawBounds(currentBounds, null);

            float[] values = new float[9];
            userMatrix.getValues(values);
            float currentScale = values[0];

            // Caps zoom in this branch by replacing userMatrix with a pure 1.5 scale about the
            // centre, which drops any pan.
            if (currentScale > 1.5f) {
                userMatrix.setScale(1.5f, 1.5f, getWidth() / 2, getHeight() / 2);
            }
        } else {
            if (accumulated) {
                tempMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            } else {
                tempMatrix.setScale(scaleFactor, scaleFactor, pivotX, pivotY);
            }
            currentBounds = mapToBounds(tempMatrix);

            if (accumulated) {
                userMatrix.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
            } else {
                userMatrix.setScale(scaleFactor, scaleFactor, pivotX, pivotY);
            }

            onDrawBounds(currentBounds, null);
        }
    }

    public void setCoverFilters(List<FilterAdjustItem> filters) {
        if (this.coverView != null) {
            // The cover gets a group of all filters, and setSubItems also stores the list for
            // loadBitmap and installs the video filter.
            GPUImageFilter filter = GPUImageFilterTools.FilterAdjuster.createFilterGroup(filters, null);
            this.coverView.setFilter(filter);
            this.coverView.requestRender();
            setSubItems(filters, null);
        }
    }

    /**
     * Returns the point with per-axis signs from the attributes, or unchanged when there are none.
     */
    public float[] applyFlip(float x, float y) {
        if (transform == null) {
            return new float[]{x, y};
        }

        float scaleX = 1;
        float scaleY = 1;
        int rotation = transform.getRotation();
        boolean flipX = transform.isFlipHorizontal();
        boolean flipY = transform.isFlipVertical();

        if (rotation != 0) {
            // Normalises any angle into 0..359: -180 and 540 both become 180. Only 180 flips both
            // axes; 90 and 270 leave the signs unchanged.
            int flips = (rotation % 360 + 360) % 360;
            if (flips == 180) {
                scaleX = -scaleX;
                scaleY = -scaleY;
            }
        }

        // Mirror flags toggle the signs after rotation: 180 degrees with a horizontal flip turns
        // (x, y) into (x, -y).
        if (flipY) {
            scaleY = -scaleY;
        }
        if (flipX) {
            scaleX = -scaleX;
        }

        return new float[]{scaleX * x, scaleY * y};
    }

    public void setVideoPath(String path) {
        this.videoView.setVideoFilePath(path);
    }

    public void setVideoPlaying(boolean isVideoPlaying) {
        if (isVideoPlaying) {
            this.videoView.start();
        } else {
            this.videoView.pause();
        }
    }

    public void seekVideoToStart() {
        this.videoView.seekTo(0);
    }

    public boolean isVideoPlaying() {
        return this.videoView.isPlaying();
    }

    public void attachPlayer(GPUVideoView.CellListener playerListener, int index) {
        this.playerListener = playerListener;
        this.videoIndex = index;
        // This view registers itself as the video view's listener under the index tag, and the
        // CellListener methods above forward each callback to playerListener.
        this.videoView.setListener(this, index);
    }

    @Override
    public Matrix getDrawMatrix() {
        tempMatrix.reset();
        tempMatrix.set(fitMatrix);
        tempMatrix.postConcat(frameMatrix);
        tempMatrix.postConcat(userMatrix);
        tempMatrix.postConcat(extraMatrix);
        return tempMatrix;
    }

    public void setDrawMatrix(Matrix matrix) {
        this.videoView.setTransform(matrix);
        matrix.getValues(new float[9]);
        // Always invalidates, unlike applyTransform with false.
        reset();
    }

    public void applyTransform(Matrix matrix, boolean invalidate) {
        this.videoView.setTransform(matrix);
        matrix.getValues(new float[9]);
        if (invalidate) {
            reset();
        }
    }

    @Override
    public void reset() {
        // postInvalidate lets this be called from a non-UI thread, such as a player callback; the
        // video view is invalidated directly as well.
        postInvalidate();
        this.videoView.invalidate();
    }

    public Matrix composeMatrix() {
        // postConcat applies the factors left to right: a point is mapped by base first, then
        // frame, user and extra.
        tempMatrix.reset();
        tempMatrix.set(this.baseMatrix);
        tempMatrix.postConcat(this.frameMatrix);
        tempMatrix.postConcat(this.userMatrix);
        tempMatrix.postConcat(this.extraMatrix);
        return tempMatrix;
    }

    public Matrix getOppMatrix() {
        return userMatrix;
    }

    @Override
    public void animateScaleBack() {
        float startScale = this.scale;

        // Only a zoomed-out cell animates back; at 1 or above, nothing happens and moving stays as
        // it was.
        if (startScale >= 1.0F) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(startScale, 1.0F);
        animator.setDuration(300L);
        animator.addUpdateListener(this::onScaleAnimated);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                moving = false;
            }
        });
        animator.start();
    }

    @Override
    public void constrainToBounds(float x, float y) {
        moving = false;
        RectF bounds = mapToBounds(getDrawMatrix());

        // Content that covers the whole view needs nothing, so no matrix is re-sent.
        if (bounds.width() < getWidth() || bounds.height() < getHeight() ||
                bounds.left > 0 || bounds.right < getWidth() ||
                bounds.top > 0 || bounds.bottom < getHeight()) {

            if (bounds.width() < getWidth() || bounds.height() < getHeight()) {
                // An axis smaller than the view is kept inside it: bounds 300 wide at left -20 in
                // a 400 view move by +20. An axis larger than the view has any gap closed: bounds
                // 500 wide at left 30 move by -30. On each axis at most one of the two edge tests
                // can hold, because both tests use the same bounds snapshot.
                if (bounds.width() < getWidth()) {
                    if (bounds.left < 0) {
                        userMatrix.postTranslate(-bounds.left, 0);
                    }
                    if (bounds.right > getWidth()) {
                        userMatrix.postTranslate(getWidth() - bounds.right, 0);
                    }
                } else {
                    if (bounds.left > 0) {
                        userMatrix.postTranslate(-bounds.left, 0);
                    }
                    if (bounds.right < getWidth()) {
                        userMatrix.postTranslate(getWidth() - bounds.right, 0);
                    }
                }
                if (bounds.height() > getHeight()) {
                    if (bounds.top > 0) {
                        userMatrix.postTranslate(0, -bounds.top);
                    }
                    if (bounds.bottom < getHeight()) {
                        userMatrix.postTranslate(0, getHeight() - bounds.bottom);
                    }
                } else {
                    if (bounds.top < 0) {
                        userMatrix.postTranslate(0, -bounds.top);
                    }
                    if (bounds.bottom > getHeight()) {
                        userMatrix.postTranslate(0, getHeight() - bounds.bottom);
                    }
                }
            } else {
                if (bounds.left > 0) {
                    userMatrix.postTranslate(-bounds.left, 0);
                }
                if (bounds.right < getWidth()) {
                    userMatrix.postTranslate(getWidth() - bounds.right, 0);
                }
                if (bounds.top > 0) {
                    userMatrix.postTranslate(0, -bounds.top);
                }
                if (bounds.bottom < getHeight()) {
                    userMatrix.postTranslate(0, getHeight() - bounds.bottom);
                }
            }
            setDrawMatrix(composeMatrix());
        }
    }

    public RectF mapToBounds(Matrix matrix) {
        // Maps the bean's full pixel rect through the matrix; without a bean it returns an empty
        // rect at the origin.
        if (bitmapBean != null) {
            boundsRect.set(0, 0, bitmapBean.width, bitmapBean.height);
            matrix.mapRect(boundsRect);
            return boundsRect;
        } else {
            boundsRect.set(0, 0, 0, 0);
            return boundsRect;
        }
    }

    /**
     * Rotation and mirror source for applyFlip; may be null, in which case no signs change.
     */
    private ImageAttributes transform;
    private PicEditType editType;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While inChange, neither the bitmap nor the children are drawn. When videoView.isPlaying() is
        // false, the loaded bitmap is drawn beneath the children with the fit-based matrix.
        if (!inChange) {
            if (!this.videoView.isPlaying()) {
                Bitmap bitmap = loadBitmap(0);
                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(bitmap, getDrawMatrix(), null);
                }
            }
            super.dispatchDraw(canvas);
        }
        // The outline is drawn even while inChange. The canvas is scaled and then translated, so a
        // path point x lands at scaleX * (x + offsetX) and the offsets are in scaled units.
        if (touched) {
            int save = canvas.save();
            canvas.scale(scaleX, scaleY);
            canvas.translate(offsetX, offsetY);
            canvas.drawPath(clipPath, strokePaint);
            canvas.restoreToCount(save);
        }
    }
}
