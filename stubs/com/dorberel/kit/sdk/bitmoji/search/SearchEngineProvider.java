// Stand-in for the sticker kit's SearchEngineProvider (the kit is not served): what an optional
// learned search class implements to hand BitmojiAppModule its engine.
package com.dorberel.kit.sdk.bitmoji.search;

import android.content.Context;

public interface SearchEngineProvider {

  SearchEngine getSearchEngine(Context context);
}
