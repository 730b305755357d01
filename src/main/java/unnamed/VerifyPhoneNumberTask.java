/*
 * Firebase Auth phone-verification operation run through Play services. The constructor rejects a
 * null zzfi and wraps it in a zzcy request. build() returns a TaskApiCall whose remote call first
 * attaches a TaskResultHolder to the completion source. It then sends the request, passing
 * listener, to one of two service methods chosen by autoResolve.
 */
package unnamed;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.android.gms.internal.firebase_auth.zze;
import com.google.android.gms.internal.firebase_auth.zzfi;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.PhoneAuthProvider;

@VisibleForTesting
final class VerifyPhoneNumberTask extends ApiOperation<Void, PhoneAuthProvider.OnVerificationStateChangedCallbacks> {
	private final zzcy phoneRequest;

	public VerifyPhoneNumberTask(zzfi zzfi) {
		super(8);
		Preconditions.checkNotNull(zzfi);
		this.phoneRequest = new zzcy(zzfi);
	}

	@Override
	public final void prepare() {
	}

	@Override
	public final String getOperationName() {
		return "verifyPhoneNumber";
	}

	@Override
	public final TaskApiCall<ServiceClient, Void> build() {
		TaskApiCall.Builder<ServiceClient, Void> builder = TaskApiCall.builder();

		builder.setAutoResolveMissingFeatures(false);

		Feature[] setFeatures = null;
		// A feature requirement is set only when neither autoResolve nor skipFeatures is true;
		// otherwise setFeatures gets null.
		if (!autoResolve && !skipFeatures) {
			setFeatures = new Feature[]{zze.zza};
		}

		builder.setFeatures(setFeatures);
		// The task to run.
		RemoteCall<ServiceClient, TaskCompletionSource<Void>> task = (client, source) -> {
			// Created before the service call, so the holder is bound to this call's completion
			// source before any reply arrives.
			this.resultHolder = new TaskResultHolder<>(this, source);
			if (this.autoResolve) {
				client.getService().verifyPhoneNumberWithRequestData(phoneRequest.zza(), listener);
			} else {
				client.getService().verifyPhoneNumber(phoneRequest, this.listener);
			}
		};

		builder.run(task);

		return builder.build();
	}
}
