/*
 * Turns lifecycle events into numbers 0 to 6 in event order and reports them to a single listener
 * held weakly, so the observer does not keep that listener alive.
 */
package com.android.absbase.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

/**
 * Maps lifecycle events to integer states and forwards them to a weakly held listener.
 */
class PageStateObserver : LifecycleEventObserver {

    fun interface StateListener {
        fun onPageStateChanged(source: LifecycleOwner, state: Int)
    }

    private var listenerRef: WeakReference<StateListener>? = null

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The when covers every enum constant, so no else branch is needed; for example, ON_RESUME
        // gives 2.
        val state = when (event) {
            Lifecycle.Event.ON_CREATE -> 0
            Lifecycle.Event.ON_START -> 1
            Lifecycle.Event.ON_RESUME -> 2
            Lifecycle.Event.ON_PAUSE -> 3
            Lifecycle.Event.ON_STOP -> 4
            Lifecycle.Event.ON_DESTROY -> 5
            Lifecycle.Event.ON_ANY -> 6
        }

        // If no listener is set, or it has been garbage collected, the event is dropped.
        listenerRef?.get()?.onPageStateChanged(source, state)
    }

    companion object {
    }
}
