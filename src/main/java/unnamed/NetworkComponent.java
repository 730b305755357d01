package unnamed;

import android.content.Context;

/**
 * The app's network component, as the ComponentRegistry hands it out.
 */
public class NetworkComponent {
    private final Context context;
    private final ConfigHolder configHolder;

    public NetworkComponent(Context context, ConfigHolder configHolder) {
        this.context = context;
        this.configHolder = configHolder;
    }
}
