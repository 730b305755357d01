/*
 * Draws a pie-style progress indicator: a full background disc with a filled wedge in the progress
 * colour, measured clockwise from twelve o'clock. The constructor reads progress, maximum,
 * colours, stroke width and fill mode once from the CircleProgressView styleable. Each layout
 * change recomputes a centred square in updateBounds, and onDraw paints inside the padded area
 * using it.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.syneno.utils.ViewUtils;

public class CircleFillProgressView extends View {
  private static final String TAG = CircleFillProgressView.class.getSimpleName();
  private Paint paint;
  private RectF bounds;
  private RectF contentBounds;

  private int strokeWidth;
  private int progress;
  private int maxProgress;
  private RectF arcBounds;
  private int progressColor;
  private int backgroundColor;
  // 0: fill the elapsed part, 1: fill the remaining part
  private int fillMode = 0;

  public CircleFillProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  /**
   * Reads styleable indices 0 progress, 1 max, 2 progress colour, 3 fill mode, 4 background colour
   * and 5 stroke width. Colours and the stroke width are resolved from a resource reference when
   * there is one, otherwise from the inline value. Without attrs, fillMode keeps its initializer
   * value of 0.
   */
  private void initAttributes(AttributeSet attrs) {
    Resources res = getResources();
    if (attrs != null) {
      TypedArray array = res.obtainAttributes(attrs, R.styleable.CircleProgressView);

      progress = array.getInt(0, 0);
      maxProgress = array.getInt(1, 100);
      int idStroke = array.getResourceId(5, -1);
      if (idStroke != -1) {
        strokeWidth = res.getDimensionPixelSize(idStroke);
      } else {
        strokeWidth = array.getDimensionPixelSize(5,
                DeviceUtils.dpToPxInt(getContext(), 0f));
      }
      int idBackgroundColor = array.getResourceId(4, -1);
      if (idBackgroundColor != -1) {
        backgroundColor = res.getColor(idBackgroundColor);
      } else {
        backgroundColor = array.getColor(4, 0xffffffff);
      }
      int idProgressColor = array.getResourceId(2, -1);
      if (idProgressColor != -1) {
        progressColor = res.getColor(idProgressColor);
      } else {
        progressColor = array.getColor(2, -7829368);
      }

      fillMode = array.getInt(3, 0);

      // The typed array is released once all values are copied into fields.
      array.recycle();
    } else {
      strokeWidth = DeviceUtils.dpToPxInt(getContext(), 0f);
      maxProgress = 100;
      progress = 0;
      backgroundColor = 0xffffffff;
      progressColor = -7829368;
    }

    bounds = new RectF();
    contentBounds = new RectF();
    arcBounds = new RectF();

    // The paint fills, and strokeWidth is never applied to it, so the stroke width only insets
    // arcBounds.
    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setStyle(Paint.Style.FILL);
    paint.setStrokeCap(Paint.Cap.ROUND);

  }

  /**
   * contentBounds is the view rect shifted to the origin, so its right and bottom equal the view
   * size. arcBounds is the largest square in the padded area, inset by half the stroke and
   * centred. For example, a 100x60 padded area with stroke 4 gives a left edge of 22, a right edge
   * of 78, a top of 2 and a bottom of 58.
   */
  private void updateBounds() {
    bounds.set(ViewUtils.getViewRect(this));
    contentBounds.set(bounds);
    contentBounds.offset(-bounds.left, -bounds.top);
    float width = bounds.width() - getPaddingLeft() - getPaddingRight();
    float height = bounds.height() - getPaddingTop() - getPaddingBottom();
    float expectSize = width > height ? height : width;
    arcBounds.left = strokeWidth / 2;
    arcBounds.top = strokeWidth / 2;
    arcBounds.right = expectSize - strokeWidth / 2;
    arcBounds.bottom = expectSize - strokeWidth / 2;
    arcBounds.offset((width - expectSize) / 2, (height - expectSize) / 2);
    // Calling setProgress invalidates the view, so it redraws with the new bounds.
    setProgress(progress);
  }

  public int getMaxProgress() {
    return maxProgress;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int saveCount = canvas.save();
    // Clips to the padded area, then translates so the padding-relative arcBounds lines up with
    // the content.
    canvas.clipRect(getPaddingLeft(), getPaddingTop(), contentBounds.right - getPaddingRight(), contentBounds.bottom - getPaddingBottom());
    canvas.translate(getPaddingLeft(), getPaddingTop());
    paint.setColor(backgroundColor);
    canvas.drawOval(arcBounds, paint);
    paint.setColor(progressColor);
    if (fillMode == 0) {
      // For example, progress 25 of 100 sweeps 90 degrees from the top to three o'clock. With
      // useCenter set to true, the arc is drawn as a wedge.
      canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360, true, paint);
    } else if (fillMode == 1) {
      // For example, progress 25 starts at three o'clock and sweeps 270 degrees back to the top.
      // Any fillMode other than 0 or 1 shows only the background disc.
      canvas.drawArc(arcBounds, -90 + (float) progress / maxProgress * 360,
              (float) (maxProgress - progress) / maxProgress * 360, true, paint);
    }
    canvas.restoreToCount(saveCount);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The bounds are computed only on a changed layout, so they stay empty until the first layout.
    if (changed) {
      updateBounds();
    }
  }

  /**
   * Does not invalidate, so the new maximum shows on the next redraw.
   */
  public void setMaxProgress(int maxProgress) {
    this.maxProgress = maxProgress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
    invalidate();
  }
}
