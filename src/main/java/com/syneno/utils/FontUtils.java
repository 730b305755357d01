/*
 * Static helpers that pass TextViews to the shared FontSetting instance, which applies its font to
 * each view with the flag true. The class also reads that instance's custom font once, when the
 * class is loaded.
 */
package com.syneno.utils;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syneno.function.FontSetting;

public class FontUtils {


    public static final Typeface primaryTypeface;
    public static final Typeface secondaryTypeface;

    public static void applyFonts(TextView ... textViews) {
        TextView[] views = textViews;
        int count = textViews.length;
        for(int index = 0; index < count; ++index) {
            TextView textView = views[index];
            applyFont(textView);
        }
    }

    public static void applyFont(TextView textView) {
        FontSetting.INSTANCE.applyFonts(true, textView);
    }

    /**
     * Makes the same call as applyFont, so the font and style variants both end in
     * FontSetting.applyFonts(true, ...).
     */
    public static void applyFontStyle(TextView textView) {
        FontSetting.INSTANCE.applyFonts(true, textView);
    }

    public static void applyFontStyles(TextView ... textViews) {
        TextView[] views = textViews;
        int count = textViews.length;
        for(int index = 0; index < count; ++index) {
            TextView textView = views[index];
            applyFontStyle(textView);
        }
    }

    public static void initWith(final AlertDialog baseActivity) {
    }

    static {
        // Both typefaces come from separate getCustomFont calls on FontSetting.INSTANCE, made
        // while the class is loaded.
        FontSetting fontTool = FontSetting.INSTANCE;
        primaryTypeface = fontTool.getCustomFont();
        secondaryTypeface = fontTool.getCustomFont();
    }
}
