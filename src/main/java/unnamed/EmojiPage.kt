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
     * Copies the page and each item; resources is shared, and a null item list becomes an empty
     * list in the copy.
     */
    fun copy(): EmojiPage {
        val y = EmojiPage()
        val lst = ArrayList<ArPart>()
        items?.forEach { lst.add(it.copy()) }
        y.items = lst
        y.resources = resources
        y.title = title
        y.iconRes = iconRes
        return y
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

        /**
         * The pointIds array is the same instance in both items.
         */
        fun copy(): ArPart {
            val item = ArPart()
            item.key = key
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

        /**
         * Four placeholder pages whose iconRes holds the type constants 1001 to 1004; items and
         * title stay null.
         */
        fun createDefaultPages(): ArrayList<EmojiPage> {
            val lst = ArrayList<EmojiPage>()
            arrayOf(typeFirst, typeSecond, typeThird, typeFourth).forEach {
                val y = EmojiPage()
                y.iconRes = it
                lst.add(y)
            }
            return lst
        }

        /**
         * Yields exactly one page per category, in input order.
         */
        fun fromEmojiPages(emojiPageList: List<EmojiCategory>): ArrayList<EmojiPage> {
            val list = ArrayList<EmojiPage>()
            for (index in 0 until emojiPageList.size) {
                val h1 = emojiPageList[index]
                val effects1 = StickerManager.getInstance().getEffectsForPage(h1)
                if (effects1 != null && !effects1.isEmpty()) {
                    val y = EmojiPage()
                    val lst = ArrayList<ArPart>()
                    for (k in effects1.indices) {
                        val t = effects1[k]
                        // Effects of any other type are left out of the page.
                        if (t is EmojiEffectItem) {
                            val y2 = ArPart()
                            y2.key = t.folderName
                            // Effect settings travel in fields of other names: color and alpha
                            // hold the anchor offsets, radius and rotation the screen base width
                            // and scale, height and marginLeft the screen offsets, marginRight the
                            // loop, marginBottom the frame duration, marginTop the frame count and
                            // gravity the singleton value.
                            y2.pointIds = t.anchorToKeyPoints.toTypedArray()
                            y2.width = t.baseFaceWidth
                            y2.scale = t.scaleToFace.toFloat()
                            y2.color = t.offsetAnchorX
                            y2.alpha = t.offsetAnchorY
                            y2.radius = t.baseScreenWidth
                            y2.rotation = t.scaleToScreen.toFloat()
                            y2.height = t.offsetScreenX
                            y2.marginLeft = t.offsetScreenY
                            y2.marginRight = t.animateLoop
                            y2.marginBottom = t.frameDuration
                            y2.marginTop = t.frameCount
                            y2.gravity = t.singleton
                            lst.add(y2)
                        }
                    }
                    y.items = lst
                    y.title = h1.title
                    y.iconRes = 2
                    list.add(y)
                } else {
                    // A page without effects gets no items; iconRes is 8 only when online data
                    // exists and the local file is present, otherwise 10.
                    val y = EmojiPage()
                    val s = StoreManager.getInstance().getLocalPath(emojiPageList[index].title)
                    val FileName = File(s)
                    val pack: OnlineDataBean? = StoreManager.getInstance().getOnlineData(emojiPageList[index].title)
                    var a = false
                    if (pack != null) {
                        val downloadUrl = pack.downloadUrl
                        val id = FileName.name
                        a = FileName.exists()
                    } else {
                        a = false
                    }
                    if (a) {
                        y.iconRes = 8
                    } else  {
                        y.iconRes = 10
                    }
                    y.title = emojiPageList[index].title
                    list.add(y)
                }
            }
            return list
        }
    }
}
