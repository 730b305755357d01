package com.syneno.ui.fragment

import androidx.camera.core.uo
import unnamed.ResultCallback

class ResultCallbackWrapper(val listener: ResultCallback<uo?>?) : ResultCallback<uo?> {
    override fun onSuccess(result: uo?) {
        // The result is always dropped; the wrapped listener receives null on success.
        listener?.onSuccess(null)
    }

    override fun onFailure(t: Throwable) {
        listener?.onFailure(t)
    }
}
