package unnamed;

import com.kooky.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji of the built-in packs, by package name. Each emoji is its character, drawn as text.
 */
public class EmojiPackages {

    public static class Entry {
        private final String description;
        private final String[] values;
        private final int previewIcon;

        Entry(String description, String[] values, int previewIcon) {
            this.description = description;
            this.values = values;
            this.previewIcon = previewIcon;
        }

        public String[] getNames() {
            return values;
        }

        public boolean hasStringValues() {
            return true;
        }

        public String[] getStringValues() {
            return values;
        }

        public int[] getResourceIds() {
            return new int[0];
        }

        /** The pack's tab icon. */
        public int getPreviewAlpha() {
            return previewIcon;
        }

        public String getDescription() {
            return description;
        }
    }

    public static final Map<String, Entry> byPackage = new LinkedHashMap<>();

    static {
        byPackage.put(BuiltInEmojis.SMILEYS, new Entry("Smileys", new String[]{
                "\uD83D\uDE00", "\uD83D\uDE01", "\uD83D\uDE02", "\uD83E\uDD23", "\uD83D\uDE03", "\uD83D\uDE04",
                "\uD83D\uDE05", "\uD83D\uDE06", "\uD83D\uDE09", "\uD83D\uDE0A", "\uD83D\uDE0B", "\uD83D\uDE0E",
                "\uD83D\uDE0D", "\uD83D\uDE18", "\uD83D\uDE17", "\uD83D\uDE42", "\uD83E\uDD17", "\uD83E\uDD14"},
                R.drawable.shape_sticker_default));
        byPackage.put(BuiltInEmojis.GESTURES, new Entry("Gestures", new String[]{
                "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDC4C", "\u270C", "\uD83E\uDD1E", "\uD83E\uDD18",
                "\uD83D\uDC4F", "\uD83D\uDE4C", "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83D\uDC4B", "\uD83E\uDD19"},
                R.drawable.shape_sticker_default));
        byPackage.put(BuiltInEmojis.HEARTS, new Entry("Hearts", new String[]{
                "\u2764", "\uD83E\uDDE1", "\uD83D\uDC9B", "\uD83D\uDC9A", "\uD83D\uDC99", "\uD83D\uDC9C",
                "\uD83D\uDDA4", "\uD83D\uDC94", "\uD83D\uDC95", "\uD83D\uDC9E", "\uD83D\uDC96", "\uD83D\uDC98"},
                R.drawable.shape_sticker_default));
    }
}
