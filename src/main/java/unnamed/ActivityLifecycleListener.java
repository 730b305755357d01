package unnamed;

/**
 * start forwards to the target's onStart; stop does nothing.
 */
class ActivityLifecycleListener implements LifecycleHandler{
    @Override
    public void start(LifecycleTarget logger) {
        logger.onStart();
    }

    @Override
    public void stop(LifecycleTarget logger) {
    }
}
