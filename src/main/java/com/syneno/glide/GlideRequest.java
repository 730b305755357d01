/*
 * Request builder whose chaining methods keep the GlideRequest type. Each override calls the
 * RequestBuilder method and casts the result back, so a chain such as load(url).override(w,
 * h).priority(p) never falls back to the plain builder type. GlideRequestManager.as creates the
 * instances, and its asX and load methods cast what comes back. Every cast depends on the
 * superclass returning this object or a clone of it.
 */
package com.syneno.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private. GlideRequestManager.as is the shown place that creates instances, passing
     * its inherited fields glide and context as the glide instance and context.
     */
    GlideRequest(com.bumptech.glide.Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> circleCrop() {
        return (GlideRequest)super.circleCrop();
    }

    @Override
    public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest)super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> dontAnimate() {
        return (GlideRequest)super.dontAnimate();
    }

    @Override
    public GlideRequest<TranscodeType> listener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        // listener replaces any listeners set before, while addListener below appends to them.
        // ImageLoader.loadWithOptions passes its listener through here, even when it is null.
        return (GlideRequest)super.listener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> useAnimationPool(boolean flag) {
        return (GlideRequest)super.useAnimationPool(flag);
    }

    @Override
    public GlideRequest<TranscodeType> sizeMultiplier(float value) {
        // Glide accepts only values from 0 to 1 here; the target size is scaled by the value.
        return (GlideRequest)super.sizeMultiplier(value);
    }

    @Override
    public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (GlideRequest)super.downsample(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> load(Integer model) {
        // Each load overload stores the model and returns this builder. The resource type stays
        // the one chosen when GlideRequestManager.as created it.
        return (GlideRequest)super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> priority(Priority priority) {
        return (GlideRequest)super.priority(priority);
    }

    @Override
    public GlideRequest<TranscodeType> load(String model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> centerInside() {
        return (GlideRequest)super.centerInside();
    }

    @Override
    public GlideRequest<TranscodeType> fitCenter() {
        return (GlideRequest)super.fitCenter();
    }

    @Override
    public <Y> GlideRequest<TranscodeType> set(com.bumptech.glide.load.Option<Y> option, Y value) {
        return (GlideRequest)super.set(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> signature(com.bumptech.glide.load.Key key) {
        // The key becomes part of the cache keys, so changing it makes earlier cached results for
        // the same model miss.
        return (GlideRequest)super.signature(key);
    }

    @Override
    public GlideRequest<TranscodeType> skipMemoryCache(boolean flag) {
        return (GlideRequest)super.skipMemoryCache(flag);
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        return (GlideRequest)super.load(model);
    }

    @Override
    public GlideRequest<TranscodeType> centerCrop() {
        return (GlideRequest)super.centerCrop();
    }

    @Override
    public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (GlideRequest)super.transform(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (GlideRequest)super.diskCacheStrategy(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> decode(Class<?> resourceClass) {
        return (GlideRequest)super.decode(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> thumbnail(float value) {
        // Starts a second, smaller load that is shown until the full image arrives. For example,
        // 0.25 on a 400x400 target asks for 100x100.
        return (GlideRequest)super.thumbnail(value);
    }

    @Override
    public GlideRequest<TranscodeType> addListener(com.bumptech.glide.request.RequestListener<TranscodeType> listener) {
        return (GlideRequest)super.addListener(listener);
    }

    @Override
    public GlideRequest<TranscodeType> load(Bitmap bitmap) {
        return (GlideRequest)super.load(bitmap);
    }

    @Override
    public GlideRequest<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // Values set in options override the ones already on this builder; values left unset in
        // options keep the current ones.
        return (GlideRequest)super.apply(options);
    }

    @Override
    public GlideRequest<TranscodeType> autoClone() {
        // Once autoClone is on, a change to a locked builder acts on a clone. That clone is still
        // a GlideRequest, so the casts in this class keep holding.
        return (GlideRequest)super.autoClone();
    }

    @Override
    public GlideRequest<TranscodeType> placeholder(int resourceId) {
        return (GlideRequest)super.placeholder(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> override(int width, int height) {
        // Fixed pixel sizes replace the view's measured size when Glide sizes the request.
        return (GlideRequest)super.override(width, height);
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        // super.clone copies through Object.clone, so the copy's runtime class is GlideRequest and
        // this cast holds.
        return (GlideRequest)super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> error(int value) {
        // Takes a drawable resource id that is shown when the load fails.
        return (GlideRequest)super.error(value);
    }
}
