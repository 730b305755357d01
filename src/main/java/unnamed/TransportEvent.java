/*
 * Pairs a timestamp, a transport context and an event payload. Instances come from create as
 * SimpleTransportEvent objects.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/**
 * An event with its timestamp, transport context and payload.
 */
public abstract class TransportEvent {
  public abstract TransportContext getTransportContext();

  public abstract long getTimestamp();

  public abstract EventInternal getPayload();

  public static TransportEvent create(
      long timestamp, TransportContext transportContext, EventInternal payload) {
    return new SimpleTransportEvent(timestamp, transportContext, payload);
  }
}
