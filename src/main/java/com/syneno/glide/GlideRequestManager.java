package com.syneno.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.D;

import unnamed.ManagerTreeNode;
import unnamed.RequestLifecycle;

/**
 * Request manager whose load entry points return GlideRequest, so callers can chain the typed
 * overrides without casting.
 */
public class GlideRequestManager extends D {
    public GlideRequestManager(com.bumptech.glide.u glide, RequestLifecycle lifecycle, ManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequest<Bitmap> D() {
        return (GlideRequest<Bitmap>) super.D();
    }

    /**
     * Stored options are always GlideRequestOptions. A plain options object is first passed
     * through l on a new GlideRequestOptions.
     */
    @Override
    protected void nL(com.bumptech.glide.request.o toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.nL(toSet);
        } else {
            super.nL(
                    new GlideRequestOptions().l(toSet));
        }
    }


    @Override
    public GlideRequest<Drawable> k(String string) {
        return (GlideRequest<Drawable>) super.k(string);
    }

    /**
     * Builds the GlideRequest directly rather than deferring to super.
     */
    @Override
    public <ResourceType> GlideRequest<ResourceType> C(Class<ResourceType> resourceClass
    ) {
        return new GlideRequest<ResourceType>(h, this, resourceClass, u);
    }

    @Override
    public GlideRequest<Drawable> S(Integer integer) {
        return (GlideRequest<Drawable>) super.S(integer);
    }

    @Override
    public GlideRequest<Drawable> H() {
        return (GlideRequest<Drawable>) super.H();
    }

    @Override
    public GlideRequest<Drawable> K(Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.K(bitmap);
    }

    @Override
    public GlideRequest<Drawable> b(Object object) {
        return (GlideRequest<Drawable>) super.b(object);
    }
}
