// Stand-in for the sticker kit's BitmojiFragment (the kit is not served): the sticker picker's
// fragment, which BitmojiFragmentModule hands on as its visibility and index listener.
package com.dorberel.kit.sdk.bitmoji.ui;

import androidx.fragment.app.Fragment;

import com.dorberel.kit.sdk.bitmoji.search.StickerIndexingTask;
import com.dorberel.kit.sdk.bitmoji.ui.util.VisibilityPoller;

public class BitmojiFragment extends Fragment
    implements VisibilityPoller.OnVisibilityChangeListener, StickerIndexingTask.OnIndexCompleteListener {
}
