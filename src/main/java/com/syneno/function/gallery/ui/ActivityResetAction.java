/*
 * A singleton Kotlin no-argument function that resets the gallery activity and returns null.
 */
package com.syneno.function.gallery.ui;

import kotlin.jvm.functions.Function0;

public final class ActivityResetAction implements Function0 {
    public static final ActivityResetAction INSTANCE = new ActivityResetAction();

    private ActivityResetAction() {
    }

    @Override
    public final Object invoke() {
        GalleryActivity.resetActivity();
        return null;
    }
}
