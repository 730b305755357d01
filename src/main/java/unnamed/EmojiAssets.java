/*
 * Indexes the emoji asset folder once at class load, mapping each lower-cased file name without
 * its extension to its asset path, then decodes bitmaps by that key.
 */
package unnamed;

import android.graphics.Bitmap;

import com.syneno.utils.AssetUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EmojiAssets {

  private static Map<String, String> emojiPaths = new HashMap<>();

  static {
    try {
      for (String path : AppHelper.getContext().getAssets().list("emoji")) {
        emojiPaths.put(path.split("\\.")[0].toLowerCase(), "emoji" + File.separator + path);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public static Bitmap loadBitmap(final String name) {
    return AssetUtils.decodeAssetBitmap(getEmojiPath(name));
  }

  public static String getEmojiPath(final String name) {
    // Lookup ignores case, and an unknown name yields null.
    return emojiPaths.get(name.toLowerCase());
  }

}
