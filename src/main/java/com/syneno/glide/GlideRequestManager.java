/*
 * Request manager that returns GlideRequest builders. as() constructs them, and the asBitmap,
 * asDrawable and load overrides cast the superclass result, which works because the superclass
 * builds those through as(). setRequestOptions wraps any options it receives in
 * GlideRequestOptions before storing them.
 */
package com.syneno.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * Stored options are always GlideRequestOptions. A plain options object is first passed
     * through apply on a new GlideRequestOptions.
     */
    @Override
    protected void setRequestOptions(com.bumptech.glide.request.RequestOptions toSet) {
        if (toSet instanceof GlideRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            // apply copies toSet's settings onto a new object. For example, plain defaults built
            // by GlideAPPModule.createRequestOptions are stored as GlideRequestOptions with the
            // same values.
            super.setRequestOptions(
                    new GlideRequestOptions().apply(toSet));
        }
    }


    @Override
    public GlideRequest<Drawable> load(String string) {
        // The superclass builds this as asDrawable().load(string), so the request decodes to a
        // Drawable.
        return (GlideRequest<Drawable>) super.load(string);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass
    ) {
        return new GlideRequest<ResourceType>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Drawable> load(Integer integer) {
        return (GlideRequest<Drawable>) super.load(integer);
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @Override
    public GlideRequest<Drawable> load(Object object) {
        return (GlideRequest<Drawable>) super.load(object);
    }
}
