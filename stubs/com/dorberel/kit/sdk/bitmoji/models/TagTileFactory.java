// Stand-in for the sticker kit's TagTileFactory (the kit is not served): the colours of the
// search tag tiles, with whether they are the defaults and whether they are shuffled.
package com.dorberel.kit.sdk.bitmoji.models;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TagTileFactory {

  public static final List<HSVColor> DEFAULT_COLORS = Collections.unmodifiableList(Arrays.asList(
      HSVColor.fromColorInt(0xFF3CB2E2),
      HSVColor.fromColorInt(0xFFF23C57),
      HSVColor.fromColorInt(0xFF2EC27E),
      HSVColor.fromColorInt(0xFFFFB400),
      HSVColor.fromColorInt(0xFF9B55A0)));

  private final List<HSVColor> colors;

  private final boolean usesDefaultColors;

  private final boolean shouldRandomize;

  public TagTileFactory(List<HSVColor> colors, boolean usesDefaultColors, boolean shouldRandomize) {
    this.colors = colors;
    this.usesDefaultColors = usesDefaultColors;
    this.shouldRandomize = shouldRandomize;
  }
}
