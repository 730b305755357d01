package com.amazon.device.ads;

import android.view.ViewTreeObserver;

class OnScrollChangedListenerFactory {

	/**
	 * Each call returns a new listener, and two calls give unequal objects, so keep this instance
	 * for later removal.
	 */
	public ViewTreeObserver.OnScrollChangedListener l(final xQ target) {
		return new l(target);
	}

	private class l implements ViewTreeObserver.OnScrollChangedListener {

		private final xQ l;

		public l(final xQ target) {
			this.l = target;
		}

		@Override
		public void onScrollChanged() {
			l.onScroll(true);
		}

	}

}
