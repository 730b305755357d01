/*
 * Kotlin no-argument callback that, when invoked, calls onPrivateCloudSelected on the
 * GalleryActivity given at construction and returns null.
 */
package com.syneno.function.gallery.ui;

import kotlin.jvm.functions.Function0;

public final class ActivityOpInvoker
implements Function0 {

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
