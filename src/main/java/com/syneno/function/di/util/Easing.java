/*
 * Cubic easing curves mapping time t in 0..d to a value moving from b toward b + c.
 */
package com.syneno.function.di.util;

public final class Easing {

    public static float easeOutCubic(float t, float b, float c, float d) {
        t = (t / d) - 1;
        return c * ((t * t * t) + 1) + b;
    }

    public static float easeInOutCubic(float t, float b, float c, float d) {
        // Halving d splits the curve: t below 1 is the accelerating half.
        t /= d / 2;
        if (t < 1) {
            return c / 2 * t * t * t + b;
        }
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }
}
