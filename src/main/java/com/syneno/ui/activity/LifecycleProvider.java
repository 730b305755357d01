/*
 * Adapts a Kotlin Function0 into a LifecycleOwner: each getLifecycle call invokes the supplier and
 * casts its result, so the supplier must return a Lifecycle.
 */
package com.syneno.ui.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import kotlin.jvm.functions.Function0;

public final class LifecycleProvider implements LifecycleOwner {
    private final Function0<?> lifecycleSupplier;

    public LifecycleProvider(Function0<?> lifecycleSupplier) {
        this.lifecycleSupplier = lifecycleSupplier;
    }

    @Override
    public final Lifecycle getLifecycle() {
        return (Lifecycle) lifecycleSupplier.invoke();
    }
}
