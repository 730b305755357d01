package com.syneno.function.gallery.ui;

import unnamed.ZeroArgFunction;

/**
 * Stateless, so the single INSTANCE is shared. invoke always returns null.
 */
public final class ActivityResetInvoker
implements ZeroArgFunction {

	public static final ActivityResetInvoker INSTANCE = new ActivityResetInvoker();

	@Override
	public final Object invoke() {
		GalleryActivity.access$18900();
		return null;
	}

	private ActivityResetInvoker() {
		super();
	}

}
