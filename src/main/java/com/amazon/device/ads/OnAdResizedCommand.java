package com.amazon.device.ads;

import android.graphics.Rect;

/**
 * Receives an event together with the visible rectangle reported with it.
 */
interface OnAdResizedCommand {
	void onAdResized(Ad adEvent, Rect visibleRect);
}
