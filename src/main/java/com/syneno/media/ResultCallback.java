package com.syneno.media;

/**
 * Reports the outcome of a job on one item, for example a deleted thumbnail.
 */
public interface ResultCallback<T> {
    void onResult(T item, boolean success);
}
