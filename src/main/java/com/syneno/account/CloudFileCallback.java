/*
 * Tracks a cloud transfer for one thumbnail task by writing its state into the task's bean:
 * selected marks a transfer in progress and duration holds a percentage. When the transfer
 * succeeds, it hands the remote path to DownloadManager with a FileDownloadCallback, which copies
 * the result to the local path and shows the thumbnail.
 */
package com.syneno.account;

import com.syneno.function.gallery.alumbprivate.CloudManager;
import com.syneno.function.gallery.utils.DownloadManager;

import unnamed.ThumbnailAdapter;

class CloudFileCallback implements CloudManager.TransferCallback {
    final ThumbnailLoader.CloudThumbnailTask task;
    final String remotePath;
    final String localPath;
    final ThumbnailAdapter.ThumbnailViewHolder holder;

    CloudFileCallback(ThumbnailLoader.CloudThumbnailTask task, String remotePath, String localPath, ThumbnailAdapter.ThumbnailViewHolder holder) {
        this.task = task;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        this.task.bean.setSelected(false);
        this.task.bean.setDuration(0L);
        DownloadManager.shared.download(this.remotePath, new FileDownloadCallback(this), "PERSONAL_SPACE");
    }

    @Override
    public void onError(String message) {
        this.task.bean.setSelected(false);
        this.task.bean.setDuration(0L);
    }

    @Override
    public void onProgress(long current, long total) {
        // A zero total would divide by zero, so such updates are skipped; otherwise 512 of 2048
        // bytes gives 25.
        if (total != 0L) {
            this.task.bean.setSelected(true);
            this.task.bean.setDuration(100L * current / total);
        }
    }

    @Override
    public void onStart() {
        this.task.bean.setSelected(true);
        this.task.bean.setDuration(1L);
    }

    @Override
    public void onCancel() {
    }
}
