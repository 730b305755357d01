/*
 * Callback interface that receives a new width and height.
 */
package com.syneno.function.gallery.ui;

public interface GridSizeListener {
    void onSizeChanged(int width, int height);
}
