/*
 * Loads typefaces, keeping fonts read from assets in a static map so that each asset path is
 * created only once.
 */
package com.syneno.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    private static final HashMap<String, Typeface> typefaceCache = new HashMap<>();

    public static Typeface loadTypeface(Context context, String path, int extraStyle) {
        // A path such as "asset:fonts/a.ttf" loads "fonts/a.ttf" from assets and is cached under
        // the full string; extraStyle is ignored here. A failure returns Typeface.DEFAULT without
        // caching, so the next call tries again.
        if (path != null && path.startsWith("asset:")) {
            synchronized (typefaceCache) {
                try {
                    if (!typefaceCache.containsKey(path)) {
                        Typeface typeface = Typeface.createFromAsset(context.getAssets(), path.substring(6));
                        typefaceCache.put(path, typeface);
                        return typeface;
                    } else {
                        return typefaceCache.get(path);
                    }
                } catch (Exception e) {
                    return Typeface.DEFAULT;
                }
            }
        } else {
            // Any other path, null included, is passed to Typeface.create as a family name and is
            // not cached.
            return Typeface.create(path, extraStyle);
        }
    }
}
