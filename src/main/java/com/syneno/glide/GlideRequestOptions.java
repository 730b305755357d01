/*
 * Request options typed for this package. GlideRequestManager.setRequestOptions produces them with
 * new GlideRequestOptions().apply(options), which copies a plain options object, such as the
 * defaults from GlideAPPModule, into this type. The chaining overrides keep calls on an instance
 * typed as GlideRequestOptions. lock, clone and autoClone decide whether a change alters this
 * object or a copy.
 */
package com.syneno.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Options with the same return-narrowing pattern as GlideRequest: each override calls super and
 * casts, so chains stay typed as GlideRequestOptions. The casts throw ClassCastException if a
 * superclass method returns an object of another class. GlideRequestManager.setRequestOptions wraps plain options
 * in this class before storing them, so stored options always have this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.RequestOptions implements Cloneable {
    @Override
    public GlideRequestOptions placeholder(int resourceId) {
        return (GlideRequestOptions)super.placeholder(resourceId);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float value) {
        return (GlideRequestOptions)super.sizeMultiplier(value);
    }

    @Override
    public GlideRequestOptions decode(Class<?> resourceClass) {
        return (GlideRequestOptions)super.decode(resourceClass);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> transformation) {
        return (GlideRequestOptions)super.transform(transformation);
    }

    @Override
    public GlideRequestOptions dontTransform() {
        // Clears transformations and marks them disallowed, so into(ImageView) also skips the
        // scale-type crop it would otherwise add.
        return (GlideRequestOptions)super.dontTransform();
    }

    @Override
    public GlideRequestOptions lock() {
        // After lock, any further change throws IllegalStateException unless autoClone is on, in
        // which case the change is made on a copy.
        return (GlideRequestOptions)super.lock();
    }

    @Override
    public GlideRequestOptions error(int value) {
        return (GlideRequestOptions)super.error(value);
    }

    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions)super.centerCrop();
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean flag) {
        return (GlideRequestOptions)super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequestOptions clone() {
        // super.clone copies through Object.clone, so the copy is still a GlideRequestOptions and
        // the cast holds.
        return (GlideRequestOptions)super.clone();
    }

    @Override
    public GlideRequestOptions dontAnimate() {
        return (GlideRequestOptions)super.dontAnimate();
    }

    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        // Keeps decoded bitmaps out of the hardware config; GlideAPPModule applies this from API
        // 26 on.
        return (GlideRequestOptions)super.disallowHardwareConfig();
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions)super.fitCenter();
    }

    @Override
    public GlideRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Copies the values set in options onto this object, overriding values already here;
        // values unset in options leave these unchanged.
        return (GlideRequestOptions)super.apply(options);
    }

    @Override
    public GlideRequestOptions signature(com.bumptech.glide.load.Key key) {
        return (GlideRequestOptions)super.signature(key);
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequestOptions)super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequestOptions format(DecodeFormat format) {
        // Sets the preferred bitmap config; GlideAPPModule asks for PREFER_ARGB_8888.
        return (GlideRequestOptions)super.format(format);
    }

    @Override
    public <Y> GlideRequestOptions set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideRequestOptions)super.set(option, value);
    }

    @Override
    public GlideRequestOptions optionalCircleCrop() {
        // Applies the circle crop only to resource types that support it and skips the others,
        // where circleCrop would fail.
        return (GlideRequestOptions)super.optionalCircleCrop();
    }

    @Override
    public GlideRequestOptions fallback(int value) {
        // The resource id given here is shown when the model is null, separately from placeholder
        // and error.
        return (GlideRequestOptions)super.fallback(value);
    }

    @Override
    public GlideRequestOptions override(int width, int height) {
        // Fixes the decoded size in pixels instead of using the target's measured size.
        return (GlideRequestOptions)super.override(width, height);
    }

    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequestOptions)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.downsample(strategy);
    }

    @Override
    public GlideRequestOptions autoClone() {
        return (GlideRequestOptions)super.autoClone();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.centerInside();
    }

    @Override
    public GlideRequestOptions priority(Priority priority) {
        return (GlideRequestOptions)super.priority(priority);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean flag) {
        return (GlideRequestOptions)super.useAnimationPool(flag);
    }
}
