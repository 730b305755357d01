package unnamed;

import com.firebase.ui.auth.data.model.FlowParameters;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Signs in with credentials, and links a credential to the signed-in account where the flow
 * upgrades an anonymous user.
 */
public final class AuthHelper {
    private static AuthHelper instance;

    private AuthHelper() {
    }

    public static synchronized AuthHelper getInstance() {
        if (instance == null) {
            instance = new AuthHelper();
        }
        return instance;
    }

    /**
     * True when the flow allows upgrading and the signed-in user is anonymous.
     */
    public boolean canUpgrade(FirebaseAuth auth, FlowParameters flowParameters) {
        FirebaseUser user = auth.getCurrentUser();
        return flowParameters != null && flowParameters.isAnonymousUpgradeEnabled()
                && user != null && user.isAnonymous();
    }

    /**
     * Upgrading links the credential to the anonymous user; otherwise it signs in with it.
     */
    public Task<AuthResult> signInAndLinkWithCredential(FirebaseAuth auth, FlowParameters flowParameters,
                                                       AuthCredential credential) {
        if (canUpgrade(auth, flowParameters)) {
            return auth.getCurrentUser().linkWithCredential(credential);
        }
        return auth.signInWithCredential(credential);
    }

    /**
     * Signs in with the credential, then links the pending one to that account.
     */
    public Task<AuthResult> linkCredentials(AuthCredential credential, final AuthCredential pendingCredential,
                                           FlowParameters flowParameters) {
        return FirebaseAuth.getInstance().signInWithCredential(credential)
                .continueWithTask(new Continuation<AuthResult, Task<AuthResult>>() {
                    @Override
                    public Task<AuthResult> then(Task<AuthResult> task) {
                        return task.getResult().getUser().linkWithCredential(pendingCredential);
                    }
                });
    }
}
