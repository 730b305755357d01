/*
 * Draws a colour swatch using one paint whose colour comes from setColor. The radii must be given
 * through setRadii before drawing, or every circle has radius 0. When checked, it draws a filled
 * inner disc plus a ring at the outer radius. Otherwise it draws a single filled disc.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A widget displaying a color as a circle, drawn with a surrounding ring when checked
 */
public class ColorView extends View {

	private Paint paint;

	private int color;
	private int radius;
	private int outerRadius;
	private int strokeWidth;
	private int innerRadius;

	private boolean checked;

	public ColorView(Context context) {
		super(context);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public ColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Every constructor creates the paint; inflated views get a fresh one here.
	 * setColor requires it.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The fresh paint has the default colour, so any setColor call made before inflation
		// finished must be repeated. The color field itself is unchanged.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Does not invalidate, so new radii show on the next redraw.
	 */
	public void setRadii(int radius, int outerRadius, int strokeWidth, int innerRadius) {
		this.radius = radius;
		this.outerRadius = outerRadius;
		this.strokeWidth = strokeWidth;
		this.innerRadius = innerRadius;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division happens before the float conversion. For example, a width of 45 gives a
		// cx of 22.
		float cx = getWidth() / 2;
		float cy = getHeight() / 2;
		if (checked) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, innerRadius, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			// The ring is drawn at outerRadius minus half the stroke, so its outer edge lands on
			// outerRadius. For example, outerRadius 20 and stroke 4 give a radius of 18, with the
			// stroke spanning 16 to 20.
			canvas.drawCircle(cx, cy, outerRadius - strokeWidth / 2, paint);
		} else {
			// The style is reset here because a checked draw leaves the paint in STROKE mode.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(cx, cy, radius, paint);
		}
	}
}
