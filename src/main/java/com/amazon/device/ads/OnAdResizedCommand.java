package com.amazon.device.ads;

import android.graphics.Rect;

/**
 * Told that an ad was resized, together with the visible rectangle reported with it.
 */
interface OnAdResizedCommand {
	void onAdResized(Ad ad, Rect visibleRect);
}
