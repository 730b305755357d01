/*
 * Sends events for one fixed transport context, name, encoding and payload transformer. send and
 * schedule both wrap the event in a new TransportRequest holding these values and pass it to the
 * scheduler with a callback.
 */
package unnamed;

final class TransportSender<T> implements com.google.android.datatransport.Transport<T> {

  private final com.google.android.datatransport.runtime.TransportContext transportContext;
  private final String transportName;
  private final com.google.android.datatransport.Encoding encoding;
  private final com.google.android.datatransport.Transformer<T, byte[]> payloadTransformer;
  private final TransportScheduler scheduler;

  TransportSender(
      com.google.android.datatransport.runtime.TransportContext transportContext,
      String transportName,
      com.google.android.datatransport.Encoding encoding,
      com.google.android.datatransport.Transformer<T, byte[]> payloadTransformer,
      TransportScheduler scheduler) {
    this.transportContext = transportContext;
    this.transportName = transportName;
    this.encoding = encoding;
    this.payloadTransformer = payloadTransformer;
    this.scheduler = scheduler;
  }

  @Override
  public void send(com.google.android.datatransport.Event<T> event) {
    // Passes a callback that ignores its argument, so the scheduling outcome is discarded.
    schedule(event, e -> {});
  }

  public void schedule(com.google.android.datatransport.Event<T> event,
      com.google.android.datatransport.TransportScheduleCallback callback) {
    // Every call builds a fresh request, so the event type is bound to this sender's context,
    // name, transformer and encoding.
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
