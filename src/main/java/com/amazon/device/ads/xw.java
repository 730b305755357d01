package com.amazon.device.ads;

import android.graphics.Rect;

class xw {

	private final LoggerFactory l;
	private final B W;

	public xw(final LoggerFactory loggerFactory) {
		this(loggerFactory, new B());
	}

	public xw(final LoggerFactory loggerFactory, final B factory) {
		this.l = loggerFactory;
		this.W = factory;
	}

	/**
	 * The ExtendedAdListener call is wrapped in a Runnable and handed to listener.l instead of running inside the
	 * callback.
	 */
	private void h(final HW listener) {
		listener.H(new vx() {

			@Override
			public void W(final Ad adEvent, final Rect visibleRect) {
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						((ExtendedAdListener) listener.W()).onAdResized(adEvent, visibleRect);
					}
				};
				listener.l(runnable);
			}
		});
	}

	private void l(final HW listener) {
		listener.D(new xC() {

			@Override
			public void l(final Ad adEvent) {
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						((ExtendedAdListener) listener.W()).onAdExpired(adEvent);
					}
				};
				listener.l(runnable);
			}
		});
	}

	/**
	 * Both callbacks cast listener.W() to ExtendedAdListener, so they are attached only when adSpec is an ExtendedAdListener.
	 * Other specs get a bare listener.
	 */
	public HW B(final AdListener adSpec, final LoggerFactory loggerFactory) {
		final HW listener = W.l(adSpec, loggerFactory);
		if (adSpec instanceof ExtendedAdListener) {
			h(listener);
			l(listener);
		}
		return listener;
	}

	/**
	 * Uses the logger factory given at construction.
	 */
	public HW W(final AdListener adSpec) {
		return B(adSpec, l);
	}

	/**
	 * The second constructor accepts this factory, so HW creation can be swapped.
	 */
	static class B {

		public HW l(final AdListener adSpec, final LoggerFactory loggerFactory) {
			return new HW(adSpec, loggerFactory);
		}

	}

}
