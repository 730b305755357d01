package com.syneno.function.gallery.ui;

import unnamed.ZeroArgFunction;

/**
 * Wraps activity.onPrivateCloudSelected as a zero-argument function that always returns null.
 */
public final class ActivityOpInvoker
implements ZeroArgFunction {

	@Override
	public final Object invoke() {
		activity.onPrivateCloudSelected();
		return null;
	}

	public ActivityOpInvoker(GalleryActivity galleryactivity) {
		super();
		activity = galleryactivity;
	}

	public final GalleryActivity activity;
}
