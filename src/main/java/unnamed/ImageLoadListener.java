/*
 * Receives the loaded Drawable and reports whether loading was cancelled.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener extends me.xiaopan.sketch.B {
    boolean isCancelled();

    void onImageLoaded(me.xiaopan.sketch.o request, Drawable result);
}
