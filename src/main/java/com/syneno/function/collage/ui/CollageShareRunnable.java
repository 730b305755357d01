/*
 * Opens ShareActivity for the saved collage with its uri, share mode, bundle, media path, saved
 * path and entrance. It picks an analytics source tag from the activity state. Collage type 13
 * also logs a stitch save event and uses the stitch tag.
 */
package com.syneno.function.collage.ui;

import android.net.Uri;
import android.os.Bundle;

import com.android.absbase.utils.AdaptiveRunnable;
import com.syneno.function.share.ui.ShareActivity;

import unnamed.Analytics;

class CollageShareRunnable extends AdaptiveRunnable {
    final Bundle bundle;
    final CollageSaveRunnable saveRunnable;
    final int shareMode;
    final Uri uri;

    CollageShareRunnable(CollageSaveRunnable collageSaveRunnable, int adaptiveMode, Uri uri, int shareMode, Bundle bundle) {
        super(adaptiveMode);
        this.saveRunnable = collageSaveRunnable;
        this.uri = uri;
        this.shareMode = shareMode;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        String src = "collage_share";
        if (this.saveRunnable.resultCallback.activity.collageType == 13) {
            Analytics.logEvent("stitch", "save", "success");
            src = "collage_stitch_share";
        }
        // The background check comes last, so a stitch collage with a background gets the
        // background tag even though its stitch event has already been logged.
        if (this.saveRunnable.resultCallback.activity.collageLayout.getCurrentBackground() != null) {
            src = "collage_share_background";
        }
        ShareActivity.launchDirect(this.saveRunnable.resultCallback.activity, this.uri, this.shareMode, this.bundle, this.saveRunnable.resultCallback.activity.mediaPath, src, this.saveRunnable.path, this.saveRunnable.resultCallback.activity.entrance);
    }
}
