package unnamed;

import android.content.Context;

/**
 * The app's analytics component, as the ComponentRegistry hands it out.
 */
public class AnalyticsComponent {
    private final Context context;
    private final ConfigHolder configHolder;

    public AnalyticsComponent(Context context, ConfigHolder configHolder) {
        this.context = context;
        this.configHolder = configHolder;
    }
}
