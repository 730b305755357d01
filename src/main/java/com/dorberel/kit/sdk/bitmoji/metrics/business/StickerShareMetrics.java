/*
 * Records the analytics for one sticker share, then passes the selection on to the app's listener.
 * trackStickerShare adds the typed input to SearchTermTracker and, if any terms are pending,
 * pushes a search event holding them. It then pushes the share event, increments the operational
 * share count and finally notifies OnBitmojiSelectedListener, so a pending search event is queued
 * ahead of the share it led to.
 */
package com.dorberel.kit.sdk.bitmoji.metrics.business;

import android.graphics.drawable.Drawable;

import com.dorberel.kit.sdk.bitmoji.OnBitmojiSelectedListener;
import com.dorberel.kit.sdk.bitmoji.metrics.operational.BitmojiOpMetricsManager;
import com.dorberel.kit.sdk.bitmoji.models.Sticker;
import com.dorberel.kit.sdk.core.metrics.MetricQueue;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;

public class StickerShareMetrics {
    private final MetricQueue<ServerEvent> metricQueue;
    private final BitmojiEventFactory eventFactory;
    private final SearchTermTracker searchTermTracker;
    private final BitmojiOpMetricsManager opMetricsManager;
    private final OnBitmojiSelectedListener listener;

    public StickerShareMetrics(
            MetricQueue<ServerEvent> metricQueue,
            BitmojiEventFactory eventFactory,
            SearchTermTracker searchTermTracker,
            BitmojiOpMetricsManager opMetricsManager,
            OnBitmojiSelectedListener listener) {
        this.metricQueue = metricQueue;
        this.eventFactory = eventFactory;
        this.searchTermTracker = searchTermTracker;
        this.opMetricsManager = opMetricsManager;
        this.listener = listener;
    }

    /**
     * Uses the sticker's comic id as the share event's sticker id, not the sticker_id argument
     * that goes to the listener.
     */
    private ServerEvent buildShareEvent(Sticker sticker, StickerPickerSource source) {
        return eventFactory.createShareEvent(sticker.getComicId(), source);
    }

    public void trackStickerShare(String sticker_id,
                                  Sticker sticker,
                                  Drawable drawable,
                                  StickerPickerSource source,
                                  String inputString) {
        if (null != inputString) {
            searchTermTracker.addSearchTerm(source, inputString);
        }
        // Draining empties the tracker, so a second share with the same input "cat" records
        // nothing, being a repeat of the last term, and pushes only a share event.
        if (!searchTermTracker.hasNoTerms()) {
            metricQueue.push(eventFactory.createSearchEvent(searchTermTracker.drainSearchTerms()));
        }
        metricQueue.push(buildShareEvent(sticker, source));
        opMetricsManager.addCount("picker:share", 1L);
        listener.onBitmojiSelected(sticker_id, drawable);
    }
}
