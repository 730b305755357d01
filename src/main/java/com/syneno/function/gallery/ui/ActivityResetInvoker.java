/*
 * Stateless Kotlin no-argument callback, shared through the single INSTANCE, that calls the static
 * GalleryActivity.resetActivity and returns null.
 */
package com.syneno.function.gallery.ui;

import kotlin.jvm.functions.Function0;

public final class ActivityResetInvoker
implements Function0 {

	public static final ActivityResetInvoker INSTANCE = new ActivityResetInvoker();

	@Override
	public final Object invoke() {
		GalleryActivity.resetActivity();
		return null;
	}

	private ActivityResetInvoker() {
		super();
	}

}
