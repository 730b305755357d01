/*
 * Transfer callback that ImageLoader.loadThumbnail hands to CloudManager.downloadFile; it holds
 * that call's arguments so the thumbnail load can be repeated. onSuccess and onError both pass the
 * path to DownloadManager.download with a reload callback built on this listener, and that
 * callback reruns ImageLoader.loadThumbnailBitmap from its onRemove. The start, progress and
 * cancel events are ignored.
 */
package com.syneno.glide;

import android.app.Activity;
import android.widget.ImageView;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.function.gallery.utils.DownloadManager;

class ThumbnailCloudListener implements CloudManager.TransferCallback {
    final String path;
    final Activity activity;
    final ThumbnailBean bean;
    /**
     * The errorPlaceHolder given to loadThumbnail, passed back as that argument on reload.
     */
    final int errorPlaceHolder;
    final ImageView view;
    final ImageLoader.ResultCallback callback;

    ThumbnailCloudListener(String path, Activity activity, ThumbnailBean bean, int errorPlaceHolder, ImageView view, ImageLoader.ResultCallback callback) {
        this.path = path;
        this.activity = activity;
        this.bean = bean;
        this.errorPlaceHolder = errorPlaceHolder;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long current, long total) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess() {
        DownloadManager.INSTANCE.download(path, new ThumbnailSuccessReload(this), null);
    }

    @Override
    public void onError(String msg) {
        // Starts the same download as onSuccess; only the reload class differs.
        DownloadManager.INSTANCE.download(path, new ThumbnailErrorReload(this), null);
    }
}
