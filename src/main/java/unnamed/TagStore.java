package unnamed;

import java.util.HashMap;

/**
 * Tags recorded while the app runs, cleared when a crash is being handled.
 */
public final class TagStore {

    private static final HashMap<String, String> tags = new HashMap<>();

    private TagStore() {
    }

    public static synchronized void reset() {
        tags.clear();
    }
}
