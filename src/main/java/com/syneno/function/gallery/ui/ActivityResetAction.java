package com.syneno.function.gallery.ui;

import unnamed.ZeroArgFunction;

/**
 * Stateless singleton that resets the gallery activity when invoked.
 */
public final class ActivityResetAction implements ZeroArgFunction {
    public static final ActivityResetAction INSTANCE = new ActivityResetAction();

    private ActivityResetAction() {
    }

    @Override
    public final Object invoke() {
        GalleryActivity.resetActivity();
        // There is no result to return.
        return null;
    }
}
