/*
 * Turns a Glide GIF drawable resource into a byte-array resource by taking the bytes of the
 * drawable's backing buffer.
 */
package unnamed;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifDrawableToBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode,
            Options options) {
        // The incoming resource is neither recycled nor released here, so its caller still owns
        // it.
        final GifDrawable gifData = toTranscode.get();
        final ByteBuffer byteBuffer = gifData.getBuffer();
        final byte[] bytes = ByteBufferUtil.toBytes(byteBuffer);
        return new BytesResource(bytes);
    }
}
