// Stand-in for Sketch's Configuration (me.xiaopan.sketch), which no registry here serves.
// Holds the memory cache; the default is an LRU cache of an eighth of the heap.
package me.xiaopan.sketch;

import android.content.Context;

import me.xiaopan.sketch.cache.LruMemoryCache;
import me.xiaopan.sketch.cache.MemoryCache;

public final class Configuration {
    private MemoryCache memoryCache;

    Configuration(Context context) {
        memoryCache = new LruMemoryCache(context, (int) (Runtime.getRuntime().maxMemory() / 8));
    }

    public MemoryCache getMemoryCache() {
        return memoryCache;
    }

    public Configuration setMemoryCache(MemoryCache memoryCache) {
        if (memoryCache != null) {
            this.memoryCache = memoryCache;
        }
        return this;
    }
}
