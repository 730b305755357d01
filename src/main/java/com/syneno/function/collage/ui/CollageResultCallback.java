package com.syneno.function.collage.ui;

import android.net.Uri;

import com.syneno.utils.MediaStoreHelper;

import unnamed.BackgroundExecutor;

/**
 * Receives the media store result and moves the follow-up work to a background thread. type is the
 * save type passed on to CollageSaveRunnable.
 */
class CollageResultCallback implements MediaStoreHelper.MediaSaveCallback {
    final CollageActivity activity;
    final int type;

    CollageResultCallback(CollageActivity collageActivity, int i) {
        this.activity = collageActivity;
        this.type = i;
    }

    @Override
    public void onMediaSaved(String str, Uri uri, int i) {
        BackgroundExecutor.execute(new CollageSaveRunnable(this, str, uri));
    }
}
