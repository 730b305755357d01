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
	 * The ExtendedAdListener call is wrapped in a Runnable and handed to executor.execute instead of
	 * running inside the callback.
	 */
	private void addOnAdResizedCommand(final AdListenerExecutor executor) {
		executor.setOnAdResizedCommand(new OnAdResizedCommand() {

			@Override
			public void onAdResized(final Ad ad, final Rect visibleRect) {
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						((ExtendedAdListener) executor.getAdListener()).onAdResized(ad, visibleRect);
					}
				};
				executor.execute(runnable);
			}
		});
	}

	private void addOnAdExpiredCommand(final AdListenerExecutor executor) {
		executor.setOnAdExpiredCommand(new OnAdExpiredCommand() {

			@Override
			public void onAdExpired(final Ad ad) {
				final Runnable runnable = new Runnable() {

					@Override
					public void run() {
						((ExtendedAdListener) executor.getAdListener()).onAdExpired(ad);
					}
				};
				executor.execute(runnable);
			}
		});
	}

	/**
	 * Both callbacks cast executor.getAdListener() to ExtendedAdListener, so they are attached only
	 * when adListener is an ExtendedAdListener. Other listeners get a bare executor.
	 */
	public AdListenerExecutor createAdListenerExecutor(final AdListener adListener, final LoggerFactory loggerFactory) {
		final AdListenerExecutor executor = executorConstructor.createAdListenerExecutor(adListener, loggerFactory);
		if (adListener instanceof ExtendedAdListener) {
			addOnAdResizedCommand(executor);
			addOnAdExpiredCommand(executor);
		}
		return executor;
	}

	/**
	 * Uses the logger factory given at construction.
	 */
	public AdListenerExecutor createAdListenerExecutor(final AdListener adListener) {
		return createAdListenerExecutor(adListener, loggerFactory);
	}

	/**
	 * The second constructor accepts this factory, so AdListenerExecutor creation can be swapped.
	 */
	static class AdListenerExecutorConstructor {

		public AdListenerExecutor createAdListenerExecutor(final AdListener adListener, final LoggerFactory loggerFactory) {
			return new AdListenerExecutor(adListener, loggerFactory);
		}

	}

}
