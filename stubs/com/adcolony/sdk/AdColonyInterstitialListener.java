// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial interstitial);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyInterstitial interstitial) {
    }

    public void onOpened(AdColonyInterstitial interstitial) {
    }

    public void onClosed(AdColonyInterstitial interstitial) {
    }

    public void onIAPEvent(AdColonyInterstitial interstitial, String productId, int engagementType) {
    }

    public void onExpiring(AdColonyInterstitial interstitial) {
    }

    public void onLeftApplication(AdColonyInterstitial interstitial) {
    }

    public void onAudioStopped(AdColonyInterstitial interstitial) {
    }

    public void onAudioStarted(AdColonyInterstitial interstitial) {
    }
}
