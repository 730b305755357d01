/*
 * Supplies a float rectangle and a view for given CameraSettings, plus the integer video
 * rectangle.
 */
package com.syneno.ui.view.camera;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import unnamed.CameraSettings;

public interface PreviewLayoutProvider {
    RectF toRectF(CameraSettings cameraSettings);

    Rect getVideoRect();

    View getViewFor(CameraSettings cameraSettings);
}
