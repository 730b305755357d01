// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

import org.json.JSONException;
import org.json.JSONObject;

/** JSON helpers. */
final class od {
    private od() {
    }

    /** A key whose value cannot be stored is left out. */
    static void put(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // left out
        }
    }
}
