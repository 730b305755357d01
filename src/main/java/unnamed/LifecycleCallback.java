/*
 * Pairs start and stop notifications for implementers.
 */
package unnamed;

public interface LifecycleCallback {
    void onStart();

    void onStop();
}
