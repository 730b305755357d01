package com.syneno.function.edit.ui;

import kotlin.jvm.functions.Function0;

/**
 * Shared stateless instance. invoke only returns null: cancelling keeps the signs as placed.
 */
public final class ResetSignsAction implements Function0 {
    public static final ResetSignsAction INSTANCE = new ResetSignsAction();

    private ResetSignsAction() {
    }

    @Override
    public final Object invoke() {
        return null;
    }
}
