package unnamed;

import android.content.Intent;

/**
 * Builds the intent an AdContainer binds its ad view from. The view looks the ad up in
 * AdRequestCache by the key in "key_1", so the ad itself does not travel in the intent.
 */
public class AdIntents {

    public static Intent createIntent(String key, Object ad) {
        Intent intent = new Intent();
        intent.putExtra("key_1", key);
        return intent;
    }
}
