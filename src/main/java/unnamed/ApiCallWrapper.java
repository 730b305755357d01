/*
 * Bridges an ApiSession into a RemoteCall. When accept runs with the connected ServiceClient and a
 * TaskCompletionSource, it first stores on the session a TaskResultHolder tying the two together.
 * It then sends the session's payload and options through the client's service, either whole or as
 * its two parts when unpackPayload is set.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.tasks.TaskCompletionSource;

final class ApiCallWrapper implements RemoteCall {

  private final ApiSession request;

  ApiCallWrapper(ApiSession request) {
    this.request = request;
  }

  @Override
  public final void accept(Object service, Object taskSource) throws RemoteException {
    ApiSession request = this.request;
    ServiceClient client = (ServiceClient) service;
    TaskCompletionSource completionSource = (TaskCompletionSource) taskSource;

    request.resultHolder = new TaskResultHolder<>(request, completionSource);
    if (request.unpackPayload) {
      client.getService().sendParts(request.payload.getFirstPart(), request.payload.getSecondPart(), request.options
      );
    } else {
      client.getService().send(request.payload, request.options);
    }
  }

}
