// Stand-in for Sketch's MemoryCache (me.xiaopan.sketch.cache), which no registry here serves.
package me.xiaopan.sketch.cache;

import android.graphics.Bitmap;

public interface MemoryCache {
    void put(String key, Bitmap bitmap);

    Bitmap get(String key);

    void clear();
}
