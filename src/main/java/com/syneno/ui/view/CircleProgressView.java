/*
 * Draws a ring progress indicator: a full background circle outline, then an open arc in the
 * progress colour with round caps, going clockwise from twelve o'clock. The constructor reads
 * attributes once from the CircleProgressView styleable. Each layout change recomputes a centred
 * square in updateBounds, and onDraw strokes inside the padded area using it. Progress and
 * progress colour changes invalidate, but a new maximum does not.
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

public class CircleProgressView extends View {
  private static final String TAG = CircleProgressView.class.getSimpleName();
  private Paint paint;
  private RectF bounds;
  private RectF contentBounds;

  private int strokeWidth;
  private int progress;
  private int maxProgress;
  private RectF arcBounds;
  private int progressColor;
  private int backgroundColor;

  public CircleProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAttributes(attrs);
  }

  /**
   * Reads styleable indices 0 progress, 1 max, 2 progress colour, 4 background colour and 5 stroke
   * width, with a stroke default of 2dp. Colours and the stroke width are resolved from a resource
   * reference when there is one, otherwise from the inline value.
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
            DeviceUtils.dpToPxInt(getContext(), 2f));
      }
      int idBackgroundColor = array.getResourceId(4, -1);
      if (idBackgroundColor != -1) {
        backgroundColor = res.getColor(idBackgroundColor);
      } else {
        backgroundColor = array.getColor(4, -7829368);
      }
      int idProgressColor = array.getResourceId(2, -1);
      if (idProgressColor != -1) {
        progressColor = res.getColor(idProgressColor);
      } else {
        progressColor = array.getColor(2, 0xffffffff);
      }
      array.recycle();
    } else {
      strokeWidth = DeviceUtils.dpToPxInt(getContext(), 2f);
      maxProgress = 100;
      progress = 0;
      backgroundColor = -7829368;
      progressColor = 0xffffffff;
    }

    bounds = new RectF();
    contentBounds = new RectF();
    arcBounds = new RectF();

    paint = new Paint();
    paint.setAntiAlias(true);
    // The paint strokes, so the half-stroke inset in arcBounds keeps the whole ring inside the
    // square.
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);

  }

  /**
   * For example, a 48x48 padded area with stroke 4 gives an arcBounds of 2 to 46, so the stroke
   * spans 0 to 48. Note that strokeWidth / 2 is integer division.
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
    setProgress(progress);
  }

  public int getMaxProgress() {
    return maxProgress;
  }

  public int getProgressColor() {
    return progressColor;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int saveCount = canvas.save();
    // Clips to the padded area and moves the origin to the padding corner, where arcBounds was
    // computed.
    canvas.clipRect(getPaddingLeft(), getPaddingTop(), contentBounds.right - getPaddingRight(), contentBounds.bottom - getPaddingBottom());
    canvas.translate(getPaddingLeft(), getPaddingTop());
    paint.setColor(backgroundColor);
    canvas.drawOval(arcBounds, paint);
    paint.setColor(progressColor);
    // With useCenter set to false the arc stays open. For example, progress 50 of 100 draws 180
    // degrees, from the top down to the bottom. The round caps extend each end by half the stroke.
    canvas.drawArc(arcBounds, -90, (float) progress / maxProgress * 360, false, paint);
    canvas.restoreToCount(saveCount);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // The arc bounds stay empty until the first changed layout.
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

  /**
   * Takes a colour value rather than a resource ID and redraws immediately.
   */
  public void setProgressColor(int progressColor) {
    this.progressColor = progressColor;
    invalidate();
  }
}
