/*
 * Declares how a caller gets a background face bitmap and maps a SignView.MarkerType to a Point.
 */
package com.syneno.function.edit.ui;

import android.graphics.Bitmap;
import android.graphics.Point;

interface BackgroundFaceProvider {
    Bitmap getBackgroundFace();
    Point convertPoint(SignView.MarkerType type);
}
