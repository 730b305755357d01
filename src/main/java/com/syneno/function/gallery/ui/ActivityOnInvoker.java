/*
 * Kotlin no-argument callback that, when invoked, calls onSecretVaultSelected on the
 * GalleryActivity given at construction and returns null.
 */
package com.syneno.function.gallery.ui;

import kotlin.jvm.functions.Function0;

public final class ActivityOnInvoker
implements Function0 {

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
