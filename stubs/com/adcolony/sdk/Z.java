// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

/** AdColonyInterstitialListener. */
public abstract class Z {
    /** onRequestFilled. */
    public abstract void C(D interstitial);

    /** onRequestNotFilled. */
    public void D(S zone) {
    }

    /** onClicked. */
    public void B(D interstitial) {
    }

    /** onOpened. */
    public void p(D interstitial) {
    }

    /** onClosed. */
    public void h(D interstitial) {
    }

    /** onIAPEvent. */
    public void o(D interstitial, String productId, int engagementType) {
    }

    /** onExpiring. */
    public void R(D interstitial) {
    }

    /** onLeftApplication. */
    public void u(D interstitial) {
    }

    /** onAudioStopped. */
    public void W(D interstitial) {
    }

    /** onAudioStarted. */
    public void l(D interstitial) {
    }
}
