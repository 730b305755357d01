/*
 * Builds an effect configuration for an installed emoji or sticker package. The constructor passes
 * the app's package name and resources to EffectConfig, then calls configure. configure copies
 * names, either string values or resource IDs, preview alpha and description from that package's
 * EmojiPackages entry. It then fills the inherited sizing fields from dimension resources, with
 * one set for a single fixed package name and another set for every other package.
 */
package unnamed;

import android.content.Context;

public class EmojiPanelSettings extends EffectConfig {

  private int[] resourceIds;
  private String[] stringValues;
  /**
   * Starts true and is never reassigned here, so isEnabled returns true.
   */
  private boolean enabled3 = true;
  private boolean hidden2 = false;

  public EmojiPanelSettings(Context context, String installedPackageName, String title) {
    super(context.getPackageName(), context.getResources());
    configure(context, installedPackageName, title);
  }

  public int[] getResourceIds() {
    return resourceIds;
  }

  public void configure(Context context, String installedPackageName, String title) {
    this.downloaded = true;
    // installedPackageName must be a key of EmojiPackages.byPackage, because the looked-up entry
    // is used directly.
    EmojiPackages.Entry needInstalledEmoji = EmojiPackages.byPackage.get(installedPackageName);
    names = needInstalledEmoji.getNames();
    // Only one of the two arrays is assigned per call, so callers must check which getter returns
    // a non-null array.
    if (needInstalledEmoji.hasStringValues()) {
      stringValues = needInstalledEmoji.getStringValues();
    } else {
      resourceIds = needInstalledEmoji.getResourceIds();
    }
    previewAlpha = needInstalledEmoji.getPreviewAlpha();
    description = needInstalledEmoji.getDescription();
    setReady(true);

    setTitle(title);
    locked = false;
    premium = false;
    setSelectedIndex(
        AppHelper.getContext().getResources().getColor(com.kooky.R.color.emoji_pannel_default_background_color)
    );

    // Only this exact package name gets the emoji layout; any other name falls through to the
    // sticker layout.
    if ("com.syneno.plugins.sticker.inside.emoji".equals(installedPackageName)) {
      /**
       * configure emoji type
       */
      height = 5;
      total = 15;
      // In both branches, frameCount and sortOrder share one item size, lineCount and pageIndex
      // share the button size, and pageSize and itemCount read the same dimension.
      int emojiSize = resources.getDimensionPixelSize(com.kooky.R.dimen.image_edit_emoji_item_size);
      frameCount = emojiSize;
      sortOrder = emojiSize;
      lineCount = resources.getDimensionPixelSize(com.kooky.R.dimen.default_button_size);
      pageIndex = lineCount;
      pageLimit = resources.getDimensionPixelSize(com.kooky.R.dimen.image_edit_grid_height);
      pageSize = resources.getDimensionPixelSize(com.kooky.R.dimen.image_edit_emoji_default_size);
      itemCount = resources.getDimensionPixelSize(com.kooky.R.dimen.image_edit_emoji_default_size);
      // The emoji layout uses zero here, while the sticker branch reads a margin dimension.
      maxCount = 0;

    } else {
      /**
       * configure sticker type
       */
      height = 4;
      total = 8;
      int stickderSize = resources.getDimensionPixelSize(com.kooky.R.dimen.sticker_ar_default_size);
      frameCount = stickderSize;
      sortOrder = stickderSize;
      lineCount = resources.getDimensionPixelSize(com.kooky.R.dimen.sticker_ar_default_button_size);
      pageIndex = lineCount;
      pageLimit = resources.getDimensionPixelSize(com.kooky.R.dimen.sticker_ar_grid_height);
      pageSize = resources.getDimensionPixelSize(com.kooky.R.dimen.sticker_ar_edit_default_size);
      itemCount = resources.getDimensionPixelSize(com.kooky.R.dimen.sticker_ar_edit_default_size);
      maxCount = resources.getDimensionPixelSize(com.kooky.R.dimen.sticker_ar_item_margin);
    }
  }

  public boolean isEnabled() {
    return this.enabled3;
  }

  public String[] getStringValues() {
    return this.stringValues;
  }
}
