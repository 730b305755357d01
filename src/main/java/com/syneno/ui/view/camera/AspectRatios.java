/*
 * Picks the standard preview aspect ratio from the screen's width-to-height ratio.
 */
package com.syneno.ui.view.camera;

public final class AspectRatios {
    public static final AspectRatios INSTANCE = new AspectRatios();

    private AspectRatios() {
    }

    public static final boolean isStandardRatio(float ratio) {
        float screenRatio = INSTANCE.getScreenRatio();
        // Screens with a ratio below 0.5625 accept only 0.5625, all others only 0.75. For example,
        // 1080x2340 gives 0.46, so only 0.5625 passes. Equality is exact.
        return screenRatio < 0.5625f ? ratio == 0.5625f : ratio == 0.75f;
    }

    private final float getScreenRatio() {
        ScreenMetrics screenMetrics = ScreenMetrics.INSTANCE;
        return (float) screenMetrics.getScreenWidth() / screenMetrics.getScreenHeight();
    }
}
