// Stand-in for the Kochava attribution SDK (not served here): the listener told the attribution.
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
