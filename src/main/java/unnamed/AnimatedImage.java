package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import pl.droidsonroids.gif.B;

/**
 * An animated image (a GIF file) for the collage items: plays, reports its frames and gives the
 * facts the export needs. A file that can't be decoded acts as an empty image of size 0.
 */
public class AnimatedImage {
    private final String path;
    private final boolean looping;
    private final B drawable;

    protected AnimatedImage(String path, boolean looping) {
        this.path = path;
        this.looping = looping;
        B decoded = null;
        try {
            decoded = new B(path);
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        drawable = decoded;
    }

    public String getPath() {
        return path;
    }

    /** The file as a file:// URL. */
    public String getUrl() {
        return Uri.fromFile(new File(path)).toString();
    }

    public boolean isLooping() {
        return looping;
    }

    public int getWidth() {
        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    /** Duration of one loop in milliseconds. */
    public int getDuration() {
        return drawable == null ? 0 : drawable.getDuration();
    }

    public int getCurrentPosition() {
        return drawable == null ? 0 : drawable.getCurrentPosition();
    }

    public int getLoopCount() {
        return drawable == null ? 0 : drawable.getLoopCount();
    }

    public void setLoopCount(int loopCount) {
        if (drawable != null) {
            drawable.setLoopCount(loopCount);
        }
    }

    public Bitmap getCurrentFrame() {
        return drawable == null ? null : drawable.getCurrentFrame();
    }

    /** The frame with the given index. */
    public Bitmap getFrame(int index) {
        return drawable == null ? null : drawable.seekToFrameAndGet(index);
    }

    /** Each new frame of the running animation goes to the listener. */
    public void setOnFrameListener(B.B_2 listener) {
        if (drawable != null) {
            drawable.pS(listener);
        }
    }

    public void start() {
        if (drawable != null) {
            drawable.start();
        }
    }

    public boolean isRecycled() {
        return drawable == null || drawable.isRecycled();
    }

    public void recycle() {
        if (drawable != null) {
            drawable.recycle();
        }
    }
}
