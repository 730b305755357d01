package unnamed;

import android.content.Context;

/**
 * The app's storage component, as the ComponentRegistry hands it out.
 */
public class StorageComponent {
    private final Context context;
    private final ConfigHolder configHolder;

    public StorageComponent(Context context, ConfigHolder configHolder) {
        this.context = context;
        this.configHolder = configHolder;
    }
}
