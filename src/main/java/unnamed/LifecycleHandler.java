package unnamed;

import com.bumptech.glide.manager.LifecycleListener;

/** Forwards the host's start and stop to a lifecycle listener. */
public interface LifecycleHandler {
    void start(LifecycleListener listener);

    void stop(LifecycleListener listener);
}
