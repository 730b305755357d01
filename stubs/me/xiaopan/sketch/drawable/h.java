// Stand-in for Sketch's GIF drawable (me.xiaopan.sketch.drawable), which no registry here serves:
// an android-gif-drawable GifDrawable that remembers the request it was made for.
package me.xiaopan.sketch.drawable;

import android.content.res.AssetManager;

import java.io.IOException;

import me.xiaopan.sketch.request.ImageFrom;
import pl.droidsonroids.gif.GifDrawable;

public class h extends GifDrawable {
    private final String key;
    private final String uri;
    private final l imageAttrs;
    private final ImageFrom imageFrom;

    h(String key, String uri, l imageAttrs, ImageFrom imageFrom, AssetManager assets, String assetPath)
            throws IOException {
        super(assets, assetPath);
        this.key = key;
        this.uri = uri;
        this.imageAttrs = imageAttrs;
        this.imageFrom = imageFrom;
    }
}
