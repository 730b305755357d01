package unnamed;

import android.content.Context;

/**
 * The app's auth component, as the ComponentRegistry hands it out.
 */
public class AuthComponent {
    private final Context context;
    private final ConfigHolder configHolder;

    public AuthComponent(Context context, ConfigHolder configHolder) {
        this.context = context;
        this.configHolder = configHolder;
    }
}
