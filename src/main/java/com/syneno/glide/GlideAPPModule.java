/*
 * Sets Glide's app-wide default request options. createRequestOptions builds them and applyOptions
 * installs them on the GlideBuilder, so each request manager Glide creates starts from them.
 */
package com.syneno.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.module.AppGlideModule;

public final class GlideAPPModule extends AppGlideModule {

    /**
     * Default options applied to every request. On API 26 and above, disallowHardwareConfig() is
     * applied on top.
     */
    public static com.bumptech.glide.request.RequestOptions createRequestOptions() {
        // autoClone makes later changes, such as disallowHardwareConfig below, return a modified
        // copy instead of altering this object.
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontTransform()
                .autoClone()
                .dontAnimate();
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? requestOptions.disallowHardwareConfig() : requestOptions;
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.GlideBuilder builder) {
        builder.setDefaultRequestOptions(createRequestOptions());
    }

}
