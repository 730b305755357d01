/*
 * Blends two packed ARGB colors channel by channel by linear interpolation, and rescales a color's
 * alpha while keeping its RGB bits.
 */
package com.syneno.utils;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Moves from start toward end by the given fraction and rounds; for example, start 100, end
     * 200 and amount 0.25 give 125.
     */
    private static int interpolateChannel(int start, int end, float amount) {
        float temp;
        temp = start;
        temp = temp + (end - temp) * amount;
        return Math.round(temp);
    }

    public static int interpolateColor(int color1, int color2, float amount) {
        // Equal colors and the exact endpoints 0 and 1 return an input unchanged and skip the
        // per-channel math.
        if (color1 == color2) {
            return color2;
        }

        if (amount == 0) {
            return color1;
        }


        if (amount == 1) {
            return color2;
        }

        int alpha = interpolateChannel(Color.alpha(color1), Color.alpha(color2), amount);
        int red = interpolateChannel(Color.red(color1), Color.red(color2), amount);
        int green = interpolateChannel(Color.green(color1), Color.green(color2), amount);
        int blue = interpolateChannel(Color.blue(color1), Color.blue(color2), amount);

        return Color.argb(alpha, red, green, blue);
    }

    public static int scaleAlpha(int color, float scale) {
        int alpha = Color.alpha(color);
        alpha = Math.round(alpha * scale);
        // Clears the old alpha byte and shifts the rounded new alpha into the top byte; alpha 200
        // scaled by 0.5 becomes 100.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
