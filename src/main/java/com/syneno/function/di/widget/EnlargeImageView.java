/*
 * Shows a bitmap zoomed in around a touch point, as a magnifier lens. A host editor registers
 * through one of three setters, and the editor sends the point first with setTouchPoint or moveTo,
 * then the bitmap and scale through magnify or its aliases. magnify checks the point against the
 * host's left and top offsets and the bitmap size. It then shows the bitmap through an image
 * matrix that scales it and places the point at the view's center. setupLens loads the lens, mask
 * and buffer bitmaps at lensSize.
 */
package com.syneno.function.di.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alexvasilkov.gestures.commons.circle.CircleImageView;
import com.kooky.R;
import com.syneno.function.beauty.ui.MainEditView;
import com.syneno.function.cutout.CutoutEditView;

public class EnlargeImageView extends CircleImageView {
	/**
	 * The applied zoom is baseZoom * scale, capped at maxZoom. For example, scale 3 gives 6 and scale 5
	 * gives 8.
	 */
	private static float baseZoom = 2; // x2 is default
	private static float maxZoom = 8;

	public EnlargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupLens();
	}

	public EnlargeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setupLens();
	}

	/**
	 * Side in pixels of the lens bitmap, the mask and the buffer.
	 */
	private static int lensSize = 300;

	private Paint maskPaint;
	private Bitmap lensBitmap; // The lens shape
	private Bitmap lensMask;   // The mask to crop the lens to a round shape
	private Bitmap lensBuffer; // A temporary buffer to draw into before output

	private Canvas bufferCanvas; // A canvas for drawing into the buffer

	private Matrix zoomMatrix;
	private Bitmap currentBitmap;
	private float currentZoom = baseZoom;

	private ZoomImageView zoomImageView;
	private CutoutEditView cutoutEditView;
	private MainEditView mainEditView;

	public void setZoomImageView(ZoomImageView zoomImageView) {
		this.zoomImageView = zoomImageView;
	}

	public void setCutoutEditView(CutoutEditView cutoutEditView) {
		this.cutoutEditView = cutoutEditView;
	}

	public void setMainEditView(MainEditView mainEditView) {
		this.mainEditView = mainEditView;
	}

	private Paint defaultPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private void setupLens() {
		// Skipped in the layout editor preview, so no resources are decoded there.
		if (!isInEditMode()) {
			maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			maskPaint.setFilterBitmap(true);
			maskPaint.setStyle(Paint.Style.FILL);
			// DST_IN keeps the destination only where the source is opaque and scales its alpha by
			// the source alpha, which suits masking to the lens shape.
			maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// Lens bitmap
			lensBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lupa);
			lensBitmap = Bitmap.createScaledBitmap(lensBitmap, lensSize, lensSize, true);

			// Lens mask
			lensMask = BitmapFactory
					.decodeResource(getResources(), R.drawable.lupa_mask);
			lensMask = Bitmap.createScaledBitmap(lensMask, lensSize, lensSize, true);


			// Lens buffer and canvas
			lensBuffer = Bitmap.createBitmap(lensSize, lensSize, Bitmap.Config.ARGB_8888);

			bufferCanvas = new Canvas(lensBuffer);

			currentZoom = baseZoom;

			// MATRIX scale type makes setImageMatrix decide placement; other scale types would
			// ignore the zoom matrix.
			setScaleType(ImageView.ScaleType.MATRIX);
		}
	}

	PointF startPoint = new PointF();

	/** The editors' names for setTouchPoint and magnify. */
	public void moveTo(float x, float y) {
		setTouchPoint(x, y);
	}

	public void setSource(Bitmap bitmap, float scale) {
		magnify(bitmap, scale);
	}

	public void showBitmap(Bitmap bitmap, float scale) {
		magnify(bitmap, scale);
	}

	public void updateBitmap(Bitmap bitmap, float scale) {
		magnify(bitmap, scale);
	}

	/**
	 * Coordinates are in bitmap pixels, as magnify compares them with the bitmap size and scales
	 * them by the zoom.
	 */
	public void setTouchPoint(float x, float y) {
		this.touchX = x;
		this.touchY = y;
	}

	private float touchX, touchY;

	public void magnify(Bitmap bitmap, float scale) {

		// Only one host is used: zoomImageView takes precedence over cutoutEditView, which takes
		// precedence over mainEditView.
		if (zoomImageView != null) {
			// The point must lie inside the bitmap with the host's offset cut from each side. With
			// left 20 and a width of 500, touchX must be between 20 and 480. Otherwise the view
			// keeps its previous image and matrix.
			if ((touchX > zoomImageView.getLeft() && touchX < bitmap.getWidth() - zoomImageView.getLeft()) && (touchY > zoomImageView.getTop() && touchY < bitmap.getHeight() - zoomImageView.getTop())) {

				currentZoom = Math.min(baseZoom * scale, maxZoom);

				setImageMatrix(new Matrix()); // reset
				setImageBitmap(bitmap);

				zoomMatrix = new Matrix();
				zoomMatrix.postScale(currentZoom, currentZoom);

				// Scaling comes first, so the translation works in zoomed pixels. With touchX 100,
				// zoom 2 and a view width of 300, the point lands at 200 - 200 + 150 = 150, the
				// center. getWidth() / 2 is integer division.
				zoomMatrix.postTranslate(((-1 * touchX) * currentZoom) + (getWidth() / 2), (-1 * touchY) * currentZoom + (getHeight() / 2));
				setImageMatrix(zoomMatrix);

			}
		} else if (cutoutEditView != null){
			if ((touchX > cutoutEditView.getLeft() && touchX < bitmap.getWidth() - cutoutEditView.getLeft()) && (touchY > cutoutEditView.getTop() && touchY < bitmap.getHeight() - cutoutEditView.getTop())) {

				currentZoom = Math.min(baseZoom * scale, maxZoom);

				setImageMatrix(new Matrix()); // reset
				setImageBitmap(bitmap);

				zoomMatrix = new Matrix();
				zoomMatrix.postScale(currentZoom, currentZoom);

				zoomMatrix.postTranslate(((-1 * touchX) * currentZoom) + (getWidth() / 2), (-1 * touchY) * currentZoom + (getHeight() / 2));
				setImageMatrix(zoomMatrix);

			}
		} else {
			// Without any host, the null check fails and nothing changes.
			if (mainEditView != null && ((touchX > mainEditView.getLeft() && touchX < bitmap.getWidth() - mainEditView.getLeft()) && (touchY > mainEditView.getTop() && touchY < bitmap.getHeight() - mainEditView.getTop()))) {

				currentZoom = Math.min(baseZoom * scale, maxZoom);

				setImageMatrix(new Matrix()); // reset
				setImageBitmap(bitmap);

				zoomMatrix = new Matrix();
				zoomMatrix.postScale(currentZoom, currentZoom);

				zoomMatrix.postTranslate(((-1 * touchX) * currentZoom) + (getWidth() / 2), (-1 * touchY) * currentZoom + (getHeight() / 2));
				setImageMatrix(zoomMatrix);

			}
		}


	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Keeps its own reference before the superclass wraps the bitmap in a drawable.
		currentBitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isInEditMode()) {
			// Scaled copies of the lens and mask are created but not kept
			Bitmap.createScaledBitmap(lensBitmap, getWidth(), getHeight(), true);
			Bitmap.createScaledBitmap(lensMask, getWidth(), getHeight(), true);
		}
	}
}
