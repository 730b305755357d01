/*
 * Builds ViewTreeObserver scroll listeners; each one calls onScroll(true) on the xQ target it was
 * built with, on every scroll change.
 */
package com.amazon.device.ads;

import android.view.ViewTreeObserver;

class OnScrollChangedListenerFactory {

	public ViewTreeObserver.OnScrollChangedListener buildOnScrollChangedListener(final xQ target) {
		return new ScrollChangedListener(target);
	}

	private class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

		private final xQ target;

		public ScrollChangedListener(final xQ target) {
			this.target = target;
		}

		@Override
		public void onScrollChanged() {
			target.onScroll(true);
		}

	}

}
