package com.amazon.device.ads;

import android.content.Context;

class wY {

	private final Xu viewBuilder;
	private final LoggerFactory loggerFactory;
	private final WA sdkVersionProvider;

	public wY(final Xu viewBuilder, final LoggerFactory loggerFactory,
			final WA sdkVersionProvider) {
		this.viewBuilder = viewBuilder;
		this.loggerFactory = loggerFactory;
		this.sdkVersionProvider = sdkVersionProvider;
	}

	/**
	 * Each call builds a new VE sharing the builder, logger factory and SDK version provider
	 * given at construction.
	 */
	public VE build(final Context context, final mK adOptions, final p ad) {
		return new VE(context, adOptions, ad, viewBuilder, loggerFactory, sdkVersionProvider);
	}

}
