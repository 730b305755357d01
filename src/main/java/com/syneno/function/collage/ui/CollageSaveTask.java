/*
 * Finishes a save in CollageActivity. It first clears isSaving. When hasVideoInput is set, it
 * encrypts the saved file into the vault through DownloadManager and leaves CollageSaveCallback to
 * hide progress and load the image. Otherwise it hides progress and loads the saved image at once.
 */
package com.syneno.function.collage.ui;

import android.net.Uri;

import com.android.absbase.utils.AdaptiveRunnable;
import com.syneno.bean.PhotoInfoBean;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.utils.DownloadManager;
import com.syneno.utils.CacheKeys;

import java.io.File;

class CollageSaveTask extends AdaptiveRunnable {
    final CollageActivity activity;
    final String path;
    final int type;
    final Uri uri;

    CollageSaveTask(CollageActivity activity, int adaptiveMode, String path, Uri uri, int type) {
        super(adaptiveMode);
        this.activity = activity;
        this.path = path;
        this.uri = uri;
        this.type = type;
    }

    @Override
    public void run() {
        this.activity.isSaving = false;
        if (this.activity.hasVideoInput) {
            // The vault file is named from CacheKeys.md5 of the path; a null name only hides the
            // progress, and nothing is loaded.
            String newName = CacheKeys.md5(this.path);
            if (newName == null) {
                this.activity.hideProgress();
                return;
            }
            ThumbnailBean thumbnailBean = new ThumbnailBean();
            // The bean describes a single frame taken now, and its quality field carries the
            // export type.
            thumbnailBean.setFrameCount(1);
            DownloadManager.Companion downloadManager = DownloadManager.Companion;
            thumbnailBean.setName(new File(downloadManager.getVaultDir(), newName).getPath());
            thumbnailBean.setPath(this.path);
            thumbnailBean.setUri(this.uri);
            thumbnailBean.setDateTaken(System.currentTimeMillis());
            thumbnailBean.setQuality(this.type);
            // The entry records the file's current length and time; progress stays visible until
            // CollageSaveCallback reports back.
            downloadManager.encryptToVault(new PhotoInfoBean(new File(this.path).length(), System.currentTimeMillis(), this.path, "", thumbnailBean), new CollageSaveCallback(this), true, null);
            return;
        }
        this.activity.hideProgress();
        this.activity.loadImageFromFile(this.uri, this.path, this.type);
    }
}
