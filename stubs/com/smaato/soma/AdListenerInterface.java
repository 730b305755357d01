// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface request, ReceivedBannerInterface response);
}
