package unnamed;

import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.AuthCredential;

/**
 * Credentials from the responses of the sign-in screens.
 */
public final class CredentialUtils {
    private CredentialUtils() {
    }

    /**
     * The credential that signs in the way the response did.
     */
    public static AuthCredential getCredential(IdpResponse response) {
        return new AuthCredential(response.getProviderType(), response.getEmail(), response.getPhoneNumber());
    }
}
