// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

/** AdColonyAdViewListener. */
public abstract class h {
    /** onRequestFilled. */
    public abstract void H(AdColonyAdView view);

    /** onRequestNotFilled. */
    public void P(S zone) {
    }

    /** onClicked. */
    public void R(AdColonyAdView view) {
    }

    /** onClosed. */
    public void p(AdColonyAdView view) {
    }

    /** onOpened. */
    public void C(AdColonyAdView view) {
    }

    /** onLeftApplication. */
    public void D(AdColonyAdView view) {
    }
}
