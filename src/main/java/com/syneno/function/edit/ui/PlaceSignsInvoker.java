/*
 * Adapts an ActivityDetectCallback to a Kotlin Function0: invoking it calls onFinished on the
 * callback and returns null.
 */
package com.syneno.function.edit.ui;

import kotlin.jvm.functions.Function0;

public final class PlaceSignsInvoker implements Function0 {
    public final ActivityDetectCallback callback;

    public PlaceSignsInvoker(ActivityDetectCallback callback) {
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        callback.onFinished();
        return null;
    }
}
