/*
 * Forwards focus-metering callbacks to an optional listener. Success always arrives with a null
 * result, and failures carry the original throwable.
 */
package com.syneno.ui.fragment

import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.impl.utils.futures.FutureCallback

class ResultCallbackWrapper(val listener: FutureCallback<FocusMeteringResult?>?) : FutureCallback<FocusMeteringResult?> {
    override fun onSuccess(result: FocusMeteringResult?) {
        listener?.onSuccess(null)
    }

    override fun onFailure(t: Throwable) {
        listener?.onFailure(t)
    }
}
