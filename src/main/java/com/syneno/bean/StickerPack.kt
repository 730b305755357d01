/*
 * Plain mutable holder describing a sticker pack: display text, asset paths, parallel arrays of
 * keywords, tags, sizes, names and resource ids, and nested lists of stickers and categories. It
 * has no behaviour of its own. Every field starts with a default, so callers fill in only what
 * they have, and a -1 in an index or count field marks a value not yet set.
 */
package com.syneno.bean

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.syneno.function.sticker.emoji.ui.ThemeEmojiPanel

class StickerPack {

    var label: String = ""
    var coverPath: String? = null
    var name: String? = null
    var title: String = ""
    var hint: String = ""
    var description: String = ""
    var url: String = ""
    var keywords: Array<String>? = null
    var tags: Array<String>? = null
    var sizes: Array<Int>? = null
    var names: Array<String>? = null
    var resIds: Array<Int>? = null
    /**
     * -1 means no item is selected; 0 would select the first one.
     */
    var selectedIndex = -1
    var enabled = false
    var previewPath: String? = null
    var pageIndex = -1
    var rowCount = -1
    var code: String = ""
    var source: String = ""
    /** Lash colour of a makeup theme, "#RRGGBB"; null or empty keeps the lash's own colour. */
    var eyeLashColor: String? = null
    var emojiPanel: ThemeEmojiPanel? = null

    /**
     * Null means the list was never filled; it is different from an empty list.
     */
    var stickers: ArrayList<Sticker>? = null
    var recentStickers: ArrayList<Sticker>? = null
    var categories: List<Category>? = null

    /**
     * Image entry for a pack, held as a Bitmap, a Drawable or a file name, with optional badge,
     * tag and title.
     */
    class Thumbnail {
        var bitmap: Bitmap? = null
        var drawable: Drawable? = null
        var badgeId: Int? = null
        var fileName: String? = null
        var selected = false
        var tag: String? = null
        var title: String? = null
    }

    /**
     * Grouping inside a pack; pageIndex, count and rowCount stay -1 until set.
     */
    class Category {
        var id: Int = 0
        var name: String? = null
        var sizes: Array<Int>? = null
        var pageIndex = -1
        var count = -1
        var rowCount = -1
    }

    /**
     * A single sticker; width starts at 0 while height, order and index start at -1.
     */
    class Sticker {
        var text: String = ""
        var imagePath: String? = null
        var width: Int = 0
        var height: Int = -1
        var order: Int = -1
        var index: Int = -1
    }

}
