package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

import unnamed.EffectConfig;

/**
 * Any other installed sticker pack. Its settings come from the pack's stored config.
 */
public class TransformSettings extends EffectConfig {
    public TransformSettings(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }
}
