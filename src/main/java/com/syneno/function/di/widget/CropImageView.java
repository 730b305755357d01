/*
 * Shows a bitmap with a movable, resizable crop rectangle and draws the result back into the view.
 * The untouched source is kept in sourceBitmap, and cropRect is held in bitmap pixel coordinates.
 * Every change ends in applyCrop, which copies the source, covers the copy with overlayPaint,
 * redraws the pixels inside cropRect unchanged and lays a dashed three-by-three grid on top.
 * setModoAtual picks a preset rectangle and aspect ratio. onTouch hit-tests a touch down against
 * the rectangle's nine cells, then moves the matching edges on each event, clamped to the bitmap.
 * A bitmap must be set before touches do anything, since cropRect stays null until then.
 */
package com.syneno.function.di.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.absbase.utils.ResourceUtils;
import com.kooky.R;
import com.syneno.function.di.model.TextureTriangle;

public class CropImageView extends AppCompatImageView
		implements View.OnTouchListener {
	/**
	 * The region hit by the last touch down: 1 to 5 and 7 to 10 are the nine cells, 6 is the whole
	 * rectangle tested after them, and 11 is outside. Values 0 and 11 match no resize branch, so
	 * those touches only redraw.
	 */
	private int lastMode = 0;

	private Bitmap sourceBitmap;
	private RectF cropRect;
	/**
	 * Preset chosen in setModoAtual: 0 free, 1 square, 2 whole bitmap, 3 16:9, 4 4:3.
	 */
	private int cropMode = 2;

	private Paint overlayPaint;
	private Paint gridPaint;

	/**
	 * Height divided by width that resizes must keep; 0 means free resizing. For 16:9 it is 9 / 16
	 * = 0.5625.
	 */
	private float aspectRatio = 0;

	public int getModoAtual() {
		return cropMode;
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// overlayPaint is created here because initPaints only sets its colour, so initPaints must
		// run after this line.
		this.overlayPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.initPaints();
	}

	/**
	 * Each cell helper splits cropRect into thirds and returns one of the nine cells. For cropRect
	 * (0, 0, 300, 150) this top-left cell is (0, 0, 100, 50). onTouch calls the helpers only when
	 * cropRect is not null.
	 */
	private RectF getTopLeftRect() {
		return new RectF(this.cropRect.left, this.cropRect.top,
				this.cropRect.left + (this.cropRect.width() / 3),
				this.cropRect.top + (this.cropRect.height() / 3));
	}

	/**
	 * With cropRect (0, 0, 300, 150) the top middle cell is (100, 0, 200, 50).
	 */
	private RectF getTopCenterRect() {
		return new RectF(this.cropRect.left + (this.cropRect.width() / 3), this.cropRect.top,
				this.cropRect.right - (this.cropRect.width() / 3),
				this.cropRect.top + (this.cropRect.height() / 3));
	}

	private RectF getTopRightRect() {
		return new RectF(
				this.cropRect.right - (this.cropRect.width() / 3), this.cropRect.top,
				this.cropRect.right,
				this.cropRect.top + (this.cropRect.height() / 3)
		);
	}

	private RectF getBottomLeftRect() {
		return new RectF(this.cropRect.left,
				this.cropRect.bottom - (this.cropRect.height() / 3),
				this.cropRect.left + this.cropRect.width() / 3, this.cropRect.bottom);
	}

	private RectF getBottomCenterRect() {
		return new RectF(this.cropRect.left + (this.cropRect.width() / 3), this.cropRect.bottom - (this.cropRect.height() / 3),
				this.cropRect.right - (this.cropRect.width() / 3), this.cropRect.bottom);
	}

	private RectF getBottomRightRect() {
		return new RectF(
				this.cropRect.right - (this.cropRect.width() / 3), this.cropRect.bottom - (this.cropRect.height() / 3),
				this.cropRect.right, this.cropRect.bottom);
	}

	/**
	 * With cropRect (0, 0, 300, 150) the left middle cell is (0, 50, 100, 100).
	 */
	private RectF getLeftCenterRect() {
		return new RectF(this.cropRect.left,
				this.cropRect.top + (this.cropRect.height() / 3),
				this.cropRect.left + (this.cropRect.width() / 3),
				this.cropRect.bottom - (this.cropRect.height() / 3));
	}

	/**
	 * With cropRect (0, 0, 300, 150) the center cell is (100, 50, 200, 100). A touch down here
	 * gives lastMode 5, which moves the whole rectangle.
	 */
	private RectF getCenterRect() {
		return new RectF(
				this.cropRect.left + (this.cropRect.width() / 3),
				this.cropRect.top + (this.cropRect.height() / 3),
				this.cropRect.right - (this.cropRect.width() / 3),
				this.cropRect.bottom - (this.cropRect.height() / 3));
	}

	private RectF getRightCenterRect() {
		return new RectF(this.cropRect.right - (this.cropRect.width() / 3),
				this.cropRect.top + (this.cropRect.height() / 3),
				this.cropRect.right,
				this.cropRect.bottom - (this.cropRect.height() / 3));
	}

	private void initPaints() {
		this.overlayPaint.setColor(ResourceUtils.getColor(R.color.colorFundoCrop));

		this.gridPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		this.gridPaint.setStrokeWidth(3.0f);
		this.gridPaint.setColor(Color.LTGRAY);
		this.gridPaint.setStyle(Paint.Style.STROKE);
		// The dash is TextureTriangle.dashLength long and the gap is twice that, with phase 0.
		this.gridPaint.setPathEffect(new DashPathEffect(new float[] {TextureTriangle.dashLength, TextureTriangle.dashLength *2}, 0));

		// The constructor runs this before any bitmap exists, so only cropMode is stored here and
		// cropRect stays null.
		this.setModoAtual(2);
		// The view is its own touch listener, so onTouch gets every event on it.
		setOnTouchListener(this);
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Builds the grid layer. It strokes the outline, the middle column and the middle row, and
	 * their edges make the two inner vertical and two inner horizontal lines. For a width of 300
	 * the middle column spans 100 to 200.
	 */
	private Bitmap getGrade() {
		// The layer has the source's size and starts transparent, so only the strokes cover the
		// image when it is drawn at the origin.
		Bitmap gradeOverlay = Bitmap.createBitmap(this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(gradeOverlay);

		canvas.drawRect(this.cropRect, this.gridPaint);

		RectF verticalRect1 = new RectF(this.cropRect.left + this.cropRect.width() / 3,
				this.cropRect.top, this.cropRect.left + (this.cropRect.width() / 3) * 2,
				this.cropRect.bottom);

		RectF horizontalRect2 = new RectF(this.cropRect.left,
				this.cropRect.top + this.cropRect.height() / 3, this.cropRect.right,
				this.cropRect.top + (this.cropRect.height() / 3) * 2);

		canvas.drawRect(horizontalRect2, this.gridPaint);
		canvas.drawRect(verticalRect1, this.gridPaint);
		return gradeOverlay;
	}

	public void applyCrop() {
		Bitmap gradeOverlay = getGrade();

		// The copy is mutable so it can be drawn on, and every call starts again from the
		// untouched source pixels.
		Bitmap resultImage = this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas resultCanvas = new Canvas(resultImage);

		// Fills the whole copy with the overlay colour, which covers everything outside the crop
		// area.
		resultCanvas.drawPaint(this.overlayPaint);

		// The casts truncate the rectangle to whole pixels. It must lie inside the source with a
		// positive width and height, or createBitmap throws.
		Bitmap cropped = Bitmap.createBitmap(this.sourceBitmap, (int) cropRect.left, (int) cropRect.top, (int) cropRect.width(), (int) cropRect.height());

		// The cut-out goes back at its own position, so the crop area shows the original pixels
		// over the overlay.
		resultCanvas.drawBitmap(cropped, this.cropRect.left, this.cropRect.top,
				new Paint(Paint.FILTER_BITMAP_FLAG));

		resultCanvas.drawBitmap(gradeOverlay, 0.0f, 0.0f,
				new Paint(Paint.FILTER_BITMAP_FLAG));

		// Calls the superclass directly because this class's setImageBitmap would store the result
		// as the new source and reset the mode.
		super.setImageBitmap(resultImage);
	}

	/**
	 * Returns the RectF the view holds itself, so edits to it change the next applyCrop.
	 */
	public RectF getCrop() {
		return this.cropRect;
	}

	/**
	 * Stores the given reference without redrawing; the new rectangle shows on the next applyCrop.
	 */
	public void setCrop(RectF rect) {
		this.cropRect = rect;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// The bitmap is stored first because the preset below reads its size.
		this.sourceBitmap = bm;
		setModoAtual(2);
		applyCrop();
	}

	/**
	 * Mode 0 keeps the current rectangle and clears the ratio. Values other than 0 to 4 change
	 * neither but still redraw. Without a bitmap, only the mode is stored.
	 */
	public void setModoAtual(int mode) {
		this.cropMode = mode;

		if (this.sourceBitmap != null) {
			float maxWidth = this.sourceBitmap.getWidth();

			if (mode == 0) {
				this.aspectRatio = 0.0f;
			} else if (mode == 1) {
				// square
				maxWidth = (float) Math.min(this.sourceBitmap.getWidth(),
						this.sourceBitmap.getHeight());
				// The cast applies to the difference before dividing, so the halving is integer
				// division. For 401 by 300 the side is 300, left is 101 / 2 = 50 and top is 0.
				float left = (int) (this.sourceBitmap.getWidth() - maxWidth) / 2;
				float top = (int) (this.sourceBitmap.getHeight() - maxWidth) / 2;

				this.cropRect = new RectF(left, top, left + maxWidth, top + maxWidth);
				this.aspectRatio = 1.0f;
			} else if (mode == 2) {
				// original
				this.cropRect = new RectF(0.0f, 0.0f, this.sourceBitmap.getWidth(),
						this.sourceBitmap.getHeight());
				// The ratio is height over width, so a 400 by 300 bitmap gives 0.75.
				this.aspectRatio =
						((float) this.sourceBitmap.getHeight()) / this.sourceBitmap.getWidth();
			} else if (mode == 3) {
				// 16:9
				this.aspectRatio = 9.0f / 16.0f;
				// Uses the full width unless the height would not fit. For 1920 by 1000, 1920 *
				// 0.5625 = 1080 > 1000, so the width becomes 1777.78, left is (int) 142.22 / 2 =
				// 71 and top is 0.
				if (this.sourceBitmap.getWidth() * this.aspectRatio >
						this.sourceBitmap.getHeight()) {
					maxWidth = (16.0f / 9.0f) * this.sourceBitmap.getHeight();
				}

				float left = (int) (this.sourceBitmap.getWidth() - maxWidth) / 2;
				float top = (int) (this.sourceBitmap.getHeight() -
						(maxWidth * this.aspectRatio)) / 2;

				this.cropRect = new RectF(left, top, left + maxWidth,
						top + (maxWidth * this.aspectRatio));
			} else if (mode == 4) {
				// 4:3
				this.aspectRatio = 3.0f / 4.0f;
				// For an 800 by 800 bitmap, 800 * 0.75 = 600 fits, so the width stays 800, top is
				// (800 - 600) / 2 = 100 and the rectangle is (0, 100, 800, 700).
				if (this.sourceBitmap.getWidth() * this.aspectRatio >
						this.sourceBitmap.getHeight()) {
					maxWidth = (float) (4.0f / 3.0f) * this.sourceBitmap.getHeight();
				}

				float left = (int) (this.sourceBitmap.getWidth() - maxWidth) / 2;
				float top = (int) (this.sourceBitmap.getHeight() -
						(maxWidth * this.aspectRatio)) / 2;

				this.cropRect = new RectF(left, top, left + maxWidth,
						top + (maxWidth * this.aspectRatio));
			}
			this.applyCrop();
		}
	}

	/**
	 * The position of the previous event. Each delta is last minus current, so subtracting it
	 * moves an edge with the finger. For example, last 100 and now 130 gives -30, and the edge
	 * moves 30 to the right.
	 */
	float lastX = 0.0f;
	float lastY = 0.0f;

	/**
	 * The cases have no break, so every action runs the resize block; a down first runs the hit
	 * test. The event is always consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// getAction is compared unmasked, so cancel and secondary-pointer actions match no case
		// and only return true.
		switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE: {

			}
			// The action is checked again because move falls into this case and must skip the hit
			// test.
			case MotionEvent.ACTION_DOWN: if (event.getAction() == MotionEvent.ACTION_DOWN && this.cropRect != null) {
				this.lastX = event.getX();
				this.lastY = event.getY();

				this.lastMode = 0;

				if (this.getTopLeftRect().contains(event.getX(), event.getY())) {
					this.lastMode = 1;
				} else if (this.getTopCenterRect().contains(event.getX(), event.getY())) {
					this.lastMode = 2;
				} else if (this.getTopRightRect().contains(event.getX(), event.getY())) {
					this.lastMode = 3;
				} else if (this.getBottomLeftRect().contains(event.getX(), event.getY())) {
					this.lastMode = 4;
				} else if (this.getCenterRect().contains(event.getX(), event.getY())) {
					this.lastMode = 5;
				} else if (this.getBottomRightRect().contains(event.getX(), event.getY())) {
					this.lastMode = 7;
				} else if (this.getRightCenterRect().contains(event.getX(), event.getY())) {
					this.lastMode = 8;
				} else if (this.getBottomCenterRect().contains(event.getX(), event.getY())) {
					this.lastMode = 9;
				} else if (this.getLeftCenterRect().contains(event.getX(), event.getY())) {
					this.lastMode = 10;
				} else if (this.getCrop().contains(event.getX(), event.getY())) {
					this.lastMode = 6;
				} else {
					// Outside the rectangle, or on a touch down while no bitmap is set, the resize
					// block changes nothing.
					this.lastMode = 11;
				}
			}

			// On a touch down, lastX and lastY were just set, so both deltas are 0 and this block
			// only redraws.
			case MotionEvent.ACTION_UP: {
				if (this.sourceBitmap != null) {
					float deltaX = this.lastX - event.getX();
					float deltaY = this.lastY - event.getY();

					// Updating the last position on every event makes the deltas step by step
					// rather than measured from the touch down.
					this.lastX = event.getX();
					this.lastY = event.getY();

					float halfWith;
					float halfHeight;

					// Top-left corner. Left and top follow the finger, clamped to the bitmap. With
					// a ratio, width is min(room right of left, room below top / ratio), and right
					// and bottom are rebuilt from it; both branches below set the same values. For
					// example, 400 by 300 at 0.75 with left 100 and top 0 gives min(300, 400) =
					// 300, so right is 400 and bottom is 225.
					if (lastMode == 1) {
						halfWith = this.cropRect.right;
						halfHeight = this.cropRect.bottom;

						this.cropRect.left = this.cropRect.left - deltaX;
						this.cropRect.left = this.cropRect.left > 0 ? this.cropRect.left : 0;
						this.cropRect.left = this.cropRect.left > sourceBitmap.getWidth() ?
								sourceBitmap.getWidth() : this.cropRect.left;

						this.cropRect.top = this.cropRect.top - deltaY;
						this.cropRect.top = this.cropRect.top > 0 ? this.cropRect.top : 0;
						this.cropRect.top = this.cropRect.top > sourceBitmap.getHeight() ?
								sourceBitmap.getHeight() : this.cropRect.top;

						if (this.aspectRatio > 0) {
							float minWidth = Math.min(this.sourceBitmap.getWidth() -
											this.cropRect.left,
									(this.sourceBitmap.getHeight() - this.cropRect.top)
											/ this.aspectRatio);
							if (this.cropRect.left - deltaX > 0 &&
									(this.cropRect.left - deltaX) < this.sourceBitmap.getWidth()) {
								this.cropRect.right = this.cropRect.left + minWidth;
								this.cropRect.bottom = this.cropRect.top +
										(minWidth * this.aspectRatio);
							} else {
								float fix = minWidth;
								this.cropRect.right = this.cropRect.left + fix;
								this.cropRect.bottom = this.cropRect.top + (fix * this.aspectRatio);
							}
						}
					} else if (lastMode == 9) {
						// Bottom follows the finger, capped at the bitmap height.
						halfWith = (this.cropRect.right - this.cropRect.left) / 2;

						this.cropRect.bottom = this.cropRect.bottom - deltaY;
						this.cropRect.bottom = this.cropRect.bottom > this.sourceBitmap.getHeight() ? this.sourceBitmap.getHeight() : this.cropRect.bottom;
					} else if (lastMode == 10) {
						// Left follows the finger, clamped at 0. With a ratio, height is min(room
						// below top, width * ratio) and width follows from height. Without a
						// ratio, bottom also shifts and is capped at the bitmap height.
						halfHeight = (this.cropRect.bottom - this.cropRect.top) / 2;

						this.cropRect.left = this.cropRect.left - deltaX;

						this.cropRect.left = this.cropRect.left > 0 ? this.cropRect.left : 0;

						if (this.aspectRatio > 0) {


							float maxHeight = Math.min(this.sourceBitmap.getHeight() - this.cropRect.top,
									(this.cropRect.right - this.cropRect.left) * this.aspectRatio);
							if (this.cropRect.left >= 0 &&
									this.cropRect.left < this.sourceBitmap.getWidth()) {
								this.cropRect.bottom = this.cropRect.top + maxHeight;
								this.cropRect.right = this.cropRect.left + (maxHeight / this.aspectRatio);
							} else {
								// This branch runs only when left is at or past the bitmap width,
								// since left was floored at 0. Bottom and right then shift by
								// minus top.
								float fix = 0.0f - this.cropRect.top;
								this.cropRect.bottom = this.cropRect.bottom + fix;
								this.cropRect.right = this.cropRect.right + fix;;
							}
						} else {
							this.cropRect.bottom = this.cropRect.bottom - deltaY;
							this.cropRect.bottom = this.cropRect.bottom >
									sourceBitmap.getHeight() ?
									this.sourceBitmap.getHeight() :
									this.cropRect.bottom;
						}
					} else if (lastMode == 2) {
						// Top follows the finger, clamped at 0. The width is kept, with left and
						// right clamped to the bitmap. With a ratio, bottom = top + width * ratio.
						this.cropRect.top = this.cropRect.top - deltaY;

						this.cropRect.top = this.cropRect.top > 0 ? this.cropRect.top : 0;
						// With this set to 0, the next two steps only clamp left and right to the
						// bitmap.
						halfWith = 0.0f;

						this.cropRect.left = (this.cropRect.left - halfWith) > 0 ?
								this.cropRect.left - halfWith : 0;
						this.cropRect.right = (this.cropRect.right + halfWith) >
								sourceBitmap.getWidth() ? sourceBitmap.getWidth() :
								this.cropRect.right + halfWith;

						if (this.aspectRatio > 0) {
							if (this.cropRect.top - deltaY > 0 &&
									(this.cropRect.top - deltaY) < this.sourceBitmap.getHeight()) {
								float multi =
										((this.cropRect.right - this.cropRect.left)) * this.aspectRatio;
								this.cropRect.bottom = this.cropRect.top + multi;
							} else {
								// This runs when the next top step would leave the bitmap; bottom
								// shifts by minus top.
								float multi = 0.0f - this.cropRect.top;
								this.cropRect.bottom = this.cropRect.bottom + multi;
							}
						}
					} else if (lastMode == 3) {
						// Top-right corner. Right is capped at the bitmap width and top is floored
						// at 0. With a ratio, width is min(right, room below top / ratio), left =
						// right - width and bottom comes from top; both branches match. For 400 by
						// 300 at 0.75 with right 400 and top 60, min(400, 320) gives left 80 and
						// bottom 300. Without a ratio, bottom also moves by the vertical delta.
						halfHeight = this.cropRect.top;
						halfWith = this.cropRect.left;

						this.cropRect.right = this.cropRect.right - deltaX;
						this.cropRect.right = this.cropRect.right > this.sourceBitmap.getWidth() ? this.sourceBitmap.getWidth() : this.cropRect.right;

						this.cropRect.top = this.cropRect.top - deltaY;
						this.cropRect.top = this.cropRect.top > 0 ? this.cropRect.top : 0;

						if (this.aspectRatio > 0) {


							float maxWidth = Math.min(this.cropRect.right,
									(this.sourceBitmap.getHeight() - this.cropRect.top) / this.aspectRatio);
							if (this.cropRect.right - deltaX > 0 &&
									(this.cropRect.right - deltaX) < this.sourceBitmap.getWidth()) {
								this.cropRect.left = this.cropRect.right - maxWidth;
								this.cropRect.bottom = this.cropRect.top +
										(maxWidth * this.aspectRatio);
							} else {
								float fix = maxWidth;
								this.cropRect.left = this.cropRect.right - fix;
								this.cropRect.bottom = this.cropRect.top + (fix * this.aspectRatio);
							}
						} else {
							this.cropRect.bottom = this.cropRect.bottom - deltaY;
							this.cropRect.bottom = this.cropRect.bottom > sourceBitmap.getHeight() ?
									this.sourceBitmap.getHeight() : this.cropRect.bottom;
						}

					} else if (lastMode == 4) {
						// Bottom-left corner. Left is floored at 0 and bottom is capped at the
						// height. With a ratio, width is min(right, room below top / ratio), left
						// is rebuilt from right and top from bottom; both branches match. Without
						// a ratio, top also moves by the vertical delta, capped only at the
						// height.
						halfHeight = this.cropRect.right;
						halfWith = this.cropRect.top;

						this.cropRect.left = this.cropRect.left - deltaX;
						this.cropRect.left = this.cropRect.left > 0 ? this.cropRect.left : 0;

						this.cropRect.bottom = this.cropRect.bottom - deltaY;
						this.cropRect.bottom = this.cropRect.bottom > sourceBitmap.getHeight() ?
								this.sourceBitmap.getHeight() : this.cropRect.bottom;

						if (this.aspectRatio > 0) {
							float maxWidth = Math.min(this.cropRect.right,
									(this.sourceBitmap.getHeight() - this.cropRect.top) / this.aspectRatio);
							if (this.cropRect.right - deltaX > 0 &&
									(this.cropRect.right - deltaX) < this.sourceBitmap.getWidth()) {
								this.cropRect.left = this.cropRect.right - maxWidth;
								this.cropRect.top = this.cropRect.bottom -
										(maxWidth * this.aspectRatio);
							} else {
								float fix = maxWidth;
								this.cropRect.left = this.cropRect.right - fix;
								this.cropRect.top = this.cropRect.bottom - (fix * this.aspectRatio);
							}
						} else {
							this.cropRect.top = this.cropRect.top - deltaY;
							this.cropRect.top = this.cropRect.top > sourceBitmap.getHeight() ?
									this.sourceBitmap.getHeight() : this.cropRect.top;

						}
					} else if (lastMode == 5) {
						// Moves the rect only when the candidate left is above 0 and the far edge
						// stays inside the bitmap. Otherwise the rect snaps against that edge. The
						// vertical axis is handled the same way.
						float multiX = this.cropRect.left - deltaX;

						float cropWidth = this.cropRect.width();
						float nextCenterX = multiX;
						if ((nextCenterX > 0) &&
								(nextCenterX + this.cropRect.width() <
										this.sourceBitmap.getWidth())) {
							this.cropRect.left = multiX;
							this.cropRect.right = this.cropRect.left + cropWidth;
						} else if (nextCenterX < 0) {
							this.cropRect.left = 0.0f;
						} else if ((nextCenterX + this.cropRect.width()) >
								this.sourceBitmap.getWidth()) {
							this.cropRect.left = this.sourceBitmap.getWidth() -
									cropWidth;
						}
						// Right is reset after every branch, and in the snapping branches this is
						// what keeps the width.
						this.cropRect.right = this.cropRect.left + cropWidth;

						float multiY = this.cropRect.top - deltaY;
						float cropHeight = this.cropRect.height();
						float nextCenterY = multiY;

						if (nextCenterY > 0 && (nextCenterY + this.cropRect.height()) <
								this.sourceBitmap.getHeight()) {
							this.cropRect.top = multiY;
							this.cropRect.bottom = this.cropRect.top +
									cropHeight;
						} else if (nextCenterY < 0) {
							this.cropRect.top = 0.0f;
						} else if (nextCenterY + this.cropRect.height() >
								this.sourceBitmap.getHeight()) {
							this.cropRect.top = this.sourceBitmap.getHeight() -
									cropHeight;
						}

						// As with right above, bottom is rebuilt after every branch so the height
						// is kept.
						this.cropRect.bottom = this.cropRect.top + cropHeight;
					} else if (lastMode == 7) {
						// Bottom-right corner. Bottom and right follow the finger, capped at the
						// bitmap size.
						this.cropRect.bottom = this.cropRect.bottom - deltaY;
						this.cropRect.bottom =
								this.cropRect.bottom > this.sourceBitmap.getHeight() ?
										this.sourceBitmap.getHeight() : this.cropRect.bottom;

						this.cropRect.right = this.cropRect.right - deltaX;
						this.cropRect.right = this.cropRect.right > this.sourceBitmap.getWidth() ?
								this.sourceBitmap.getWidth() : this.cropRect.right;

						if (this.aspectRatio > 0) {
							// Dividing by 1 / ratio is multiplying by the ratio. For rectangle (0,
							// 0, 200, 300) at 0.75 this gives 150; 300 - 150 > 0, so bottom
							// becomes top + 150 = 150.
							float multi =
									((this.cropRect.right - this.cropRect.left) /
											(1.0f / this.aspectRatio));
							if (this.cropRect.bottom - multi > 0 &&
									(this.cropRect.bottom - multi) <
											this.sourceBitmap.getHeight()) {
								this.cropRect.bottom = multi + this.cropRect.top;
							} else {
								// fix works out to multi, so this branch sets bottom to bottom -
								// multi.
								float fix = this.cropRect.bottom -
										(this.cropRect.bottom - multi);
								this.cropRect.bottom = this.cropRect.bottom - fix;
							}
						}
					} else if (lastMode == 8) {
						// Right and bottom follow the finger, capped at the bitmap size. With a ratio,
						// right is rebuilt as left + height / ratio.
						float halfHeight_ = (this.cropRect.top - this.cropRect.bottom) / 2;

						this.cropRect.bottom = this.cropRect.bottom - deltaY;
						this.cropRect.bottom = this.cropRect.bottom >
								sourceBitmap.getHeight() ? sourceBitmap.getHeight() :
								this.cropRect.bottom;

						this.cropRect.right = this.cropRect.right - deltaX;
						this.cropRect.right = this.cropRect.right > this.sourceBitmap.getWidth() ?
								this.sourceBitmap.getWidth() : this.cropRect.right;

						if (this.aspectRatio > 0) {
							if (this.cropRect.right - deltaX > 0 &&
									(this.cropRect.right - deltaX) < this.sourceBitmap.getWidth()) {
								float multi =
										((this.cropRect.bottom - this.cropRect.top)) *
												(1.0f / this.aspectRatio);
								this.cropRect.right = this.cropRect.left + multi;
							} else {
								// With multi at 0, right keeps its clamped value in this branch.
								float multi = 0.0f;
								this.cropRect.right = this.cropRect.right - multi;
							}
						}
					} else if (lastMode == 6) {
						// Whole rectangle. It moves by the delta at a fixed size: the near edge is
						// floored at 0, then the far edge is capped at the bitmap and the near
						// edge is rebuilt. For a width of 400, a rectangle 300 wide at left 80
						// moved 50 to the right gives 130 to 430, capped to 100 to 400.
						float cropWidth = this.cropRect.width();
						float cropHeight = this.cropRect.height();
						float finalX = this.cropRect.left - deltaX;
						this.cropRect.left = finalX >= 0 ? finalX : 0;
						this.cropRect.right = this.cropRect.left + cropWidth;

						// finalX is reused here to hold the far edge after the move.
						finalX = this.cropRect.left + this.cropRect.width();
						this.cropRect.right = finalX < this.sourceBitmap.getWidth() ? finalX :
								this.sourceBitmap.getWidth();
						this.cropRect.left = this.cropRect.right - cropWidth;

						finalX = this.cropRect.top - deltaY;
						this.cropRect.top = finalX >= 0 ? finalX : 0;
						this.cropRect.bottom = this.cropRect.top + cropHeight;

						finalX = this.cropRect.top + this.cropRect.height();
						this.cropRect.bottom = finalX < this.sourceBitmap.getHeight() ? finalX :
								this.sourceBitmap.getHeight();
						this.cropRect.top = this.cropRect.bottom - cropHeight;
					}

					// Redraws after every handled event, including the touch down.
					applyCrop();
				}
			}
		}
		return true;
	}
}
