// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/** An event the SDK sends to an ad's components, with its parameters. */
class SDKEvent {
    enum SDKEventType {
        VIEWABLE
    }

    private final SDKEventType eventType;
    private final Map<String, String> parameters = new HashMap<>();

    SDKEvent(SDKEventType eventType) {
        this.eventType = eventType;
    }

    SDKEventType getEventType() {
        return eventType;
    }

    String getParameter(String key) {
        return parameters.get(key);
    }
}
