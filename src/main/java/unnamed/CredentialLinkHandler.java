/*
 * Completes a social-provider sign-in and links a credential stored earlier with
 * setPendingCredential, reporting every outcome as a Resource through setResult.
 * handleSignInResponse first rejects failed responses and mismatched emails. When AuthHelper
 * allows upgrading the current user, it links through the helper and finishes with the response's
 * credential. Otherwise it signs in with that credential and links the pending one to the
 * resulting user. Both values must be set before the response arrives to have any effect.
 */
package unnamed;

import android.app.Application;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;

public class CredentialLinkHandler extends AuthViewModel {

    /**
     * Credential to attach after sign-in; null means there is nothing to link.
     */
    private AuthCredential pendingCredential;
    private String expectedEmail;

    public CredentialLinkHandler(Application application) {
        super(application);
    }

    /** @param expectedEmail in case of sign in with email
     *         if the email performed to sign in with != to this then
     *         fail because you signed in with wrong account.
     *                       (If null then it will be ignored and we assume success)
     */
    public void setPendingCredential(AuthCredential credential, String expectedEmail) {
        pendingCredential = credential;
        this.expectedEmail = expectedEmail;
    }

    public void handleSignInResponse(final IdpResponse response) {
        if (!response.isSuccessful()) {
            // Sign in failed so bail early
            setResult(Resource.forFailure(response.getError()));
            return;
        }

        // Providers outside AuthUI.SOCIAL_PROVIDERS throw instead of setting a failure result.
        if (!AuthUI.SOCIAL_PROVIDERS.contains(response.getProviderType())) {
            throw new IllegalStateException(
                    "This handler cannot be used to link email or phone providers");
        }

        // Signing in with an account other than the expected one fails
        if (expectedEmail == null || (expectedEmail != null && expectedEmail.equals(response.getEmail()))) {


            // Reached only when no email is expected or the response email matches exactly;
            // loading is reported before any asynchronous work starts.
            setResult(Resource.forLoading());

            final AuthHelper authHelper = AuthHelper.getInstance();
            final AuthCredential credential = CredentialUtils.getCredential(response);

            // In this branch finishWithCredential receives the response's credential, whether
            // nothing was pending or a link succeeded; a failed link reports its exception
            // instead.
            if (authHelper.canUpgrade(getAuth(), getArguments())) {
                if (pendingCredential == null) {
                    // There's nothing to link so just continue
                    finishWithCredential(credential);
                } else {
                    authHelper.linkCredentials(credential, pendingCredential, getArguments())
                            .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    finishWithCredential(credential);
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    setResult(Resource.forFailure(e));
                                }
                            });
                }
            } else {
                getAuth().signInWithCredential(credential)
                        .continueWithTask(new Continuation<AuthResult, Task<AuthResult>>() {
                            @Override
                            public Task<AuthResult> then(
                                    final Task<AuthResult> task) {
                                // getResult throws if sign-in failed, which fails the chained
                                // task, so the completion listener reports the sign-in error.
                                final AuthResult result = task.getResult();
                                if (pendingCredential == null) {
                                    return Tasks.forResult(result);
                                }
                                return result.getUser()
                                        .linkWithCredential(pendingCredential)
                                        .continueWith(new Continuation<AuthResult, AuthResult>() {
                                            @Override
                                            public AuthResult then(
                                                    Task<AuthResult> task) {
                                                // A failed link still completes with the sign-in
                                                // result, and the link error is dropped.
                                                if (task.isSuccessful()) {
                                                    return task.getResult();
                                                } else {
                                                    return result;
                                                }
                                            }
                                        });
                            }
                        })
                        .addOnCompleteListener(
                                new OnCompleteListener<AuthResult>() {
                                    @Override
                                    public void onComplete(
                                            Task<AuthResult> task) {
                                        if (task.isSuccessful()) {
                                            // Success here covers both a plain sign-in and a
                                            // sign-in followed by a link attempt.
                                            handleSuccess(response, task.getResult());
                                        } else {
                                            setResult(Resource.forFailure(task.getException()));
                                        }
                                    }
                                });
            }

        } else {
            // An email mismatch fails with a FirebaseUiException carrying code 6 before any
            // sign-in is attempted.
            setResult(Resource.forFailure(new FirebaseUiException(6)));
        }
    }
}
