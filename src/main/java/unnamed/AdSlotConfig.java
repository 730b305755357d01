package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad slots of one placement (the gallery list uses placement "3"). Each slot is either a flow
 * slot, filled by the flow loader, or a grid slot, filled by the grid loader. The gallery list
 * has one flow slot; other placements have none.
 */
public class AdSlotConfig {

    private static final Map<String, AdSlotConfig> CONFIGS = new HashMap<>();

    private static final String GALLERY = "3";

    private final List<Slot> slots = new ArrayList<>();

    public static synchronized AdSlotConfig get(String placement) {
        AdSlotConfig config = CONFIGS.get(placement);
        if (config == null) {
            config = new AdSlotConfig();
            if (GALLERY.equals(placement)) {
                config.slots.add(new Slot(true));
            }
            CONFIGS.put(placement, config);
        }
        return config;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public static class Slot {
        private final boolean flow;

        public Slot(boolean flow) {
            this.flow = flow;
        }

        public boolean isFlow() {
            return flow;
        }

        /** A flow slot takes the ads of the flow loader. */
        public boolean isAvailable() {
            return flow;
        }

        /** A grid slot takes the ads of the grid loader. */
        public boolean isReady() {
            return !flow;
        }
    }
}
