/*
 * Static tag state. reset only forwards to TagStore.reset and leaves this class's two maps and
 * currentTag untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class TagRegistry {

    private static HashMap<String, ArrayList<String>> stringListsByKey = new HashMap();

    private static HashMap<String, ArrayList<Long>> longListsByKey = new HashMap();

    public static String currentTag = null;

    public TagRegistry() {
    }

    public static void reset() {

        TagStore.reset();
    }
}
