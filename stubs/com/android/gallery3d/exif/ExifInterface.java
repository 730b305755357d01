// Stand-in for Gallery3D's EXIF helper (com.android.gallery3d.exif.ExifInterface), which no
// registry serves. Only the member the app calls.
package com.android.gallery3d.exif;

public final class ExifInterface {
    private ExifInterface() {
    }

    /** The EXIF orientation tag value for a clockwise rotation in degrees (1, 6, 3 or 8). */
    public static short getOrientationValueForRotation(int degrees) {
        degrees %= 360;
        if (degrees < 0) {
            degrees += 360;
        }
        if (degrees < 90) {
            return 1;
        } else if (degrees < 180) {
            return 6;
        } else if (degrees < 270) {
            return 3;
        } else {
            return 8;
        }
    }
}
