package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

import unnamed.EffectConfig;

/**
 * A sketch sticker pack (store type 8). Its settings come from the pack's stored config.
 */
public class SketchSettings extends EffectConfig {
    public SketchSettings(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }
}
