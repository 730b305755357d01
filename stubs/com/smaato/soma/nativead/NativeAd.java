// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma.nativead;

import android.content.Context;
import android.view.View;

import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.B;
import com.smaato.soma.HW;
import com.smaato.soma.NoFill;
import com.smaato.soma.NoFillResponse;
import com.smaato.soma.h;

/** A native ad loader; it hands the answer to itself (o), which passes it to the listener. */
public class NativeAd implements h {
    private final AdSettings adSettings = new AdSettings();
    private h listener;
    private boolean destroyed;

    public NativeAd(Context context) {
    }

    /** setAdListener. */
    public void VD(h listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public NativeAd withButton(View view) {
        return this;
    }

    public NativeAd withIcon(View view) {
        return this;
    }

    public NativeAd withMedia(View view) {
        return this;
    }

    public NativeAd withHeadline(View view) {
        return this;
    }

    public NativeAd withBody(View view) {
        return this;
    }

    public NativeAd withLayout(View view) {
        return this;
    }

    public NativeAd withRatingBar(View view) {
        return this;
    }

    /** Binds a served ad to the views given above; nothing is served. */
    public void attachToViews() {
    }

    /** Answered "no ad available". */
    public void loadAd() {
        if (destroyed) {
            return;
        }
        final HW response = new NoFillResponse(AdType.NATIVE);
        NoFill.post(() -> {
            if (!destroyed) {
                o(null, response);
            }
        });
    }

    /** onReceiveAd: renders a served ad (vH) and tells the listener. */
    @Override
    public void o(B request, HW response) {
        if (response != null && response.getNativeAd() != null) {
            vH(response);
        }
        if (listener != null) {
            listener.o(request, response);
        }
    }

    /** Shows a served native ad in the bound views. */
    protected void vH(HW response) {
    }

    /** performClick: opens the served ad's landing page; there is none. */
    public void NM(View view) {
    }

    /** Drops the listener. */
    protected void ru() {
        listener = null;
    }

    public void destroy() {
        destroyed = true;
        ru();
    }
}
