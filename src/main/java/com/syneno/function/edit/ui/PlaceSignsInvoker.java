package com.syneno.function.edit.ui;

import unnamed.ZeroArgFunction;

/**
 * Adapts the detect callback to ZeroArgFunction. invoke always returns null.
 */
public final class PlaceSignsInvoker implements ZeroArgFunction {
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
