/*
 * Callback for sticker selection with its BeanItem, clearing, and change events.
 */
package com.syneno.function.sticker.emoji.ui;

import unnamed.BeanItem;

public interface StickerEditSettingListener {
    void onStickerSelected(BeanItem beanItem);

    void onStickerCleared();

    void onStickerChanged();
}
