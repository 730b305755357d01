package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji packs that ship with the app, by package name, in panel order.
 */
public class BuiltInEmojis {
    public static final String SMILEYS = "com.syneno.emoji.smileys";
    public static final String GESTURES = "com.syneno.emoji.gestures";
    public static final String HEARTS = "com.syneno.emoji.hearts";

    public static class Pack {
        private final String name;
        private final String packageName;

        Pack(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    public static final Map<String, Pack> packages = new LinkedHashMap<>();

    static {
        packages.put(SMILEYS, new Pack("Smileys", SMILEYS));
        packages.put(GESTURES, new Pack("Gestures", GESTURES));
        packages.put(HEARTS, new Pack("Hearts", HEARTS));
    }
}
