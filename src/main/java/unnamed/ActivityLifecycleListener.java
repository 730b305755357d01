/*
 * Calls the given listener's onStart when start is invoked, while stop leaves the listener
 * untouched.
 */
package unnamed;

import com.bumptech.glide.manager.LifecycleListener;

class ActivityLifecycleListener implements LifecycleHandler{
    @Override
    public void start(LifecycleListener logger) {
        logger.onStart();
    }

    @Override
    public void stop(LifecycleListener logger) {
    }
}
