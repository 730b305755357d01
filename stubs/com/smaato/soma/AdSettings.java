// Stand-in for the Smaato SOMA SDK (com.smaato.soma), which no registry here serves. There is no ad
// server: every load answers "failed" through the listener, so the app's no-fill path runs. Only
// the members the app calls, under the names it calls them.
package com.smaato.soma;

/** The publisher and ad space a request is for. */
public class AdSettings {
    private long publisherId;
    private long adspaceId;
    private boolean autoReload = true;
    private String keywords;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    /** setAutoReload. */
    public void G(boolean autoReload) {
        this.autoReload = autoReload;
    }

    /** setKeywords. */
    public void g(String keywords) {
        this.keywords = keywords;
    }

    /** A request can only be made for a publisher and an ad space. */
    boolean isComplete() {
        return publisherId > 0 && adspaceId > 0;
    }
}
