// Stand-in for Sketch's GIF drawable factory (me.xiaopan.sketch.drawable), which no registry here
// serves: makes GIF drawables from app assets with android-gif-drawable.
package me.xiaopan.sketch.drawable;

import android.content.res.AssetManager;

import java.io.IOException;

import me.xiaopan.sketch.cache.BitmapPool;
import me.xiaopan.sketch.decode.NotFoundGifLibraryException;
import me.xiaopan.sketch.request.ImageFrom;

public class u {
    /**
     * Decodes the GIF at assetPath; a GIF library whose native code is missing is reported as
     * NotFoundGifLibraryException.
     */
    public static h createGifDrawable(String key, String uri, l imageAttrs, ImageFrom imageFrom, BitmapPool bitmapPool,
                      AssetManager assets, String assetPath) throws IOException, NotFoundGifLibraryException {
        try {
            return new h(key, uri, imageAttrs, imageFrom, assets, assetPath);
        } catch (UnsatisfiedLinkError | NoClassDefFoundError e) {
            throw new NotFoundGifLibraryException(e);
        }
    }
}
