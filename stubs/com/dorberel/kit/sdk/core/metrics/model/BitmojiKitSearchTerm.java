// Stand-in for the sticker kit's metrics model BitmojiKitSearchTerm (the kit is not served): one
// search term with where it came from; equal terms are equal values.
package com.dorberel.kit.sdk.core.metrics.model;

import java.util.Objects;

public final class BitmojiKitSearchTerm {

  public final BitmojiKitSearchCategory category;
  public final String value;

  private BitmojiKitSearchTerm(Builder builder) {
    this.category = builder.category;
    this.value = builder.value;
  }

  @Override
  public boolean equals(Object other) {
    if (!(other instanceof BitmojiKitSearchTerm)) {
      return false;
    }
    BitmojiKitSearchTerm term = (BitmojiKitSearchTerm) other;
    return category == term.category && Objects.equals(value, term.value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(category, value);
  }

  public static final class Builder {

    private BitmojiKitSearchCategory category;
    private String value;

    public Builder category(BitmojiKitSearchCategory category) {
      this.category = category;
      return this;
    }

    public Builder value(String value) {
      this.value = value;
      return this;
    }

    public BitmojiKitSearchTerm build() {
      return new BitmojiKitSearchTerm(this);
    }
  }
}
