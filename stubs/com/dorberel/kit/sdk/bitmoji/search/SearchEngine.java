// Stand-in for the sticker kit's SearchEngine (the kit is not served): the sticker search that
// BitmojiAppModule picks; no member of it is called here.
package com.dorberel.kit.sdk.bitmoji.search;

public interface SearchEngine {
}
