// Stand-in for the sticker kit's NoOpSearchEngine (the kit is not served): the search engine used
// when no learned search is on the class path.
package com.dorberel.kit.sdk.bitmoji.search;

public class NoOpSearchEngine implements SearchEngine {
}
