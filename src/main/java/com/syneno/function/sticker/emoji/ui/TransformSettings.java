package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

/**
 * Any other installed pack: a makeup look (type 3), filled from the pack's stored config as a
 * ThemeEmojiPanel.
 */
public class TransformSettings extends ThemeEmojiPanel {
    public TransformSettings(Context context, String pkgName) {
        super(context, pkgName);
    }
}
