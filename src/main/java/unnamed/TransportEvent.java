package unnamed;

/**
 * An event with its timestamp, transport context and payload.
 */
public abstract class TransportEvent {
  public abstract TransportTarget getTransportContext();

  public abstract long getTimestamp();

  public abstract EventPayload getPayload();

  /**
   * Arguments pass to the concrete class in timestamp, context, payload order.
   */
  public static TransportEvent create(
      long timestamp, TransportTarget transportContext, EventPayload payload) {
    return new SimpleTransportEvent(timestamp, transportContext, payload);
  }
}
