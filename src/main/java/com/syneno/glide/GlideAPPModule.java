package com.syneno.glide;

import android.content.Context;
import android.os.Build;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.C;

import unnamed.BaseGlideModule;

public final class GlideAPPModule extends BaseGlideModule {

    /**
     * Default options applied to every request. The chain is cast because its links are typed as
     * the library's options class. On API 26 and above, C() is applied on top.
     */
    public static com.bumptech.glide.request.o createRequestOptions() {
        com.bumptech.glide.request.o requestOptions = (com.bumptech.glide.request.o) new com.bumptech.glide.request.o()
                .g(DecodeFormat.PREFER_ARGB_8888)
                .D(C.l)
                .B()
                .P()
                .H();
        return (Build.VERSION.SDK_INT >= 26) ? requestOptions.C() : requestOptions;
    }

    @Override
    public void applyOptions(Context context, com.bumptech.glide.o builder) {
        // Installs those defaults on the builder during Glide setup.
        builder.W(createRequestOptions());
    }

}
