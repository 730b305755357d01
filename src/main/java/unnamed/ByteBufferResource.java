/*
 * Wraps a ByteBuffer as a data holder, with a factory that builds such holders and reports
 * ByteBuffer as their type.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A simple implementation of {@link DataHolder} that wraps a {@link ByteBuffer}.
 */
public class ByteBufferResource implements DataHolder<ByteBuffer> {

    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Every get rewinds the one shared buffer to position 0 before returning it, so each caller
     * reads from the start, but all callers share the same buffer and position.
     */
    @Override
    public ByteBuffer get() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void recycle() {
        // no-op
    }

    public static class Factory implements DataHolder.Factory<ByteBuffer> {
        @Override
        public DataHolder<ByteBuffer> build(ByteBuffer buffer) {
            return new ByteBufferResource(buffer);
        }

        @Override
        public Class<ByteBuffer> getResourceClass() {
            return ByteBuffer.class;
        }
    }

}
