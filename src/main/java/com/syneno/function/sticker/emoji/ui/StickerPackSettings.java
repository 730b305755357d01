package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

import unnamed.EffectConfig;

/**
 * A sticker pack of the store (type 7). Its settings come from the pack's stored config.
 */
public class StickerPackSettings extends EffectConfig {
    public StickerPackSettings(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }
}
