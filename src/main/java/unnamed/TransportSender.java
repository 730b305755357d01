package unnamed;

/**
 * Wraps each event with this sender's fixed context, name, encoding and transformer into one
 * request, which it hands to the scheduler.
 */
final class TransportSender<T> implements com.google.android.datatransport.u<T> {

  private final TransportTarget transportContext;
  private final String transportName;
  private final com.google.android.datatransport.W encoding;
  private final com.google.android.datatransport.h<T, byte[]> payloadTransformer;
  private final TransportScheduler scheduler;

  TransportSender(
      TransportTarget transportContext,
      String transportName,
      com.google.android.datatransport.W encoding,
      com.google.android.datatransport.h<T, byte[]> payloadTransformer,
      TransportScheduler scheduler) {
    this.transportContext = transportContext;
    this.transportName = transportName;
    this.encoding = encoding;
    this.payloadTransformer = payloadTransformer;
    this.scheduler = scheduler;
  }

  @Override
  public void l(com.google.android.datatransport.B<T> event) {
    // With no caller callback, a no-op is passed, so the scheduler always receives a non-null
    // callback.
    sendWithCallback(event, e -> {});
  }

  public void sendWithCallback(com.google.android.datatransport.B<T> event,
      com.google.android.datatransport.p callback) {
    // The transformer travels with the request and is not applied here.
    scheduler.schedule(
        TransportRequest.builder()
            .setTransportContext(transportContext)
            .setEvent(event)
            .setTransportName(transportName)
            .setTransformer(payloadTransformer)
            .setEncoding(encoding)
            .build(),
        callback);
  }
}
