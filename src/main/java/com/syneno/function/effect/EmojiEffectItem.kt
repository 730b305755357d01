/*
 * Face-anchored emoji sticker at type 1, level 0 that renders as an EmojiItem cell and reads
 * placement, scaling and animation settings from JSON. parse first runs the base parse, then
 * readConfig fills every field and recursively builds child stickers, which get this sticker's
 * host, url, name, package and purchase flag. Its bitmap comes from the private frame source and
 * is null while that source is null.
 */
package com.syneno.function.effect

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.AbsListView
import com.syneno.function.sticker.emoji.ui.EmojiItem
import org.json.JSONObject
import unnamed.BeanItem

class EmojiEffectItem : BaseEffect() {

    init {
        type = 1
        level = 0
    }

    var folderName = ""         // 素材文件夹
        private set
    var baseFaceWidth: Int = 0  // 基准人脸宽度
        private set
    var scaleToFace: Double = 0.0       // 素材相对人脸的缩放比例（素材宽/脸宽）
        private set
    var offsetAnchorX: Int = 0  // 根据锚点的X轴偏移
        private set
    var offsetAnchorY: Int = 0  // 根据锚点的Y轴偏移
        private set
    var baseScreenWidth: Int = 0    // 参考屏幕宽度
        private set
    var scaleToScreen: Double = 0.0     // 素材相对屏幕的缩放比例（素材宽/屏幕宽）
        private set
    var offsetScreenX: Int = 0  // 根据屏幕的X轴偏移
        private set
    var offsetScreenY: Int = 0  // 根据屏幕的Y轴偏移
        private set
    var animateLoop: Int = 0    // 0:无动画，-1:无限循环播放，大于0:指定播放次数
        private set
    var frameDuration: Int = 0  // 播放速度，毫秒
        private set
    var frameCount = 0              // 帧数
        private set
    /**
     * Key point indices read from anchorToKeyPoints; parsing appends to this list rather than
     * replacing it.
     */
    var anchorToKeyPoints = ArrayList<Int>()
        private set
    var singleton: Int = 0          // 1:不需相对面部缩放 0:需要相对面部的位置缩放10%左右
        private set

    private var frameSource: BeanItem? = null   // 素材帧

    override val bitmap: Bitmap?
        get() = frameSource?.bitmap

    val children = ArrayList<EmojiEffectItem>()

    /**
     * The view is sized with AbsListView.LayoutParams, the params type an AbsListView expects on
     * its children.
     */
    override fun createView(context: Context, type: Int, index: Int, width: Int, height: Int): View {
        return EmojiItem(context, type, index, false).apply {
            layoutParams = AbsListView.LayoutParams(width, height)
        }
    }

    private fun readConfig(obj: JSONObject) : EmojiEffectItem {
        // Runs after the base parse, so the host and url used to resolve the folder are whatever
        // that call left; the value goes through joinUrl whether or not the key was present.
        folderName = obj.optString("folderName", folderName).let { joinUrl(host, url, it) }
        // Every other key falls back to the current value, so on a fresh item missing numbers stay
        // 0.
        baseFaceWidth = obj.optInt("baseFaceWidth", baseFaceWidth)
        scaleToFace = obj.optDouble("scaleToFace", scaleToFace)
        offsetAnchorX = obj.optInt("offsetAnchorX", offsetAnchorX)
        offsetAnchorY = obj.optInt("offsetAnchorY", offsetAnchorY)
        baseScreenWidth = obj.optInt("baseScreenWidth", baseScreenWidth)
        scaleToScreen = obj.optDouble("scaleToScreen", scaleToScreen)
        offsetScreenX = obj.optInt("offsetScreenX", offsetScreenX)
        offsetScreenY = obj.optInt("offsetScreenY", offsetScreenY)
        animateLoop = obj.optInt("animateLoop", animateLoop)
        frameDuration = obj.optInt("frameDuration", frameDuration)
        frameCount = obj.optInt("frameCount", frameCount)
        singleton = obj.optInt("singleton", singleton)
        obj.optJSONArray("anchorToKeyPoints")?.let { arr ->
            if(arr.length() > 0) {
                for(i in 0 until arr.length()) {
                    anchorToKeyPoints.add(arr.getInt(i))
                }
            }
        }
        obj.optJSONArray("child")?.let { arr ->
            if(arr.length() > 0) {
                for(i in 0 until arr.length()) {
                    val json = arr.getJSONObject(i)
                    // A child starts from class defaults, not this sticker's scale or offsets, so
                    // it must list its own values; its own child array recurses further.
                    val child = EmojiEffectItem()
                    child.host = host
                    child.url = url
                    child.name = this.name
                    child.packageName = packageName
                    child.needBuy = needBuy
                    child.parse(json, host, url)
                    children.add(child)
                }
            }
        }
        return this
    }

    override fun parse(jsonObject: JSONObject, parentHost: String, parentPath: String): EmojiEffectItem {
        super.parse(jsonObject, parentHost, parentPath)
        return readConfig(jsonObject)
    }

    override fun parseConfig(obj: JSONObject?) {
        super.parseConfig(obj)
    }
}
