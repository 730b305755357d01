/*
 * Holds keep-alive settings: fixed defaults for interval, maximum delay, retry count and timeout,
 * an enabled flag that starts false, and two immutable sets of component names. fallbackCallback
 * is always null for instances built by the shown constructor.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class KeepAliveConfig {
    /**
     * Defaults: interval 60, maximum delay 120, 10 retries, timeout 60; no setters change them.
     */
    private int intervalSeconds = 60;
    private int maxDelaySeconds = 120;
    private int retryCount = 10;
    private int timeoutSeconds = 60;
    /**
     * Stays false until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private List<String> whitelist;
    private BackoffPolicy2 backoffPolicy = BackoffPolicy2.defaultPolicy();

    public final ComponentNames componentNames;
    public final ComponentNames callback;
    public final LifecycleCallback fallbackCallback;

    public KeepAliveConfig(ComponentNames componentNames, ComponentNames callback) {
        this.componentNames = componentNames;
        this.callback = callback;
        fallbackCallback = null;
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getMaxDelaySeconds() {
        return maxDelaySeconds;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getWhitelist() {
        return whitelist;
    }

    public interface LifecycleCallback {
        void onCreate(Context context);
        void onAttach(Context context);
        void onDetach();
    }

    /**
     * An immutable set of process, service and receiver names.
     */
    public static class ComponentNames {

        public final String processName;

        public final String serviceName;

        public final String receiverName;

        public ComponentNames(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }

        /**
         * For example, names p, s and r give "processName:p, serviceName:s, receiverName:r"; a
         * null name prints as "null".
         */
        @Override
        public String toString() {
            return String.format("processName:%s, serviceName:%s, receiverName:%s", processName, serviceName, receiverName);
        }
    }

    public static class BackoffPolicy2 {
        public final long delayMillis;
        public final int maxAttempts;

        /**
         * The constructor is private, so instances come only from create, which enforces a
         * positive delay.
         */
        private BackoffPolicy2(long delayMillis, int maxAttempts) {
            this.delayMillis = delayMillis;
            this.maxAttempts = maxAttempts;
        }

        public static BackoffPolicy2 defaultPolicy() {
            // Delay 15 and 5 attempts; since 15 is positive, this never returns null.
            return create(15L, 5);
        }

        /**
         * Returns null for a zero or negative delay, for example create(0, 3). maxAttempts is not
         * checked, so zero or negative counts are accepted.
         */
        public static BackoffPolicy2 create(long delayMillis, int maxAttempts) {
            if (delayMillis <= 0L) {
                return null;
            }

            return new BackoffPolicy2(delayMillis, maxAttempts);
        }
    }

}
