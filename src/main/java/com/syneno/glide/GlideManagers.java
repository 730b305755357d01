package com.syneno.glide;

import android.app.Activity;
import android.content.Context;

/**
 * The casts hold only if Glide is set up to hand out GlideRequestManager. Otherwise they throw
 * ClassCastException.
 */
public final class GlideManagers {
    public static GlideRequestManager getRequestManager(Context context) {
        return (GlideRequestManager) com.bumptech.glide.u.xw(context);
    }

    public static GlideRequestManager getRequestManager(Activity activity) {
        return (GlideRequestManager) com.bumptech.glide.u.k(activity);
    }

    public static com.bumptech.glide.u getGlide(Context context) {
        return com.bumptech.glide.u.B(context);
    }
}
