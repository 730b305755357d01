// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma.nativead;

import android.content.Context;
import android.view.View;

import com.smaato.soma.AdSettings;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdType;
import com.smaato.soma.NoFill;
import com.smaato.soma.NoFillResponse;
import com.smaato.soma.ReceivedBannerInterface;

/** A native ad loader; it hands the answer to itself (onReceiveAd), which passes it to the listener. */
public class NativeAd implements AdListenerInterface {
    private final AdSettings adSettings = new AdSettings();
    private AdListenerInterface listener;
    private boolean destroyed;

    public NativeAd(Context context) {
    }

    /** setAdListener. */
    public void VD(AdListenerInterface listener) {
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
        final ReceivedBannerInterface response = new NoFillResponse(AdType.NATIVE);
        NoFill.post(() -> {
            if (!destroyed) {
                onReceiveAd(null, response);
            }
        });
    }

    /** Renders a served ad (vH) and tells the listener. */
    @Override
    public void onReceiveAd(AdDownloaderInterface request, ReceivedBannerInterface response) {
        if (response != null && response.getNativeAd() != null) {
            vH(response);
        }
        if (listener != null) {
            listener.onReceiveAd(request, response);
        }
    }

    /** Shows a served native ad in the bound views. */
    protected void vH(ReceivedBannerInterface response) {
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
