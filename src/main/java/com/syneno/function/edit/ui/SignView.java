/*
 * A face-marker widget that inflates a layout with a marker icon, an overlay ring, a zoom image
 * and a label, all chosen by a MarkerType read from XML attributes. setAngle rotates the icon and
 * the zoom image together, and setMoved pops the zoom container in or out when dragging starts or
 * stops. The background face bitmap and point conversion come from the parent, which must
 * implement BackgroundFaceProvider. MarkerType maps each of four face features to its drawables
 * and to the matching point in a FaceInfo.
 */
package com.syneno.function.edit.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kooky.R;

import unnamed.FaceInfo;

public class SignView extends LinearLayout
    implements BackgroundFaceProvider {
  private final ImageView markerView;
  private final ZoomView zoomView;
  private final ImageView zoomImageView;
  private MarkerType type;
  /**
   * Rotation the icons currently rest at, kept as the negated value last passed to setAngle, so
   * the next rotation starts from here.
   */
  float angle;
  private boolean moved;
  private final View zoomContainer;

  public SignView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.view_markerview, this);
    markerView = findViewById(R.id.marker_view_iv);
    zoomImageView = findViewById(R.id.marker_view_iv_zoom);
    ImageView mVLoop = findViewById(R.id.marker_view_iv_loop);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs, com.kooky.R.styleable.SignView);
      // Index 0 of the styleable is the marker type; when it is absent the default 0 gives
      // EYE_LEFT.
      type = MarkerType.fromIndex(a.getInt(0, 0));
      a.recycle();
    }
    mVLoop.setImageResource(type.overlayRes);
    markerView.setImageResource(type.iconRes);
    zoomImageView.setImageResource(type.iconRes);
    zoomView = findViewById(R.id.marker_view_zoom);
    // Hands the zoom view this marker's type and this view as its face provider.
    zoomView.setSign(type, this);
    TextView markTv = findViewById(R.id.marker_tv);
    if (type.titleRes > 0) {
      markTv.setText(type.titleRes);
    } else {
      markTv.setVisibility(INVISIBLE);
    }
    zoomContainer = findViewById(R.id.marker_zoom_container);
  }

  /**
   * Zero duration with fill-after makes the rotation take effect at once and stay, so it acts as a
   * static transform. For example, setAngle(30) then setAngle(45) rotates 0 to -30, then -30 to
   * -45.
   */
  private RotateAnimation createRotateAnimation(final float degrees) {
    RotateAnimation rotateAnimation =
        new RotateAnimation(angle, -degrees, Animation.RELATIVE_TO_SELF, .5F,
            Animation.RELATIVE_TO_SELF, .5F);
    rotateAnimation.setDuration(0);
    rotateAnimation.setFillAfter(true);
    rotateAnimation.setFillEnabled(true);
    return rotateAnimation;
  }

  @Override public Bitmap getBackgroundFace() {
    // The parent must implement BackgroundFaceProvider, or this cast throws ClassCastException;
    // convertPoint relies on the same rule.
    BackgroundFaceProvider parent = (BackgroundFaceProvider) getParent();
    return parent.getBackgroundFace();
  }

  @Override public void getHitRect(Rect outRect) {
    // Reports only the marker icon's visible area, in screen coordinates, so touches on the label
    // or zoom area do not count as hits.
    markerView.getGlobalVisibleRect(outRect);
  }

  /**
   * Returns the marker center relative to this view: horizontal middle of the view, vertical
   * middle of the icon. With width 200, icon top 40 and height 60 the result is (100, 70).
   */
  public Point getMarkCenter() {
    return new Point(getMeasuredWidth() / 2,
        markerView.getTop() + markerView.getMeasuredHeight() / 2);
  }

  public MarkerType getType() {
    return type;
  }

  @Override public void invalidate() {
    super.invalidate();
    // zoomView stays null until the constructor assigns it, so an invalidate that arrives earlier
    // redraws only this view.
    if (zoomView != null) {
      zoomView.invalidate();
    }
  }

  @Override public Point convertPoint(final MarkerType markerType) {
    BackgroundFaceProvider backgroundFaceProvider = (BackgroundFaceProvider) getParent();
    return backgroundFaceProvider.convertPoint(markerType);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i);
      MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }
  }

  public void setAngle(float degrees) {
    markerView.startAnimation(createRotateAnimation(degrees));
    zoomImageView.startAnimation(createRotateAnimation(degrees));
    // Stored negated to match the end value of the animation just started.
    angle = -degrees;
  }

  /**
   * Animates only on a change of state; repeating the same value just stores it. Both scales pivot
   * at the horizontal center of the container and at 85% of the parent's height.
   */
  public void setMoved(boolean movedNew) {
    if (movedNew && !moved) {
      zoomContainer.setVisibility(VISIBLE);
      ScaleAnimation scaleAnimation =
          new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5F,
              Animation.RELATIVE_TO_PARENT, .85F);
      scaleAnimation.setFillAfter(true);
      scaleAnimation.setDuration(300);
      zoomContainer.startAnimation(scaleAnimation);
    } else if (moved && !movedNew) {
      // Fill-after holds the container at zero scale after shrinking. Its visibility stays
      // VISIBLE.
      ScaleAnimation scaleAnimation =
          new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, .5F,
              Animation.RELATIVE_TO_PARENT, .85F);
      scaleAnimation.setFillAfter(true);
      scaleAnimation.setDuration(300);
      zoomContainer.startAnimation(scaleAnimation);
    }
    moved = movedNew;
  }

  /**
   * Each constant overrides getPoint to pick its own feature from a FaceInfo. typeIndex matches
   * both the XML attribute value and the fromIndex cases.
   */
  public abstract static class MarkerType {
    public static final MarkerType EYE_LEFT =
        new MarkerType(R.drawable.icon_aging_scanning_eye_left, R.drawable.markers_eye_mask,
            R.drawable.markers_eye_overlay, 0) {
          @Override public Point getPoint(final FaceInfo faceInfo) {
            return faceInfo.getLeftEye();
          }
        };
    public static final MarkerType EYE_RIGHT =
        new MarkerType(R.drawable.icon_aging_scanning_eye_right, R.drawable.markers_eye_mask,
            R.drawable.markers_eye_overlay, 1) {
          @Override public Point getPoint(final FaceInfo faceInfo) {
            return faceInfo.getRightEye();
          }
        };
    public static final MarkerType CHIN = new MarkerType(R.drawable.icon_aging_scanning_chin,
        R.drawable.markers_eye_mask, R.drawable.markers_eye_overlay, 2) {
      @Override public Point getPoint(final FaceInfo faceInfo) {
        return faceInfo.getChin();
      }
    };
    public static final MarkerType MOUTH = new MarkerType(R.drawable.icon_aging_scanning_mouth,
        R.drawable.markers_eye_mask, R.drawable.markers_eye_overlay, 3) {
      @Override public Point getPoint(final FaceInfo faceInfo) {
        return faceInfo.getMouth();
      }
    };
    public final int titleRes;
    public final int iconRes;
    public final int overlayRes;
    public final int maskRes;
    public final int typeIndex;

    MarkerType(final int icon, final int mask, final int overlay, final int index) {
      titleRes = 0;
      this.iconRes = icon;
      this.overlayRes = overlay;
      this.maskRes = mask;
      this.typeIndex = index;
    }

    public static MarkerType fromIndex(int index) {
      MarkerType markerType;
      switch (index) {
        case 0:
          markerType = EYE_LEFT;
          break;
        case 1:
          markerType = EYE_RIGHT;
          break;
        case 2:
          markerType = CHIN;
          break;
        case 3:
          markerType = MOUTH;
          break;
        default:
          // Any index outside 0 to 3 fails here, including a bad XML attribute value during view
          // construction.
          throw new RuntimeException("Invalid value");
      }
      return markerType;
    }

    public abstract Point getPoint(FaceInfo faceInfo);
  }
}
