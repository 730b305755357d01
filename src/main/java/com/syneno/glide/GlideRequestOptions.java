package com.syneno.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.C;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Options with the same return-narrowing pattern as GlideRequest: each override calls super and
 * casts, so chains stay typed as GlideRequestOptions. The casts throw ClassCastException if a
 * superclass method returns an object of another class. GlideRequestManager.nL wraps plain options
 * in this class before storing them, so stored options always have this type.
 */
public final class GlideRequestOptions extends com.bumptech.glide.request.o implements Cloneable {
    @Override
    public GlideRequestOptions NQ(int resourceId) {
        return (GlideRequestOptions)super.NQ(resourceId);
    }

    @Override
    public GlideRequestOptions VD(float value) {
        return (GlideRequestOptions)super.VD(value);
    }

    @Override
    public GlideRequestOptions o(Class<?> resourceClass) {
        return (GlideRequestOptions)super.o(resourceClass);
    }

    @Override
    public GlideRequestOptions np(C<Bitmap> transformation) {
        return (GlideRequestOptions)super.np(transformation);
    }

    @Override
    public GlideRequestOptions B() {
        return (GlideRequestOptions)super.B();
    }

    @Override
    public GlideRequestOptions W() {
        return (GlideRequestOptions)super.W();
    }

    @Override
    public GlideRequestOptions G(int value) {
        return (GlideRequestOptions)super.G(value);
    }

    @Override
    public GlideRequestOptions uc() {
        return (GlideRequestOptions)super.uc();
    }

    @Override
    public GlideRequestOptions ru(boolean flag) {
        return (GlideRequestOptions)super.ru(flag);
    }

    /**
     * clone is narrowed too, so a copied options object keeps these typed overrides.
     */
    @Override
    public GlideRequestOptions clone() {
        return (GlideRequestOptions)super.clone();
    }

    @Override
    public GlideRequestOptions H() {
        return (GlideRequestOptions)super.H();
    }

    @Override
    public GlideRequestOptions C() {
        return (GlideRequestOptions)super.C();
    }

    @Override
    public GlideRequestOptions KH() {
        return (GlideRequestOptions)super.KH();
    }

    @Override
    public GlideRequestOptions l(com.bumptech.glide.request.l<?> options) {
        return (GlideRequestOptions)super.l(options);
    }

    @Override
    public GlideRequestOptions AI(com.bumptech.glide.load.B key) {
        return (GlideRequestOptions)super.AI(key);
    }

    @Override
    public GlideRequestOptions D(com.bumptech.glide.load.engine.C strategy) {
        return (GlideRequestOptions)super.D(strategy);
    }

    @Override
    public GlideRequestOptions g(DecodeFormat format) {
        return (GlideRequestOptions)super.g(format);
    }

    /**
     * Y ties the value's type to the option key, as in GlideRequest.
     */
    @Override
    public <Y> GlideRequestOptions Ua(com.bumptech.glide.load.h<Y> option, Y value) {
        return (GlideRequestOptions)super.Ua(option, value);
    }

    @Override
    public GlideRequestOptions Dg() {
        return (GlideRequestOptions)super.Dg();
    }

    @Override
    public GlideRequestOptions io(int value) {
        return (GlideRequestOptions)super.io(value);
    }

    @Override
    public GlideRequestOptions hn(int width, int height) {
        return (GlideRequestOptions)super.hn(width, height);
    }

    @Override
    public GlideRequestOptions ti(boolean flag) {
        return (GlideRequestOptions)super.ti(flag);
    }

    @Override
    public GlideRequestOptions Z(DownsampleStrategy strategy) {
        return (GlideRequestOptions)super.Z(strategy);
    }

    @Override
    public GlideRequestOptions P() {
        return (GlideRequestOptions)super.P();
    }

    @Override
    public GlideRequestOptions jM() {
        return (GlideRequestOptions)super.jM();
    }

    @Override
    public GlideRequestOptions WA(Priority priority) {
        return (GlideRequestOptions)super.WA(priority);
    }

    @Override
    public GlideRequestOptions vy(boolean flag) {
        return (GlideRequestOptions)super.vy(flag);
    }
}
