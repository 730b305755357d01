package unnamed;

import android.app.Application;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.data.model.Resource;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;

/**
 * A sign-in step: it runs with the flow's parameters and publishes the state of the sign-in as
 * its LiveData.
 */
public abstract class AuthViewModel extends LiveDataViewModel<FlowParameters, Resource<IdpResponse>> {

    protected AuthViewModel(Application application) {
        super(application);
    }

    protected FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    protected void setResult(Resource<IdpResponse> result) {
        setValue(result);
    }

    /**
     * The sign-in finished: the response is published as the result.
     */
    protected void handleSuccess(IdpResponse response, AuthResult result) {
        setResult(Resource.<IdpResponse>forSuccess(response));
    }

    /**
     * The sign-in ends on another account: it fails with a collision that hands on the credential
     * which signs in to that account.
     */
    protected void finishWithCredential(AuthCredential credential) {
        setResult(Resource.<IdpResponse>forFailure(
                new FirebaseAuthUserCollisionException("The credential belongs to another account", credential)));
    }
}
