package com.amazon.device.ads;

import android.graphics.Rect;

class AdListenerExecutorFactory {

	private final LoggerFactory l;
	private final B W;

	public AdListenerExecutorFactory(final LoggerFactory loggerFactory) {
		this(loggerFactory, new B());
	}

	public AdListenerExecutorFactory(final LoggerFactory loggerFactory, final B factory) {
		this.l = loggerFactory;
		this.W = factory;
	}

	/**
	 * The ExtendedAdListener call is wrapped in a Runnable and handed to listener.execute instead of running inside the
	 * callback.
	 */
	private void h(final AdListenerExecutor listener) {
		listener.setOnAdResizedCommand(new OnAdResizedCommand() {

			@Override
			public void onAdResized(final Ad ad, final Rect visibleRect) {
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						((ExtendedAdListener) listener.getAdListener()).onAdResized(ad, visibleRect);
					}
				};
				listener.execute(runnable);
			}
		});
	}

	private void l(final AdListenerExecutor listener) {
		listener.setOnAdExpiredCommand(new OnAdExpiredCommand() {

			@Override
			public void onAdExpired(final Ad ad) {
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						((ExtendedAdListener) listener.getAdListener()).onAdExpired(ad);
					}
				};
				listener.execute(runnable);
			}
		});
	}

	/**
	 * Both callbacks cast listener.getAdListener() to ExtendedAdListener, so they are attached only when adSpec is an ExtendedAdListener.
	 * Other specs get a bare listener.
	 */
	public AdListenerExecutor B(final AdListener adSpec, final LoggerFactory loggerFactory) {
		final AdListenerExecutor listener = W.l(adSpec, loggerFactory);
		if (adSpec instanceof ExtendedAdListener) {
			h(listener);
			l(listener);
		}
		return listener;
	}

	/**
	 * Uses the logger factory given at construction.
	 */
	public AdListenerExecutor W(final AdListener adSpec) {
		return B(adSpec, l);
	}

	/**
	 * The second constructor accepts this factory, so AdListenerExecutor creation can be swapped.
	 */
	static class B {

		public AdListenerExecutor l(final AdListener adSpec, final LoggerFactory loggerFactory) {
			return new AdListenerExecutor(adSpec, loggerFactory);
		}

	}

}
