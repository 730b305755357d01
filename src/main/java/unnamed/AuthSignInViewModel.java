package unnamed;

import android.app.Application;

import com.google.firebase.auth.AuthCredential;

/**
 * A sign-in step that may find the credential already in use by another account.
 */
public abstract class AuthSignInViewModel extends AuthViewModel {

    protected AuthSignInViewModel(Application application) {
        super(application);
    }

    /**
     * The credential belongs to another account: the sign-in ends on that account.
     */
    protected void handleMergeFailure(AuthCredential credential) {
        finishWithCredential(credential);
    }
}
