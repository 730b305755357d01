package com.syneno.media;

/**
 * Reports each item of a batch job over gallery thumbnails (load, delete, move), then the end of
 * the batch.
 */
public interface ThumbnailCallback<T> {
    /** One item is done; result says whether the job succeeded for it. */
    void onThumbnailLoaded(T item, boolean result);

    /** The batch is over; finished is false when it stopped early. */
    void onLoadComplete(boolean finished);
}
