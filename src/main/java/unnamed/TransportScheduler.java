package unnamed;

import com.google.android.datatransport.TransportScheduleCallback;

/**
 * Takes the requests a TransportSender makes and reports to the callback once each is scheduled.
 */
interface TransportScheduler {
    void schedule(TransportRequest request, TransportScheduleCallback callback);
}
