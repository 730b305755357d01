/*
 * Places draggable SignView markers over face points of a bitmap shown in an ImageView. Nothing is
 * positioned until setup has supplied the bitmap, the image view and the FaceInfo. layoutSigns
 * maps each marker's point from bitmap pixels into this layout, rotates the marker to the face
 * axis and anchors it at its mark center. Every added child gets a SignDragListener, and as a
 * BackgroundFaceProvider it supplies a snapshot of the image view and unscaled face points.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.MutableLiveData;

import unnamed.FaceInfo;

public class FaceSignLayout extends ViewGroup implements BackgroundFaceProvider {

  private Bitmap backgroundBitmap;
  public final MutableLiveData<SignView.MarkerType> signTypes = new MutableLiveData<>();
  private ImageView imageView;

  public FaceInfo transform;

  public FaceSignLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Every child is cast to SignView, so only SignViews may be added. The bitmap is scaled to cover
   * the padded area, with any overflow split evenly on both sides.
   */
  public void layoutSigns() {
    if (imageView == null || backgroundBitmap == null || transform == null) {
      return;
    }

    final int childCount = getChildCount();

    final int availableHeight =
        imageView.getMeasuredHeight() - imageView.getPaddingBottom() - imageView
            .getPaddingTop();
    final int availableWidth =
        imageView.getMeasuredWidth() - imageView.getPaddingLeft() - imageView
            .getPaddingRight();

    float imageHeightWidthRatio = (float) backgroundBitmap.getHeight() / (float) backgroundBitmap
        .getWidth();
    float targetHeightWidthRatio = (float) availableHeight / (float) availableWidth;

    float scale = 0f;
    int offsetX = 0, offsetY = 0;

    // For example, with a 1000×500 bitmap in a 400×400 area, ratio 1 > 0.5. The scale is 400/500 =
    // 0.8 and the width is 800, so left is -200 and offsetX is 200. Bitmap x 500 then lands at 400
    // - 200 = 200, the middle.
    if (targetHeightWidthRatio > imageHeightWidthRatio) {
      scale = (float) availableHeight / (float) backgroundBitmap.getHeight();

      float width = backgroundBitmap.getWidth() * scale;
      int top =
          -imageView.getTop() - imageView.getPaddingTop();
      int left =
          (int) ((availableWidth - width) / 2.0F);

      offsetX = -left;
      offsetY = top;
    } else {
      scale = (float) availableWidth / (float) backgroundBitmap.getWidth();

      float height = backgroundBitmap.getHeight() * scale;

      int top =
          -imageView.getTop() - imageView
              .getPaddingTop()
              - (int) ((availableHeight - height) / 2.0F);
      int left = 0;
      offsetX = left;
      offsetY = top;
    }

    // Face axis angle in degrees. The y difference is taken start minus end because screen y grows
    // downward, so start (0,0) and end (10,-10) give 45.
    float jump =
        (float) (Math
            .atan2(transform.getAxisStart().y - transform.getAxisEnd().y,
                transform.getAxisEnd().x - transform.getAxisStart().x)
            * 180.0
            / Math.PI);

    for (int i = 0; i < childCount; i++) {
      SignView view = (SignView) getChildAt(i);
      if (view.getVisibility() == GONE) {
        continue;
      }
      view.setAngle(jump);
      Point p = view.getType().getPoint(transform);

      // 图片真实尺寸的位置
      int pointX = (int) (p.x * scale) - offsetX;
      int pointY = (int) (p.y * scale) - offsetY;
      // 自己锚点位置
      Point center = view.getMarkCenter();
      // Shifted by the mark center, so that anchor point sits on the face point instead of the
      // view's corner.
      view.layout(pointX - (center.x), pointY - (center.y),
          pointX - (center.x) + view.getMeasuredWidth(),
          pointY - (center.y) + view.getMeasuredHeight());
    }
  }

  public void setup(Bitmap bitmap, ImageView view, FaceInfo info) {
    this.backgroundBitmap = bitmap;
    this.imageView = view;
    this.transform = info;
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    child.setOnTouchListener(new SignDragListener(this));
  }

  @Override
  public Bitmap getBackgroundFace() {
    // Requires the image view to be laid out with a nonzero size, since Bitmap.createBitmap
    // rejects a zero width or height. A new bitmap is returned on each call.
    Bitmap bitmap = Bitmap.createBitmap(this.imageView.getWidth(), this.imageView.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bitmap);
    imageView.draw(c);
    return bitmap;
  }

  public ImageView getImageView() {
    return imageView;
  }

  @Override
  public Point convertPoint(SignView.MarkerType type) {
    // Returns bitmap-pixel coordinates, without the scale and offsets that layoutSigns applies.
    return type.getPoint(transform);
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    // The given bounds are ignored; positions come only from layoutSigns.
    layoutSigns();
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);

      if (child.getVisibility() == GONE) {
        continue;
      }

      // Measures each visible child so layoutSigns can use its measured width and height.
      child.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
  }
}
