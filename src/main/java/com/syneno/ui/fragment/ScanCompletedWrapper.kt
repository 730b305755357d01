/*
 * Forwards scan completion to an optional listener. For a non-null path, it first opens an
 * ExifInterface, which throws IOException if the file cannot be read.
 */
package com.syneno.ui.fragment

import android.media.ExifInterface
import android.media.MediaScannerConnection
import android.net.Uri

class ScanCompletedWrapper(val listener: MediaScannerConnection.OnScanCompletedListener?) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        if (path != null) ExifInterface(path)
        listener?.onScanCompleted(path, uri)
    }
}
