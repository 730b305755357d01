/*
 * Serves one file from the app's assets as an image data source. decode reads the file through the
 * asset manager into a drawable built by a GIF-drawable factory, and openInputStream gives the raw
 * bytes. Both report the image as coming from local storage.
 */
package unnamed;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import me.xiaopan.sketch.decode.NotFoundGifLibraryException;
import me.xiaopan.sketch.request.ImageFrom;

public class AssetImageSource implements me.xiaopan.sketch.datasource.DataSource {
    private Context context;
    private String assetPath;
    private long contentLength = -1;

    public AssetImageSource(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    /**
     * The asset manager and path are passed on together with the request name, URI, image
     * attributes and bitmap pool.
     */
    @Override
    public me.xiaopan.sketch.drawable.h decode(String requestName, String requestUri, me.xiaopan.sketch.drawable.l imageAttrs, me.xiaopan.sketch.cache.BitmapPool bitmapPool) throws IOException, NotFoundGifLibraryException {
        AssetManager assetManager = context.getAssets();
        // The method catches nothing, so any IOException or missing-GIF-library exception from the
        // factory reaches the caller unchanged.
        return me.xiaopan.sketch.drawable.u.createGifDrawable(requestName, requestUri, imageAttrs, getImageFrom(), bitmapPool, assetManager, assetPath);
    }

    @Override
    public ImageFrom getImageFrom() {
        return ImageFrom.LOCAL;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Each call opens a new stream on the asset, and the caller owns it and must close it.
        return context.getAssets().open(assetPath);
    }
}
