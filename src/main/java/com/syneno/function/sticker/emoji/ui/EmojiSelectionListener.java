package com.syneno.function.sticker.emoji.ui;

import com.syneno.function.effect.BaseEffect;

/**
 * A class with empty default bodies rather than an interface, so subclasses override only the
 * callbacks they need.
 */
public class EmojiSelectionListener {
    /**
     * Called when an effect has been applied *
     *
     * @param chillFilter
     */
    public void onEffectApplied(BaseEffect chillFilter) {

    }

    public void onEmojiPicked() {

    }

    /**
     * Called when an effect has been selected *
     *
     * @param effect
     */
    public void onEffectSelected(BaseEffect effect) {
    }

    public void onEffectDeselected(BaseEffect effect) {
    }

    /**
     * Called when the effect and colors have
     * been reset to none *
     */
    public void onReset() {
    }

    public void onDismiss() {
    }

    public void onHidden() {
    }

    public void onEffectCleared() {

    }

    public void onEffectChanged(BaseEffect effect, int mode) {

    }

    public void onPackageSelected(String packageName) {

    }
}
