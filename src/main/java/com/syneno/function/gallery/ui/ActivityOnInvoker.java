package com.syneno.function.gallery.ui;

import unnamed.ZeroArgFunction;

/**
 * Wraps activity.onSecretVaultSelected as a zero-argument function that always returns null.
 */
public final class ActivityOnInvoker
implements ZeroArgFunction {

	@Override
	public final Object invoke() {
		activity.onSecretVaultSelected();
		return null;
	}

	public ActivityOnInvoker(GalleryActivity galleryactivity) {
		super();
		activity = galleryactivity;
	}

	public final GalleryActivity activity;
}
