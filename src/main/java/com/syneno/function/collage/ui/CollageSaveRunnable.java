/*
 * Run on BackgroundExecutor after a collage is saved. It recycles the preview or a freshly
 * rendered collage bitmap and caches a decoded copy of the saved file in the application. It then
 * records a unique media path and gives a CollageShareRunnable to the activity's exportWithAd.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import com.syneno.app.AppApplication;
import com.syneno.media.MediaBitmapLoader;
import com.syneno.media.MediaBitmapDecoder;

class CollageSaveRunnable implements Runnable {
    final CollageResultCallback resultCallback;
    final String path;
    final Uri uri;

    CollageSaveRunnable(CollageResultCallback resultCallback, String path, Uri uri) {
        this.resultCallback = resultCallback;
        this.path = path;
        this.uri = uri;
    }

    @Override
    public void run() {
        Bitmap bitmap = this.resultCallback.activity.previewBitmap;
        // A bitmap is rendered only when there is no preview and collageLayout exists. Whichever
        // bitmap is used, including the activity's previewBitmap, is recycled below and must not
        // be drawn afterwards.
        if (bitmap == null && this.resultCallback.activity.collageLayout != null) {
            bitmap = this.resultCallback.activity.renderCollageBitmap();
        }
        if (bitmap != null) {
            Bitmap savedBitmap = null;
            try {
                // Type 4 decodes the saved file with MediaBitmapLoader, other types use the
                // sampled decoder; decode failures are only logged, and the cache is left
                // unchanged.
                if (this.resultCallback.type == 4) {
                    savedBitmap = MediaBitmapLoader.INSTANCE.decodeFile(this.path);
                } else {
                    savedBitmap = MediaBitmapDecoder.decodeSampledBitmap(this.path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (savedBitmap != null) {
                AppApplication.getInstance().setCachedBitmap(savedBitmap);
            }
            bitmap.recycle();
        }
        Uri mediaUri = this.uri;
        // Without a content uri, the file path itself is parsed as a Uri.
        if (mediaUri == null) {
            mediaUri = Uri.parse(this.path);
        }
        if (mediaUri != null) {
            // Appending the current time makes each save's mediaPath distinct, for example the uri
            // text followed by its millisecond timestamp.
            this.resultCallback.activity.mediaPath = mediaUri.toString() + System.currentTimeMillis();
        }
        // The share mode is 3 while editing, otherwise 2 for type 4 and 1 for any other type.
        CollageShareRunnable shareRunnable = new CollageShareRunnable(this, 1, mediaUri, this.resultCallback.activity.isEditing ? 3 : this.resultCallback.type == 4 ? 2 : 1, null);
        this.resultCallback.activity.exportWithAd(shareRunnable);
    }
}
