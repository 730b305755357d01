package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * The plain value class behind {@link TransportEvent#create}.
 */
final class SimpleTransportEvent extends TransportEvent {
  private final long timestamp;
  private final TransportContext transportContext;
  private final EventInternal payload;

  SimpleTransportEvent(long timestamp, TransportContext transportContext, EventInternal payload) {
    this.timestamp = timestamp;
    this.transportContext = transportContext;
    this.payload = payload;
  }

  @Override
  public TransportContext getTransportContext() {
    return transportContext;
  }

  @Override
  public long getTimestamp() {
    return timestamp;
  }

  @Override
  public EventInternal getPayload() {
    return payload;
  }
}
