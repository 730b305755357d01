package com.amazon.device.ads;

import android.graphics.Rect;

class AdListenerExecutorFactory {

	private final LoggerFactory loggerFactory;
	private final AdListenerExecutorConstructor executorConstructor;

	public AdListenerExecutorFactory(final LoggerFactory loggerFactory) {
		this(loggerFactory, new AdListenerExecutorConstructor());
	}

	public AdListenerExecutorFactory(final LoggerFactory loggerFactory, final AdListenerExecutorConstructor factory) {
		this.loggerFactory = loggerFactory;
		this.executorConstructor = factory;
	}

	/**
	 * The ExtendedAdListener call is wrapped in a Runnable and handed to listener.execute instead of running inside the
	 * callback.
	 */
	private void addOnAdResizedCommand(final AdListenerExecutor listener) {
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

	private void addOnAdExpiredCommand(final AdListenerExecutor listener) {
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
	public AdListenerExecutor createAdListenerExecutor(final AdListener adSpec, final LoggerFactory loggerFactory) {
		final AdListenerExecutor listener = executorConstructor.createAdListenerExecutor(adSpec, loggerFactory);
		if (adSpec instanceof ExtendedAdListener) {
			addOnAdResizedCommand(listener);
			addOnAdExpiredCommand(listener);
		}
		return listener;
	}

	/**
	 * Uses the logger factory given at construction.
	 */
	public AdListenerExecutor createAdListenerExecutor(final AdListener adSpec) {
		return createAdListenerExecutor(adSpec, loggerFactory);
	}

	/**
	 * The second constructor accepts this factory, so AdListenerExecutor creation can be swapped.
	 */
	static class AdListenerExecutorConstructor {

		public AdListenerExecutor createAdListenerExecutor(final AdListener adSpec, final LoggerFactory loggerFactory) {
			return new AdListenerExecutor(adSpec, loggerFactory);
		}

	}

}
