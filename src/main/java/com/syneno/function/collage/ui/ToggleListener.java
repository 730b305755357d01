/*
 * Callback that reports a toggle's new selected state.
 */
package com.syneno.function.collage.ui;

public interface ToggleListener {
    void onToggle(boolean selected);
}
