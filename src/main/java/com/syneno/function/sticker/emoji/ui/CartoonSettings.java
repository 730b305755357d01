package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

import unnamed.EffectConfig;

/**
 * A cartoon sticker pack (store type 11). Its settings come from the pack's stored config.
 */
public class CartoonSettings extends EffectConfig {
    public CartoonSettings(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }
}
