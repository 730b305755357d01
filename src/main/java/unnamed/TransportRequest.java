package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * One event to send, with the context, transport name, encoding and payload transformer it is
 * sent with.
 */
final class TransportRequest {
    private final TransportContext transportContext;
    private final String transportName;
    private final Event<?> event;
    private final Transformer<?, byte[]> transformer;
    private final Encoding encoding;

    private TransportRequest(Builder builder) {
        transportContext = builder.transportContext;
        transportName = builder.transportName;
        event = builder.event;
        transformer = builder.transformer;
        encoding = builder.encoding;
    }

    static Builder builder() {
        return new Builder();
    }

    static final class Builder {
        private TransportContext transportContext;
        private String transportName;
        private Event<?> event;
        private Transformer<?, byte[]> transformer;
        private Encoding encoding;

        Builder setTransportContext(TransportContext transportContext) {
            this.transportContext = transportContext;
            return this;
        }

        Builder setTransportName(String transportName) {
            this.transportName = transportName;
            return this;
        }

        Builder setEvent(Event<?> event) {
            this.event = event;
            return this;
        }

        Builder setTransformer(Transformer<?, byte[]> transformer) {
            this.transformer = transformer;
            return this;
        }

        Builder setEncoding(Encoding encoding) {
            this.encoding = encoding;
            return this;
        }

        /**
         * Every part is required.
         */
        TransportRequest build() {
            if (transportContext == null || transportName == null || event == null
                    || transformer == null || encoding == null) {
                throw new IllegalStateException("Missing required properties");
            }
            return new TransportRequest(this);
        }
    }
}
