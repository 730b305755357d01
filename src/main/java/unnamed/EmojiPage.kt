/*
 * Models pages of face-anchored emoji effects. fromEmojiPages turns each category into one page. A
 * category with effects in StickerManager gets one ArPart per EmojiEffectItem. A category without
 * effects gets a page with no items, whose iconRes records whether its local pack file exists.
 * createDefaultPages builds four placeholder pages marked only by the type constants, and copy()
 * duplicates a page so that field edits on the copied parts do not reach the original.
 */
package unnamed

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.syneno.bean.EmojiCategory
import com.syneno.function.effect.EmojiEffectItem
import com.syneno.function.store.OnlineDataBean
import com.syneno.function.store.StoreManager
import java.io.File

class EmojiPage {
    var items: ArrayList<ArPart>? = null
    var title: String? = null
    var resources: Resources? = null
    var iconRes: Int? = null
    /**
     * Each ArPart is copied but resources is shared. A null items list becomes an empty list in
     * the copy.
     */
    fun copy(): EmojiPage {
        val page = EmojiPage()
        val itemsCopy = ArrayList<ArPart>()
        items?.forEach { itemsCopy.add(it.copy()) }
        page.items = itemsCopy
        page.resources = resources
        page.title = title
        page.iconRes = iconRes
        return page
    }

    class ArPart {
        var key: String? = null
        var pointIds: Array<Int>? = null
        var width: Int? = null
        var scale: Float? = null
        var color: Int? = null
        var alpha: Int? = null
        var radius: Int? = null
        var rotation: Float? = null
        var height: Int? = null
        var marginLeft: Int? = null
        var marginRight: Int? = null
        var marginBottom: Int? = null
        var marginTop: Int? = null
        var gravity: Int? = null

        fun copy(): ArPart {
            val item = ArPart()
            item.key = key
            // pointIds is the same array object, so changing its elements through one copy shows
            // in the other. Every other field holds an immutable boxed value or null.
            item.pointIds = pointIds
            item.width = width
            item.scale = scale
            item.color = color
            item.alpha = alpha
            item.radius = radius
            item.rotation = rotation
            item.height = height
            item.marginLeft = marginLeft
            item.marginRight = marginRight
            item.marginBottom = marginBottom
            item.marginTop = marginTop
            item.gravity = gravity
            return item
        }
    }

    class EmojiIcon {
        var resId: Int? = null
        var bitmap: Bitmap? = null
        var name: String? = null
        var drawable: Drawable? = null
        var url: String? = null
        var path: String? = null
    }

    companion object {
        /**
         * These ids, 1001 to 1004, go into iconRes of the default pages. They are distinct from
         * the 2, 8 and 10 that fromEmojiPages assigns.
         */
        private const val TYPE_FIRST = 1001
        private const val TYPE_SECOND = 1002
        private const val TYPE_THIRD = 1003
        private const val TYPE_FOURTH = 1004
        val typeFirst: Int
            get() = TYPE_FIRST
        val typeSecond: Int
            get() = TYPE_SECOND
        val typeThird: Int
            get() = TYPE_THIRD
        val typeFourth: Int
            get() = TYPE_FOURTH

        fun createDefaultPages(): ArrayList<EmojiPage> {
            val pages = ArrayList<EmojiPage>()
            // Pages come out in order from first to fourth, with items, title and resources left
            // null.
            arrayOf(typeFirst, typeSecond, typeThird, typeFourth).forEach {
                val page = EmojiPage()
                page.iconRes = it
                pages.add(page)
            }
            return pages
        }

        fun fromEmojiPages(emojiPageList: List<EmojiCategory>): ArrayList<EmojiPage> {
            val list = ArrayList<EmojiPage>()
            for (index in 0 until emojiPageList.size) {
                val category = emojiPageList[index]
                val effects = StickerManager.getInstance().getEffectsForPage(category)
                // A null or empty effects list sends the category to the download-state branch
                // instead.
                if (effects != null && !effects.isEmpty()) {
                    val page = EmojiPage()
                    val items = ArrayList<ArPart>()
                    for (k in effects.indices) {
                        val effect = effects[k]
                        // Only EmojiEffectItem entries become parts. A page whose effects are all
                        // of other kinds is still added, with an empty items list.
                        if (effect is EmojiEffectItem) {
                            val item = ArPart()
                            // Each ArPart field is filled from one EmojiEffectItem field in a
                            // fixed pairing, with the effect's folderName as the part's key.
                            item.key = effect.folderName
                            item.pointIds = effect.anchorToKeyPoints.toTypedArray()
                            item.width = effect.baseFaceWidth
                            item.scale = effect.scaleToFace.toFloat()
                            item.color = effect.offsetAnchorX
                            item.alpha = effect.offsetAnchorY
                            item.radius = effect.baseScreenWidth
                            item.rotation = effect.scaleToScreen.toFloat()
                            item.height = effect.offsetScreenX
                            item.marginLeft = effect.offsetScreenY
                            item.marginRight = effect.animateLoop
                            item.marginBottom = effect.frameDuration
                            item.marginTop = effect.frameCount
                            item.gravity = effect.singleton
                            items.add(item)
                        }
                    }
                    page.items = items
                    page.title = category.title
                    page.iconRes = 2
                    list.add(page)
                } else {
                    val page = EmojiPage()
                    // The category title serves as the lookup key for both the local path and the
                    // online data.
                    val localPath = StoreManager.getInstance().getLocalPath(emojiPageList[index].title)
                    val localFile = File(localPath)
                    val pack: OnlineDataBean? = StoreManager.getInstance().getOnlineData(emojiPageList[index].title)
                    var downloaded = false
                    // downloaded is true only when online data exists for the title and the local
                    // file is present. A local file without online data still counts as not
                    // downloaded. iconRes then becomes 8 when downloaded and 10 otherwise.
                    if (pack != null) {
                        val downloadUrl = pack.downloadUrl
                        val id = localFile.name
                        downloaded = localFile.exists()
                    } else {
                        downloaded = false
                    }
                    if (downloaded) {
                        page.iconRes = 8
                    } else  {
                        page.iconRes = 10
                    }
                    page.title = emojiPageList[index].title
                    list.add(page)
                }
            }
            // One page per category, in input order, so each index matches emojiPageList.
            return list
        }
    }
}
