// Stand-in for Sketch's LruMemoryCache (me.xiaopan.sketch.cache), which no registry here serves.
// Keeps bitmaps up to maxSize bytes, dropping the least recently used first.
package me.xiaopan.sketch.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class LruMemoryCache implements MemoryCache {
    private final LruCache<String, Bitmap> cache;

    public LruMemoryCache(Context context, int maxSize) {
        cache = new LruCache<String, Bitmap>(Math.max(1, maxSize)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getAllocationByteCount();
            }
        };
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    @Override
    public Bitmap get(String key) {
        return cache.get(key);
    }

    @Override
    public void clear() {
        cache.evictAll();
    }
}
