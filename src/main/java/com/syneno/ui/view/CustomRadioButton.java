/*
 * Draws a radio button entirely by hand, and onDraw never calls the superclass, so the stock
 * button and text are not painted. The type chooses the look: -1 paints a circle in the swatch
 * color, 0 stretches a bitmap over the whole view, and any other value draws nothing.
 * initAttributes fills the color, type, image and paint once per instance. The setters replace
 * them later, some with a redraw and some without.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;
import com.kooky.R;

import unnamed.AppHelper;

public class CustomRadioButton extends RadioButton {

	/**
	 * Shared by every instance and computed once, when the class loads, from
	 * AppHelper.getContext() rather than the view's own context.
	 */
	public static final int strokeWidth = DeviceUtils.dpToPxInt(AppHelper.getContext(),3f);
	private static Paint overlayPaint;
	private static Paint checkedStrokePaint;
	private static Rect insetBounds;
	private static Rect borderBounds;

	private Paint bitmapPaint = new Paint();
	private Rect imageBounds;
	private Bitmap bitmap;

	private int image = -1;
	private int type = 0;
	private int color = 0xff000000;
	private float circleStrokeWidth;

	private Paint circlePaint;
	private boolean colorCircle;

	static {
		if (checkedStrokePaint == null) {
			checkedStrokePaint = new Paint();
			checkedStrokePaint.setColor(AppHelper.getContext().getResources().getColor(R.color.accent_color));
			checkedStrokePaint.setStrokeJoin(Paint.Join.ROUND);
			checkedStrokePaint.setStrokeWidth(strokeWidth);
			checkedStrokePaint.setStyle(Paint.Style.STROKE);
			checkedStrokePaint.setAntiAlias(true);
		}

		if (overlayPaint == null) {
			overlayPaint = new Paint();
			overlayPaint.setColor(0x455A64);
			overlayPaint.setStyle(Paint.Style.FILL);
			overlayPaint.setAntiAlias(true);
			overlayPaint.setAlpha(179);
		}
	}

	public CustomRadioButton(final Context context) {
		this(context, null);
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	private void initAttributes(Context context, AttributeSet attrs) {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Indices follow the order of R.styleable.CustomRadioButton: 0 is the circle flag, 1 the
		// image resource, 2 the type and 3 the color.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomRadioButton);
		color = typedArray.getColor(3, 0xB3455A64);
		// Defaults to -1 when the attribute is absent, which replaces the field's initial 0, so a
		// button with no type attribute is drawn as a color swatch.
		type = typedArray.getInt(2, -1);
		image = typedArray.getResourceId(1, -1);
		bitmap = BitmapFactory.decodeResource(getResources(), image);
		colorCircle = typedArray.getBoolean(0, true);
		circlePaint = new Paint();
		circlePaint.setColor(color);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setAntiAlias(true);
		bitmapPaint.setStyle(Paint.Style.FILL);
		bitmapPaint.setAntiAlias(true);
		typedArray.recycle();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getColor() {
		return color;
	}

	public int getImage() {
		return image;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();

		// These rectangles are static and sized by whichever button draws first, and later size
		// changes or other instances do not resize them.
		if (insetBounds == null) {
			insetBounds = new Rect(2, 2, width -  2, height - 2);
		}

		if (borderBounds == null) {
			borderBounds = new Rect(0, 0, width - 1, height - 1);
		}

		// type -1 draws a color swatch, type 0 draws the image
		if (type == -1) {
			// The integer division happens before the float conversion, so a width of 101 gives cx
			// 50 and radius 25.
			float cx = width / 2;
			float cy = height / 2;
			float radius = width / 4;
			if (circleStrokeWidth == 0) {
				circleStrokeWidth = DeviceUtils.dpToPxInt(2);
			}

			// When checked, a filled inner circle of a quarter width is drawn plus a ring whose
			// outer edge meets the view edge. With width 100 and a 6 px stroke the ring is centred
			// at radius 47 and spans 44 to 50.
			if (isChecked()) {
				// FILL must be set again on every draw because the ring pass below leaves
				// circlePaint in STROKE.
				circlePaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(cx, cy, radius, circlePaint);
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(circleStrokeWidth);
				canvas.drawCircle(cx, cy, (width - circleStrokeWidth) / 2, circlePaint);

			} else {
				circlePaint.setStyle(Paint.Style.FILL);
				// The radius is cx, half the width, so the circle spans the full width and fits
				// vertically only if the height is at least the width.
				canvas.drawCircle(cx, cy, cx, circlePaint);
			}
		} else if (type == 0 && bitmap != null) {
			if (imageBounds == null) {
				imageBounds = new Rect(0, 0, width, height);
			} else {
				imageBounds.right = width;
				imageBounds.bottom = height;
			}
			// A null source rect scales the whole bitmap into imageBounds, and a null paint draws
			// with default settings.
			canvas.drawBitmap(bitmap, null, imageBounds, null);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		postInvalidate();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);

		invalidate();
	}

	/**
	 * Only the value returned by getColor changes before the redraw, and circlePaint keeps its
	 * color until setColorValue is called.
	 */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public void setColorCircle(boolean colorCircle) {
		this.colorCircle = colorCircle;
	}

	/**
	 * The argument is treated as a drawable resource id, which is decoded into the bitmap with no
	 * redraw requested.
	 */
	public void setColorImage(int color) {
		this.image = color;
		this.bitmap = BitmapFactory.decodeResource(getResources(), this.image);
	}

	public void setColorImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setColorType(int type) {
		this.type = type;
	}

	/**
	 * The swatch paint changes without a redraw, so the new color appears on the next draw.
	 */
	public void setColorValue(int color) {
		this.color = color;
		circlePaint.setColor(color);
	}

	public void setType(int type) {
		this.type = type;
	}
}
