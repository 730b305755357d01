/*
 * Editor layer that draws one image effect's bitmap, fetched from StickerManager, and keeps the
 * effect bean so the item can report its path.
 */
package com.syneno.bean;

import android.graphics.RectF;

import com.syneno.function.effect.ImageEffectBean;

import unnamed.ImageEditLayer;
import unnamed.StickerManager;

public class EffectItem extends ImageEditLayer {

	private ImageEffectBean effectBean;

	public EffectItem(float startX, float startY, ImageEffectBean effectBean) {
		super(StickerManager.getInstance().getEffectBitmap(effectBean), effectBean.getIndex(), effectBean.getPosition());
		this.effectBean = effectBean;

		// Centres the bitmap on the start point: a 100-pixel width at x 300 gives left 250 and
		// right 350.
		cropRect.left = startX - (bitmapWidth >> 1);
		cropRect.top = startY - (bitmapHeight >> 1);
		cropRect.right = cropRect.left + bitmapWidth;
		cropRect.bottom = cropRect.top + bitmapHeight;
		cropRectCopy.set(cropRect);
		updateHandles();
	}

	public EffectItem(RectF cropRect, ImageEffectBean effectBean) {
		this(cropRect.centerX(), cropRect.centerY(), effectBean);
	}

	/**
	 * Restores an item with an exact rect and rotation instead of centring it on a point.
	 */
	public EffectItem(RectF cropRect, ImageEffectBean effectBean, float rotation) {
		super(StickerManager.getInstance().getEffectBitmap(effectBean), effectBean.getIndex(), effectBean.getPosition());
		this.effectBean = effectBean;
		this.rotation = rotation;
		this.cropRect.set(cropRect);
		updateHandles();
		cropRectCopy.set(this.cropRect);
	}

	@Override
	public int getType() {
		// Fixed type code 1 for every effect item.
		return 1;
	}

	public String getTitle() {
		return effectBean.getPath();
	}

	public ImageEffectBean getEffectBean() {
		return effectBean;
	}
}
