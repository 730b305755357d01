/*
 * Callback interface with a single no-argument refresh notification.
 */
package com.syneno.function.sticker.emoji.ui;

public interface EmojiRefreshListener {
    void onRefresh();
}
