// Stand-in for the Sketch image loader (me.xiaopan.sketch), which no registry here serves.
// Only the members the app calls: the shared instance and its configuration's memory cache.
package me.xiaopan.sketch;

import android.content.Context;

public final class Sketch {
    private static volatile Sketch instance;
    private final Configuration configuration;

    private Sketch(Context context) {
        configuration = new Configuration(context.getApplicationContext());
    }

    public static Sketch with(Context context) {
        if (instance == null) {
            synchronized (Sketch.class) {
                if (instance == null) {
                    instance = new Sketch(context);
                }
            }
        }
        return instance;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
