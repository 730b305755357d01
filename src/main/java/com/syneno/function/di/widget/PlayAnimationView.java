/*
 * Draws a circular progress ring: an outer and an inner stroked circle, and an arc that starts at
 * the top and sweeps clockwise in proportion to progress out of 100. The colours and stroke width
 * are read from styled attributes in the constructor. setProgress turns the value into an angle
 * and redraws.
 */
package com.syneno.function.di.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.kooky.R;

public class PlayAnimationView extends View {

	private static int maxProgress = 100;

	private int outerColor;
	private int innerColor;
	private int progressColor;
	private int strokeWidth;

	private int sweepAngle;
	private int progress = 0;
	private int baseOffset = 0;

	private Paint arcPaint;

	private Context context;

	public PlayAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		readAttributes(attrs);
	}

	public PlayAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		readAttributes(attrs);
	}

	public int getProgress() {
		return progress;
	}

	public void readAttributes(AttributeSet attrs) {
		this.arcPaint = new Paint();

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PlayAnimationView);

		// The indices 0 to 3 pick entries of the R.styleable.PlayAnimationView array by position.
		// The stroke width defaults to 20 pixels.
		this.outerColor = typedArray.getColor(3,
				getResources().getColor(R.color.colorPrimary));
		this.innerColor = typedArray.getColor(2,
				getResources().getColor(R.color.colorPrimaryDark));
		this.progressColor = typedArray.getColor(0,
				getResources().getColor(R.color.colorAccent));
		this.strokeWidth = typedArray.getDimensionPixelOffset(1, 20);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerWidth = getWidth() / 2;
		// The center's y equals its x, so the ring fills a width-by-width square at the top of the
		// view.
		int centerHeight = centerWidth;
		// The outer stroke fits inside the width. The inner circle sits one stroke width further
		// in, and the arc follows it. For a width of 200 and stroke 20, the radii are 90 and 70.
		int radius = centerWidth - (this.strokeWidth / 2);

		this.arcPaint.setColor(this.outerColor);
		this.arcPaint.setStrokeWidth(this.strokeWidth);
		this.arcPaint.setStyle(Paint.Style.STROKE);
		this.arcPaint.setAntiAlias(true);

		canvas.drawCircle(centerWidth, centerHeight, radius, this.arcPaint);

		this.arcPaint.setColor(this.innerColor);
		radius = radius - this.strokeWidth;
		canvas.drawCircle(centerWidth, centerHeight, radius, this.arcPaint);

		this.arcPaint.setColor(this.progressColor);
		RectF oval = new RectF(centerWidth - radius,
				centerWidth - radius, centerWidth + radius, centerWidth + radius);

		// A start of -90 degrees is the top of the circle; a positive sweep runs clockwise.
		canvas.drawArc(oval, -90, sweepAngle, false, this.arcPaint);

		canvas.save();
		canvas.translate(centerWidth, centerHeight);

		canvas.rotate(sweepAngle - 90);

		canvas.restore();
	}

	public void setProgress(int progress) {

		// Values above 100 become 100 and a full circle. Others give progress * 360 / 100 in
		// integer math, so 25 is 90 degrees and 33 is 118. Negative values are kept and sweep
		// anticlockwise.
		if (progress > maxProgress) {
			this.progress = maxProgress;
			this.sweepAngle = 360;
		} else {
			this.progress = progress;
			this.sweepAngle = (int) ((this.progress * 360) / maxProgress);
		}

		this.invalidate();
	}
}
