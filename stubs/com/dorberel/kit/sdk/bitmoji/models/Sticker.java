// Stand-in for the sticker kit's Sticker model (the kit is not served): a sticker with the comic
// id that share events report.
package com.dorberel.kit.sdk.bitmoji.models;

public class Sticker {

  private final String comicId;

  public Sticker(String comicId) {
    this.comicId = comicId;
  }

  public String getComicId() {
    return comicId;
  }
}
