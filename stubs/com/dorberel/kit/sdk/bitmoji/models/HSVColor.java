// Stand-in for the sticker kit's HSVColor model (the kit is not served): a colour as hue (0-360),
// saturation and value (0-1), made from an ARGB colour int.
package com.dorberel.kit.sdk.bitmoji.models;

public class HSVColor {

  private final float hue;

  private final float saturation;

  private final float value;

  private HSVColor(float hue, float saturation, float value) {
    this.hue = hue;
    this.saturation = saturation;
    this.value = value;
  }

  public static HSVColor fromColorInt(int color) {
    float r = ((color >> 16) & 0xFF) / 255f;
    float g = ((color >> 8) & 0xFF) / 255f;
    float b = (color & 0xFF) / 255f;
    float max = Math.max(r, Math.max(g, b));
    float delta = max - Math.min(r, Math.min(g, b));
    float hue = 0f;
    if (delta > 0f) {
      if (max == r) {
        hue = 60f * (((g - b) / delta) % 6f);
      } else if (max == g) {
        hue = 60f * ((b - r) / delta + 2f);
      } else {
        hue = 60f * ((r - g) / delta + 4f);
      }
      if (hue < 0f) {
        hue += 360f;
      }
    }
    return new HSVColor(hue, max == 0f ? 0f : delta / max, max);
  }
}
