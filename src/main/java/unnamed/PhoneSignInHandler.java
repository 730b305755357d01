/*
 * Signs a user in with a phone credential and reports each stage through setResult as a Resource.
 * An unsuccessful response becomes a failure, and the loading state is published while the async
 * sign-in runs. The outcome then goes to handleSuccess or becomes a failure. A user-collision
 * error is sent to handleMergeFailure with its updated credential, not reported as a plain
 * failure.
 */
package unnamed;

import android.app.Application;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

/**
 * Signs the user in with a phone credential.
 */
public class PhoneSignInHandler extends AuthSignInViewModel {

    public PhoneSignInHandler(Application application) {
        super(application);
    }

    /**
     * Attempts to sign in the user to Firebase using a phone credential.
     *
     * @param credential the phone credential to sign in with
     * @param response   a response whose provider type is {@code "phone"}
     */
    public void handlePhoneCredential(PhoneAuthCredential credential,
                                      final IdpResponse response) {
        // Unsuccessful responses are reported before the provider check, so a failed non-phone
        // response does not throw.
        if (!response.isSuccessful()) {
            setResult(Resource.forFailure(response.getError()));
            return;
        }

        if (response.getProviderType().equals("phone")) {
            // Loading is published before the async call, so observers see it ahead of any success
            // or failure.
            setResult(Resource.forLoading());
            AuthHelper.getInstance().signInAndLinkWithCredential(getAuth(), getArguments(), credential)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            handleSuccess(response, authResult);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (e instanceof FirebaseAuthUserCollisionException) {
                                // A collision carries a credential that can be merged, so it goes
                                // down the merge path.
                                handleMergeFailure(((FirebaseAuthUserCollisionException) e).getUpdatedCredential());
                            } else {
                                setResult(Resource.forFailure(e));
                            }
                        }
                    });
        } else {
            // A successful response from any other provider is treated as a programming error and
            // thrown, not passed to setResult.
            throw new IllegalStateException("This handler cannot be used without a phone response.");
        }
    }
}
