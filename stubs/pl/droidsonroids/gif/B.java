// Stand-in for the fork-only class pl.droidsonroids.gif.B, which android-gif-drawable 1.2.23 does
// not serve: a GifDrawable with a frame listener and frame lookups by time, handing the decoding
// to the served GifDrawable.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class B extends GifDrawable {

    /**
     * Receives each new frame while the animation runs.
     */
    public interface B_2 {
        void u(Bitmap bitmap);
    }

    public B(String path) throws IOException {
        super(path);
    }

    /** The frame shown at the given time in milliseconds. */
    public Bitmap nL(int position) {
        return seekToPositionAndGet(Math.max(0, Math.min(position, getDuration())));
    }

    /** The index of the frame shown at the given time in milliseconds, or null without frames. */
    public Integer c(int position) {
        int frames = getNumberOfFrames();
        if (frames <= 0) {
            return null;
        }
        int elapsed = 0;
        for (int i = 0; i < frames; i++) {
            elapsed += getFrameDuration(i);
            if (position < elapsed) {
                return i;
            }
        }
        return frames - 1;
    }

    /**
     * Sets the frame listener (null removes it); each redraw of the running animation hands it
     * the new frame.
     */
    public void pS(final B_2 listener) {
        if (listener == null) {
            setCallback(null);
            return;
        }
        setCallback(new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                listener.u(getCurrentFrame());
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        });
    }
}
