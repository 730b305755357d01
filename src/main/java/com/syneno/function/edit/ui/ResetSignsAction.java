package com.syneno.function.edit.ui;

import unnamed.ZeroArgFunction;

/**
 * Shared stateless instance. invoke makes the static call and returns null.
 */
public final class ResetSignsAction implements ZeroArgFunction {
    public static final ResetSignsAction INSTANCE = new ResetSignsAction();

    private ResetSignsAction() {
    }

    @Override
    public final Object invoke() {
        PlaceSignsActivity.ActivityDetectCallback.access$6300();
        return null;
    }
}
