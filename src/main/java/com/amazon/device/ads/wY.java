package com.amazon.device.ads;

import android.content.Context;

class wY {

	private final Xu W;
	private final LoggerFactory l;
	private final WA B;

	public wY(final Xu viewBuilder, final LoggerFactory loggerFactory,
			final WA sharedState) {
		this.W = viewBuilder;
		this.l = loggerFactory;
		this.B = sharedState;
	}

	/**
	 * Each call builds a new VE sharing the builder, logger factory and state given at
	 * construction.
	 */
	public VE l(final Context context, final mK adOptions, final p ad) {
		return new VE(context, adOptions, ad, W, l, B);
	}

}
