/*
 * Holds one mutable static default mode, starting at 1, shared across the process.
 */
package com.syneno.function.sticker;

public class StickerConfig {

    public static int defaultMode = 1;
}
