/*
 * Fans one ad-download result out to every registered listener on the main thread. Listeners may
 * be added or cleared from any thread, while dispatch posts a task that later walks the shared
 * list in insertion order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CallbackDispatcher {
    private final List<com.smaato.soma.AdListenerInterface> listeners;
    private final Handler mainHandler;

    public CallbackDispatcher() {
        super();
        // The synchronized wrapper lets addListener and clear run from any thread. Duplicates are
        // kept, so a listener added twice is called twice.
        this.listeners = Collections.synchronizedList(new ArrayList<com.smaato.soma.AdListenerInterface>());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void addListener(com.smaato.soma.AdListenerInterface listener) {
        this.listeners.add(listener);
    }

    public void clear() {
        this.listeners.clear();
    }

    public void dispatch(final com.smaato.soma.AdDownloaderInterface event, final com.smaato.soma.ReceivedBannerInterface response) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterating a synchronized list needs its lock held by hand. The listeners present
                // when this task runs, not when dispatch was called, are the ones notified.
                synchronized(CallbackDispatcher.this.listeners) {
                    for (Iterator<com.smaato.soma.AdListenerInterface> iterator = CallbackDispatcher.this.listeners.iterator(); iterator.hasNext();) {
                        com.smaato.soma.AdListenerInterface listener = iterator.next();
                        listener.onReceiveAd(event, response);
                    }
                }
            }
        });
    }
}
