package com.syneno.function.sticker.emoji.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import unnamed.EffectConfig;

/**
 * A pack listed from the store (type 4): its entries are the names in its config, all shown.
 */
public class StoreListSettings extends EffectConfig {
    public StoreListSettings(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }

    public Data getData() {
        return new Data(getNames());
    }

    /**
     * The pack's entries.
     */
    public static class Data {
        private final List<String> enabled = new ArrayList<>();

        Data(String[] names) {
            if (names != null) {
                for (String name : names) {
                    enabled.add(name);
                }
            }
        }

        public List<String> getEnabled() {
            return enabled;
        }
    }
}
