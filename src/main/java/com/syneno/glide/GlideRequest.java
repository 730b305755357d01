package com.syneno.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.C;
import com.bumptech.glide.D;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Every override only calls super and casts the result back to GlideRequest, so a chain of calls
 * keeps this type and its other overrides stay reachable. Each cast throws ClassCastException if
 * the superclass returns an object that is not a GlideRequest.
 */
public class GlideRequest<TranscodeType> extends C<TranscodeType> implements Cloneable {
    /**
     * Package-private. GlideRequestManager.C is the shown place that creates instances, passing
     * its inherited fields h and u as the glide instance and context.
     */
    GlideRequest(com.bumptech.glide.u glide, D requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest)super.h();
    }

    @Override
    public GlideRequest<TranscodeType> ti(boolean flag) {
        return (GlideRequest)super.ti(flag);
    }

    @Override
    public GlideRequest<TranscodeType> H() {
        return (GlideRequest)super.H();
    }

    @Override
    public GlideRequest<TranscodeType> vS(com.bumptech.glide.request.u<TranscodeType> listener) {
        return (GlideRequest)super.vS(listener);
    }

    @Override
    public GlideRequest<TranscodeType> vy(boolean flag) {
        return (GlideRequest)super.vy(flag);
    }

    @Override
    public GlideRequest<TranscodeType> VD(float value) {
        return (GlideRequest)super.VD(value);
    }

    @Override
    public GlideRequest<TranscodeType> Z(DownsampleStrategy strategy) {
        return (GlideRequest)super.Z(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> yc(Integer model) {
        return (GlideRequest)super.yc(model);
    }

    @Override
    public GlideRequest<TranscodeType> WA(Priority priority) {
        return (GlideRequest)super.WA(priority);
    }

    @Override
    public GlideRequest<TranscodeType> UT(String model) {
        return (GlideRequest)super.UT(model);
    }

    @Override
    public GlideRequest<TranscodeType> jM() {
        return (GlideRequest)super.jM();
    }

    @Override
    public GlideRequest<TranscodeType> KH() {
        return (GlideRequest)super.KH();
    }

    @Override
    public <Y> GlideRequest<TranscodeType> Ua(com.bumptech.glide.load.h<Y> option, Y value) {
        return (GlideRequest)super.Ua(option, value);
    }

    @Override
    public GlideRequest<TranscodeType> AI(com.bumptech.glide.load.B key) {
        return (GlideRequest)super.AI(key);
    }

    @Override
    public GlideRequest<TranscodeType> ru(boolean flag) {
        return (GlideRequest)super.ru(flag);
    }

    @Override
    public GlideRequest<TranscodeType> ow(Object model) {
        return (GlideRequest)super.ow(model);
    }

    @Override
    public GlideRequest<TranscodeType> uc() {
        return (GlideRequest)super.uc();
    }

    @Override
    public GlideRequest<TranscodeType> np(com.bumptech.glide.load.C<Bitmap> transformation) {
        return (GlideRequest)super.np(transformation);
    }

    @Override
    public GlideRequest<TranscodeType> D(com.bumptech.glide.load.engine.C strategy) {
        return (GlideRequest)super.D(strategy);
    }

    @Override
    public GlideRequest<TranscodeType> o(Class<?> resourceClass) {
        return (GlideRequest)super.o(resourceClass);
    }

    @Override
    public GlideRequest<TranscodeType> hr(float value) {
        return (GlideRequest)super.hr(value);
    }

    @Override
    public GlideRequest<TranscodeType> jB(com.bumptech.glide.request.u<TranscodeType> listener) {
        return (GlideRequest)super.jB(listener);
    }

    @Override
    public GlideRequest<TranscodeType> SQ(Bitmap bitmap) {
        return (GlideRequest)super.SQ(bitmap);
    }

    @Override
    public GlideRequest<TranscodeType> l(com.bumptech.glide.request.l<?> options) {
        return (GlideRequest)super.l(options);
    }

    @Override
    public GlideRequest<TranscodeType> P() {
        return (GlideRequest)super.P();
    }

    @Override
    public GlideRequest<TranscodeType> NQ(int resourceId) {
        return (GlideRequest)super.NQ(resourceId);
    }

    @Override
    public GlideRequest<TranscodeType> hn(int width, int height) {
        return (GlideRequest)super.hn(width, height);
    }

    /**
     * clone is narrowed the same way, so a copied request can be chained further without a cast at
     * the call site.
     */
    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest)super.clone();
    }

    @Override
    public GlideRequest<TranscodeType> G(int value) {
        return (GlideRequest)super.G(value);
    }
}
