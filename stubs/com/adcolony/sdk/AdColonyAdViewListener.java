// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView view);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyAdView view) {
    }

    public void onClosed(AdColonyAdView view) {
    }

    public void onOpened(AdColonyAdView view) {
    }

    public void onLeftApplication(AdColonyAdView view) {
    }
}
