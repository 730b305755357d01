// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

/** AdColonyInterstitial. Never handed out by this stand-in, which fills no ad. */
public class D {
    private boolean destroyed;

    /** destroy. */
    public boolean G() {
        destroyed = true;
        return true;
    }

    /** show: a destroyed interstitial cannot be shown. */
    public boolean xw() {
        return !destroyed;
    }
}
