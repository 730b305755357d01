// Stand-in for Sketch's ImageFrom (me.xiaopan.sketch.request), which no registry here serves:
// where an image's data came from.
package me.xiaopan.sketch.request;

public enum ImageFrom {
    LOCAL
}
