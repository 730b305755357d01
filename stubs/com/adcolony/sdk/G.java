// Stand-in for the AdColony SDK (com.adcolony.sdk), which no registry here serves. There is no ad
// server: every request answers "not filled", so the app's no-fill path runs. Only the members the
// app calls, under the names it calls them.
package com.adcolony.sdk;

/** AdColonyReward. */
public class G {
    private final int amount;
    private final String name;

    public G(int amount, String name) {
        this.amount = amount;
        this.name = name;
    }

    /** getRewardAmount. */
    public int l() {
        return amount;
    }

    /** getRewardName. */
    public String W() {
        return name;
    }
}
