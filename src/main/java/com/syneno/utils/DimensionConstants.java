package com.syneno.utils;

import android.content.res.Resources;

public final class DimensionConstants {
    /** Three dp in px for the current display: the touch slop of the scroll bar. */
    public static final float THREE_DP = 3 * Resources.getSystem().getDisplayMetrics().density;

    private DimensionConstants() {
    }
}
