// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own and call these internals. No ad is ever served.
// Only the members those files call.
package com.amazon.device.ads;

/** Debug overrides of request values, read from system properties. */
class PropertyResolver {
    private static final PropertyResolver instance = new PropertyResolver();

    static PropertyResolver getInstance() {
        return instance;
    }

    String getString(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
