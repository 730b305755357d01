// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import java.util.HashMap;
import java.util.Map;

/** An ad request's properties by name. */
class QA {
    private final Map<String, String> values = new HashMap<>();

    String getProperty(String name) {
        return values.get(name);
    }
}
