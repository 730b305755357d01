/*
 * Runnable that, once the file at encodePath matches its stored size, asks DownloadManager to load
 * it under the EXTRA_SPACE prefix; when the load reports the item through onRemove, it decodes the
 * bitmap at srcPath and hands it to the callback.
 */
package com.syneno.function.gallery.alumbprivate

import com.syneno.bean.PhotoInfoBean
import com.syneno.function.gallery.utils.DownloadManager
import com.syneno.function.gallery.utils.SelectionCallback
import unnamed.BitmapUtils

class BitmapLoader(private val encodePath: String, private val srcPath: String,
                   private val callback: CloudManager.BitmapCallback?) : Runnable {
    override fun run() {
        if (!CloudManager.isFileSynced(encodePath)) return
        DownloadManager.load(encodePath, object : SelectionCallback {
            override fun onRemove(privateBean: PhotoInfoBean) {
                val bitmap = BitmapUtils.decodeFile(srcPath)
                callback?.onBitmapLoaded(bitmap)
            }

            override fun onSearch(msg: String) {
            }

            override fun onClear() {
            }

        }, "EXTRA_SPACE")
    }
}
