package unnamed;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.nio.ByteBuffer;

/**
 * Copies the GIF drawable's buffer into a new byte array and wraps it; options are not read.
 */
public class GifDrawableToBytesTranscoder implements Transcoder<GifDrawable, byte[]> {
    @Override
    public com.bumptech.glide.load.engine.RT<byte[]> transcode(com.bumptech.glide.load.engine.RT<GifDrawable> toTranscode,
            com.bumptech.glide.load.u options) {
        final GifDrawable gifData = toTranscode.get();
        final ByteBuffer byteBuffer = gifData.u();
        final byte[] bytes = ByteReader.read(byteBuffer);
        return new ByteArrayResource(bytes);
    }
}
