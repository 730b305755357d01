/*
 * Holds the shared metadata of an effect and fills it from JSON. parse reads host, path, name,
 * package, purchase flag and image and download URLs, resolving each URL against the host and the
 * accumulated path. It then passes the config object to parseConfig, which subclasses override to
 * build their own config type. The companion holds JSON helpers for URL lists, colors and dp
 * sizes.
 */
package com.syneno.function.effect

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.android.absbase.utils.DeviceUtils
import com.syneno.utils.PathUtils
import org.json.JSONArray
import org.json.JSONObject

open class BaseEffect {

    /**
     * Returns null in the base class; subclasses may override it.
     */
    open val bitmap: Bitmap?
        get() = null

    /**
     * 是否需要购买
     */
    var needBuy: Boolean = false

    var loaded: Boolean = false


    /**
     * True once type holds any value other than -1.
     */
    fun hasType(): Boolean {
        return type != -1
    }

    var position: Int = 0

    var resources: Resources? = null

    var tag: String? = null

    /**
     * The base version returns an empty View and ignores the size and spacing arguments.
     */
    open fun createView(context: Context, width: Int, height: Int, horizontalSpacing: Int, verticalSpacing: Int): View {
        return View(context)
    }

    /**
     * 配置
     */
    var config: EffectBase? = null

    var level: Int = 0

    var index: Int = 0

    /**
     * 特效的类型，-1 表示未设置
     */
    var type: Int = -1

    /**
     * 特效的名字
     */
    var name: String = ""

    /**
     * 特效包名
     */
    var packageName: String = ""

    var path: String = ""

    /**
     * 标签的host
     */
    var host: String = ""

    /**
     * 标签的host之后的地址
     */
    var url: String = ""

    /**
     * 标签预览图
     */
    var smallImage: String = ""

    /**
     * 标签预览图
     */
    var mediumImage: String = ""

    /**
     * 特效的预览图
     */
    var bigImage: String = ""

    /**
     * 下载地址
     */
    var downloadUrl: String = ""


    /**
     * Keys missing from jsonObject keep the field's current value, so values set before the call
     * act as defaults; host falls back to parentHost.
     */
    open fun parse(jsonObject: JSONObject, parentHost: String, parentPath: String): BaseEffect {
        host = jsonObject.optString("host", parentHost)

        // url is parentPath joined with this object's own "path" and contains no host; the host is
        // joined in separately for each URL.
        url = joinUrl("", parentPath, jsonObject.optString("path", ""))

        name = jsonObject.optString("name", name)
        packageName = jsonObject.optString("pkgName", packageName)

        needBuy = jsonObject.optBoolean("needBuy", needBuy)
        // Only the first URL from a string or array is kept; an empty list keeps the old value.
        smallImage = optUrls(jsonObject, "smallImg", host, url).getOrNull(0) ?: smallImage
        mediumImage = optUrls(jsonObject, "mediumImg", host, url).getOrNull(0) ?: mediumImage
        bigImage = optUrls(jsonObject, "bigImg", host, url).getOrNull(0) ?: bigImage
        downloadUrl = optUrls(jsonObject, "downloadUrl", host, url).getOrNull(0) ?: downloadUrl

        // config
        parseConfig(jsonObject.optJSONObject("config"))

        return this
    }

    /**
     * Entry point for a top-level object, which has no parent host or path.
     */
    open fun parseJson(jsonStr: String): BaseEffect {
        val json = JSONObject(jsonStr)
        return parse(json, "", "")
    }

    /**
     * Without a "config" object the existing config stays; otherwise it is replaced by a fresh
     * EffectBase.
     */
    protected open fun parseConfig(json: JSONObject?) {
        if (json != null) {
            val config = EffectBase()
            config.parseJson(json)
            this.config = config
        }
    }

    companion object {
        fun optUrls(jsonObject: JSONObject, key: String, host: String?, url: String?): List<String> =
            jsonObject.opt(key).parseUrls(host, url)

        /**
         * A String yields one trimmed URL joined after host and url. A JSONArray is flattened
         * recursively in order, so ["a", ["b"]] yields two URLs. Any other value, including null,
         * yields an empty list.
         */
        fun Any?.parseUrls(host: String?, url: String?): List<String> {
            val result = ArrayList<String>()
            when (this) {
                is String -> {
                    joinUrl(host ?: "", url ?: "", this.trim()).let { result.add(it) }
                }
                is JSONArray -> {
                    for (i in 0 until this.length()) {
                        result.addAll(this.opt(i).parseUrls(host, url))
                    }
                }
            }
            return result
        }

        fun joinUrl(host: String, vararg paths: String): String {
            return PathUtils.joinPath(host, *paths)
        }

        /**
         * Returns def when the key is missing or blank, or when Color.parseColor throws.
         */
        fun JSONObject.optColor(key: String, def: Int): Int {
            var color = def
            val colorHex = optString(key, "").trim()
            if (colorHex.isNotEmpty()) {
                try {
                    color = Color.parseColor(colorHex)
                } catch (e: Exception) {
                }
            }
            return color
        }

        /**
         * NaN marks a missing or non-numeric value. def comes back unconverted, so it must already
         * be in pixels, while a present value is taken as dp and converted.
         */
        fun optDp(jsonObject: JSONObject, key: String, def: Float): Float {
            val res = jsonObject.optDouble(key, Double.NaN)
            if (res.isNaN()) return def
            return DeviceUtils.dpToPx(res.toFloat())
        }
    }
}
