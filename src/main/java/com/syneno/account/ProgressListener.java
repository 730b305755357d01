/*
 * Callback pair for reporting numeric progress and state changes.
 */
package com.syneno.account;

public interface ProgressListener {

    void onProgress(int current, float progress);

    void onStateChanged(int state);
}
