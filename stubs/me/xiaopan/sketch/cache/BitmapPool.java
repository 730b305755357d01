// Stand-in for Sketch's BitmapPool (me.xiaopan.sketch.cache), which no registry here serves:
// the pool of reusable bitmaps a decoder is handed.
package me.xiaopan.sketch.cache;

public interface BitmapPool {
}
