// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads), which no registry here serves; the
// in-tree files of this package are the project's own. There is no ad server: every load answers
// "no fill" through the listener, so the app's failure path runs. Only the members the app calls.
package com.amazon.device.ads;

/** What the listener's events are about. */
public interface Ad {
}
