package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

/**
 * A sticker pack of the store (type 7), the camera's AR masks: the emoji panel's settings, read
 * from the pack's stored config. A package whose config is unread holds no masks.
 */
public class StickerPackSettings extends EmojiPanel {
    public StickerPackSettings(Context context, String pkgName) {
        super(context, pkgName);
        setNames(new String[0]);
    }
}
