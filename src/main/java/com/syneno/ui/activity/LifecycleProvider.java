package com.syneno.ui.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import unnamed.ZeroArgFunction;

/**
 * Adapts a zero-argument supplier to LifecycleOwner. The supplier is called on every
 * getLifecycle() and must return a Lifecycle, or the cast throws ClassCastException.
 */
public final class LifecycleProvider implements LifecycleOwner {
    private final ZeroArgFunction lifecycleSupplier;

    public LifecycleProvider(ZeroArgFunction lifecycleSupplier) {
        this.lifecycleSupplier = lifecycleSupplier;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return (Lifecycle) lifecycleSupplier.invoke();
    }
}
