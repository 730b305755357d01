/*
 * Receives the media-save result and moves the follow-up work onto BackgroundExecutor as a
 * CollageSaveRunnable with the saved path and uri. It keeps the activity and export type for that
 * work.
 */
package com.syneno.function.collage.ui;

import android.net.Uri;

import com.syneno.utils.MediaStoreHelper;

import unnamed.BackgroundExecutor;

class CollageResultCallback implements MediaStoreHelper.MediaSaveCallback {
    final CollageActivity activity;
    final int type;

    CollageResultCallback(CollageActivity collageActivity, int type) {
        this.activity = collageActivity;
        this.type = type;
    }

    @Override
    public void onMediaSaved(String path, Uri uri, int resId) {
        BackgroundExecutor.execute(new CollageSaveRunnable(this, path, uri));
    }
}
