// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma.video;

/** RewardedVideoListener. */
public interface B {
    /** onReadyToShow. */
    void p();

    /** onFailedToLoadAd. */
    void o();

    /** onWillShow. */
    void G();

    /** onWillOpenLandingPage (a click). */
    void P();

    /** onWillClose. */
    void D();

    /** onFirstQuartileReached. */
    void R();

    /** onSecondQuartileReached. */
    void h();

    /** onThirdQuartileReached. */
    void H();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
