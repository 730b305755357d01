// Stand-in for Sketch's DataSource (me.xiaopan.sketch.datasource), which no registry here serves:
// where an image's bytes are read from.
package me.xiaopan.sketch.datasource;

import java.io.IOException;
import java.io.InputStream;

import me.xiaopan.sketch.cache.BitmapPool;
import me.xiaopan.sketch.decode.NotFoundGifLibraryException;
import me.xiaopan.sketch.drawable.h;
import me.xiaopan.sketch.drawable.l;
import me.xiaopan.sketch.request.ImageFrom;

public interface DataSource {
    h decode(String key, String uri, l imageAttrs, BitmapPool bitmapPool)
            throws IOException, NotFoundGifLibraryException;

    ImageFrom getImageFrom();

    InputStream openInputStream() throws IOException;
}
