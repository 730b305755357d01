/*
 * Reads theme colors and converts dp to pixels. getPrimaryColor picks the colorPrimary attribute
 * by API level, and resolveThemeColor turns that attribute into a color int, falling back to the
 * caller's default.
 */
package com.syneno.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.kooky.R;

/**
 * 主题工具类
 */
public class ThemeUtils {

    /**
     * One TypedValue, created on first use and reused by every resolveThemeColor call.
     */
    private static TypedValue typedValue;

    /**
     * 获取主题属性对应的颜色
     */
    private static int resolveThemeColor(Context context, int attrId, int defaultColor) {
        if(typedValue == null) {
            typedValue = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            if(theme != null && theme.resolveAttribute(attrId, typedValue, true)) {
                // Integer-typed values, color types among them, hold the color in data. A string
                // value is read back as a color resource through its resourceId. Anything else, an
                // unresolved attribute or an exception gives defaultColor.
                if(typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                    return typedValue.data;
                } else if(typedValue.type == TypedValue.TYPE_STRING) {
                    return context.getResources().getColor(typedValue.resourceId);
                }
            }
        } catch (Exception e) {
        }

        return defaultColor;
    }
    /**
     * Convert Dp to Pixel
     */
    public static int dpToPx(Context context, int dp){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5, so 5 px.
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f);
        return (int) px;
    }

    @TargetApi(21)
    public static int getPrimaryColor(Context context, int defaultColor) {
        // From API 21 the framework attribute is used; below that, the app's own colorPrimary
        // attribute.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?resolveThemeColor(context, android.R.attr.colorPrimary, defaultColor):resolveThemeColor(context, R.attr.colorPrimary, defaultColor);
    }
}
