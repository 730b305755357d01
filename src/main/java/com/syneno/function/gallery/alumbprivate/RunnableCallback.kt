package com.syneno.function.gallery.alumbprivate

/**
 * Adapts a Runnable to TransferCallback by running it on both success and error; progress, cancel
 * and start do nothing.
 */
class RunnableCallback(private val runnable: Runnable) : CloudManager.TransferCallback {
    override fun onSuccess() {
        runnable.run()
    }

    override fun onError(errorMessage: String) {
        runnable.run()
    }

    override fun onProgress(bytesTransferred: Long, totalBytes: Long) {

    }

    override fun onCancel() {
    }

    override fun onStart() {
    }
}
