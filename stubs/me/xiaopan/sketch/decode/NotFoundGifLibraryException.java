// Stand-in for Sketch's NotFoundGifLibraryException (me.xiaopan.sketch.decode), which no registry
// here serves: the GIF library's native code could not be loaded.
package me.xiaopan.sketch.decode;

public class NotFoundGifLibraryException extends Exception {
    public NotFoundGifLibraryException(Throwable cause) {
        super(cause);
    }
}
