/*
 * Removes a global-layout listener from a ViewTreeObserver and picks the removal method by the SDK
 * level reported by an injectable WA.
 */
package com.amazon.device.ads;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;

class ViewUtils {

	private final WA sdkVersionProvider;

	public ViewUtils() {
		this(new WA());
	}

	ViewUtils(final WA sdkVersionProvider) {
		this.sdkVersionProvider = sdkVersionProvider;
	}

	@SuppressLint("NewApi")
	public boolean removeOnGlobalLayoutListener(final ViewTreeObserver viewTreeObserver, final ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
		// A ViewTreeObserver that is no longer alive throws if it is used, so this returns false
		// and removes nothing.
		if (viewTreeObserver.isAlive()) {
			// Below Jelly Bean only the older removeGlobalOnLayoutListener exists; the lint
			// suppression covers the newer call.
			if (!NM.isAtLeastAndroidAPI(sdkVersionProvider, Build.VERSION_CODES.JELLY_BEAN)) {
				viewTreeObserver.removeGlobalOnLayoutListener(layoutListener);
			} else {
				viewTreeObserver.removeOnGlobalLayoutListener(layoutListener);
			}
			return true;
		} else {
			return false;
		}
	}
}
