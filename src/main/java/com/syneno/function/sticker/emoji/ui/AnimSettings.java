package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

import unnamed.EffectConfig;

/**
 * An animated sticker pack; its item count is the number of named animations.
 */
public class AnimSettings extends EffectConfig {
    public AnimSettings(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }

    public int getNamedItemCount() {
        String[] names = getNames();
        return names != null ? names.length : getItemCount();
    }
}
