/*
 * Declares a frame-sequence decoder: advance, getFrame and the frame getters walk the sequence,
 * while clear and recycle end its use.
 */
package unnamed;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public interface FrameDecoder {
    /**
     * Paired obtain and release calls let a decoder reuse bitmaps and pixel or byte arrays.
     */
    interface BitmapPool {
        int[] obtainIntArray( int size );

        byte[] obtainByteArray( int size );

        Bitmap obtain( int width, int height, Bitmap.Config config );

        void release( Bitmap bitmap );

        void releaseIntArray( int[] colorTable );

        void releaseByteArray( byte[] bytes );
    }

    void advance();

    void clear();

    int getCurrentFrameIndex();

    Bitmap getFrame();

    int getFrameCount();

    ByteBuffer getRawBuffer();

    int getLoopCount();

    int getSampleSize();

    void setConfig( Bitmap.Config config );

    void recycle();
}
