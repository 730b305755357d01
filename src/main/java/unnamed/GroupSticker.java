package unnamed;

import android.content.Context;

/**
 * A sticker pack whose pages are groups of named stickers.
 */
public class GroupSticker extends EffectConfig {
    public GroupSticker(Context context, String pkgName) {
        super(pkgName, context.getResources());
    }
}
