/*
 * Contract for one cell of a collage, extending CollageGroup.Element. It groups what a cell
 * exposes: its geometry (rectangles, clip path, region, draw matrix), its bitmaps and BitmapBean,
 * filters and adjust items, touch and drag state, and lifecycle calls (pause, resume, release,
 * recycle). Callers set geometry through applyLayout or updateLayout, move the content with dragBy
 * or applyMatrix, and map screen touches into the cell with toLocalPoint.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.syneno.bean.BitmapBean;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import unnamed.CollageGroup;
import unnamed.CollageLayout;
import unnamed.FilterAdjustItem;
import unnamed.ImageAttributes;

public interface CollageItem extends CollageGroup.Element {
    void updateRects(RectF rect, RectF otherRect);

    boolean applyMatrix(float[] values);

    void setDrawable(boolean visible);

    void setPosition(int position);

    /**
     * applyLayout and updateLayout take the same six geometry arguments, so a caller must supply
     * the bounds, path, rounded rect, clip rect, layout and image attributes together on either
     * call.
     */
    void applyLayout(RectF rect, Path path, RectF roundRectF, RectF clipRect,
                     CollageLayout collage, ImageAttributes vector);

    Bitmap getOriginalBitmap();

    void setBitmap(Bitmap bitmap);

    RectF getCurrentRect();

    Matrix getDrawMatrix();

    void release();

    void refresh();

    void recycle();

    Bitmap loadBitmap(long keyId);

    CollageLayout getCollage();

    Integer getOriginalBitmapHashCode();

    void reset();

    boolean isReady();

    void swapBitmaps(Bitmap newBitmap, Bitmap originalBitmap, boolean isToned);

    void setFilterValue(int value);

    Integer getIndexForFlag(boolean flag);

    float getTranslateY();

    float getTranslateX();

    void dragBy(float dx, float dy);

    void setSubItems(List<FilterAdjustItem> subItems, FilterAdjustItem rotatedRect);

    BitmapBean getBitmapBean();

    void setBitmapBean(BitmapBean bean);

    Path getPath();

    float[] toLocalPoint(float eventX, float eventY);

    void updateLayout(RectF rect, Path path, RectF roundRectF, RectF clipRect, CollageLayout collage, ImageAttributes vector);

    void setPath(Path path);

    Region getRegion();

    Bitmap getBitmapAt(int position);

    void setIsTouch(boolean touch);

    void setIsInChange(boolean isInChange);

    RectF getDefaultRect();

    void setFilterBitmap(Bitmap filterBitmap);

    void onPause();

    void onResume();

    boolean hasBorder();

    void setFilter(GPUImageFilter filter);
}
