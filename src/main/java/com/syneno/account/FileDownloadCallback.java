/*
 * Finishes a cloud thumbnail fetch once DownloadManager reports the downloaded file through
 * onRemove. The file is copied to the path the gallery expects, registered with the media store,
 * and decoded into the waiting view holder. The other two callbacks do nothing.
 */
package com.syneno.account;

import android.text.TextUtils;

import com.android.absbase.utils.FileUtils;
import com.syneno.bean.PhotoInfoBean;
import com.syneno.function.gallery.utils.SelectionCallback;
import com.syneno.utils.MediaStoreHelper;

import java.io.File;
import java.io.IOException;

import unnamed.AppHelper;

class FileDownloadCallback implements SelectionCallback {
    final CloudFileCallback callback;

    FileDownloadCallback(CloudFileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSearch(String filterStr) {
    }

    @Override
    public void onRemove(PhotoInfoBean photoInfoBean) {
        // The bean's description carries the path of the downloaded file; an empty or absent path
        // ends here with no effect.
        String downloadedPath = photoInfoBean.getDescription();
        if (!TextUtils.isEmpty(downloadedPath) && FileUtils.isFileExists(downloadedPath)) {
            try {
                FileUtils.copyFile(downloadedPath, this.callback.localPath, true);
                boolean exist = FileUtils.isFileExists(this.callback.localPath);
                // Delivery happens only when the copy left a file at the local path.
                if (exist) {
                    MediaStoreHelper.insertVideoToMediaStore(AppHelper.getContext(), new File(this.callback.localPath), null, null);
                    CloudFileCallback fileCallback = this.callback;
                    ThumbnailLoader.CloudThumbnailTask task = fileCallback.task;
                    task.getOuter().deliverBitmap(fileCallback.holder, task.bean);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClear() {
    }
}
