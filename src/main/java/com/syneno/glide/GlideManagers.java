package com.syneno.glide;

import android.app.Activity;
import android.content.Context;

/**
 * The casts hold because GeneratedAppGlideModuleImpl sets Glide up to hand out
 * GlideRequestManager.
 */
public final class GlideManagers {
    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(context);
    }

    public static GlideRequestManager with(Activity activity) {
        return (GlideRequestManager) com.bumptech.glide.Glide.with(activity);
    }

    public static com.bumptech.glide.Glide getGlide(Context context) {
        return com.bumptech.glide.Glide.get(context);
    }
}
