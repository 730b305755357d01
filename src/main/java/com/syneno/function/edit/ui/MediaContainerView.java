package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syneno.function.effect.ImageEffectBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.BeanItem;
import unnamed.ImageEditLayer;
import unnamed.StickerItem;
import unnamed.TextStickerItem;

/**
 * The layer over the picture that holds the placed items: pictures (free layout), stickers and
 * texts. A tap selects the top-most item under the finger, a drag moves it, two fingers scale and
 * turn it. draw(canvas) paints the items, so the same call renders them into a saved image.
 */
public class MediaContainerView extends View {

    /**
     * Told about touches and item changes on the layer.
     */
    public interface ContainerListener {
        default void onItemSelected(StickerItem item) {
        }

        default void onItemDeleted(StickerItem item) {
        }

        default void onItemEdit(int type, StickerItem item) {
        }

        default void onItemTouch(StickerItem item, boolean down) {
        }

        default void onEmptyTouch() {
        }

        default void onRefresh() {
        }

        default void onThemDefault() {
        }

        default void onDrawStart() {
        }

        default void onDrawMove(float x, float y) {
        }

        default void onDrawEnd(com.syneno.function.beauty.ui.PathBean path, Point point) {
        }

        default void onTouchStart() {
        }

        default void onTouchEnd() {
        }
    }

    private final List<BeanItem> beans = new ArrayList<>();
    private final List<Object> beanIds = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BeanItem selected;
    private boolean selectionVisible = true;
    private boolean fullTouchable = false;
    private boolean compareMode;
    private boolean accessory;
    private boolean makeup;
    private RectF boundRect;
    private ContainerListener listener;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public MediaContainerView(Context context) {
        this(context, null);
    }

    public MediaContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3f);
        selectionPaint.setColor(0xFFFFFFFF);
    }

    public void setContainerListener(ContainerListener listener) {
        this.listener = listener;
    }

    public void setFullTouchable(boolean fullTouchable) {
        this.fullTouchable = fullTouchable;
    }

    public void setCompareMode(boolean compareMode) {
        this.compareMode = compareMode;
        invalidate();
    }

    public void setIsAccessory(boolean accessory) {
        this.accessory = accessory;
    }

    public void setMakeup(boolean makeup) {
        this.makeup = makeup;
    }

    public void setBoundRect(RectF boundRect) {
        this.boundRect = boundRect;
    }

    public List<BeanItem> getBeans() {
        return beans;
    }

    public BeanItem getSelectedBean() {
        return selected;
    }

    public void addBean(BeanItem bean, Object id) {
        beans.add(bean);
        beanIds.add(id);
        select(bean);
    }

    /**
     * A picture of the free layout, centred in bounds at the given turn and scale.
     */
    public void addImageBean(Bitmap bitmap, RectF bounds, float rotation, float scale, int type) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        addBean(new ImageEditLayer(bounds, bitmap, rotation, scale), type);
    }

    /**
     * A sticker, fitted into rect. Its id is the sticker's name, for removeEmojiById.
     */
    public void addEmojiBean(ImageEffectBean bean, RectF rect, float rotation) {
        Bitmap bitmap = bean != null ? bean.getBitmap() : null;
        if (bitmap == null) {
            return;
        }
        float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        addBean(new ImageEditLayer(rect, bitmap, rotation, scale), bean.getName());
    }

    /**
     * A text in the middle of the layer.
     */
    public TextStickerItem addTextBean(String text, int color) {
        TextStickerItem item = new TextStickerItem(text, getWidth() / 2f, getHeight() / 2f, color);
        addBean(item, text);
        return item;
    }

    public void removeEmojiById(Object id) {
        for (int i = beans.size() - 1; i >= 0; i--) {
            Object beanId = beanIds.get(i);
            if (beanId != null && (beanId.equals(id) || String.valueOf(beanId).equals(String.valueOf(id)))) {
                removeAt(i);
            }
        }
        invalidate();
    }

    public void removeSticker() {
        if (selected != null) {
            int index = beans.indexOf(selected);
            if (index >= 0) {
                removeAt(index);
            }
            selected = null;
            invalidate();
        }
    }

    private void removeAt(int index) {
        BeanItem bean = beans.remove(index);
        beanIds.remove(index);
        if (bean == selected) {
            selected = null;
        }
        bean.onDestroy();
    }

    public void clearBeans() {
        for (BeanItem bean : beans) {
            bean.onDestroy();
        }
        beans.clear();
        beanIds.clear();
        selected = null;
        invalidate();
    }

    public void clearSelection() {
        if (selected != null) {
            selected.setIsTouch(false);
        }
        selected = null;
        invalidate();
    }

    public void hideSelection() {
        selectionVisible = false;
        invalidate();
    }

    public void release() {
        clearBeans();
        listener = null;
    }

    public boolean isEmpty() {
        return beans.isEmpty();
    }

    private void select(BeanItem bean) {
        if (selected != null && selected != bean) {
            selected.setIsTouch(false);
        }
        selected = bean;
        selectionVisible = true;
        if (bean != null) {
            bean.setIsTouch(true);
        }
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (compareMode) {
            return;
        }
        drawBeans(canvas);
    }

    /**
     * Paints every item, in the order added; the selected one gets a frame unless the selection is
     * hidden.
     */
    public void drawBeans(Canvas canvas) {
        for (BeanItem bean : beans) {
            Bitmap bitmap = bean.getBitmap();
            RectF bounds = bean.getContentRect();
            if (bitmap == null || bitmap.isRecycled() || bounds == null) {
                continue;
            }
            int save = canvas.save();
            canvas.concat(bean.getRotationMatrix());
            canvas.drawBitmap(bitmap, null, bounds, paint);
            if (bean == selected && selectionVisible) {
                canvas.drawRect(bounds, selectionPaint);
            }
            canvas.restoreToCount(save);
        }
    }

    private BeanItem findBeanAt(float x, float y) {
        for (int i = beans.size() - 1; i >= 0; i--) {
            BeanItem bean = beans.get(i);
            RectF bounds = bean.getContentRect();
            if (bounds == null) {
                continue;
            }
            // The touch is turned back by the item's rotation before the hit test.
            float[] point = {x, y};
            android.graphics.Matrix inverse = new android.graphics.Matrix();
            if (bean.getRotationMatrix().invert(inverse)) {
                inverse.mapPoints(point);
            }
            if (bounds.contains(point[0], point[1])) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                BeanItem hit = findBeanAt(x, y);
                if (listener != null) {
                    listener.onTouchStart();
                }
                if (hit == null) {
                    clearSelection();
                    if (listener != null) {
                        listener.onEmptyTouch();
                    }
                    // Touches outside every item go to the views below unless the layer takes all.
                    return fullTouchable && !beans.isEmpty();
                }
                select(hit);
                lastX = x;
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selected == null) {
                    return false;
                }
                if (event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float a = angle(event);
                    if (lastDistance > 0 && d > 0) {
                        RectF b = selected.getContentRect();
                        float cx = b.centerX();
                        float cy = b.centerY();
                        float factor = d / lastDistance;
                        selected.scaleByPoints(event.getX(0), event.getY(0), cx + (event.getX(0) - cx) * factor, cy + (event.getY(0) - cy) * factor);
                    }
                    float delta = lastAngle - a;
                    if (delta > 180f) {
                        delta -= 360f;
                    } else if (delta < -180f) {
                        delta += 360f;
                    }
                    selected.addRotation(delta);
                    lastDistance = d;
                    lastAngle = a;
                } else {
                    selected.translate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onTouchEnd();
                }
                return selected != null;
            case MotionEvent.ACTION_POINTER_UP: {
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                return true;
            }
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
